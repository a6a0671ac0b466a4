/*
 * Lets the user edit a header and body, which may be prefilled from intent extras, then post them
 * to Facebook through FacebookHelper or log out. Both buttons and the Back key return to
 * InitialTabActivity through closeActivity. The display name is fetched asynchronously;
 * UsernameListener sets it on the UI thread when the response arrives. Home or a user leave hint
 * just finishes the screen.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belteto.quit.R;
import com.belteto.quit.facebook.AsyncFacebookRunner;
import com.belteto.quit.facebook.FacebookError;
import com.belteto.quit.facebook.Util;
import com.belteto.quit.helpers.FacebookHelper;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FbPostActivity extends Activity
{
    /**
     * Lets the anonymous listeners use the activity as context for toasts.
     */
    private Activity mActivity;
    
    private FacebookHelper mFacebookHelper;
    
    private EditText mReviewHeaderEdit;
    private EditText mReviewPostEdit;
    private Button mPostButton;
    private Button mLogoutButton;
    private TextView mUsernameText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.facebook_post);
        
        mActivity = this;
        mFacebookHelper = FacebookHelper.getInstance(mActivity);
        
        mReviewHeaderEdit = ((EditText)findViewById(R.id.reviewHeader));
		mReviewPostEdit = ((EditText)findViewById(R.id.reviewBody));
        
        try
        {
            Bundle bundle = getIntent().getExtras();
            
            // Without extras the fields start empty.
            if(bundle!=null)
            {
                mReviewHeaderEdit.setText(bundle.getString("header"));
        		mReviewPostEdit.setText(bundle.getString("body"));
            }
        } catch (Exception ex) 
        {
            Log.e("Quit",ex.getMessage());
        }
        
        mPostButton = (Button) findViewById(R.id.postButton);
        
        Drawable fbImage = SettingsHelper.getImage(R.drawable.ic_fb_icon);
        mPostButton.setCompoundDrawablesWithIntrinsicBounds(fbImage, null, null, null);
        
        mPostButton.setOnClickListener(new View.OnClickListener() 
        {
			
        	@Override
        	public void onClick(View v) 
        	{
				String reviewHeader = mReviewHeaderEdit.getText().toString();
				String reviewPost = mReviewPostEdit.getText().toString();
				
				// Both fields are required; if either is empty, a toast is shown and nothing is
				// posted.
				if (reviewHeader.equals("")||reviewPost.equals("")) 
				{
	        	    Toast.makeText(mActivity, SettingsHelper.get(R.string.emptyFields), Toast.LENGTH_SHORT).show();
	        	    
	        	    return;
				}
				
            	//close softinput
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before the screen is left.
				imm.hideSoftInputFromWindow(mReviewHeaderEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(mReviewPostEdit.getWindowToken(), 0);
	            
				// closeActivity runs right after richWallPost returns; no result is checked here.
				mFacebookHelper.richWallPost(reviewHeader,reviewPost);
				
            	closeActivity(true);
			}
		});
        
        mLogoutButton = (Button) findViewById(R.id.logoutButton);
        
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

            	// After logout the screen also returns to the main tab activity and finishes.
            	mFacebookHelper.logout();
            	
            	closeActivity(true);
			}
		});
        
        // mUsernameText is assigned only when this response is handled, so setTypeFace below skips
        // it while it is still null.
        mFacebookHelper.getFacebookUsername(new UsernameListener());
        
        setTypeFace();
        
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Home finishes this screen, then the default handling runs. Back starts
    	// InitialTabActivity without finishing and leaves closing to the default Back handling.
    	if(keyCode == KeyEvent.KEYCODE_HOME) {
        	finish();
        	Log.d("Quit","KEYCODE_HOME");
        	return super.onKeyDown(keyCode, event);
    	}
	    else if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	closeActivity(false);
	    	Log.d("Quit","KEYCODE_BACK");
	        return super.onKeyDown(keyCode, event);
	    }
    	
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
    protected void onUserLeaveHint() 
    {
		Log.d("Quit","onUserLeaveHint");
        super.onUserLeaveHint();
        // Any user-initiated leave finishes the screen.
        finish();
    }

	/**
	 * Always starts InitialTabActivity; isFinish decides whether this screen also finishes here.
	 */
	private void closeActivity(boolean isFinish) {
		
		Log.d("Quit","closeActivity");
		// Return to the main tab activity
        Intent initialIntent = new Intent(this,InitialTabActivity.class);
        startActivity(initialIntent);
        	
        if(isFinish)
        	finish();
	}
	
	private void setTypeFace()
    {
        Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
        
        if(mReviewHeaderEdit != null) mReviewHeaderEdit.setTypeface(tf, Typeface.BOLD);
        if(mReviewPostEdit != null) mReviewPostEdit.setTypeface(tf, Typeface.BOLD);
        if(mPostButton != null) mPostButton.setTypeface(tf, Typeface.BOLD);
        if(mLogoutButton != null) mLogoutButton.setTypeface(tf, Typeface.BOLD);
        if(mUsernameText != null) mUsernameText.setTypeface(tf, Typeface.BOLD);
    }
	
	/**
	 * Only onComplete touches the UI; every error callback just logs, leaving the name blank.
	 */
	public class UsernameListener implements AsyncFacebookRunner.RequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			
			// Parsing and the view update are posted to the UI thread because views may only be
			// changed there; any failure is logged and the name stays unset.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject jsonOwner = Util.parseJson(response);
						// optString yields an empty string when the response has no name field.
						String userName = jsonOwner.optString("name");
				        mUsernameText = (TextView) findViewById(R.id.fbUsername);
				        mUsernameText.setText(userName);
				
					} catch (Exception e) {
						Log.e("Quit","get Username parse error: "+e.getMessage());
					} 
					
				}
			});
			
		}

		@Override
		public void onIOException(IOException e, Object state) {
			Log.e("Quit","get Username error: "+e.getMessage());
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
		         Object state) {
			Log.e("Quit","get Username error: "+e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
		         Object state) {
			Log.e("Quit","get Username error: "+e.getMessage());
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			Log.e("Quit","get Username error: "+e.getMessage());
		}

	}

}
