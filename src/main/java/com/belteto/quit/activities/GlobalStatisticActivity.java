/*
 * Shows four worldwide quit-smoking figures fetched from the statistics endpoint through
 * ContentManager, with a progress bar visible until one of the two showInfoInViews overloads fills
 * the views. A successful response is cached through SettingsHelper and drawn from the model. A
 * failed request falls back to that cached model, or to placeholder text when nothing is cached,
 * and shows a toast. onSaveInstanceState marks the instance as rotated, so a recreated activity
 * redraws from the cache instead of issuing a new request.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belteto.quit.R;
import com.belteto.quit.bo.GlobalStatisticsModel;
import com.belteto.quit.content.ContentManager;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.tasks.CommonHttpAsyncTaskCallback;

public class GlobalStatisticActivity extends Activity {

    private TextView mPopulationNumberTextView;
    private TextView mCigarettesNotSmokedTextView;
    private TextView mAlreadyQuitSmokingTextView;
    private TextView mTodayNotSmokedTextView;
    private ProgressBar mProgressBar;

    private Button mCloseButton;

    private final String TAG = getClass().getName();

    /**
     * Set to true in onSaveInstanceState and restored from the bundle in onCreate; while true,
     * onCreate skips the network request and draws from the cached model.
     */
    private boolean mIsScreenRotated;
    private final String EXTRA_IS_SCREEN_ROTATED = "is_screen_rotated";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared static flag that makes InitialTabActivity finish itself in its
        // onUserLeaveHint.
        InitialTabActivity.close = true;
        // Must come before setContentView, because Android does not allow window features to be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.global_statistics);

        mPopulationNumberTextView = (TextView) findViewById(R.id.population_number_output);
        mCigarettesNotSmokedTextView = (TextView) findViewById(R.id.cigarette_not_smoked_output);
        mAlreadyQuitSmokingTextView = (TextView) findViewById(R.id.already_quit_smoking_output);
        mTodayNotSmokedTextView = (TextView) findViewById(R.id.today_not_smoked_output);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_global_statistics_progress);
        // Stays visible until a showInfoInViews overload hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        // A null bundle means a fresh start, so the rotation flag stays false and the request
        // below runs.
        if (savedInstanceState != null) {
            mIsScreenRotated = savedInstanceState.getBoolean(EXTRA_IS_SCREEN_ROTATED);
            if(mIsScreenRotated){
                GlobalStatisticsModel globalStatisticsModel = SettingsHelper.getGlobalStatisticsModel();
                if(globalStatisticsModel != null){
                    showInfoInViews(globalStatisticsModel);
                } else {
                    showInfoInViews();
                }
            }
        }

        // Skipped after a rotation, so a recreated activity does not repeat the request.
        if (!mIsScreenRotated){
            ContentManager.getInstance().getStatisticsResponse("/api/v1/statistics/",
                    new CommonHttpAsyncTaskCallback<GlobalStatisticsModel>() {
                        @Override
                        public void onSuccess(final GlobalStatisticsModel model) {
                            // The view updates are posted to the UI thread; a null model leaves
                            // the progress bar and views unchanged.
                            GlobalStatisticActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (model != null) {
                                        // Caching before drawing lets later rotations and failed
                                        // requests reuse this response.
                                        SettingsHelper.setGlobalStatisticsModel(model);
                                        showInfoInViews(model);
                                    }

                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {

                            // Prefers the last successful response; the views show the no-internet
                            // text only when no cached model exists.
                            GlobalStatisticsModel globalStatisticsModel = SettingsHelper.getGlobalStatisticsModel();
                            if(globalStatisticsModel != null){
                                showInfoInViews(globalStatisticsModel);
                            }else {
                                showInfoInViews();
                            }

                            Log.e(TAG, "Global statistics error", e);
                            Toast.makeText(GlobalStatisticActivity.this,
                                    getString(R.string.no_internet_connection_global_statistics), Toast.LENGTH_LONG).show();

                        }
                    });
        }

        mCloseButton = (Button) findViewById(R.id.close_global_activity);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalStatisticActivity.this.finish();
            }
        });

        setTypeFace();

    }

    /**
     * Placeholder variant: hides the progress bar and puts the no-internet string into all four
     * figures.
     */
    private void showInfoInViews() {
        mProgressBar.setVisibility(View.GONE);
        mPopulationNumberTextView.setText(getString(R.string.no_internet));
        mCigarettesNotSmokedTextView.setText(getString(R.string.no_internet));
        mAlreadyQuitSmokingTextView.setText(getString(R.string.no_internet));
        mTodayNotSmokedTextView.setText(getString(R.string.no_internet));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always stores true, so any recreation from this bundle takes the cached path in
        // onCreate.
        mIsScreenRotated = true;
        outState.putBoolean(EXTRA_IS_SCREEN_ROTATED, mIsScreenRotated);
        super.onSaveInstanceState(outState);
    }

    // Displayed figures are scaled up from the raw server counts
    private void showInfoInViews(GlobalStatisticsModel model) {
        mProgressBar.setVisibility(View.GONE);
        // Example: 10 synced plus 4 non-smoking accounts display as (10 + 4) * 3 = 42; the
        // already-quit figure uses only the non-smoking accounts, so 4 shows as 8.
        mPopulationNumberTextView.setText(String.valueOf((model.getSyncedAccounts() + model
                .getNotSmokingAccounts()) * 3));
        mCigarettesNotSmokedTextView.setText(String.valueOf(model.getNotSmokedCount() * 3));
        mAlreadyQuitSmokingTextView.setText(String.valueOf(model.getNotSmokingAccounts() * 2));
        // Example: 6 rejected cigarettes today display as 6 * 45 = 270.
        mTodayNotSmokedTextView.setText(String.valueOf(model.getTodayRejectedCigarettes() * 45));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }

    /**
     * Applies the app typeface in bold to the four value views, the close button and the four
     * caption views. The fields are null-checked, but the captions are looked up here without
     * checks.
     */
    private void setTypeFace(){
        Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());

        if(mPopulationNumberTextView != null){
            mPopulationNumberTextView.setTypeface(tf, Typeface.BOLD);
        }
        if(mCigarettesNotSmokedTextView != null){
            mCigarettesNotSmokedTextView.setTypeface(tf, Typeface.BOLD);
        }
        if(mAlreadyQuitSmokingTextView != null){
            mAlreadyQuitSmokingTextView.setTypeface(tf, Typeface.BOLD);
        }
        if(mTodayNotSmokedTextView != null){
            mTodayNotSmokedTextView.setTypeface(tf, Typeface.BOLD);
        }

        if(mCloseButton != null){
            mCloseButton.setTypeface(tf, Typeface.BOLD);
        }

        TextView populationNumber = (TextView) findViewById(R.id.population_number);
        populationNumber.setTypeface(tf, Typeface.BOLD);
        TextView cigaretteNotSmoked = (TextView) findViewById(R.id.cigarette_not_smoked);
        cigaretteNotSmoked.setTypeface(tf, Typeface.BOLD);
        TextView alreadyQuitSmoking = (TextView) findViewById(R.id.already_quit_smoking);
        alreadyQuitSmoking.setTypeface(tf, Typeface.BOLD);
        TextView todayNotSmoked = (TextView) findViewById(R.id.today_not_smoked);
        todayNotSmoked.setTypeface(tf, Typeface.BOLD);
    }

}
