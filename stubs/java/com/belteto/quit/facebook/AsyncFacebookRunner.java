// Stand-in for the Facebook SDK class of the same name: no Facebook service is reached.
package com.belteto.quit.facebook;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Runs Graph requests and hands the answers to a RequestListener. The stand-in answers on the
 * calling thread.
 */
public class AsyncFacebookRunner {

	private final Facebook mFacebook;

	/**
	 * Callbacks of a request.
	 */
	public static interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	/**
	 * A GET request of graphPath.
	 */
	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener,
			Object state) {
		// Only onComplete is ever called here; the SDK reports network and URL failures through
		// the other callbacks.
		listener.onComplete(mFacebook.request(graphPath, parameters, httpMethod), state);
	}
}
