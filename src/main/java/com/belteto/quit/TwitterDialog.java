/*
 * Full-screen dialog that loads the given share address in a WebView and follows page loads
 * through an inner WebViewClient. The title shows the loading text while a page starts and the
 * page's own title once it finishes. A finished page whose address contains "/complete" calls
 * onComplete, shows a toast and closes the dialog; a load error calls onError and closes it.
 */
package com.belteto.quit;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Opens Twitter's share address in a WebView. The listener hears onComplete once the tweet is
 * sent and onError when a page fails to load; the dialog then closes.
 */
public class TwitterDialog extends Dialog {

	/**
	 * Outcome of the share dialog.
	 */
	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	private final String mUrl;
	private final TwDialogListener mListener;

	public TwitterDialog(Activity context, String url, TwDialogListener listener) {
		super(context);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.twLoading);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		// The client is set before loadUrl, so the events of the first page already reach it.
		webView.setWebViewClient(new TwWebViewClient());
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Makes the dialog window itself fill the screen, not only the WebView inside it.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.loadUrl(mUrl);
	}

	private class TwWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			setTitle(R.string.twLoading);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setTitle(view.getTitle());
			// After the tweet is sent Twitter redirects to its "complete" page.
			if (url != null && url.contains("/complete")) {
				Log.d("Quit", "Tweet posted");
				// The listener is called without a null check here and in onReceivedError, so it
				// must be non-null.
				mListener.onComplete(url);
				Toast.makeText(getContext(), R.string.twPosted, Toast.LENGTH_SHORT).show();
				dismiss();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e("Quit", "Twitter dialog error: " + description);
			mListener.onError(description);
			dismiss();
		}
	}
}
