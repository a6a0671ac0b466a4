/*
 * Shows a 2:1 chart of the cached smoking data, drawn into a bitmap sized from the display, plus
 * two buttons. The first opens a web page for the stored uid; the second starts a donation through
 * BillingHelper. The helper is created on the first donation tap and kept in a field. It is
 * released by its own finished callback or in onPause. While it exists, onActivityResult offers
 * results to it before the default handling.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belteto.quit.AppCache;
import com.belteto.quit.LinearChart;
import com.belteto.quit.R;
import com.belteto.quit.helpers.BillingHelper;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;

import java.text.ParseException;

public class ChartActivity extends Activity {

    private BillingHelper mBillingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart);
		
		// Runs after setContentView because drawChart looks up the ImageView from the inflated
		// layout.
		drawChart();		
		
		Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
				
		final Button postButton = ((Button) findViewById(R.id.publicAccountButton));
		
		postButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				try {							
					Intent intent = new Intent( android.content.Intent.ACTION_VIEW );
					// The stored uid setting is appended to the page address, so each user gets
					// their own page.
					intent.setData( Uri.parse( "http://quit.example/"+SettingsHelper.getInstance().getString("uid", "") ) );
					startActivity( intent );
				} catch (Exception ex) {
					Log.e("Quit", ex.getMessage() );
				}
			}
		});
		
		postButton.setTypeface(tf, Typeface.BOLD);	

        final Button donationButton = ((Button) findViewById(R.id.donationButton));
		
		donationButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
			    // Cleared before the billing flow starts, as the purchase screen also does; the
			    // flag itself belongs to InitialTabActivity.
			    InitialTabActivity.close = false;
			    
				// The field is reused across taps so a second tap does not build a second helper;
				// the finished callback nulls it so the next tap creates a fresh one.
				if(mBillingHelper == null)
		        {
		        	mBillingHelper = new BillingHelper(ChartActivity.this, new BillingHelper.FunctionalBoughtListener() {
						
						@Override
						public void onFinished() {
							if(mBillingHelper != null)
							{
								mBillingHelper.dispose();
								mBillingHelper = null;
							}
						}
					});
		        }
		        
		        // The launched check keeps repeated taps from starting the donation flow twice.
		        if(!mBillingHelper.isDonateLaunched())
		        {
		        	mBillingHelper.lunchDonate();
		        }
			}
		});		
	}
	
	private void drawChart(){
		
		// Fallback size, kept if reading the display throws.
		int width = 220;
		int height = 100;

	    try {
            Display display = getWindowManager().getDefaultDisplay(); 
            width = display.getWidth();
            // Example: a 480x800 display gives 480x240, since 240 is not above 640. An 800x480
            // display first gives height 400, which is above 320. So height becomes 320 and width
            // 642, which keeps about 2:1 and leaves 160 pixels of height for the rest of the
            // screen.
            height = width/2;    
            if (height>display.getHeight()-160) {
            	height = display.getHeight()-160;
            	width = height*2+2;	
            }
        } catch (Exception ex) {
            Log.e("Quit", ex.getMessage() );
        }
		
		ImageView statisticsImage = (ImageView) findViewById(R.id.imageChartStatistics);
		Bitmap statBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Setup canvas
		Canvas canvas = new Canvas(statBitmap);
		
		int[] dataForChart = AppCache.getArrayOfSmoking();
		
		// An empty or missing cache is refreshed once. On ParseException a single zero value is
		// used, so the chart still draws.
		if(dataForChart == null || dataForChart.length == 0)
		{						
			try 
			{
			    AppCache.updateCache(getApplicationContext());
			    
				dataForChart = AppCache.getArrayOfSmoking();
				
			} catch (ParseException e) 
			{
				dataForChart = new int[1];
				
				Log.e("Quit", e.getMessage() );
			}
		}
		
		// The chart is 25 pixels narrower than the bitmap it is drawn into.
		LinearChart graph = new LinearChart(width-25, height, dataForChart, 20, 0xFF000000);
		
		// Draw it
		graph.draw(canvas);
		// Update the image
		statisticsImage.setImageBitmap(statBitmap);
	}

    @Override
    protected void onPause() {
        // Releasing here means a donation tap after the screen resumes builds a new helper.
        if(mBillingHelper != null)
        {
            mBillingHelper.dispose();
            mBillingHelper = null;
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only results the helper reports as unhandled, or any result when no helper exists, reach
        // the default handler.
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
		        
}
