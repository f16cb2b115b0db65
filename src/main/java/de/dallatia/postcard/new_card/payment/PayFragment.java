/*
 * Loads the payment web page for the current shopping cart's token into a WebView and turns
 * navigation to special marker URLs into app actions. The page URL is built once and captured by
 * the WebViewClient, so the failure and retry markers reload the same page with the same token.
 * For each requested URL the client checks a fixed series of markers; a match consumes the load by
 * returning true and then calls ShoppingCartListener, PostcardApp or an alert dialog. Any URL that
 * matches no marker loads as a normal page. The e-mail address moves both ways: one marker stores
 * an address sent by the page, and another pushes the stored address back into the page.
 */
package de.dallatia.postcard.new_card.payment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import de.dallatia.postcard.shoppingcart.ShoppingCartListener;

public class PayFragment extends Fragment
{

	/**
	 * Kept as a field because the client reloads the payment page and runs page scripts through
	 * it.
	 */
	private WebView webView;
	/**
	 * Made visible when a /paypal.php URL is requested and hidden once a PayPal page finishes
	 * loading.
	 */
	private ProgressBar progressBar;

	public static PayFragment newInstance()
	{
		return new PayFragment();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_pay, container, false);
		initComponents(rootView);
		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initComponents(View rootView)
	{

		// Read only once, when the view is created, so a token changed later does not reach
		// paymentPageUrl until the view is created again.
		String token = PostcardApp.getCurrentShoppingCart().getToken();

		this.webView = rootView.findViewById(R.id.payment_web_view);

		// Final so that the anonymous WebViewClient below can reload this exact URL.
		final String paymentPageUrl = String.format("%s/%s?token=%s&lang=%s&app=%s", "https://iphone.postcards.example",
				"paymentPostkarte2.php", token, "de", "Postkarte2-Android");

		this.progressBar = rootView.findViewById(R.id.progress);

		// Logged without the query so the cart token stays out of the log
		Log.d(getClass().getName(), paymentPageUrl.substring(0, paymentPageUrl.indexOf('?')));
		// Required because two markers call page functions through javascript: URLs:
		// do_submit_from_app and setEmailValue.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setDefaultTextEncodingName("utf-8");

		this.webView.getSettings().setSupportZoom(false);
		this.webView.getSettings().setBuiltInZoomControls(false);
		this.webView.getSettings().setDisplayZoomControls(false);
		this.webView.setBackgroundColor(Color.TRANSPARENT);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.getSettings().setUseWideViewPort(false);

		this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		this.webView.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.d(getClass().getName(), "shouldOverrideUrlLoading url:" + url);
				// There is no return here, so a /paypal.php URL that matches no later marker still
				// loads normally while the spinner shows.
				if (url.contains("/paypal.php"))
				{
					Log.d(getClass().getName(), "paypal");
					progressBar.setVisibility(View.VISIBLE);
				}

				// The markers are matched with endsWith, so a marker followed by a trailing slash
				// or a query does not match and loads as an ordinary page.
				if (url.endsWith("/__PAYMENT_OK__"))
				{
					ShoppingCartListener.currentShoppingBasketPaymentOk();
					Log.d(getClass().getName(), "payment_ok");
					return true;
				}
				// Reloads the original payment page with the token that was read when the view was
				// created.
				if (url.endsWith("/__PAYMENT_FAILED__"))
				{
					webView.loadUrl(paymentPageUrl);
					return true;
				}

				if (url.endsWith("/__CREATE_NEW_CARD__"))
				{
					ShoppingCartListener.reset();
					ShoppingCartListener.currentShoppingBasketChanged();
					ShoppingCartListener.newCard();
					return true;
				}
				if (url.endsWith("/__UPLOAD_CARD_AGAIN__"))
				{
					// Clears the token on the cart before the listeners are told that the cart
					// changed.
					PostcardApp.getCurrentShoppingCart().setToken("");
					ShoppingCartListener.currentShoppingBasketChanged();
					return true;
				}
				if (url.endsWith("/__SEND_CARD_AGAIN__"))
				{
					// Runs the same three calls, in the same order, as the __CREATE_NEW_CARD__
					// branch.
					ShoppingCartListener.reset();
					ShoppingCartListener.currentShoppingBasketChanged();
					ShoppingCartListener.newCard();
					return true;
				}

				if (url.endsWith("/__TRY_AGAIN__"))
				{
					webView.loadUrl(paymentPageUrl);
					return true;
				}

				if (url.endsWith("/__ALERT_WRONG_EMAIL__"))
				{
					showAlertDialog(getActivity().getString(R.string.invalid_mail));
					return true;
				}

				if (url.endsWith("/__ALERT_FILL_ALL_FIELDS__"))
				{
					showAlertDialog(getActivity().getString(R.string.fill_missing_fields));
					return true;
				}

				// Checked with contains rather than endsWith because the address follows the
				// marker. Everything after the marker is taken as is, without URL decoding,
				// including any further slashes or query.
				if (url.contains("/__DATA_EMAIL__/"))
				{
					final String email = url.substring(
							url.indexOf("/__DATA_EMAIL__/") + "/__DATA_EMAIL__/".length());
					PostcardApp.setEmail(email);
					webView.loadUrl("javascript:do_submit_from_app()");
					return true;
				}
				if (url.endsWith("/__NOTIFICATION_IS_EMAIL_PAGE__"))
				{
					final String email = PostcardApp.getEmail();
					// When no address is stored, the page field is left unchanged, but the
					// navigation is still consumed.
					if (!TextUtils.isEmpty(email))
					{
						// Escape so the value stays inside the JavaScript string literal
						final String safeEmail = email.replace("\\", "\\\\").replace("'", "\\'");
						webView.loadUrl(String.format("javascript:setEmailValue('%s')", safeEmail));
					}
					return true;
				}

				if (url.endsWith("/__ALERT_MISSING_CODE__"))
				{
					showAlertDialog(getActivity().getString(R.string.fill_missing_code));
					return true;
				}

				if (url.endsWith("/__RECOMMEND_APP__"))
				{
					PostcardApp.recommend(getActivity());
					return true;
				}

				if (url.endsWith("/__RATE_APP__"))
				{
					PostcardApp.rateApp(getActivity());
					return true;
				}

				// Returning false lets the WebView load the URL itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				Log.d(getClass().getName(), "page finished: " + url);
				// This is the counterpart of the /paypal.php check and hides the spinner that
				// check showed.
				if (url.contains("www.paypal.com"))
				{
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		this.webView.loadUrl(paymentPageUrl);

	}

	/**
	 * Builds a dialog that cannot be cancelled, so only the OK button closes it; any exception
	 * thrown while cancelling is swallowed.
	 */
	private void showAlertDialog(String text)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		// set dialog message
		alertDialogBuilder.setMessage(text).setCancelable(false).setPositiveButton(getActivity().getString(R.string.OK), (dialog, id) -> {
			try
			{
				dialog.cancel();
			}
			catch (Exception e)
			{

			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
}
