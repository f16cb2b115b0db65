package de.dallatia.postcard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

/**
 * Full-screen color picker that reports the chosen color to a listener and then closes itself
 * through the back action.
 */
public class ColorPickerFragment extends Fragment {
	private ImageView okButton, closeButton;
	private ColorPicker picker;

	private ColorPicker.OnColorSelectedListener colorSelectionListener;

	/**
	 * The listener lives only in a field, not in the arguments bundle, so the fragment is retained
	 * across configuration changes and keeps it; one rebuilt after a process restore has none and
	 * closes without passing a color on.
	 */
	public static ColorPickerFragment newInstance(
			ColorPicker.OnColorSelectedListener listener) {
		ColorPickerFragment pickerFragment = new ColorPickerFragment();
		pickerFragment.colorSelectionListener = listener;
		pickerFragment.setRetainInstance(true);
		return pickerFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_color_picker,
				container, false);
		initComponents(rootView);
		initActions();
		return rootView;
	}

	/**
	 * Initialize UI components in this screen
	 */
	private void initComponents(View rootView) {
		picker = rootView.findViewById(R.id.picker);
		SVBar svBar = rootView.findViewById(R.id.svbar);
		picker.addSVBar(svBar);
		// Hiding the old center color keeps the wheel showing just the color being picked.
		picker.setShowOldCenterColor(false);
		closeButton = rootView.findViewById(R.id.ic_close);
		okButton = rootView.findViewById(R.id.iv_done);
		// Starts from the current card's frame color so that OK without any change keeps that
		// color.
		picker.setColor(PostcardApp.getCurrentCard().getFrameColor());
	}

	/**
	 * Initialize the click listeners of the components
	 */
	private void initActions() {
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is told before the fragment is closed, while picker still holds the
				// selected color.
				if (colorSelectionListener != null) {
					colorSelectionListener.onColorSelected(picker.getColor());
				}
				getActivity().onBackPressed();

			}
		});
	}
}
