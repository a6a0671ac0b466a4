/*
 * Holds four integer counters that Gson fills from a JSON object. Each field is bound to a
 * snake_case key through @SerializedName, and plain getters and setters expose the values.
 */
package com.belteto.quit.bo;

import com.google.gson.annotations.SerializedName;

/**
 * Helper class for parsing JSON object.
 *
 */
public class GlobalStatisticsModel {

	/**
	 * Gson matches on the serialized key, so renaming the Java field does not affect parsing; an
	 * absent key leaves the field at 0.
	 */
	@SerializedName("not_smoked_count")
    private int mNotSmokedCount;

	@SerializedName("synced_accounts")
	private int mSyncedAccounts;

	@SerializedName("not_smoking_accounts")
	private int mNotSmokingAccounts;

	@SerializedName("today_rejected_cigarettes")
	private int mTodayRejectedCigarettes;

	public void setNotSmokedCount(int notSmokedCount) {
		this.mNotSmokedCount = notSmokedCount;
	}

	public int getSyncedAccounts() {
		return mSyncedAccounts;
	}

	public void setSyncedAccounts(int syncedAccounts) {
		this.mSyncedAccounts = syncedAccounts;
	}

	public int getNotSmokingAccounts() {
		return mNotSmokingAccounts;
	}

	public void setNotSmokingAccounts(int notSmokingAccounts) {
		this.mNotSmokingAccounts = notSmokingAccounts;
	}

	public int getTodayRejectedCigarettes() {
		return mTodayRejectedCigarettes;
	}

	public void setTodayRejectedCigarettes(int todayRejectedCigarettes) {
		this.mTodayRejectedCigarettes = todayRejectedCigarettes;
	}

	public int getNotSmokedCount() {
		return mNotSmokedCount;
	}

}
