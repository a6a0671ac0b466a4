// Stand-in for the Facebook SDK class of the same name: no Facebook service is reached.
package com.belteto.quit.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses Facebook's answers.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Parses a response into a JSONObject. Throws FacebookError with its message when the response
	 * holds an "error".
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		// Unlike this stub, the SDK also throws on a "false" body and on "error_code" replies.
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message"));
		}
		return json;
	}
}
