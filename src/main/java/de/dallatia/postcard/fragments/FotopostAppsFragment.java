/*
 * Builds a screen of four app tiles, each a text view with an icon drawn above its label. The
 * icons are loaded and scaled to one fixed size first, then each tile gets a click handler that
 * only shows a short toast naming its app.
 */
package de.dallatia.postcard.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.dallatia.postcard.R;

public class FotopostAppsFragment extends Fragment {

	private TextView fotoservice, iFotobuch, photobook24, photocard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_fotopost_apps,
				container, false);

		initComponents(rootView);
		initActions();

		return rootView;
	}

	private void initComponents(View rootView) {

		// Converts 100 dp to pixels for the current screen density; at a density of 2.0 this gives
		// 200 px, at 1.5 it gives 150 px.
		int icon_size_px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
						.getDisplayMetrics());

		Drawable dallatia_apps_fotoservice = getResources().getDrawable(
				R.drawable.dallatia_apps_fotoservice);
		Drawable dallatia_apps_ifotobuch = getResources().getDrawable(
				R.drawable.dallatia_apps_ifotobuch);
		Drawable dallatia_apps_photobook24 = getResources().getDrawable(
				R.drawable.dallatia_apps_photobook24);
		Drawable dallatia_apps_photocard = getResources().getDrawable(
				R.drawable.dallatia_apps_photocard);

		// Each id must exist in fragment_fotopost_apps; a missing one leaves its field null and
		// the click setup below throws.
		fotoservice = rootView.findViewById(R.id.app_fotoservice);
		iFotobuch = rootView.findViewById(R.id.app_ifotobuch);
		photobook24 = rootView.findViewById(R.id.photobook24);
		photocard = rootView.findViewById(R.id.app_photocard);

		// Necessary to scale the icons
		if (dallatia_apps_fotoservice != null) {
			// setCompoundDrawables draws a drawable only within bounds already set on it, so
			// setBounds must come first; the second argument slot places the icon above the text.
			dallatia_apps_fotoservice.setBounds(0, 0, icon_size_px,
					icon_size_px);
			fotoservice.setCompoundDrawables(null,
					dallatia_apps_fotoservice, null, null);
		}
		if (dallatia_apps_ifotobuch != null) {
			dallatia_apps_ifotobuch
					.setBounds(0, 0, icon_size_px, icon_size_px);
			iFotobuch.setCompoundDrawables(null, dallatia_apps_ifotobuch,
					null, null);
		}
		if (dallatia_apps_photobook24 != null) {
			dallatia_apps_photobook24.setBounds(0, 0, icon_size_px,
					icon_size_px);
			photobook24.setCompoundDrawables(null,
					dallatia_apps_photobook24, null, null);
		}
		if (dallatia_apps_photocard != null) {
			dallatia_apps_photocard
					.setBounds(0, 0, icon_size_px, icon_size_px);
			photocard.setCompoundDrawables(null, dallatia_apps_photocard,
					null, null);
		}

	}

	private void initActions() {

		// Each click only shows a short toast with the app's name; nothing is launched.
		fotoservice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Link zu Fotoservice-App",
						Toast.LENGTH_SHORT).show();
			}
		});

		iFotobuch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Link zu iFotobuch-App",
						Toast.LENGTH_SHORT).show();
			}
		});

		photobook24.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Link zu Photobook24-App",
						Toast.LENGTH_SHORT).show();
			}
		});

		photocard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Link zu Photocard-App",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

}
