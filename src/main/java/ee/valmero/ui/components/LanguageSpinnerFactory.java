/*
 * Sets up a language selector Spinner found inside a given view: picks the language choices from
 * the origin string, shows each with a localized label and a flag, preselects the entry whose
 * locale value matches currentLocale, and reports each choice to the listener as a locale string
 * such as "en_GB". Labels come from string resources, in long or short form depending on
 * showLongText. The adapter and the selection listener close over the same items array, so a
 * spinner position always indexes into it.
 */
package ee.valmero.ui.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ee.valmero.R;

public class LanguageSpinnerFactory {

    /**
     * Uses the long language names.
     */
    public static void build(Context context, View view, String currentLocale, String origin, OnSelectedListener listener) {
        build(context, view, currentLocale, origin, listener, true);
    }

    public static void build(Context context, View view, String currentLocale, String origin, OnSelectedListener listener, boolean showLongText) {
        LanguageItem[] items;
        // A null origin gets the same first three choices as an unrecognised origin but without
        // German; known origins match by exact, case-sensitive string equality.
        if (origin == null) {
            items = new LanguageItem[]{
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_estonian : R.string.language_estonian_short), R.drawable.flag_est, "et_EE"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_english : R.string.language_english_short), R.drawable.flag_eng, "en_GB"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_russian : R.string.language_russian_short), R.drawable.flag_rus, "ru_RU")
            };
        } else if ("valmero.fi".equals(origin)) {
            // Each known origin lists its local language first, then English, then a third
            // language.
            items = new LanguageItem[]{
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_finnish : R.string.language_finnish_short), R.drawable.flag_fin, "fi_FI"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_english : R.string.language_english_short), R.drawable.flag_eng, "en_GB"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_swedish : R.string.language_swedish_short), R.drawable.flag_swe, "sv_SE")
            };
        } else if ("valmero.lv".equals(origin)) {
            items = new LanguageItem[]{
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_latvian : R.string.language_latvian_short), R.drawable.flag_lva, "lv_LV"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_english : R.string.language_english_short), R.drawable.flag_eng, "en_GB"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_russian : R.string.language_russian_short), R.drawable.flag_rus, "ru_RU")
            };
        } else if ("valmero.lt".equals(origin)) {
            items = new LanguageItem[]{
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_lithuanian : R.string.language_lithuanian_short), R.drawable.flag_ltu, "lt_LT"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_english : R.string.language_english_short), R.drawable.flag_eng, "en_GB"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_russian : R.string.language_russian_short), R.drawable.flag_rus, "ru_RU")
            };
        } else if ("valmero.pl".equals(origin)) {
            items = new LanguageItem[]{
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_polish : R.string.language_polish_short), R.drawable.flag_pol, "pl_PL"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_english : R.string.language_english_short), R.drawable.flag_eng, "en_GB"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_russian : R.string.language_russian_short), R.drawable.flag_rus, "ru_RU")
            };
        } else {
            // Any other origin gets four choices with German last, so positions 0 to 3 are valid
            // here while every other branch has 0 to 2.
            items = new LanguageItem[]{
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_estonian : R.string.language_estonian_short), R.drawable.flag_est, "et_EE"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_english : R.string.language_english_short), R.drawable.flag_eng, "en_GB"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_russian : R.string.language_russian_short), R.drawable.flag_rus, "ru_RU"),
                    new LanguageItem(getLangTranslation(context, showLongText ? R.string.language_german : R.string.language_german_short), R.drawable.flag_de, "de_DE")
            };
        }

        Spinner spinner = view.findViewById(R.id.languages);
        // R.id.langText is the text view the base adapter fills with toString, which is the label;
        // updateSpinnerItem then sets the label again and puts the flag icon on the same row.
        ArrayAdapter<LanguageItem> adapter = new ArrayAdapter<LanguageItem>(context, R.layout.list_item_language_select, R.id.langText, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return updateSpinnerItem(position, super.getView(position, convertView, parent), items);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return updateSpinnerItem(position, super.getDropDownView(position, convertView, parent), items);
            }

            // The items parameter shadows the captured array, but both refer to the one array
            // built above.
            private View updateSpinnerItem(final int position, final View v, LanguageItem[] items) {
                ((TextView) v.findViewById(R.id.langText)).setText(items[position].text);
                ((ImageView) v.findViewById(R.id.langIcon)).setImageDrawable(ContextCompat.getDrawable(getContext(), items[position].icon));
                return v;
            }
        };
        spinner.setAdapter(adapter);
        // The loop does not stop at a match, so with duplicate values the last one wins; with no
        // match nothing is set and the spinner keeps its default position. Example: origin
        // "valmero.fi" with currentLocale "sv_SE" selects position 2.
        int i = 0;
        for (int size = items.length; i < size; i++) {
            if (items[i].value.equals(currentLocale)) {
                spinner.setSelection(i);
            }
        }

        // The listener is attached only after setSelection, so the preselection loop runs with no
        // listener in place.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The spinner position equals the index in items because the adapter was built
                // from the same array.
                String newValue = items[position].value;
                listener.onSelected(newValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    private static String getLangTranslation(Context context, int resourceId) {
        return context.getResources().getString(resourceId);
    }

    /**
     * toString returns the label, which ArrayAdapter shows in its text view.
     */
    public static class LanguageItem {
        public final String text;
        final int icon;
        public final String value;

        /**
         * icon arrives as an Integer and is unboxed into the int field, so it must not be null.
         */
        LanguageItem(String text, Integer icon, String value) {
            this.text = text;
            this.icon = icon;
            this.value = value;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Receives the locale value of the chosen item, for example "fi_FI".
     */
    public interface OnSelectedListener {
        void onSelected(String newValue);
    }
}
