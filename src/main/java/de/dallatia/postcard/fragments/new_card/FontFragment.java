/*
 * Lets the user pick the current card's typeface from five radio buttons. The button for the
 * card's current typeface is checked when the view is built. Done stores the chosen typeface on
 * the card, tells the listener the old and new typeface and the new one's display name, and then
 * leaves through the activity's back handling.
 */
package de.dallatia.postcard.fragments.new_card;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.fragments.new_card.interfaces.TypefaceChangedListener;

public class FontFragment extends Fragment {
    private ImageView doneButton;
    private TypefaceChangedListener typefaceChangedListener;
    private RadioButton rbDefaultBold;
    private RadioButton rbMonospace;
    private RadioButton rbSans;
    private RadioButton rbSerif;
    /**
     * Captured once when the view is built, so the listener gets the typeface from before this
     * screen even if the user changes it several times.
     */
    private Typeface oldTypeface;

    public static FontFragment newInstance(TypefaceChangedListener typefaceChangedListener) {
        FontFragment fragment = new FontFragment();
        fragment.typefaceChangedListener = typefaceChangedListener;
        return fragment;
    }

    public FontFragment() {
        //required empty constructor
    }

    /**
     * onCreateView
     * <p/>
     * Life cycle callback for creation of the layout.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return the generated view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_font, container, false);

        initComponents(rootView);
        initActions();
        return rootView;
    }

    /**
     * init components of the view
     *
     * @param rootView
     */
    private void initComponents(View rootView) {
        doneButton = rootView.findViewById(R.id.iv_done);

        RadioButton rbDefault = rootView.findViewById(R.id.rb_typeface_default);

        rbDefaultBold = rootView.findViewById(R.id.rb_typeface_default_bold);
        rbMonospace = rootView.findViewById(R.id.rb_typeface_monospace);
        rbSans = rootView.findViewById(R.id.rb_typeface_sans);
        rbSerif = rootView.findViewById(R.id.rb_typeface_serif);
        oldTypeface = PostcardApp.getCurrentCard().getTypeface();
        // Compares by reference to the shared Typeface constants, so any other Typeface instance,
        // including null, checks the default button.
        if (PostcardApp.getCurrentCard().getTypeface() == Typeface.DEFAULT_BOLD) {
            rbDefaultBold.setChecked(true);
        } else if (PostcardApp.getCurrentCard().getTypeface() == Typeface.MONOSPACE) {
            rbMonospace.setChecked(true);
        } else if (PostcardApp.getCurrentCard().getTypeface() == Typeface.SANS_SERIF) {
            rbSans.setChecked(true);
        } else if (PostcardApp.getCurrentCard().getTypeface() == Typeface.SERIF) {
            rbSerif.setChecked(true);
        } else {
            rbDefault.setChecked(true);
        }
    }

    /**
     * init actions of the view
     */
    private void initActions() {

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Typeface newTypeface;
                String newTypefaceName;
                // Checked in a fixed order with the default as fallback, so exactly one typeface
                // and its localized name are always chosen, even if no button is checked.
                if (rbDefaultBold.isChecked()) {
                    newTypeface = Typeface.DEFAULT_BOLD;
                    newTypefaceName = getActivity().getString(R.string.font_default_bold);
                } else if (rbMonospace.isChecked()) {
                    newTypeface = Typeface.MONOSPACE;
                    newTypefaceName = getActivity().getString(R.string.font_monospace);
                } else if (rbSans.isChecked()) {
                    newTypeface = Typeface.SANS_SERIF;
                    newTypefaceName = getActivity().getString(R.string.font_sans_serif);
                } else if (rbSerif.isChecked()) {
                    newTypeface = Typeface.SERIF;
                    newTypefaceName = getActivity().getString(R.string.font_serif);
                } else {
                    newTypeface = Typeface.DEFAULT;
                    newTypefaceName = getActivity().getString(R.string.font_default);
                }
                // The card is updated before the listener runs, so the listener already sees the
                // new typeface on the current card.
                PostcardApp.getCurrentCard().setTypeface(newTypeface);
                if (typefaceChangedListener != null) {
                    typefaceChangedListener.onTypefaceChanged(oldTypeface, newTypeface, newTypefaceName);
                }
                // Closes the screen through the activity's back handling instead of popping the
                // fragment directly.
                getActivity().onBackPressed();
            }
        });
    }
}
