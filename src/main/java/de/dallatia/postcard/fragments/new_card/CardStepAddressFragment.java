/*
 * Edits the recipient address of the card returned by PostcardApp.getCurrentCard(). When the view
 * is created, the fields are filled from the card. They can be overwritten from a postal address
 * picked in the contacts app, and the done button writes them back to the card, notifies the
 * AddressChangeListener and leaves the screen with a back press. Tapping the country field opens
 * CountryFragment, which calls onCountrySelected so the field is refreshed from the card's locale.
 * When the network is available, a contact's address is normalised by a Geocoder on a background
 * thread, and the results are posted back to the main thread.
 */
package de.dallatia.postcard.fragments.new_card;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.fragments.new_card.interfaces.AddressChangeListener;
import de.dallatia.postcard.fragments.new_card.interfaces.CountrySelectionListener;
import de.dallatia.postcard.new_card.Postcard;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CardStepAddressFragment extends Fragment implements CountrySelectionListener {
    /**
     * Request code that onActivityResult matches to recognise the contact picker's result; results
     * with any other code are ignored there.
     */
    private static final int PICK_CONTACT = 15;

    private ImageView doneButton;

    private ImageView addressBookButton;

    private EditText edtName;

    private EditText edtAddress1;

    private EditText edtAddress2;

    private EditText edtZipCity;

    private EditText edtCountry;

    /**
     * Optional, set through setAddressChangeListener and not through newInstance; it is only
     * called from the done button, and when it is null nobody is notified.
     */
    private AddressChangeListener addressChangeListener;

    public static CardStepAddressFragment newInstance() {
        return new CardStepAddressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_card_step_address, container, false);

        // The order matters: the views must be bound before initActions sets listeners on them and
        // initData writes text into them.
        initComponents(rootView);

        initActions();

        initData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the contact picker, so the name field
        // takes focus and the keyboard opens again each time.
        showKeyboard();
    }

    private void initComponents(View rootView) {
        doneButton = rootView.findViewById(R.id.iv_done);
        addressBookButton = rootView.findViewById(R.id.iv_addressbook);
        edtName = rootView.findViewById(R.id.edt_name);
        edtAddress1 = rootView.findViewById(R.id.edt_address_1);
        edtAddress2 = rootView.findViewById(R.id.edt_address_2);
        edtZipCity = rootView.findViewById(R.id.edt_zip_city);
        edtCountry = rootView.findViewById(R.id.edt_country);
    }

    private void initActions() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when an activity and a focused view exist, because
                // the focused view supplies the window token.
                if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                Postcard currentCard = PostcardApp.getCurrentCard();

                currentCard.setAddress_name(String.valueOf(edtName.getText()));
                currentCard.setAddress_address1(String.valueOf(edtAddress1.getText()));
                currentCard.setAddress_address2(String.valueOf(edtAddress2.getText()));
                currentCard.setAddress_zip_city(String.valueOf(edtZipCity.getText()));
                // The country field holds a display name in the default language, so it is
                // compared with the display country of each available locale. Every matching
                // locale is set in turn, so when several locales share a name the last one wins.
                // If nothing matches, for example after free text or a geocoder spelling, the card
                // keeps its previous locale.
                String countryString = String.valueOf(edtCountry.getText());
                for (Locale loc : Locale.getAvailableLocales()) {
                    if (loc.getDisplayCountry().equals(countryString)) {
                        currentCard.setAddress_Locale(loc);
                    }
                }

                // Called after all setters, so the listener reads the updated card.
                if (addressChangeListener != null) {
                    addressChangeListener.onAddressChanged();
                }

                // Leaves this step through the activity's back handling instead of finishing
                // anything directly.
                getActivity().onBackPressed();
            }
        });

        addressBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK with the structured-postal content type lets the user choose one
                // postal address entry; the returned data URI points at that entry.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_TYPE);

                startActivityForResult(intent, PICK_CONTACT);
            }
        });

        edtCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        keyboard.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        // The focus is cleared in a runnable posted to the focused view, so it
                        // happens after the current click handling; the focused view is looked up
                        // again when the runnable runs.
                        getActivity().getCurrentFocus().post(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().getCurrentFocus().clearFocus();
                            }
                        });
                    }

                    // CountryFragment is added on top of main_container instead of replacing it,
                    // so this fragment and its fields stay alive underneath. The back-stack entry
                    // lets a back press remove it with the slide-out animation.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
                    // Passes this fragment as the CountrySelectionListener, which is how
                    // onCountrySelected gets called.
                    ft.add(R.id.main_container, CountryFragment.newInstance(CardStepAddressFragment.this), "CountryFragment");
                    ft.addToBackStack(null).commit();
                }
            }
        });
    }

    private void initData() {
        edtName.setText(PostcardApp.getCurrentCard().getAddress_name());
        edtAddress1.setText(PostcardApp.getCurrentCard().getAddress_address1());
        edtAddress2.setText(PostcardApp.getCurrentCard().getAddress_address2());
        edtZipCity.setText(PostcardApp.getCurrentCard().getAddress_zip_city());
        // The country is shown as the display name of the card's locale; the done handler maps
        // this text back to a locale.
        edtCountry.setText(PostcardApp.getCurrentCard().getAddress_Locale().getDisplayCountry());
    }

    public void setAddressChangeListener(AddressChangeListener addressChangeListener) {
        this.addressChangeListener = addressChangeListener;
    }

    private void showKeyboard() {
        edtName.requestFocus();
        // The keyboard is requested 200 ms after the focus request; the activity is checked again
        // because the fragment may be detached by then.
        edtName.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(edtName, 0);
                }
            }
        }, 200);
    }

    @Override
    public void onCountrySelected() {
        // edtCountry is null if the view was never created; then only the card holds the new
        // locale, and initData shows it later.
        if (edtCountry != null) {
            edtCountry.setText(PostcardApp.getCurrentCard().getAddress_Locale().getDisplayCountry());
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    // Only the address fields are cleared here; the name is overwritten for each
                    // row below.
                    edtAddress1.getText().clear();
                    edtAddress2.getText().clear();
                    edtZipCity.getText().clear();
                    edtCountry.getText().clear();

                    Uri contactData = data.getData();
                    Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);

                    // Every row overwrites the same fields, so the last row's values remain. With
                    // geocoding, the rows finish asynchronously and each result overwrites the
                    // fields in turn.
                    while (cursor.moveToNext()) {

                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String raw_street = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                        String raw_postcode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                        String raw_city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                        String raw_country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));

                        // The parts are joined with single spaces, skipping empty ones. For
                        // example, street "Hauptstr. 1", no postcode, city "Berlin" and no country
                        // give "Hauptstr. 1 Berlin". With an empty street the result starts with a
                        // space.
                        String raw_address = "";
                        raw_address = raw_address + (TextUtils.isEmpty(raw_street) ? "" : raw_street);
                        raw_address = raw_address + (TextUtils.isEmpty(raw_postcode) ? "" : " " + raw_postcode);
                        raw_address = raw_address + (TextUtils.isEmpty(raw_city) ? "" : " " + raw_city);
                        raw_address = raw_address + (TextUtils.isEmpty(raw_country) ? "" : " " + raw_country);

                        edtName.setText(name);

                        if (PostcardApp.isNetworkAvailable()) {
                            // Normalize the contact's postal address through the geocoder
                            final Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
                            final String lookup = raw_address;
                            // The lookup goes over the network, so it runs on AsyncTask's serial
                            // executor, one row after the other, and the fields are filled back on
                            // the main thread.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    List<Address> found = null;
                                    try {
                                        // Asks for at most one match; an IOException leaves found
                                        // null, which leads to the fallback below.
                                        found = gcd.getFromLocationName(lookup, 1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    final List<Address> addresses = found;
                                    // Posted through a view so the field updates run on the main
                                    // thread.
                                    edtName.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (addresses == null) {
                                                // On lookup failure the contact's own parts are used, as
                                                // without network.
                                                setContactAddress(raw_street, raw_postcode, raw_city, raw_country);
                                                return;
                                            }
                                            // Fallback country name, used when the geocoder result
                                            // has no country name and also when it returns an
                                            // empty list. In the empty case only the country field
                                            // changes, and the street and zip fields keep their
                                            // previous text.
                                            String countryString = Locale.GERMANY.getDisplayCountry();

                                            if (addresses.size() > 0) {
                                                String street = addresses.get(0).getThoroughfare();
                                                String street_number = addresses.get(0).getSubThoroughfare();
                                                String postal = addresses.get(0).getPostalCode();
                                                String city = addresses.get(0).getSubLocality();
                                                String locality = addresses.get(0).getLocality();
                                                String country = addresses.get(0).getCountryName();

                                                street = TextUtils.isEmpty(street) ? "" : street;
                                                street_number = TextUtils.isEmpty(street_number) ? "" : street_number;
                                                // The sub-locality is preferred over the locality.
                                                // For example, an empty sub-locality and the
                                                // locality "Hamburg" give "Hamburg", and both empty
                                                // give "".
                                                city = TextUtils.isEmpty(city) ? (TextUtils.isEmpty(locality) ? "" : locality) : city;
                                                postal = TextUtils.isEmpty(postal) ? "" : postal;
                                                countryString = TextUtils.isEmpty(country) ? countryString : country;

                                                // For example, "Hauptstraße" and "5" give
                                                // "Hauptstraße 5", and an empty street leaves only
                                                // the number. The second address line is never
                                                // filled here, so it stays cleared.
                                                edtAddress1.setText(street + (TextUtils.isEmpty(street) ? "" : " ") + street_number);
                                                edtZipCity.setText(postal + (TextUtils.isEmpty(postal) ? "" : " ") + city);
                                            }
                                            edtCountry.setText(countryString);
                                        }
                                    });
                                }
                            });
                        } else {
                            // Without a network the raw parts are used as they are.
                            setContactAddress(raw_street, raw_postcode, raw_city, raw_country);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Fills the address fields with a contact's own parts; a missing postcode or city is left out.
     */
    private void setContactAddress(String street, String postcode, String city, String country) {
        // The country text is used exactly as the contact stores it; the done handler applies it
        // only if it equals some locale's display country.
        edtAddress1.setText(street);
        edtZipCity.setText((TextUtils.isEmpty(postcode) ? "" : postcode + " ")
                + (TextUtils.isEmpty(city) ? "" : city));
        edtCountry.setText(country);
    }
}
