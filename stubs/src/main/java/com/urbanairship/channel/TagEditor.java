// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.channel;

import androidx.annotation.NonNull;
import java.util.HashSet;
import java.util.Set;

/** Collects tag changes; apply() hands them over in one go. */
public abstract class TagEditor {
    private boolean clear;
    private final Set<String> tagsToAdd = new HashSet<>();
    private final Set<String> tagsToRemove = new HashSet<>();

    @NonNull
    public TagEditor addTag(@NonNull String tag) {
        tagsToRemove.remove(tag);
        tagsToAdd.add(tag);
        return this;
    }

    @NonNull
    public TagEditor addTags(@NonNull Set<String> tags) {
        tagsToRemove.removeAll(tags);
        tagsToAdd.addAll(tags);
        return this;
    }

    @NonNull
    public TagEditor removeTag(@NonNull String tag) {
        tagsToAdd.remove(tag);
        tagsToRemove.add(tag);
        return this;
    }

    @NonNull
    public TagEditor clear() {
        clear = true;
        return this;
    }

    public void apply() {
        onApply(clear, tagsToAdd, tagsToRemove);
    }

    protected abstract void onApply(boolean clear, @NonNull Set<String> tagsToAdd, @NonNull Set<String> tagsToRemove);
}
