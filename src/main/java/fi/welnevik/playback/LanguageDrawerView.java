/*
 * Rebuilds a scrolling list of text rows each time it gets data: an audio section, then a subtitle
 * section, each under a bold title. Every row carries a fixed language choice, and a tap passes it
 * straight to the listener given with that data. The view keeps no selection state of its own.
 */
package fi.welnevik.playback;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

import fi.welnevik.R;

/**
 * The player's language drawer: the audio languages and the subtitles (with "Off") as two titled
 * lists, the playing audio language marked; a tap hands the picked language to the listener.
 */
public class LanguageDrawerView extends ScrollView {

    public static class SelectedLanguage {
        public enum Type { AUDIO, SUBTITLE }

        private final Type type;
        @Nullable private final String locale;

        SelectedLanguage(Type type, @Nullable String locale) {
            this.type = type;
            this.locale = locale;
        }

        public Type getType() {
            return type;
        }

        /** The language code; null for subtitles off. */
        @Nullable
        public String getLocale() {
            return locale;
        }
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(SelectedLanguage language);
    }

    private final LinearLayout list;

    public LanguageDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ScrollView holds only one child, so every title and row goes into this vertical
        // layout.
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
    }

    public void setData(@Nullable List<String> audioLanguages, @Nullable String selectedAudioLanguage,
                        @Nullable List<String> subtitleLocales, OnLanguageSelectedListener listener) {
        // Clearing first means a second call replaces the lists instead of adding to them.
        list.removeAllViews();
        // A single audio language offers no choice, so the audio section needs at least two
        // entries.
        if (audioLanguages != null && audioLanguages.size() > 1) {
            addTitle(R.string.language__audio);
            for (String language : audioLanguages) {
                // Entries must be non-null, because equals is called on each. Only the entry equal
                // to the playing language is marked, and none is marked when that language is
                // null.
                addItem(displayName(language), language.equals(selectedAudioLanguage),
                        new SelectedLanguage(SelectedLanguage.Type.AUDIO, language), listener);
            }
        }
        if (subtitleLocales != null && !subtitleLocales.isEmpty()) {
            addTitle(R.string.language__subtitles);
            // The Off row comes first and carries a null locale, which is how the listener tells
            // subtitles off apart from a language.
            addItem(getContext().getString(R.string.general__off), false,
                    new SelectedLanguage(SelectedLanguage.Type.SUBTITLE, null), listener);
            for (String locale : subtitleLocales) {
                addItem(displayName(locale), false,
                        new SelectedLanguage(SelectedLanguage.Type.SUBTITLE, locale), listener);
            }
        }
    }

    private void addTitle(int text) {
        TextView title = new TextView(getContext());
        title.setText(text);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        list.addView(title);
    }

    private void addItem(String text, boolean selected, SelectedLanguage language,
                         OnLanguageSelectedListener listener) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setSelected(selected);
        item.setOnClickListener(v -> listener.onLanguageSelected(language));
        list.addView(item);
    }

    private static String displayName(String language) {
        // Names follow the device's default locale, so "fi" reads "Finnish" on an English device;
        // an empty name falls back to the raw code.
        String name = new Locale(language).getDisplayLanguage();
        return name.isEmpty() ? language : name;
    }
}
