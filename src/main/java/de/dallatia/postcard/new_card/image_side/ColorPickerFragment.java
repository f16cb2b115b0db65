/*
 * Full-screen color chooser opened from the image step. The wheel starts at the card's current
 * frame color and has a saturation/value bar attached. Close leaves with a back press; done first
 * passes the picked color to the listener given to newInstance and then leaves the same way. The
 * fragment never stores the color itself, because the listener does that.
 */
package de.dallatia.postcard.new_card.image_side;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;

public class ColorPickerFragment extends Fragment {

    private ColorPicker picker;
    private ImageView closeButton;
    private ImageView okButton;


    private ColorPicker.OnColorSelectedListener colorSelectionListener;
    /**
     * The listener is kept only in a field, so the fragment is retained across configuration
     * changes and keeps it; one re-created after a process restore has none and closes without
     * passing a color on.
     */
    public static ColorPickerFragment newInstance(ColorPicker.OnColorSelectedListener listener) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        fragment.colorSelectionListener = listener;
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_picker, container, false);

        initComponents(view);
        initActions();
        return view;
    }

    private void initComponents(View view) {
        picker = view.findViewById(R.id.picker);
        SVBar svBar = view.findViewById(R.id.svbar);
        picker.addSVBar(svBar);
        // Hides the wheel's old-color centre, so only the new color is shown.
        picker.setShowOldCenterColor(false);
        closeButton = view.findViewById(R.id.ic_close);
        okButton = view.findViewById(R.id.iv_done);

        // Opens at the color already stored on the card, so pressing done without changes keeps
        // it.
        picker.setColor(PostcardApp.getCurrentCard().getFrameColor());
    }

    private void initActions() {
        // Back press removes this fragment, since the image screen added it to the back stack.
        closeButton.setOnClickListener(v -> getActivity().onBackPressed());
        okButton.setOnClickListener(v -> {
            // Without a listener, done only closes the screen.
            if (colorSelectionListener != null) {
                colorSelectionListener.onColorSelected(picker.getColor());
            }
            getActivity().onBackPressed();
        });
    }
}
