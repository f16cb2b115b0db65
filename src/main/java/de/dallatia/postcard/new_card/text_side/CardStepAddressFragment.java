/*
 * Edits the current card's recipient address. When the view is created the fields are filled from
 * the card; the done button writes them back, notifies an optional AddressChangeListener and
 * closes the screen. The country field opens a country list that is given this fragment as its
 * CountrySelectionListener, and onCountrySelected then re-reads the locale from the card. A postal
 * address picked from the contacts either goes through Geocoder on a background thread or, without
 * network, is copied in as it is. The card stores the country as a Locale, matched from the text
 * of the country field when saving.
 */
package de.dallatia.postcard.new_card.text_side;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.support.annotation.NonNull;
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
import de.dallatia.postcard.new_card.Postcard;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CardStepAddressFragment extends Fragment implements CountrySelectionListener {

    private EditText edtName;
    private EditText edtAddress1;
    private EditText edtAddress2;
    private EditText edtZipCity;
    private EditText edtCountry;
    private ImageView doneButton;
    private ImageView addressBookButton;
    /**
     * Lets onActivityResult recognise the result of the contact picker.
     */
    private static final int PICK_CONTACT = 15;
    /**
     * Optional; while it is null, saving notifies no one.
     */
    private AddressChangeListener addressChangeListener;


    public static CardStepAddressFragment newInstance() {
        return new CardStepAddressFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_step_address, container, false);
        initComponents(rootView);
        initActions();
        initData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // SHOW KEYBOARD

        showKeyboard();

    }

    private void initComponents(View rootView) {
        this.doneButton = rootView.findViewById(R.id.iv_done);
        this.addressBookButton = rootView.findViewById(R.id.iv_addressbook);
        this.edtName = rootView.findViewById(R.id.edt_name);
        this.edtAddress1 = rootView.findViewById(R.id.edt_address_1);
        this.edtAddress2 = rootView.findViewById(R.id.edt_address_2);
        this.edtZipCity = rootView.findViewById(R.id.edt_zip_city);
        this.edtCountry = rootView.findViewById(R.id.edt_country);
    }

    private void initActions() {
        this.doneButton.setOnClickListener(view -> {

            // The keyboard is hidden only when some view currently has focus.
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                ((InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(), 0);
            }


            Postcard card = PostcardApp.getCurrentCard();

            card.setAddress_name(String.valueOf(edtName.getText()));
            card.setAddress_address1(String.valueOf(edtAddress1.getText()));
            card.setAddress_address2(String.valueOf(edtAddress2.getText()));
            card.setAddress_zip_city(String.valueOf(edtZipCity.getText()));

            final String country = String.valueOf(edtCountry.getText());
            // Compares against each locale's country name in the default display language. Many
            // locales share a country, so the last match in the array wins, and text that matches
            // none leaves the card's previous locale in place.
            for (Locale loc : Locale.getAvailableLocales()) {
                if (loc.getDisplayCountry().equals(country)) {
                    card.setAddress_Locale(loc);
                }
            }


            if (addressChangeListener != null) {
                addressChangeListener.onAddressChanged();
            }

            // Runs after the listener has been notified, so the listener sees the saved values
            // before the screen closes.
            getActivity().onBackPressed();

        });


        addressBookButton.setOnClickListener(view -> {


            Intent intent = new Intent(Intent.ACTION_PICK);
            // Limits the picker to postal address entries, so the returned URI points at rows that
            // carry the StructuredPostal columns read below.
            intent.setType(StructuredPostal.CONTENT_TYPE);
            startActivityForResult(intent, PICK_CONTACT);


        });

        this.edtCountry.setOnClickListener(view -> {
            if (getActivity() == null) return;
            if (getActivity().getCurrentFocus() != null) {
                ((InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(), 0);
                // The clearFocus call is posted, so it runs on a later pass of the main loop
                // rather than inside this click.
                getActivity().getCurrentFocus().post(getActivity().getCurrentFocus()::clearFocus);
            }

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
            // Passes this fragment so the list can call onCountrySelected.
            transaction.add(R.id.main_container, CountryFragment.newInstance(CardStepAddressFragment.this), "CountryFragment");
            // Added to the back stack, so pressing back removes the list and plays the slide-out
            // animation.
            transaction.addToBackStack(null).commit();
        });
    }

    private void initData() {
        this.edtName.setText(PostcardApp.getCurrentCard().getAddress_name());
        this.edtAddress1.setText(PostcardApp.getCurrentCard().getAddress_address1());
        this.edtAddress2.setText(PostcardApp.getCurrentCard().getAddress_address2());
        this.edtZipCity.setText(PostcardApp.getCurrentCard().getAddress_zip_city());
        this.edtCountry.setText(PostcardApp.getCurrentCard().getAddress_Locale().getDisplayCountry());
    }

    public void setAddressChangeListener(AddressChangeListener addressChangeListener) {
        this.addressChangeListener = addressChangeListener;
    }

    private void showKeyboard() {
        edtName.requestFocus();

        edtName.postDelayed(() -> {
            // The keyboard request runs 200 ms later and is skipped if the fragment has been
            // detached by then.
            if (getActivity() != null) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                        edtName, 0);
            }
        }, 200);
    }

    @Override
    public void onCountrySelected() {
        // Guards against a call that arrives before onCreateView has set the fields.
        if (edtCountry != null) {
            edtCountry.setText(PostcardApp.getCurrentCard().getAddress_Locale().getDisplayCountry());
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Other request codes and cancelled picks only reach super.
        if (reqCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            // The name is not cleared because every returned row overwrites it.
            edtAddress1.getText().clear();
            edtAddress2.getText().clear();
            edtZipCity.getText().clear();
            edtCountry.getText().clear();

            Uri contactUri = data.getData();
            Cursor cursor = getActivity().managedQuery(contactUri, null, null,
                    null, null);
            // Each row overwrites the fields, so with several rows the last row's values remain.
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String street = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.STREET));
                String postcode = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.POSTCODE));
                String city = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.CITY));
                String country = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.COUNTRY));

                // Joins the parts that are present with single spaces. For example, street "Main
                // St 5", postcode "12345", city "Town" and no country give "Main St 5 12345 Town".
                String address = TextUtils.isEmpty(street) ? "" : street;
                address += TextUtils.isEmpty(postcode) ? "" : " " + postcode;
                address += TextUtils.isEmpty(city) ? "" : " " + city;
                address += TextUtils.isEmpty(country) ? "" : " " + country;

                edtName.setText(displayName);


                // Connectivity is checked separately for each row when the result arrives.
                if (PostcardApp.isNetworkAvailable()) {
                    Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
                    final String lookup = address;

                    // The lookup goes over the network, so it runs on AsyncTask's serial executor,
                    // one row after the other, and the fields are filled back on the main thread.
                    AsyncTask.execute(() -> {
                        List<Address> found = null;
                        try {
                            // Asks for at most one result.
                            found = geoCoder.getFromLocationName(lookup, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Copied into an effectively final variable so the UI lambda can capture
                        // it.
                        final List<Address> addressList = found;
                        edtName.post(() -> {
                            // addressList is null when the lookup threw an IOException or returned
                            // null.
                            if (addressList == null) {
                                // On lookup failure the contact's own parts are used, as without
                                // network.
                                setContactAddress(street, postcode, city, country);
                                return;
                            }
                            // Germany's name in the default language is used when the list is
                            // empty or the first result has no country name. An empty list
                            // therefore leaves the street and zip fields cleared but sets the
                            // country.
                            String displayCountry = Locale.GERMANY.getDisplayCountry();

                            if (addressList.size() > 0) {
                                String streetAddress = addressList.get(0)
                                        .getThoroughfare();
                                String houseNr = addressList.get(0)
                                        .getSubThoroughfare();
                                String addZip = addressList.get(0)
                                        .getPostalCode();
                                String addDistrict = addressList.get(0)
                                        .getSubLocality();

                                String addCity = addressList.get(0)
                                        .getLocality();

                                String addCountry = addressList.get(0)
                                        .getCountryName();

                                streetAddress = TextUtils.isEmpty(streetAddress) ? "" : streetAddress;
                                houseNr = TextUtils.isEmpty(houseNr) ? "" : houseNr;
                                // Fall back to the locality when there is no sub-locality
                                addDistrict = TextUtils.isEmpty(addDistrict)
                                        ? (TextUtils.isEmpty(addCity) ? "" : addCity) : addDistrict;
                                addZip = TextUtils.isEmpty(addZip) ? "" : addZip;
                                if (!TextUtils.isEmpty(addCountry)) {
                                    displayCountry = addCountry;
                                }

                                // For example, thoroughfare "Main Street", number "3", zip
                                // "12345", no sub-locality and locality "Town" give "Main Street
                                // 3" and "12345 Town". Without a thoroughfare, only the house
                                // number is used.
                                edtAddress1.setText(streetAddress + (TextUtils.isEmpty(streetAddress) ? "" : " ") + houseNr);
                                edtZipCity.setText(addZip + (TextUtils.isEmpty(addZip) ? "" : " ") + addDistrict);
                            }

                            // Runs whether or not a result was found.
                            edtCountry.setText(displayCountry);
                        });
                    });
                } else {
                    // Without network the raw contact fields are used.
                    setContactAddress(street, postcode, city, country);
                }


            }
        }


    }

    /**
     * Fills the address fields with a contact's own parts; a missing postcode or city is left out.
     */
    private void setContactAddress(String street, String postcode, String city, String country) {
        // The second address line is not touched here, so after a pick it stays cleared.
        edtAddress1.setText(street);
        edtZipCity.setText((TextUtils.isEmpty(postcode) ? "" : postcode + " ")
                + (TextUtils.isEmpty(city) ? "" : city));
        // This is the contact's raw country text; if it matches no locale's display name, saving
        // keeps the card's previous locale.
        edtCountry.setText(country);
    }
}
