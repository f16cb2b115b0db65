/*
 * Lets the user choose one of five platform typefaces for the current card's text. When the view
 * is built, the radio button matching the card's typeface is checked and that typeface is
 * remembered as the old one. The done button stores the checked typeface on the card and passes
 * the old and new typeface, plus a localized name, to the optional listener. It then goes back.
 */
package de.dallatia.postcard.new_card.text_side;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;

public class FontFragment extends Fragment {

    private RadioButton rbDefaultBold;
    private RadioButton rbMonospace;
    private RadioButton rbSans;
    private RadioButton rbSerif;
    private ImageView doneButton;
    private TypefaceChangedListener typefaceChangedListener;
    private Typeface oldTypeface;

    public static FontFragment newInstance(TypefaceChangedListener typefaceChangedListener) {
        FontFragment myFragment = new FontFragment();
        // Held only in a field; it may be null, in which case the done handler skips the callback.
        myFragment.typefaceChangedListener = typefaceChangedListener;
        return myFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_font, container, false);

        initComponents(view);
        initActions();
        return view;
    }

    private void initComponents(View rootView) {
        doneButton = rootView.findViewById(R.id.iv_done);

        // The default button is needed only for preselection here; the done handler treats every
        // other state as default.
        RadioButton rbDefault = rootView.findViewById(R.id.rb_typeface_default);
        rbDefaultBold = rootView.findViewById(R.id.rb_typeface_default_bold);
        rbMonospace = rootView.findViewById(R.id.rb_typeface_monospace);
        rbSans = rootView.findViewById(R.id.rb_typeface_sans);
        rbSerif = rootView.findViewById(R.id.rb_typeface_serif);

        // Captured when the view is built, so the callback's old typeface is the one shown on
        // opening.
        oldTypeface = PostcardApp.getCurrentCard().getTypeface();

        // Compares by identity, which matches only the shared Typeface constants; any other
        // typeface, including Typeface.DEFAULT, checks the default button.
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

    private void initActions() {
        doneButton.setOnClickListener((View view) -> {
            Typeface typeface;
            String fontName;

            if (rbDefaultBold.isChecked()) {
                typeface = Typeface.DEFAULT_BOLD;
                fontName = getActivity().getString(R.string.font_default_bold);
            } else if (rbMonospace.isChecked()) {
                typeface = Typeface.MONOSPACE;
                fontName = getActivity().getString(R.string.font_monospace);
            } else if (rbSans.isChecked()) {
                typeface = Typeface.SANS_SERIF;
                fontName = getActivity().getString(R.string.font_sans_serif);
            } else if (rbSerif.isChecked()) {
                typeface = Typeface.SERIF;
                fontName = getActivity().getString(R.string.font_serif);
            } else {
                typeface = Typeface.DEFAULT;
                fontName = getActivity().getString(R.string.font_default);
            }

            // The card is updated before the listener is called, so the listener sees the new
            // typeface on the card as well as in its arguments.
            PostcardApp.getCurrentCard().setTypeface(typeface);

            if (typefaceChangedListener != null)
                typefaceChangedListener.onTypefaceChanged(oldTypeface, typeface, fontName);

            // Closes this screen through the activity's back handling.
            getActivity().onBackPressed();
        });
    }
}
