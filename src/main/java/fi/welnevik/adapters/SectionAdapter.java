/*
 * Wraps a base adapter and inserts header rows into it. setSections sorts the sections by base
 * position and gives each one its row in the combined list. The other methods map between combined
 * and base positions from that sorted array. Header rows get SECTION_TYPE and the section layout,
 * while other rows are created and bound by the base adapter at the mapped position.
 */
package fi.welnevik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Shows another adapter's rows under section headers. A section starts at a row of that adapter
 * and has a title, or, as a logo section, shows the header's logo view (when the header has one)
 * instead.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Integer.MIN_VALUE is the header type, so it stays apart from the base adapter's view types
     * as long as the base adapter doesn't use that value.
     */
    private static final int SECTION_TYPE = Integer.MIN_VALUE;

    public static class SectionItem {
        public static final int TYPE_LOGO = 1;

        final int firstPosition;
        final CharSequence title;
        final boolean logo;
        /**
         * The header's row in the combined list, written by setSections.
         */
        int sectionedPosition;

        public SectionItem(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.logo = false;
        }

        /** A section without a title; TYPE_LOGO shows the header's logo. */
        public SectionItem(int firstPosition, int type) {
            this.firstPosition = firstPosition;
            this.title = null;
            // Any type other than TYPE_LOGO gives a section with neither a title nor a logo.
            this.logo = type == TYPE_LOGO;
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View logo;

        SectionViewHolder(View view, @IdRes int textId, @IdRes int logoId) {
            super(view);
            title = view.findViewById(textId);
            // With logoId 0 no logo view is looked up, so the header has no logo to show.
            logo = logoId != 0 ? view.findViewById(logoId) : null;
        }
    }

    private final Context context;
    @LayoutRes private final int sectionLayout;
    @IdRes private final int textId;
    @IdRes private final int logoId;
    private final RecyclerView.Adapter baseAdapter;
    private SectionItem[] sections = new SectionItem[0];

    public SectionAdapter(Context context, @LayoutRes int sectionLayout, @IdRes int textId,
            RecyclerView.Adapter baseAdapter) {
        this(context, sectionLayout, textId, 0, baseAdapter);
    }

    public SectionAdapter(Context context, @LayoutRes int sectionLayout, @IdRes int textId,
            @IdRes int logoId, RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.sectionLayout = sectionLayout;
        this.textId = textId;
        this.logoId = logoId;
        this.baseAdapter = baseAdapter;
    }

    /** Replaces the sections; each header goes before the row its section starts at. */
    public void setSections(SectionItem[] newSections) {
        // Sorting works on a copy, so the caller's array keeps its order. The SectionItem objects
        // themselves are shared, though, and get their sectionedPosition written.
        SectionItem[] sorted = newSections.clone();
        Arrays.sort(sorted, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        for (int i = 0; i < sorted.length; i++) {
            // Each earlier header pushes later ones down by one row: sections starting at base
            // rows 0 and 3 land at combined rows 0 and 4. Two sections with the same
            // firstPosition, such as 2 and 2, become two headers in a row at 2 and 3.
            sorted[i].sectionedPosition = sorted[i].firstPosition + i;
        }
        sections = sorted;
    }

    public boolean isHeader(int position) {
        return sectionAt(position) != null;
    }

    /**
     * A linear scan that returns null for a base row.
     */
    private SectionItem sectionAt(int position) {
        for (SectionItem section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    private int basePosition(int position) {
        int offset = 0;
        for (SectionItem section : sections) {
            // Counts the headers at or before position. With headers at 0 and 4, combined position
            // 5 has offset 2 and maps to base row 3.
            if (section.sectionedPosition > position) {
                break;
            }
            offset++;
        }
        return position - offset;
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getItemCount() + sections.length;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? SECTION_TYPE : baseAdapter.getItemViewType(basePosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionLayout, parent, false);
            return new SectionViewHolder(view, textId, logoId);
        }
        return baseAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SectionItem section = sectionAt(position);
        if (section != null) {
            SectionViewHolder header = (SectionViewHolder) holder;
            header.title.setText(section.title);
            // An untitled section hides the text view, so a logo section shows only the logo.
            header.title.setVisibility(section.title != null ? View.VISIBLE : View.GONE);
            if (header.logo != null) {
                // A header layout without a logo view ignores the logo flag.
                header.logo.setVisibility(section.logo ? View.VISIBLE : View.GONE);
            }
        } else {
            baseAdapter.onBindViewHolder(holder, basePosition(position));
        }
    }
}
