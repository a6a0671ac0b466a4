/*
 * Asks the user to confirm that they have quit smoking now. "Yes" stores quit_smoking_state as
 * true in the shared settings, logs a quit-smoking action stamped with the current local time,
 * shows a toast and closes the screen. "No" only closes it. The screen also closes itself as soon
 * as the user leaves it, and the app typeface is applied once the views have been looked up.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belteto.quit.R;
import com.belteto.quit.database.Logs;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QuitSmokingNowActivity extends Activity {
	private Button  mYesButton;
	private Button  mNoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the static flag that InitialTabActivity exposes, before the layout is built.
		InitialTabActivity.close = true;
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quit_smoking_now);
		
		mYesButton = (Button)findViewById(R.id.yes_i_quit_smoking_now);		
		mYesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try
				{					
					// The flag is committed before the log entry and toast, so the stored state is
					// already set if a later step throws.
					SettingsHelper.getInstance().edit().putBoolean("quit_smoking_state", true).commit();
					// The timestamp uses the 24-hour pattern yyyy-MM-dd HH:mm:ss, the same pattern
					// SettingsActivity uses for its stored reset time; the last argument is an
					// empty detail string.
					Logs.getInstance(getApplicationContext()).create(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), Logs.ACTION_QUIT_SMOKING, "");
					Toast.makeText(getApplicationContext(), SettingsHelper.get(R.string.event_of_quit_smoking), Toast.LENGTH_SHORT).show();
					QuitSmokingNowActivity.this.finish();
				}
				catch (Exception e)
				{
					Log.e("Quit", e.getMessage());
				}
				}});		
		
		mNoButton = (Button)findViewById(R.id.no_i_dont_quit_smoking);		
		mNoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try
				{
					QuitSmokingNowActivity.this.finish();
				}
				catch (Exception e)
				{
					Log.e("Quit", e.getMessage());
				}
				}
			});
		
		setTypeFace();
	}
	
	@Override
    protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Closing on onUserLeaveHint means Home or a similar exit dismisses the question rather
		// than leaving it on the back stack.
		finish();
    }
		
    /**
     * Runs after both listeners are attached, so the null checks only matter if a button id is
     * missing from the layout; the question label is not null-checked.
     */
    private void setTypeFace() {
        Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
        if (mYesButton != null) {mYesButton.setTypeface(tf,Typeface.BOLD);}
        if (mNoButton != null) {mNoButton.setTypeface(tf,Typeface.BOLD);}

        // labels
        TextView quitSmokingNowQuestion = (TextView)findViewById(R.id.quit_smoking_now_question);
        quitSmokingNowQuestion.setTypeface(tf, Typeface.BOLD);
    }  
}
