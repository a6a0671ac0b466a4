/*
 * Shows stored values read through SettingsHelper.getInstance(): a uid, a last-sync string, the
 * current interval length, a quota and a ds value. Each integer read sits in its own try block, so
 * a failing read shows "Unknown" for that field only. If SettingsHelper has no instance, the
 * activity finishes at once. The bold typeface is applied afterwards in either case.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belteto.quit.R;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;

public class InfoActivity extends Activity {

    private TextView mTextUid;
    private TextView mTextLastSync;
    private TextView mTextInterval;
    private TextView mTextQuota;
    private TextView mTextDs;
    private Button mCloseButton;

    /**
     * The value fields are null-checked because mCloseButton is assigned only when a settings
     * instance exists; the six label views are looked up here without checks.
     */
    private void setTypeFace(){
        Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());

        if(mCloseButton != null){
            mCloseButton.setTypeface(tf, Typeface.BOLD);
        }
		if(mTextUid != null){
		    mTextUid.setTypeface(tf, Typeface.BOLD);
        }
		if(mTextLastSync != null){
		    mTextLastSync.setTypeface(tf, Typeface.BOLD);
        }
		if(mTextInterval != null){
		    mTextInterval.setTypeface(tf, Typeface.BOLD);
        }
		if(mTextQuota != null){
		    mTextQuota.setTypeface(tf, Typeface.BOLD);
        }
		if(mTextDs != null){
		    mTextDs.setTypeface(tf, Typeface.BOLD);
        }

        TextView infoUidLabel = (TextView) findViewById(R.id.info_uid_label);
        infoUidLabel.setTypeface(tf, Typeface.BOLD);
        TextView infoLastSyncLabel = (TextView) findViewById(R.id.info_last_sync_label);
        infoLastSyncLabel.setTypeface(tf, Typeface.BOLD);
        TextView infoIntervalLabel = (TextView) findViewById(R.id.info_interval_label);
        infoIntervalLabel.setTypeface(tf, Typeface.BOLD);
        TextView infoQuotaLabel = (TextView) findViewById(R.id.info_quota_label);
        infoQuotaLabel.setTypeface(tf, Typeface.BOLD);
        TextView infoDsLabel = (TextView) findViewById(R.id.info_ds_label);
        infoDsLabel.setTypeface(tf, Typeface.BOLD);
        TextView infoMainLabel = (TextView) findViewById(R.id.info_main_label);
        infoMainLabel.setTypeface(tf, Typeface.BOLD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info);
        mTextUid = (TextView) findViewById(R.id.info_uid);
        mTextLastSync = (TextView) findViewById(R.id.info_last_sync);
        mTextInterval = (TextView) findViewById(R.id.info_interval);
        mTextQuota = (TextView) findViewById(R.id.info_quota);
        mTextDs = (TextView) findViewById(R.id.info_ds);
        // Without a settings instance there is nothing to show, so the else branch finishes the
        // activity.
        if (null != SettingsHelper.getInstance()) {
            mTextUid.setText(SettingsHelper.getInstance().getString("uid",""));
            mTextLastSync.setText(SettingsHelper.getInstance().getString("Unknown",""));

            try{
                // A missing key displays as -1 here, unlike ds below, which maps -1 to a dash.
                mTextInterval.setText(String.valueOf(SettingsHelper.getInstance().getInt("current_interval_len", -1)));
            }catch (Exception err) {
                mTextInterval.setText("Unknown");
            }

            try{
                mTextQuota.setText(String.valueOf(SettingsHelper.getInstance().getInt("quota",-1)));
            }catch (Exception err) {
                mTextQuota.setText("Unknown");
            }

            try{
                // Example: a stored 3 displays as 3, while an absent key yields -1 and displays
                // "-".
                int ds = SettingsHelper.getInstance().getInt("ds",-1);
                mTextDs.setText(ds != -1 ? String.valueOf(ds) : "-");
            }catch (Exception err) {
                mTextDs.setText("Unknown");
            }

            // Wired only in this branch, so mCloseButton stays null when the activity finishes
            // early.
            mCloseButton = (Button) findViewById(R.id.info_close);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        InfoActivity.this.finish();
                }
            });
		}
		else {
            InfoActivity.this.finish();
        }
        setTypeFace();
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }
}
