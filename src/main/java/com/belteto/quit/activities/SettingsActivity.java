/*
 * Settings screen that loads stored values into editable fields, writes them back on save, lets
 * the user pick the daily reset time, and copies the database and preferences into one backup file
 * on external storage. Save, reset time, quit now and backup first check for the "answers" key,
 * and open ConfigActivity instead when it is absent. Loading starts LoadingActivity only if the
 * backup file exists, and the widget UI button opens WidgetUiSelectActivity without any check.
 * updateSettings fills the fields in onCreate and again in every onResume, so the fields show
 * stored values after returning from another screen.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belteto.quit.AppCache;
import com.belteto.quit.Application;
import com.belteto.quit.R;
import com.belteto.quit.database.Logs;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.tasks.UpdateTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Showing settings activity
 */
public class SettingsActivity extends Activity {

	/**
	 * Identifies the time picker for showDialog and onCreateDialog; it only has to differ from
	 * other dialog ids used by this activity.
	 */
	private static final int TIME_DIALOG_ID = 912653;
    /**
     * Quota as last loaded or saved, compared on save to decide whether the change_quota flag must
     * be set.
     */
    private int mCurrentQuota = 0;
    
    private EditText mTextCarbonMonoxide;
    
    private Button mSaveButton;
    private Button mSetupDayResetTimeButton;
    private EditText mQuota;
    private Spinner mUserCurrency;
    private EditText mPricePerPack;
    private EditText mCigInPack;
    /**
     * Free-text currency field, visible only while the spinner's custom entry is selected; its
     * visibility decides which currency value is saved.
     */
    private EditText mTextCustomCurrency;

    /**
     * Looked up lazily in showResetTimeLabel rather than in updateSettings.
     */
    private TextView mNextResetTimeTextView;
    
    private Button mQuitSmokingNowButton;
    
    private Button mSaveSettingsButton;
    private Button mLoadSettingsButton;
    private Button mSelectWidgetsUiButton;

    /**
     * One builder is kept and reused for every invalid-input alert.
     */
    private AlertDialog.Builder mAdb;
    
