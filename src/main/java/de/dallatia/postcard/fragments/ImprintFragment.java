/*
 * Shows the legal text from an app asset in a WebView; the asset's file name comes from a string
 * resource.
 */
package de.dallatia.postcard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.dallatia.postcard.R;

public class ImprintFragment extends Fragment {

	private View rootView;

	public static ImprintFragment newInstance() {

		return new ImprintFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_imprint, container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading runs on every resume rather than once at view creation, so the page is reloaded
		// each time the screen returns to the foreground.
		initComponents();
	}

	private void initComponents() {
		WebView webview = rootView.findViewById(R.id.imprint_text_view);
		String assetFile = this.getActivity().getString(R.string.legal_file);
		webview.loadUrl("file:///android_asset/" + assetFile);
	}
	
}
