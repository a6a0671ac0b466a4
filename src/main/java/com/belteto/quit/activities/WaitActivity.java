/*
 * Shows a dialog that asks the user to hold off smoking for the remaining time, or warns about
 * chain smoking, and records the choice. The urge, stress, interval and remaining values arrive as
 * intent extras and are copied into fields that saveSmokeLog writes into the logged JSON. Choosing
 * to wait logs a wait entry and closes. Choosing to smoke logs a smoke entry, recalculates the
 * interval, refreshes AppCache, broadcasts the smoke-button disable action, starts a sync and
 * closes. Leaving the app also closes the dialog without logging anything.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belteto.quit.AppCache;
import com.belteto.quit.R;
import com.belteto.quit.database.Logs;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.helpers.TimeHelper;
import com.belteto.quit.tasks.AgreedToWaitTask;
import com.belteto.quit.tasks.SyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitActivity extends Activity {

	/**
	 * Copied from the launching intent's extras. Remaining is the time shown in the question and
	 * may be negative, in which case saveSmokeLog records it as 0.
	 */
	private int mUrge;
	private int mStress;
	private int mInterval;
	private int mRemaining;
    
	private TextView mWaitDialogText;
	private TextView mAgreedToWait;
	private Button mYesButton;
	private Button mNoNowSmokeButton;
	
    private void setTypeFace(){
    	final Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
    	
    	if(mWaitDialogText != null){
    		mWaitDialogText.setTypeface(tf, Typeface.BOLD);
    	}
    	
    	if(mAgreedToWait != null){
    		mAgreedToWait.setTypeface(tf, Typeface.BOLD);
    	}
    	
    	if(mYesButton != null){
    		mYesButton.setTypeface(tf, Typeface.BOLD);
    	}
    	
    	if(mNoNowSmokeButton != null){
    		mNoNowSmokeButton.setTypeface(tf, Typeface.BOLD);
    	}
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.wait);

        // The activity must be started with extras: a null bundle fails on the first getInt, while
        // an absent key reads as 0.
        Bundle bundle = getIntent().getExtras();
        
        mUrge = bundle.getInt("urge");
        mStress = bundle.getInt("stress");
        mInterval = bundle.getInt("interval");
        mRemaining = bundle.getInt("remaining");
        
        mWaitDialogText = (TextView) findViewById(R.id.wait_dialog_text);

        /*
		 * 	Show the chain smoking warning instead of the wait question when smoking should be desisted
         */
        
		if (ProgrammHelper.shouldDesist(getApplicationContext()) && AppCache.getAmountFastCigarettes() >= 1) {
			mWaitDialogText.setText(SettingsHelper.get(R.string.chain_smoking) + " "
					+ SettingsHelper.get(R.string.consider));
		} else {
			mWaitDialogText.setText(SettingsHelper.get(R.string.can_wait)
					+ " " + TimeHelper.getTimeString(mRemaining) + "?");
		}
        
        mAgreedToWait = (TextView) findViewById(R.id.agreed_to_wait);
        // The agreed-to-wait text is filled in by the task, which is handed the view, not here.
        new AgreedToWaitTask().execute(mAgreedToWait);
        

        mYesButton = (Button) findViewById(R.id.yes_button);
        
        mYesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Waiting writes an ACTION_WAIT log entry only; cache and interval are left
					// alone.
					saveSmokeLog("wait_interval");
				} catch (JSONException e) {
					Log.e("Quit", "Error", e);
				}
				finish();
			}
		});
        mNoNowSmokeButton = (Button) findViewById(R.id.no_now_smoke_button);
        mNoNowSmokeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The smoke entry is written, and under shouldDesist the fast-cigarette count is
				// raised, before the interval and the cache are recalculated.
				try {
					saveSmokeLog("smoke");
					ProgrammHelper.calculateInterval();
				} catch (JSONException e) {
					Log.e("Quit", "Error", e);
				}
				try {
					AppCache.updateCache(getApplicationContext());
				} catch (ParseException e) {
					Log.e(getClass().getName(), "Exception while updating cache : " + e.getMessage());
				}
				// The broadcast uses this app-defined action and reaches any receiver registered
				// for it. The sync task starts only after the local log, interval and cache steps
				// have run.
				final Intent intent = new Intent("com.belteto.quit.DISABLE_SMOKE_BUTTON");
		        sendBroadcast(intent);
		        new SyncTask().execute();
		        
		        Toast.makeText(v.getContext(), SettingsHelper.get(R.string.event_of_smoking), Toast.LENGTH_LONG).show();
		        finish();
			}
		});
        setTypeFace();
	}
	
	private void saveSmokeLog(String response) throws JSONException {
		try {
			// A new formatter is built per call and uses the device's default time zone and locale
			// for the log timestamp.
			final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final JSONObject smoke = new JSONObject();
			// Remaining is clamped at zero, so for example -120 is logged as 0, while stress, urge
			// and interval are logged as received.
			smoke.put("stress", mStress).put("urge", mUrge).put("interval", mInterval).put("remaining", mRemaining >= 0 ? mRemaining : 0)
					.put("allowed", "no").put("response", response);
			// Smoking is logged as ACTION_SMOKE. The fast-cigarette count rises only while
			// shouldDesist holds, which then switches the dialog to the chain-smoking warning.
			if (response.equals("smoke")) {
				if (ProgrammHelper.shouldDesist(getApplicationContext())) {
					AppCache.addAmountFastCigarettes();
				}
				Logs.getInstance(getApplicationContext()).create(df.format(new Date()), Logs.ACTION_SMOKE, smoke.toString());
			} else {
				Logs.getInstance(getApplicationContext()).create(df.format(new Date()), Logs.ACTION_WAIT, smoke.toString());
			}
		} catch (Exception e) {
			Log.e("Quit", "Error saveSmokeLog ", e);
		}
	}

	/**
	 * Returning false reports trackball events as not consumed by this activity.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		// ignore trackball events
		return false;
	}
	
    @Override
    protected void onUserLeaveHint() {
    	super.onUserLeaveHint();
    	// Closing on leave means a dialog left without a choice records no log entry.
    	finish();
    }
}
