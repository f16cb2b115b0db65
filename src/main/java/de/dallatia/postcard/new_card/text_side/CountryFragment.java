/*
 * Lets the user pick the destination country of the current postcard from a list built from the
 * platform's available locales. Countries from locales whose name starts with "de" come first, and
 * each part is sorted case-insensitively. A map from each shown name back to a locale turns the
 * chosen row into a locale. The row that matches the card's current locale is preselected.
 * Confirming stores the locale on the current card, calls the target fragment's listener and pops
 * the back stack, while a section indexer on the adapter supports fast-scroll jumps by letter.
 */
package de.dallatia.postcard.new_card.text_side;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountryFragment extends Fragment {
    public static final String TAG = "CountryFragment";

    private View rootView;

    private IndexableListView mListView;

    private ImageView doneButton;

    private ContentAdapter adapter;

    /**
     * Row last tapped or preselected, read by setCountry; it stays 0 with no row checked when the
     * card's country is not in the list.
     */
    private int selectedPosition = 0;

    /**
     * Maps each shown country name to the locale it is stored as; filled by getCountryList and
     * read by setCountry.
     */
    private final Map<String, Locale> countryLocaleMap = new HashMap<>();

    /**
     * The listener, a fragment, is kept as the target fragment, which the fragment manager hands
     * back to a fragment rebuilt by the system.
     */
    public static CountryFragment newInstance(CountrySelectionListener listener) {
        CountryFragment myFragment = new CountryFragment();
        // The cast requires the listener to be a Fragment; any other implementation throws
        // ClassCastException here.
        myFragment.setTargetFragment((Fragment) listener, 0);
        return myFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_country, container, false);

        // initComponents must run first, because initActions attaches listeners to the list and
        // button it looks up.
        initComponents();
        initActions();

        return rootView;
    }

    private void initComponents() {
        List<String> countryList = getCountryList();
        adapter = new ContentAdapter(getActivity(), countryList);
        mListView = rootView.findViewById(R.id.country_list);
        mListView.setAdapter(adapter);

        mListView.setFastScrollEnabled(true);
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        doneButton = rootView.findViewById(R.id.iv_done);

        // Names are display names in the default locale, the same form getCountryList produces, so
        // an equal string finds the card's row.
        String currentCountry = PostcardApp.getCurrentCard().getAddress_Locale().getDisplayCountry();
        if (!TextUtils.isEmpty(currentCountry) ) {
            for (int i = 0; i < countryList.size(); i++) {
                if (currentCountry.equals(countryList.get(i))) {
                    selectedPosition = i;
                    mListView.setItemChecked(selectedPosition, true);
                    // Stops at the first matching row, so a name listed twice is checked at its
                    // first position.
                    return;
                }
            }

        }
    }

    private List<String> getCountryList() {
        List<String> countryList = new ArrayList<>();

        Locale[] locales = Locale.getAvailableLocales();

        List<String> countrylistLocal = new ArrayList<>();
        List<String> countrylistGerman = new ArrayList<>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            // Locales without a country give an empty name and are skipped, which also guarantees
            // every listed name has a first character for the section indexer.
            if (country.length() > 0) {
                if (locale.toString().startsWith("de") && !countrylistGerman.contains(country)) {
                    // append local German Countries first
                    countrylistGerman.add(country);
                    // For a "de" locale the map entry is written unconditionally, so it replaces
                    // an earlier non-German locale with the same name; other locales only fill a
                    // name not yet mapped.
                    countryLocaleMap.put(country, locale);
                    // all other Countries afterwards
                } else {
                    // add only if not exist
                    if (!countrylistLocal.contains(country)) {
                        countrylistLocal.add(country);

                        if (!countryLocaleMap.containsKey(country))
                            countryLocaleMap.put(country, locale);
                    }
                }
            }
        }
        // sort German countries
        Collections.sort(countrylistGerman, String.CASE_INSENSITIVE_ORDER);
        // sort local countries
        Collections.sort(countrylistLocal, String.CASE_INSENSITIVE_ORDER);

        // combine counties, German first and local second
        countryList.addAll(countrylistGerman);
        // Positions in this combined list are the adapter positions used by selectedPosition and
        // getPositionForSection.
        countryList.addAll(countrylistLocal);

        return countryList;
    }

    private void initActions() {

        mListView.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) -> {
            // A tap on the already selected row confirms it; a tap on any other row only moves the
            // check, so a new country needs a second tap or the done button.
            if (i == selectedPosition) {
                setCountry();
            } else {
                selectedPosition = i;
                mListView.setItemChecked(selectedPosition, true);
            }
        });

        doneButton.setOnClickListener((View view) -> setCountry());
    }

    private void setCountry() {
        // The adapter item is the display name, which the map turns back into a locale.
        Locale locale = countryLocaleMap.get(adapter.getItem(selectedPosition));
        // The card is updated before the listener runs, so the listener can read the new locale
        // from the current card.
        PostcardApp.getCurrentCard().setAddress_Locale(locale);

        ((CountrySelectionListener) getTargetFragment()).onCountrySelected();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private class ContentAdapter extends ArrayAdapter<String> implements SectionIndexer {
        /**
         * Section 0 is "#", which groups names starting with a digit; sections 1 to 26 are the
         * letters.
         */
        private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        private final StringMatcher matcher;

        ContentAdapter(Context context, List<String> items) {
            super(context, android.R.layout.simple_list_item_single_choice, items);
            matcher = new StringMatcher();
        }

        /**
         * Scans from the requested section backwards: it returns the first row whose first
         * character matches that section, otherwise it tries the previous section, and it returns
         * 0 if none match. For example, section 17 ("Q") with no name starting with Q falls back
         * to the first row starting with "P". The scan covers the whole combined list, so a match
         * in the German part is found before the rest.
         */
        public int getPositionForSection(int section) {

            for (int i = section; i >= 0; i--) {

                for (int j = 0; j < getCount(); j++) {

                    if (i == 0) {
                        // Section 0 matches a first character equal to any digit from 0 to 9.
                        for (int k = 0; k <= 9; k++) {
                            if (matcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (matcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }
            return 0;
        }

        /**
         * Returns each character of mSections as a one-letter string, in the same order as the
         * section indexes.
         */
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }

        public int getSectionForPosition(int position) {
            return 0;
        }
    }

    private class StringMatcher {

        /**
         * Scans value for keyword, but once a partial match has started, a mismatch ends the
         * search instead of restarting it. With the one-character strings passed here it returns
         * true exactly when both characters are equal: match("B","B") gives true, while
         * match("C","B") moves i to 1, ends the loop with j at 0 and gives false.
         */
        public boolean match(String value, String keyword) {
            if ((value == null) || (keyword == null)) return false;
            // A keyword longer than the value cannot occur in it.
            if (keyword.length() > value.length())
                return false;
            int i = 0, j = 0;
            do {
                if (value.charAt(i) == keyword.charAt(j)) {
                    i++;
                    j++;
                } else if (j > 0)
                    break;
                else
                    i++;
            } while ((i < value.length()) && (j < keyword.length()));

            return (j == keyword.length());
        }

    }
}
