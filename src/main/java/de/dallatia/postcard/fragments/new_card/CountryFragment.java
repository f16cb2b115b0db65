/*
 * Shows a fast-scrollable list of country names built from the platform's available locales, with
 * countries that have a German-language locale listed first. The current card's address country is
 * preselected by display name. Tapping the selected row again or pressing done looks up that
 * name's Locale, stores it on the card, notifies the CountrySelectionListener held as the target
 * fragment, and pops the back stack. Tapping any other row only moves the selection.
 */
package de.dallatia.postcard.fragments.new_card;

import android.content.Context;
import android.os.Bundle;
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
import de.dallatia.postcard.fragments.new_card.interfaces.CountrySelectionListener;
import de.dallatia.postcard.new_card.text_side.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountryFragment extends Fragment {
    public static final String TAG = "CountryFragment";

    private IndexableListView mListView;
    private ContentAdapter adapter;

    private ImageView doneButton;

    private View rootView;

    /**
     * Adapter index of the chosen row. It starts at 0, so confirming without choosing anything
     * picks the first entry.
     */
    private int selectedPosition = 0;
    /**
     * Maps each listed display name to the Locale stored on the card; getCountryList fills it.
     */
    private final Map<String, Locale> countryLocaleMap = new HashMap<String, Locale>();

    public CountryFragment() {
    }

    /**
     * The listener, a fragment, is kept as the target fragment, so the fragment manager hands it
     * back to a fragment recreated by the system.
     */
    public static CountryFragment newInstance(CountrySelectionListener listener) {
        CountryFragment fragment = new CountryFragment();
        fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_country, container, false);
        initComponents();
        initActions();
        return rootView;
    }

    private void initComponents() {
        final List<String> countries = getCountryList();

        adapter = new ContentAdapter(getActivity(), countries);

        mListView = rootView.findViewById(R.id.country_list);
        mListView.setAdapter(adapter);
        mListView.setFastScrollEnabled(true);

        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        doneButton = rootView.findViewById(R.id.iv_done);

        // Matches by display name, the same string the list shows, so the comparison only works
        // while both use the same default locale.
        String currentCountry = PostcardApp.getCurrentCard().getAddress_Locale().getDisplayCountry();
        if (!TextUtils.isEmpty(currentCountry)) {
            for (int i = 0; i < countries.size(); i++) {
                if (currentCountry.equals(countries.get(i))) {
                    selectedPosition = i;
                    mListView.setItemChecked(i, true);
                    break;
                }
            }
        }
    }

    /**
     * Names come from getDisplayCountry in the default locale; locales with no country are
     * skipped. Locales whose string starts with "de" feed the first group, and their locale always
     * overwrites the map entry. Other locales only fill an empty map entry. A name seen under both
     * kinds can therefore appear in both groups, and maps to a German locale once one has been
     * seen. Each group is sorted case-insensitively, German group first.
     */
    private List<String> getCountryList() {
        List<String> countries = new ArrayList<String>();
        Locale[] locales = Locale.getAvailableLocales();
        List<String> other_countries = new ArrayList<String>();
        List<String> de_countries = new ArrayList<String>();
        for (Locale loc : locales) {
            String country = loc.getDisplayCountry();
            if (country.length() > 0) {
                if (loc.toString().startsWith("de") && !de_countries.contains(country)) {
                    de_countries.add(country);
                    countryLocaleMap.put(country, loc);
                } else if (!other_countries.contains(country)) {
                    other_countries.add(country);
                    if (!countryLocaleMap.containsKey(country)) {
                        countryLocaleMap.put(country, loc);
                    }
                }
            }
        }
        Collections.sort(de_countries, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(other_countries, String.CASE_INSENSITIVE_ORDER);
        countries.addAll(de_countries);
        countries.addAll(other_countries);
        return countries;
    }

    private void initActions() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row that is already selected confirms it; any other tap only moves
                // the selection.
                if (position == selectedPosition) {
                    setCountry();
                }
                else {
                    selectedPosition = position;
                    mListView.setItemChecked(position, true);
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCountry();
            }
        });
    }

    /**
     * The listener is notified before the back stack is popped, while this fragment is still
     * attached.
     */
    private void setCountry() {
        Locale locale = countryLocaleMap.get(adapter.getItem(selectedPosition));
        PostcardApp.getCurrentCard().setAddress_Locale(locale);
        ((CountrySelectionListener) getTargetFragment()).onCountrySelected();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private class ContentAdapter extends ArrayAdapter<String> implements SectionIndexer {
        /**
         * Index 0 is the "#" section, used for names beginning with a digit; indices 1 to 26 are
         * the letters.
         */
        private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        private final StringMatcher matcher = new StringMatcher();

        public ContentAdapter(Context context, List<String> objects) {
            super(context, android.R.layout.simple_list_item_single_choice, objects);
        }

        /**
         * Starting at the requested section, returns the first item whose first character matches
         * that section. If none does, it steps back one section at a time, for example from Q to
         * P. Section 0 matches a leading digit 0 to 9, and 0 is returned if nothing matches.
         * Because the list has a German group before the other group, the first match may lie in
         * the German group.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    if (i == 0) {

                        for (int k = 0; k <= 9; k++) {
                            if (matcher.match(String.valueOf(getItem(j).charAt(0)),
                                    String.valueOf(k)))
                                return j;
                        }

                    } else {

                        if (matcher.match(String.valueOf(getItem(j).charAt(0)),
                                String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0.
            return 0;
        }

        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }
    }

    private class StringMatcher {
        /**
         * Walks value until it meets keyword's first character, then requires the rest of keyword
         * to follow in a row. A mismatch after a partial match ends the search without retrying
         * later positions. For example, match("aab", "ab") matches 'a' at index 0, fails on the
         * second 'a' against 'b', and returns false. With the one-character strings used here it
         * is a case-sensitive equality test.
         */
        public boolean match(String value, String keyword) {
            if (value == null || keyword == null || keyword.length() > value.length())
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
            } while (i < value.length() && j < keyword.length());
            return (j == keyword.length()) ? true : false;

        }
    }
}
