/*
 * Hosts the manual tab: instructions for adding the widget, a button that opens the app's store
 * listing and a layout that triggers a like through FacebookHelper. The helper is obtained in
 * onCreate from the parent activity and destroyed in onPause. Every instruction label gets the app
 * typeface in bold, and four of them are styled only on API level 14 and above.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belteto.quit.R;
import com.belteto.quit.helpers.FacebookHelper;
import com.belteto.quit.helpers.ProgrammHelper;

/**
 * A simple menu that let's the user know how to modify his widgets.
 * Tries to provide some facebook integration.
 */

@SuppressWarnings("deprecation")
public class InitialActivity extends Activity {

	/**
	 * Handles the facebook like action.
	 */
	private FacebookHelper mFacebookHelper;

	/**
	 * Default activity body that contains some information about the widget install/management.
	 * Tries to make it possible to like the app on facebook.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// getParent() is the hosting activity when this runs as an embedded tab, as under
		// InitialTabActivity, so the helper receives that parent rather than this child activity.
		mFacebookHelper = FacebookHelper.getInstance(getParent());
		
        LinearLayout likeButton = (LinearLayout)findViewById(R.id.likeButton);
        likeButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFacebookHelper.tryLike();		
			}
		});
        
        Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
        Button marketVoteButton = (Button) findViewById(R.id.marketVoteButton);
        marketVoteButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
		            // If no installed app handles the market: URI, startActivity throws
		            // ActivityNotFoundException, which the catch below logs instead of letting it
		            // crash the activity.
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse("market://details?id=com.belteto.quit"));
		            startActivity(intent);
		        }catch (Exception err) {
		        	Log.e("Quit", err.getMessage());
		        }
			}
		});

		marketVoteButton.setTypeface(tf, Typeface.BOLD);

        setTypeFace(tf);
	}

    /**
     * Build.VERSION.SDK holds the API level as a string, so it is parsed before the comparison;
     * below level 14 the four extra instruction views are never looked up.
     */
    private void setTypeFace(Typeface tf){
        TextView installTitle = (TextView) findViewById(R.id.installTitle);
        installTitle.setTypeface(tf, Typeface.BOLD);
        TextView touchAndHold = (TextView) findViewById(R.id.touch_and_hold);
        touchAndHold.setTypeface(tf, Typeface.BOLD);
        TextView selectWidget = (TextView) findViewById(R.id.select_widget);
        selectWidget.setTypeface(tf, Typeface.BOLD);
        TextView selectQuit = (TextView) findViewById(R.id.select_quit);
        selectQuit.setTypeface(tf, Typeface.BOLD);
        TextView likeButtonText = (TextView) findViewById(R.id.likeButtonText);
        likeButtonText.setTypeface(tf, Typeface.BOLD);

        if (Integer.parseInt(Build.VERSION.SDK) >= 14){
            TextView or = (TextView) findViewById(R.id.or);
            or.setTypeface(tf, Typeface.BOLD);
            TextView selectMenu = (TextView) findViewById(R.id.select_menu);
            selectMenu.setTypeface(tf, Typeface.BOLD);
            TextView selectTabWidgets = (TextView) findViewById(R.id.select_tab_widgets);
            selectTabWidgets.setTypeface(tf, Typeface.BOLD);
            TextView selectStandart = (TextView) findViewById(R.id.select_standart);
            selectStandart.setTypeface(tf, Typeface.BOLD);
        }
    }


	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the getInstance call in onCreate; the helper is released each time this tab
		// pauses.
		mFacebookHelper.destroy();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Ends the activity when the user navigates away from the app.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the superclass and adds no handling of its own.
		super.onConfigurationChanged(newConfig);
	}
}
