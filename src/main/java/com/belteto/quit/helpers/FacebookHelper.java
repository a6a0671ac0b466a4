/*
 * Runs Facebook actions on one static session and request runner that every helper shares, while
 * each helper instance only carries the activity used to sign in and to start screens. runSignedIn
 * is the common path: with a valid session the action runs at once. Otherwise authorize is called
 * and the action runs only from its onComplete, so a failed or cancelled sign-in logs the outcome
 * and drops the action. Graph requests report through LogListener, which only logs the outcome.
 */
package com.belteto.quit.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belteto.quit.R;
import com.belteto.quit.activities.FbPostActivity;
import com.belteto.quit.facebook.AsyncFacebookRunner;
import com.belteto.quit.facebook.Facebook;
import com.belteto.quit.facebook.FacebookError;
import com.belteto.quit.facebook.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Signs in to Facebook, likes the app's page and posts to the user's wall. Each screen has its own
 * helper with its own activity; one session serves them all.
 */
public class FacebookHelper {

	/**
	 * Asked for at every sign-in that runSignedIn starts.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream", "publish_actions" };

	private static final Facebook sFacebook = new Facebook();
	private static final AsyncFacebookRunner sAsyncRunner = new AsyncFacebookRunner(sFacebook);

	/** The screen's activity, null outside a tab host. */
	private final Activity mActivity;

	private FacebookHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns a helper working for the given activity (may be null), on the shared session.
	 */
	public static FacebookHelper getInstance(Activity activity) {
		// A new helper for each call; only the session and the runner are shared.
		return new FacebookHelper(activity);
	}

	/**
	 * Signs in if needed, then likes the app's page.
	 */
	public void tryLike() {
		runSignedIn(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString("object", SettingsHelper.get(R.string.fbFeedLink));
				// A POST to me/og.likes, with the page address from fbFeedLink as the object.
				sAsyncRunner.request("me/og.likes", params, "POST", new LogListener("like"), null);
			}
		});
	}

	/**
	 * Signs in if needed, then opens FbPostActivity with the given header and body.
	 */
	public void tryPostToFacebook(final String header, final String body) {
		runSignedIn(new Runnable() {
			@Override
			public void run() {
				// Falls back to the application context when the helper has no activity.
				Context context = mActivity != null ? mActivity : SettingsHelper.getContext();
				Intent intent = new Intent(context, FbPostActivity.class);
				intent.putExtra("header", header);
				intent.putExtra("body", body);
				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// context that is not an activity.
				if (mActivity == null) {
					// Started from the application context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Posts the header and body to the user's wall with a link to the app and its image.
	 */
	public void richWallPost(final String header, final String body) {
		runSignedIn(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString("name", header);
				params.putString("description", body);
				params.putString("link", SettingsHelper.get(R.string.fbFeedLink));
				params.putString("caption", SettingsHelper.get(R.string.fbFeedLinkLabel));
				params.putString("picture", SettingsHelper.get(R.string.fbFeedImageLink));
				// Posted to me/feed; the link, caption and picture come from string resources, and
				// the name and description come from the caller.
				sAsyncRunner.request("me/feed", params, "POST", new LogListener("wall post"), null);
			}
		});
	}

	/**
	 * Asks for the signed-in user; the listener gets the JSON answer with "name".
	 */
	public void getFacebookUsername(AsyncFacebookRunner.RequestListener listener) {
		// Unlike the other actions, this request is not wrapped in runSignedIn.
		sAsyncRunner.request("me", listener);
	}

	/**
	 * Ends the Facebook session.
	 */
	public void logout() {
		sFacebook.logout(mActivity != null ? mActivity : SettingsHelper.getContext());
	}

	/**
	 * Called when the screen pauses. The helper keeps its activity, so that it can sign in when the
	 * screen comes back, and the session stays.
	 */
	public void destroy() {
	}

	private void runSignedIn(final Runnable action) {
		if (sFacebook.isSessionValid()) {
			// Runs on the calling thread when the user is already signed in; otherwise it runs
			// wherever onComplete is delivered.
			action.run();
			return;
		}
		sFacebook.authorize(mActivity, PERMISSIONS, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				action.run();
			}

			@Override
			public void onFacebookError(FacebookError e) {
				Log.e("Quit", "Facebook sign-in error: " + e.getMessage());
			}

			@Override
			public void onCancel() {
				Log.d("Quit", "Facebook sign-in cancelled");
			}
		});
	}

	/**
	 * Logs the outcome of a request.
	 */
	private static class LogListener implements AsyncFacebookRunner.RequestListener {

		private final String mWhat;

		LogListener(String what) {
			mWhat = what;
		}

		@Override
		public void onComplete(String response, Object state) {
			try {
				// Parsed only as a check: anything parseJson throws is logged as this request's
				// error, and the parsed value is not used.
				Util.parseJson(response);
				Log.d("Quit", "Facebook " + mWhat + " done");
			} catch (Exception e) {
				Log.e("Quit", "Facebook " + mWhat + " error: " + e.getMessage());
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			// Transport errors and Facebook errors are logged the same way, tagged with the
			// request name.
			Log.e("Quit", "Facebook " + mWhat + " error: " + e.getMessage());
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			Log.e("Quit", "Facebook " + mWhat + " error: " + e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			Log.e("Quit", "Facebook " + mWhat + " error: " + e.getMessage());
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			Log.e("Quit", "Facebook " + mWhat + " error: " + e.getMessage());
		}
	}
}
