// Stand-in for the Facebook SDK class of the same name: no Facebook service is reached.
package com.belteto.quit.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook session. Sign-in always succeeds as the stand-in user; the session, the posts and
 * the likes are kept in memory so that a run can see them.
 */
public class Facebook {

	/** The display name of the stand-in user. */
	public static final String USER_NAME = "Quit User";

	/** Parameters of every post made to "me/feed". */
	public static final List<Bundle> POSTS = new ArrayList<Bundle>();

	/** Objects liked through "me/og.likes". */
	public static final List<String> LIKES = new ArrayList<String>();

	/** Name of the signed-in user, null when signed out. */
	private static String sUserName;

	/**
	 * Answers of the sign-in dialog.
	 */
	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onCancel();
	}

	public boolean isSessionValid() {
		return sUserName != null;
	}

	/**
	 * Signs the stand-in user in and answers at once. Without an activity to show the sign-in
	 * dialog on, it answers with an error.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (activity == null) {
			listener.onFacebookError(new FacebookError("No activity for the sign-in dialog"));
			return;
		}
		// The session is static, so every Facebook instance shares it, unlike the SDK, where each
		// instance keeps its own access token.
		sUserName = USER_NAME;
		listener.onComplete(new Bundle());
	}

	/**
	 * Ends the session.
	 */
	public String logout(Context context) {
		// Nothing is sent and "true" is always returned, whereas the SDK asks the server to expire
		// the session and returns its answer.
		sUserName = null;
		return "true";
	}

	/**
	 * Answers a Graph request as JSON: "me" gives the user's name, a POST to "me/feed" keeps the
	 * post and a POST to "me/og.likes" keeps the liked object. Without a session the answer is an
	 * error.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (sUserName == null) {
			return error("An active access token must be used to query information about the current user.");
		}
		if ("me".equals(graphPath) && "GET".equals(httpMethod)) {
			return "{\"name\":" + JSONObject.quote(sUserName) + "}";
		}
		if ("me/feed".equals(graphPath) && "POST".equals(httpMethod)) {
			POSTS.add(new Bundle(parameters));
			return "{\"id\":\"" + POSTS.size() + "\"}";
		}
		if ("me/og.likes".equals(graphPath) && "POST".equals(httpMethod)) {
			LIKES.add(parameters.getString("object"));
			return "{\"id\":\"" + LIKES.size() + "\"}";
		}
		return error("Unknown path components: /" + graphPath);
	}

	private static String error(String message) {
		return "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"type\":\"OAuthException\"}}";
	}
}
