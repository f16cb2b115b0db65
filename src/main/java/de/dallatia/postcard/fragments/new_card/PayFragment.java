package de.dallatia.postcard.fragments.new_card;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.fragments.new_card.interfaces.ShoppingCartListener;

public class PayFragment extends Fragment {
	
	private WebView webView;
	private ProgressBar progressBar;
	
	public static PayFragment newInstance() {
		return new PayFragment();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pay, container, false);
		
		initComponents(rootView);
		return rootView;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initComponents(View rootView) {
		// The cart token is placed into the start URL's query string as it is.
		String token = PostcardApp.getCurrentShoppingCart().getToken();
		
		webView = rootView.findViewById(R.id.payment_web_view);
        
        String baseurl = "http://payment.example";
        String page = "paymentPostkarte2.php";
        String lang = "de";
        // For example, token abc gives
        // base/paymentPostkarte2.php?token=abc&lang=de&app=Postkarte2-Android, and this same URL
        // is reloaded on failure or retry.
        final String startUrl = String.format("%s/%s?token=%s&lang=%s&app=%s", baseurl, page, token, lang, "Postkarte2-Android");

        progressBar = rootView.findViewById(R.id.progress);
        
        // log without the token
        Log.d(getClass().getName(), String.format("%s/%s", baseurl, page));
        
        // Needed because the app calls page functions through javascript: URLs, namely
        // do_submit_from_app and setEmailValue.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {
        	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(getClass().getName(), "shouldOverrideUrlLoading url:" + url);
				
				// Returning true stops the WebView from loading the URL itself, so marker URLs are
				// handled but never shown; only the final else lets navigation go ahead.
				boolean ret = true;
				
				// This check sits outside the marker chain, so a paypal.php URL still reaches the
				// final else and loads while the bar is visible.
				if (url.contains("/paypal.php")) {
					Log.d(getClass().getName(), "paypal");
					progressBar.setVisibility(View.VISIBLE);
				}
				
				// the payment page signals its state through these URL markers
				if (url.endsWith("/__PAYMENT_OK__")) {
					ShoppingCartListener.currentShoppingBasketPaymentOk();
					
					Log.d(getClass().getName(), "payment_ok");
				} else if (url.endsWith("/__PAYMENT_FAILED__")) {
					webView.loadUrl(startUrl);
				} else if (url.endsWith("/__CREATE_NEW_CARD__")) {
					ShoppingCartListener.reset();
					ShoppingCartListener.currentShoppingBasketChanged();
					ShoppingCartListener.newCard();
				} else if (url.endsWith("/__UPLOAD_CARD_AGAIN__")) {
					// The token is cleared before listeners are notified, so they see the cart
					// without it.
					PostcardApp.getCurrentShoppingCart().setToken("");
					
					ShoppingCartListener.currentShoppingBasketChanged();
				} else if (url.endsWith("/__SEND_CARD_AGAIN__")) {
					// Makes the same three calls, in the same order, as the create-new-card
					// marker.
					ShoppingCartListener.reset();
					ShoppingCartListener.currentShoppingBasketChanged();
					ShoppingCartListener.newCard();
				} else if (url.endsWith("/__TRY_AGAIN__")) {
					webView.loadUrl(startUrl);
				} else if (url.endsWith("/__ALERT_WRONG_EMAIL__")) {
					showAlertDialog(getActivity().getString(R.string.invalid_mail));
				} else if (url.endsWith("/__ALERT_FILL_ALL_FIELDS__")) {
					showAlertDialog(getActivity().getString(R.string.fill_missing_fields));
				} else if (url.contains("/__DATA_EMAIL__/")) {
					String marker = "/__DATA_EMAIL__/";
					int index = url.indexOf(marker);
					String email = url.substring(index + marker.length());
					
					PostcardApp.setEmail(email);
					webView.loadUrl("javascript:do_submit_from_app()");
				} else if (url.endsWith("/__NOTIFICATION_IS_EMAIL_PAGE__")) {
					final String email = PostcardApp.getEmail();
					
					if (!TextUtils.isEmpty(email)) {
						// escape for use inside a single-quoted JavaScript string
						String escaped = email.replace("\\", "\\\\").replace("'", "\\'");
						webView.loadUrl(String.format("javascript:setEmailValue('%s')", escaped));
					}
				} else if (url.endsWith("/__ALERT_MISSING_CODE__")) {
					showAlertDialog(getActivity().getString(R.string.fill_missing_code));
				} else if (url.endsWith("/__RECOMMEND_APP__")) {
					PostcardApp.recommend(getActivity());
				} else if (url.endsWith("/__RATE_APP__")) {
					PostcardApp.rateApp(getActivity());
				} else {
					ret = false;
				}
				
				return ret;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(getClass().getName(), "page finished: " + url);
				if (url.contains("www.paypal.com")) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webView.loadUrl(startUrl);
	}
	
	/**
	 * Builds a dialog with a single OK button that can't be dismissed by back or an outside tap;
	 * it is used for the page's validation alerts.
	 */
	private void showAlertDialog(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		
		builder.setCancelable(false);
		builder.setPositiveButton(getActivity().getString(R.string.OK),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                       try {
	                    	   dialog.cancel();
	                       } catch (Exception e) {
	                    	   
	                       }
	                    }
	                });
		
		// show it
		builder.create().show();
	}
	
}