    private TimePickerDialog.OnTimeSetListener mTimePickerListener =
    new TimePickerDialog.OnTimeSetListener() {
    	// Builds a time string with a leading space, an unpadded hour and a zero-padded minute,
    	// such as hour 7 and minute 5 giving " 7:05:00", then derives the next reset date and time
    	// from it.
    	public void onTimeSet(TimePicker view, int hour, int minute) {
    		String stringMinute;
    		if (minute<10)
    		{
    			stringMinute  = "0" + minute;
    		}
     		else
     		{
     			stringMinute  = String.valueOf(minute);
     		}
    		// This exact string, leading space included, is what is stored under "day reset time
    		// if app full".
    		String timeString =  " " + hour + ":" + stringMinute + ":00"; 
			Date date = null;

    		try {
				date = AppCache.getNormalResetDayTime(timeString);
			} 
    		catch (ParseException e) 
			{
    			Log.e(getClass().getName(), "Parse dateTime error: " + e.toString());
			}

			String normalResetTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    		// The raw time and the derived full date and time are committed as two separate edits.
    		SettingsHelper.getInstance().edit().putString("day reset time if app full", timeString).commit();
    		SettingsHelper.getInstance().edit().putString("next reset dateTime", normalResetTime).commit();
    		
    		// Refresh cache
    		try 
    		{
    			// Rebuilds the cache after the new reset keys are stored so the label below reads
    			// current values.
    			AppCache.updateCache(getApplicationContext());
			}
    		catch (ParseException e) 
			{
    			Log.e(getClass().getName(), "Update cache exception: " + e.toString());
			}
    		
    		showResetTimeLabel();
    	}
    };
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        try {
            // Created before any listener is attached, since the save listener uses it.
            mAdb = new AlertDialog.Builder(this);

            // Captured once here; the save listener updates it afterwards.
            mCurrentQuota = SettingsHelper.getInstance().getInt("quota", 0);
        
	        updateSettings();
	
	        mSaveButton = (Button)findViewById(R.id.save);
	
	        mSaveButton.setOnClickListener(new View.OnClickListener() {
	            @Override
				
	            public void onClick(View view) 
	            {
	        		// Without stored "answers", saving is replaced by opening ConfigActivity.
	        		if (SettingsHelper.getInstance().contains("answers"))
	        		{
		            	try 
		            	{
			            	// The quota is parsed on its own for the change check. Each field is
			            	// parsed while the editor chain is built, so any empty or non-numeric
			            	// field throws before commit and nothing from this save is stored.
			            	int valueQuota = Integer.valueOf(mQuota.getText().toString());
			                SettingsHelper.getInstance().edit()
		                                 .putInt("quota", Integer.valueOf(mQuota.getText().toString()))
		                                 .putFloat("price_per_pack", Float.valueOf(mPricePerPack.getText().toString()))
		                                 .putInt("cig_pack", Integer.valueOf(mCigInPack.getText().toString()))
		                                 .putInt("carbon_monoxide_per_cig", Integer.valueOf(mTextCarbonMonoxide.getText().toString()))
		                                 .putString("user_currency", (mTextCustomCurrency.getVisibility() == View.VISIBLE)? mTextCustomCurrency.getText().toString() : mUserCurrency.getSelectedItem().toString())
		                                 .commit();
			                // For example, with 10 loaded and 12 saved the flag is set and 12
			                // becomes the reference, so saving 12 again does not set it.
			                if (valueQuota != mCurrentQuota)
			                {
			                	SettingsHelper.getInstance().edit().putBoolean("change_quota", true).commit();
			                	
			                	mCurrentQuota = valueQuota;
			                }
			                
			                // run() is called directly, so the update finishes on this click's
			                // thread before the "saved" toast appears.
			                new UpdateTask(SettingsHelper.getContext()).run();
			                
			                Toast.makeText(getApplicationContext(), SettingsHelper.get(R.string.saved), Toast.LENGTH_SHORT).show();
		            	}
		            	catch (NumberFormatException nfe)
		            	{
	            			// Only NumberFormatException reaches this alert; other exceptions
	            			// propagate out of the click handler.
	            			mAdb.setTitle(SettingsHelper.get(R.string.incorrect_data_title));
	                        mAdb.setMessage(SettingsHelper.get(R.string.incorrect_data_message));
	                        mAdb.show();
		            	}
	        		}
	        		else
	        		{
						// The flag is cleared before leaving for another activity, the same as in
						// every other branch here that starts an activity.
						InitialTabActivity.close = false;
	        			Intent intent = new Intent(getApplicationContext(), ConfigActivity.class);
	        			startActivity(intent);
	            	}
	            }
	        });
	
            // Fills the reset-time label once listeners are set; the time picker listener
            // refreshes it after each change.
            showResetTimeLabel();
            
            mSelectWidgetsUiButton = (Button)findViewById(R.id.select_widgets_ui_button);
            
            mSelectWidgetsUiButton.setOnClickListener(new View.OnClickListener() 
            {
				public void onClick(View v) 
				{
					InitialTabActivity.close = false;
					Intent intent = new Intent(getApplicationContext(), WidgetUiSelectActivity.class);
					startActivity(intent);
				}
			}
            );
            
            mSetupDayResetTimeButton = (Button)findViewById(R.id.setup_start_new_day_button);
            
            mSetupDayResetTimeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (SettingsHelper.getInstance().contains("answers"))
	        		{
						// With managed dialogs, onCreateDialog runs only the first time for this
						// id, so later openings reuse that dialog and its state.
						showDialog(TIME_DIALOG_ID);
	        		}
	        		else
	        		{
						InitialTabActivity.close = false;
	        			Intent intent = new Intent(getApplicationContext(), ConfigActivity.class);
	        			startActivity(intent);
	            	}
				}
			});
            
            mQuitSmokingNowButton = (Button)findViewById(R.id.quitSmokingNowButton);
            mQuitSmokingNowButton.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {
					if (SettingsHelper.getInstance().contains("answers"))
	        		{
						try
						{
							InitialTabActivity.close = false;
							// Uses the clicked view's context, while the other branches use the
							// application context.
							Intent intent = new Intent(v.getContext(), QuitSmokingNowActivity.class);
							startActivity(intent);
						}
						catch (Exception e)
						{
							Log.e("Quit", e.getMessage());
						}
	        		}
	        		else
	        		{
						InitialTabActivity.close = false;
	        			Intent intent = new Intent(getApplicationContext(), ConfigActivity.class);
	        			startActivity(intent);
	            	}
				}
			});
            
            mSaveSettingsButton = (Button)findViewById(R.id.saveSettings);            
            mSaveSettingsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (SettingsHelper.getInstance().contains("answers"))
	        		{
					
					// Declared outside the try so the finally block can close whichever channels
					// were opened.
					FileChannel srcPrefs = null, srcDb = null,dst = null;
						
						try 
						{
						    File sdcard = Environment.getExternalStorageDirectory();
						    
						    // getDataDirectory is the device data root, so baseDir resolves to the
						    // app's own database and shared_prefs folders beneath it.
						    File data = Environment.getDataDirectory();
	
						    if (sdcard.canWrite()) 
						    {
						        String baseDir = "/data/com.belteto.quit";
						        String currentDBPath = baseDir + "/databases/quit.db";
						        String currentSharedPrefsPath = baseDir + "/shared_prefs/quit_preferences.xml";
						        
						        String backupDBPath = "backup.quit";
						        
						        File currentDB = new File(data, currentDBPath);
						        File currentDir = new File(data, baseDir + "/databases/");
						        
						        // When the database file is absent, its folder is created if
						        // needed; the exists check below still decides whether a backup is
						        // written.
						        if (!currentDB.exists())
						        {
						        	if (!currentDir.exists())
						        	{
						        		currentDir.mkdir();
						        	}
						        	currentDB = new File(data, currentDBPath);  
						        }
						        
						        File currentSharedPrefs = new File(data, currentSharedPrefsPath);
						        File backupDB = new File(sdcard, backupDBPath);
	
						        // A backup is written only when both files exist; otherwise a
						        // toast names the missing one, checking the database first.
						        if (currentDB.exists() && currentSharedPrefs.exists()) 
						        {
						        	srcDb = new FileInputStream(currentDB).getChannel();
						            srcPrefs = new FileInputStream(currentSharedPrefs).getChannel();
						            
						            dst = new FileOutputStream(backupDB).getChannel();
						            
						            // header: sizes of the database and the preferences file
						            ByteBuffer bb = ByteBuffer.allocate(16);
						            // Each size is an 8-byte big-endian long; flip sets the limit
						            // to 16 so exactly the header is written. For example, a
						            // 20480-byte database and a 1024-byte prefs file give the
						            // database at offsets 16 to 20495, the prefs from 20496, and
						            // 21520 bytes in total.
						            bb.putLong(srcDb.size());
						            bb.putLong(srcPrefs.size());
						            bb.flip();
						            dst.write(bb);		
						            
						            // Passing dst.size() as the position appends each file after
						            // what is already written, header first.
						            dst.transferFrom(srcDb, dst.size(), srcDb.size());
						            dst.transferFrom(srcPrefs, dst.size(), srcPrefs.size());
						            
						            // Closed here on success and again in finally; closing an
						            // already closed channel has no effect.
						            srcDb.close();
						            srcPrefs.close();
						            dst.close();
						            
						            Toast.makeText(getApplicationContext(), SettingsHelper.get(R.string.settings_saved_on_sdcard), Toast.LENGTH_SHORT).show();
						        }
						        else
						        {
						        	if (!currentDB.exists())
						        	{
						        		Toast.makeText(getApplicationContext(), SettingsHelper.get(R.string.settings_not_saved_missing_quit_db), Toast.LENGTH_SHORT).show();
						        	}
						        	else if (!currentSharedPrefs.exists())
						        	{
						        		Toast.makeText(getApplicationContext(), SettingsHelper.get(R.string.settings_not_saved_missing_quit_preferences), Toast.LENGTH_SHORT).show();
						        	}
						        }
						        
						        
						    }
						    else
						    {
						    	Toast.makeText(getApplicationContext(), SettingsHelper.get(R.string.settings_not_saved_sdcard_write_protected), Toast.LENGTH_SHORT).show();
						    }

						}
						catch (Exception e)
						{
							// A failed write, such as on a full card, leaves a backup that the restore refuses.
							Log.e("Quit", "Save settings error: " + e.toString());
							// The failure message is the same one shown when the card cannot be
							// written.
							Toast.makeText(getApplicationContext(), SettingsHelper.get(R.string.settings_not_saved_sdcard_write_protected), Toast.LENGTH_SHORT).show();
						}
						finally	
						{
				            // Each close sits in its own try so one failure does not stop the
				            // other channels from being closed.
				            try { if (srcPrefs != null) srcPrefs.close(); } catch (IOException e) { Log.e(getLocalClassName(), e.getMessage()); e.printStackTrace(); }
				            try { if (srcDb != null) srcDb.close(); } catch (IOException e) { Log.e(getLocalClassName(), e.getMessage()); e.printStackTrace(); }
				            try { if (dst != null) dst.close(); } catch (IOException e) { Log.e(getLocalClassName(), e.getMessage()); e.printStackTrace(); }
				        }
	        		}
	        		else
	        		{
						InitialTabActivity.close = false;
	        			Intent intent = new Intent(getApplicationContext(), ConfigActivity.class);
	        			startActivity(intent);
	            	}
				}				
			});
            
            mLoadSettingsButton = (Button)findViewById(R.id.loadSettings);            
            mLoadSettingsButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) 
				{				
					try 
					{
					    File sdcard = Environment.getExternalStorageDirectory();					    
					    // Loading only checks that the backup exists and is readable here, then
					    // hands off to LoadingActivity without reading the file.
					    if (sdcard.canRead()) 
					    {
					        String backupDBPath = "backup.quit";
					        
					        File backupDB = new File(sdcard, backupDBPath);

					        if (backupDB.exists())
					        {
								InitialTabActivity.close = false;
								Intent intent = new Intent(v.getContext(), LoadingActivity.class);
								startActivity(intent);
					        }
					        else
					        {
					        	Toast.makeText(getApplicationContext(), SettingsHelper.get(R.string.settings_not_loaded_move_backup_qiut), Toast.LENGTH_LONG).show();
					        }

					    }
					    else
					    {
					    	Toast.makeText(getApplicationContext(), SettingsHelper.get(R.string.settings_not_loaded_sdcard_read_protected), Toast.LENGTH_SHORT).show();
					    }

					}
					catch (Exception e)
					{
						Log.e("Quit", "Load settings error: " + e.toString());
					}
				}				
			});

        } catch (Exception e) {
            // An exception here skips the remaining setup, so later buttons keep no listener;
            // setTypeFace still runs and its null checks skip views that were never looked up.
            Log.e("Quit", "Save error: " + e.getMessage());
        }
        setTypeFace();
    }

	/**
	 * Refreshes the cache, then shows the stored next reset time in the device's date and time
	 * formats, but only when a last-smoking log exists and the stored value is non-empty;
	 * otherwise it shows the no-cigarette text.
	 */
	private void showResetTimeLabel() 
	{
		if (mNextResetTimeTextView == null) 
		{	
			mNextResetTimeTextView = (TextView)findViewById(R.id.next_reset_time);
		}
    		
        try
        {
			AppCache.updateCache(getApplicationContext());
		}
        catch (ParseException e)
        {
			Log.e(getClass().getName(), "Update cache exception: " + e.toString());
		}
			
		// Fully qualified to avoid clashing with the imported android.util.Log.
		com.belteto.quit.database.Log log = Logs.getInstance(getApplicationContext()).retrieveLastSmoking();
        
        if (log != null)
        {
	        final String text = getString(R.string.next_day_reset_time);
			
			try 
			{
				SimpleDateFormat format24 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String nextResetTime = SettingsHelper.getInstance().getString("next reset dateTime", null);
				// A missing or empty stored time is shown like the case with no smoking logged.
				if (nextResetTime == null || nextResetTime.contentEquals(""))
				{
					mNextResetTimeTextView.setText(getString(R.string.no_one_cigarette_smoked));	
				}
				else
				{
					// The stored 24-hour string is parsed once for the date and once for the time,
					// each formatted with the device's locale settings.
					String date = android.text.format.DateFormat.getDateFormat(Application.getContext()).format(format24.parse(nextResetTime));
					String time = android.text.format.DateFormat.getTimeFormat(Application.getContext()).format(format24.parse(nextResetTime));
					mNextResetTimeTextView.setText(text + " " + date + " " + time);
				}
			} 
			catch (ParseException e)
			{
				Log.e(getClass().getName(), "AppCache.getNormalResetDayTime exception: " + e.toString());
				// A parse failure still shows the label prefix, followed by a fixed suffix instead
				// of a time.
				mNextResetTimeTextView.setText(text + " errore.");
			}
        }
        else
        {
        	mNextResetTimeTextView.setText(getString(R.string.no_one_cigarette_smoked));
        }
	}
		
		/**
		 * Builds the time picker preset to the current time, in 24-hour mode only when the device
		 * is set to it.
		 */
		@Override
		protected Dialog  onCreateDialog (int id)
	    {
			Dialog dialog;
			
			 switch (id) {
			 case TIME_DIALOG_ID:
				 Calendar c = Calendar.getInstance();
		 			int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);		
					dialog = new TimePickerDialog(this,mTimePickerListener,hour,
					                minute,android.text.format.DateFormat.is24HourFormat(Application.getContext()));
					break;
			default:
				// Any other id falls back to the Activity default.
				dialog = super.onCreateDialog(id);
			}
			return dialog;
		}
		
    @Override
	protected void onResume() 
	{
		super.onResume();
        // Reloads fields after returning from other screens, such as ConfigActivity or
        // LoadingActivity.
        updateSettings();
	}
    
    /**
     * Looks up each field again and fills it from settings, falling back to 0 for quota, 5 for
     * price, 20 per pack and 8 for carbon monoxide.
     */
    private void updateSettings()
    {
    	mTextCustomCurrency = (EditText) findViewById(R.id.textCustomCurrency);
    	
        mQuota =  (EditText) findViewById(R.id.quota);
        mQuota.setText(String.valueOf(SettingsHelper.getInstance().getInt("quota", 0)));
        
        mPricePerPack = (EditText) findViewById(R.id.price_per_pack);
        mPricePerPack.setText(String.valueOf(SettingsHelper.getInstance().getFloat("price_per_pack", 5)));
        
        mCigInPack = (EditText) findViewById(R.id.cig_pack);
        mCigInPack.setText(String.valueOf(SettingsHelper.getInstance().getInt("cig_pack", 20)));
         
        mTextCarbonMonoxide = (EditText) findViewById(R.id.carbon_monoxide_per_cig);
        mTextCarbonMonoxide.setText(String.valueOf(SettingsHelper.getInstance().getInt("carbon_monoxide_per_cig", 8)));
         
        
        mUserCurrency = (Spinner) findViewById(R.id.user_currency);
        
        // Spinner entries are the resource currencies, then the stored currency if it is not among
        // them, then the custom entry, always last. For example, three resource items and a stored
        // "XYZ" give five entries, with XYZ at index 3 and custom at index 4.
        String currentUserCurrency = SettingsHelper.getInstance().getString("user_currency" , "");
        CharSequence[] itemArray = getResources().getTextArray(R.array.default_currency);
        List<CharSequence> itemList = new ArrayList<CharSequence>(Arrays.asList(itemArray));
        if (!itemList.contains(currentUserCurrency))
        {
        	itemList.add(currentUserCurrency);
        }
        itemList.add(SettingsHelper.get(R.string.customCurrency));
        
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, itemList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mUserCurrency.setAdapter(adapter);
        
        if (!itemList.contains(currentUserCurrency))
        {        	
        	mUserCurrency.setSelection(itemList.size()-2, true);
        }
        else
        {        	
        	// Selects the stored currency by its position in the adapter.
        	int position = adapter.getPosition(SettingsHelper.getInstance().getString("user_currency", ""));
        	mUserCurrency.setSelection(position, true);
        }
        

        // Selecting the custom entry shows the free-text field and any other entry hides it, which
        // decides what the save button stores.
        mUserCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (parent.getItemAtPosition(pos).toString().equals(SettingsHelper.get(R.string.customCurrency)))
				{
					mTextCustomCurrency.setVisibility(View.VISIBLE);
				}
				else
				{
					mTextCustomCurrency.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
    }
    
    /**
     * Set custom typeface to all labels, textview, buttons
     */
    private void setTypeFace() 
    {
        Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
        if (mQuota != null) {mQuota.setTypeface(tf,Typeface.BOLD);}
        if (mPricePerPack != null) {mPricePerPack.setTypeface(tf,Typeface.BOLD);}
        if (mCigInPack != null) {mCigInPack.setTypeface(tf,Typeface.BOLD);}
        if (mTextCustomCurrency != null) {mTextCustomCurrency.setTypeface(tf,Typeface.BOLD);}
        if (mTextCarbonMonoxide != null) {mTextCarbonMonoxide.setTypeface(tf,Typeface.BOLD);}
        
        if (mNextResetTimeTextView != null) {mNextResetTimeTextView.setTypeface(tf,Typeface.BOLD);}
        
        if (mSaveButton != null) {mSaveButton.setTypeface(tf,Typeface.BOLD);}
        if (mSetupDayResetTimeButton != null) {mSetupDayResetTimeButton.setTypeface(tf,Typeface.BOLD);}
        
        if (mQuitSmokingNowButton != null) {mQuitSmokingNowButton.setTypeface(tf,Typeface.BOLD);}
        
        if (mSaveSettingsButton != null) {mSaveSettingsButton.setTypeface(tf,Typeface.BOLD);}
        if (mLoadSettingsButton != null) {mLoadSettingsButton.setTypeface(tf,Typeface.BOLD);}
        
        if (mSelectWidgetsUiButton != null) {mSelectWidgetsUiButton.setTypeface(tf,Typeface.BOLD);}
        
        // labels
        TextView pricePerPackLabel = (TextView)findViewById(R.id.price_per_pack_label);
        pricePerPackLabel.setTypeface(tf, Typeface.BOLD);
        
        TextView cigPackLabel = (TextView)findViewById(R.id.cig_pack_label);
        cigPackLabel.setTypeface(tf, Typeface.BOLD);
        
        TextView quotaLabel = (TextView)findViewById(R.id.quota_label);
        quotaLabel.setTypeface(tf, Typeface.BOLD);
        
        TextView recalcLabel = (TextView)findViewById(R.id.recalc_label);
        recalcLabel.setTypeface(tf, Typeface.BOLD);
       
        TextView currencyLabel = (TextView)findViewById(R.id.currency_label);
        currencyLabel.setTypeface(tf,Typeface.BOLD);
        
                
        TextView carbonMonoxidePerCigLabel = (TextView)findViewById(R.id.carbon_monoxide_per_cig_label);
        carbonMonoxidePerCigLabel.setTypeface(tf, Typeface.BOLD);
    }
}
