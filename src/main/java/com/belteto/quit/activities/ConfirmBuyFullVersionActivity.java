/*
 * Confirmation screen for buying extra functionality. Buy starts a purchase through a
 * BillingHelper created on the first tap; Cancel just closes. When the purchase listener reports
 * finished, the helper is released, the app is flagged premium, a toast confirms the purchase and
 * the screen closes. Billing results reach the helper first, and pausing drops the helper.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belteto.quit.Application;
import com.belteto.quit.R;
import com.belteto.quit.helpers.BillingHelper;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;

public class ConfirmBuyFullVersionActivity extends Activity {
	
	private BillingHelper mBillingHelper;
	
	private Button mBuy;
	private Button mCancel;
	
	private void setTypeFace()
    {
        Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
        
        if(mBuy != null) mBuy.setTypeface(tf, Typeface.BOLD);
        
        if(mCancel != null) mCancel.setTypeface(tf, Typeface.BOLD);
        
        TextView text = (TextView)findViewById(R.id.label_with_text);
	    text.setTypeface(tf, Typeface.BOLD);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set on entry and cleared by either button; the flag belongs to InitialTabActivity.
		InitialTabActivity.close = true;
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.confirm_buy_full_version);
		
		mBuy = ((Button) findViewById(R.id.confirm_buy_button));
		
		mBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
			    InitialTabActivity.close = false;
			    
				if(mBillingHelper == null)
		        {
		        	mBillingHelper = new BillingHelper(ConfirmBuyFullVersionActivity.this, new BillingHelper.FunctionalBoughtListener() {
						
						@Override
						public void onFinished() {
							if(mBillingHelper != null)
							{
								mBillingHelper.dispose();
								mBillingHelper = null;
							}
							
							// Premium is set only from this callback, after the helper has been
							// disposed.
							SettingsHelper.setIsPremiumApp(true);
							
							// Uses the application context because this activity finishes right
							// after showing the toast.
							Toast.makeText(Application.getContext(),ConfirmBuyFullVersionActivity.this.getString(R.string.notification_that_you_bought_functional), Toast.LENGTH_SHORT).show();
							
							finish();
						}
					});
				}
				
		        // Stops repeated taps from starting a second purchase flow.
		        if(!mBillingHelper.isBuyFunctionalLaunched())
		        {
		        	mBillingHelper.buyAdditionalFunctionality();
		        }
			}
		});
		
		mCancel = ((Button) findViewById(R.id.cancel));
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
			    InitialTabActivity.close = false;
			    
				finish();
			}
		});
		
		setTypeFace();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Unhandled results, or all results when no helper exists, go to the default handler.
        if(mBillingHelper != null)
        {
            if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) 
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	@Override
    protected void onPause() {
        // Because the helper is dropped here, a Buy tap after the screen resumes creates a fresh
        // helper.
        if(mBillingHelper != null)
        {
            mBillingHelper.dispose();
            mBillingHelper = null;
        }
        super.onPause();
    }
}
