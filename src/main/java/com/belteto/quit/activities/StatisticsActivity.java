/*
 * Shows the user's quit statistics and lets them share them. updateStatistics fills five text
 * views from StatisticsHelper on create and again on every resume, so the figures follow changes
 * made while the screen was away. The Facebook button posts a summary built from the same figures
 * through FacebookHelper, the Twitter button opens a TwitterDialog for a share page, and a third
 * button opens GlobalStatisticActivity. The Facebook helper and Twitter dialog are given the
 * parent activity rather than this one, and onPause closes any open dialog and destroys the
 * helper.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belteto.quit.R;
import com.belteto.quit.TwitterDialog;
import com.belteto.quit.helpers.FacebookHelper;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.helpers.StatisticsHelper;

public class StatisticsActivity extends Activity {

    /**
     * Parent activity from getParent(), which is null unless this activity is embedded in another;
     * the Facebook helper, Twitter dialog and error toast all use it.
     */
    private Activity mActivity;
    private FacebookHelper mFacebookHelper;
    private TwitterDialog mTwDialog;
    private Button mShareButton;
    private Button mTwitterButton;
    private Button mGlobalStatisticsButton;
    private TextView mProgramDuration;
    private TextView mWithoutSmoking;
    private TextView mCigarettesNotSmoked;
    private TextView mMoneySaved;
    private TextView mCarbonMonoxide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics);
        // Runs before setTypeFace, which uses the text-view fields without null checks and relies
        // on this call having found them.
        updateStatistics();
        mActivity = this.getParent();
        mFacebookHelper = FacebookHelper.getInstance(mActivity);
        mShareButton = (Button) findViewById(R.id.shareMyStatusButton);
        mShareButton.setCompoundDrawablesWithIntrinsicBounds(SettingsHelper.getImage(R.drawable.ic_fb_icon), null, null,
                null);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body joins each lower-cased label with its value, separated by commas and
                // ending with the currency and a period, e.g. "<days label> 12, <cigarettes label>
                // 240, <money label> 60 <currency>." An unset currency gives a single space.
                mFacebookHelper.tryPostToFacebook(SettingsHelper.get(R.string.shareStatusPosting),
                        SettingsHelper.get(R.string.days_without_smoking).toLowerCase() + " " +
                                StatisticsHelper.getDaysWithoutSmoking() + ", " +
                                SettingsHelper.get(R.string.cigarettes_not_smoked).toLowerCase() + " " +
                                StatisticsHelper.getCigarettesNotSmoked() + ", " +
                                SettingsHelper.get(R.string.money_saved).toLowerCase() + " " +
                                StatisticsHelper.getMoneySaved() + " " +
                                SettingsHelper.getInstance().getString("user_currency", " ") + ".");
            }
        });
        mTwitterButton = (Button) findViewById(R.id.twitterButton);
        mTwitterButton.setCompoundDrawablesWithIntrinsicBounds(SettingsHelper.getImage(R.drawable.ic_tw_icon), null,
                null, null);
        mTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postTweetViaDialog();
            }
        });
        mGlobalStatisticsButton = (Button) findViewById(R.id.show_global_statistics);
        mGlobalStatisticsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Sets the shared static close flag to false before launching;
                    // TestInitialActivity sets the same flag to true before starting its test.
                    InitialTabActivity.close = false;
                    Intent intent = new Intent(v.getContext(), GlobalStatisticActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("Quit", e.getMessage());
                }
            }
        });
        setTypeFace();
    }

    /**
     * Looks up each view once, then rewrites all five values from StatisticsHelper; the money
     * figure is followed by the user_currency setting, a single space when unset.
     */
    private void updateStatistics() {
        if (mProgramDuration == null) {
            mProgramDuration = (TextView) findViewById(R.id.program_duration);
        }
        mProgramDuration.setText(StatisticsHelper.getProgramDuration());
        if (mWithoutSmoking == null) {
            mWithoutSmoking = (TextView) findViewById(R.id.days_without_smoking);
        }
        mWithoutSmoking.setText(StatisticsHelper.getDaysWithoutSmoking());
        if (mCigarettesNotSmoked == null) {
            mCigarettesNotSmoked = (TextView) findViewById(R.id.cigarettes_not_smoked);
        }
        mCigarettesNotSmoked.setText(StatisticsHelper.getCigarettesNotSmoked());
        if (mMoneySaved == null) {
            mMoneySaved = (TextView) findViewById(R.id.money_saved);
        }
        mMoneySaved.setText(StatisticsHelper.getMoneySaved() + " " +
                SettingsHelper.getInstance().getString("user_currency", " "));
        if (mCarbonMonoxide == null) {
            mCarbonMonoxide = (TextView) findViewById(R.id.carbon_monoxide_saved);
        }
        mCarbonMonoxide.setText(StatisticsHelper.getCOLevel());
    }

    /**
     * Every view here is used without a null check, so it must run after onCreate has assigned
     * both buttons and updateStatistics has found the text views.
     */
    private void setTypeFace() {
        Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
        mTwitterButton.setTypeface(tf, Typeface.BOLD);
        mShareButton.setTypeface(tf, Typeface.BOLD);
        mProgramDuration.setTypeface(tf, Typeface.BOLD);
        mWithoutSmoking.setTypeface(tf, Typeface.BOLD);
        mCigarettesNotSmoked.setTypeface(tf, Typeface.BOLD);
        mMoneySaved.setTypeface(tf, Typeface.BOLD);
        mCarbonMonoxide.setTypeface(tf, Typeface.BOLD);
        mGlobalStatisticsButton.setTypeface(tf, Typeface.BOLD);
        TextView programDurationLabel = (TextView) findViewById(R.id.program_duration_label);
        programDurationLabel.setTypeface(tf, Typeface.BOLD);
        TextView daysWithoutSmokingLabel = (TextView) findViewById(R.id.days_without_smoking_label);
        daysWithoutSmokingLabel.setTypeface(tf, Typeface.BOLD);
        TextView cigarettesNotSmokedLabel = (TextView) findViewById(R.id.cigarettes_not_smoked_label);
        cigarettesNotSmokedLabel.setTypeface(tf, Typeface.BOLD);
        TextView moneySavedLabel = (TextView) findViewById(R.id.money_saved_label);
        moneySavedLabel.setTypeface(tf, Typeface.BOLD);
        TextView carbonMonoxideSavedLabel = (TextView) findViewById(R.id.carbon_monoxide_saved_label);
        carbonMonoxideSavedLabel.setTypeface(tf, Typeface.BOLD);
    }

    /**
     * The share URL carries the tweet text from resources; the dialog is kept in a field so
     * onPause can close it.
     */
    public void postTweetViaDialog() {
        String url = "http://twitter.com/share?text=" + SettingsHelper.get(R.string.twPostText);
        mTwDialog = new TwitterDialog(mActivity, url, new UiTwDialogListener());
        mTwDialog.show();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Refreshes the figures each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateStatistics();
    }

    @Override
    protected void onPause() {
        // A dialog still showing is dismissed and its reference dropped; the Facebook helper's
        // destroy is called on every pause.
        if ((mTwDialog != null) && mTwDialog.isShowing()) {
            mTwDialog.dismiss();
            mTwDialog = null;
        }
        mFacebookHelper.destroy();
        super.onPause();
    }

    /**
     * Completion needs no action; on error a short toast reports the failed connection, using the
     * parent activity's application context.
     */
    private class UiTwDialogListener implements TwitterDialog.TwDialogListener {

        @Override
        public void onComplete(String value) {
        }

        @Override
        public void onError(String value) {
            Toast.makeText(mActivity.getApplicationContext(), SettingsHelper.get(R.string.twConnectionFailed),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
