/*
 * Fetches global statistics and parses the JSON body with Gson into a GlobalStatisticsModel.
 */
package com.belteto.quit.tasks;

import com.belteto.quit.bo.GlobalStatisticsModel;
import com.google.gson.Gson;

public class GlobalStatisticsTask extends CommonHttpAsyncTask<GlobalStatisticsModel> {


	public GlobalStatisticsTask(CommonHttpAsyncTaskCallback<GlobalStatisticsModel> callback) {
		super(callback);
	}

	@Override
	protected GlobalStatisticsModel convertResult(String string) {
		// Throwing turns a missing response into an onError call through the base class.
		if (string == null) {
			throw new NullPointerException("Response is null, probably internet is missing");
		}
		return new Gson().fromJson(string, GlobalStatisticsModel.class);
	}

}
