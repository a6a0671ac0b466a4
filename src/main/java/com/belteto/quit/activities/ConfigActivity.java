/*
 * Asks three setup questions, one per screen, and collects each spinner choice into a JSON object
 * keyed by the question's value field. Next saves the current choice and advances. Ok appears only
 * on the last question; it saves, stores all answers in settings, starts RegisterTask and ends
 * configuration. Ending puts the app widget id from the launching intent into a RESULT_OK result
 * and finishes. If answers or a uid are already stored, onCreate sets the result and calls finish
 * before building the questions.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.belteto.quit.R;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.tasks.RegisterTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigActivity extends Activity
{
    /**
     * Starts at -1 so the first loadNextView call moves to question 0.
     */
    private int currentIndex = -1;

    private JSONArray questions;
    /**
     * Written to settings as a JSON string under "answers" when Ok is pressed.
     */
    private JSONObject answers = new JSONObject();
    /**
     * The answer handlers read its value field to pick the key for the stored answer.
     */
    private JSONObject currentQuestion;
    
    //dialog fields
    private TextView mQuestionDialog;
    private Button nextButton;
    private Button okButton;
    private TextView currentIndexText;
    
    /**
     * Holds the invalid id until it is read from the intent extras.
     */
    private int mAppWidgetId;
    
    private void setTypeFace()
    {        
        Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
        
        if(okButton != null) okButton.setTypeface(tf, Typeface.BOLD);
        if(nextButton != null) nextButton.setTypeface(tf, Typeface.BOLD);
        if(currentIndexText != null) currentIndexText.setTypeface(tf, Typeface.BOLD);
        if(mQuestionDialog != null) mQuestionDialog.setTypeface(tf, Typeface.BOLD);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
     
        mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        
    	// check the saved preference and finish the activity if it exists
    	if(SettingsHelper.getInstance().contains("answers"))
    	{   
    	    try
        	{
    	        Intent resultValue = new Intent();
                
                // getExtras returns null when the intent has no extras. The resulting exception is
                // swallowed, so no result is set in that case.
                Bundle extras = getIntent().getExtras();
            
                mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            
                setResult(RESULT_OK, resultValue);
            
            } catch (Exception ex) {}
    	    
    		// finish only requests closing; the rest of onCreate still runs, including the uid
    		// check and question setup below.
    		finish();
    	}
    	
    	try
    	{
            Intent intent = getIntent();
            
            Bundle extras = intent.getExtras();
        
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            
    	} catch (Exception ex) {}
        
    	// already registered, nothing to configure
    	if(SettingsHelper.getInstance() != null)
    	{
    		// A stored uid means registration already happened, so configuration ends without
    		// asking anything.
    		if(SettingsHelper.getInstance().contains("uid"))
    		{
    			endConfiguration();
    		}
    	}

        try {
            // Question compilation
            questions = new JSONArray(
            		"[{'value':'sex','text':'"+SettingsHelper.get(R.string.gender)+"','default':null,'choice':['"+SettingsHelper.get(R.string.male)+"','"+SettingsHelper.get(R.string.female)+"']}, {'value':'cigarettes_per_day','text':'"+SettingsHelper.get(R.string.cigarettes_per_day)+"','default':null,'choice':[1,2,4,6,8,10,12,14,17,20,25,30,35,40,45,50,55,60,65,70,75,80,90,100,120]}, {'value':'smoking_history','text':'"+SettingsHelper.get(R.string.years_smoke)+"','default':null,'choice':[0,2,4,6,8,10,12,14,17,20,25,30,35,40,45,50,55,60,65,70,80,90,100]}]"
            );
        
            // Build view components
            
            requestWindowFeature(Window.FEATURE_NO_TITLE);    	           	

            setContentView(R.layout.question);  
            			
        	currentIndexText = (TextView) findViewById(R.id.CurrentIndexTextView);
            okButton = (Button) findViewById(R.id.QuestionDialogOkButton);            

            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {                    
                	Spinner list = (Spinner) findViewById(R.id.QuestionDialogList);
                	
                    String selectedValue = list.getSelectedItem().toString();
                    
                	// Saving first puts the last question's answer into the JSON that is then
                	// stored.
                	savingAnswerWithCheck(selectedValue);
                	
                	// commit writes synchronously, so the answers are on disk before the activity
                	// finishes.
                	SettingsHelper.getInstance().edit().putString("answers", answers.toString()).commit();
                    
                    // register the answers
               		// Registration runs in a task; endConfiguration does not wait for it.
               		new RegisterTask().execute(answers);
                	
                    endConfiguration();              		
                }
            });

            nextButton = (Button) findViewById(R.id.NextQuestionButton);          
            
            nextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {                    
                	Spinner list = (Spinner) findViewById(R.id.QuestionDialogList);
                	
                    String selectedValue = list.getSelectedItem().toString();
                    
                    savingAnswerWithCheck(selectedValue);
                    
                    // The choice is saved against the current question before loadNextView
                    // replaces currentQuestion.
                    loadNextView();
                }
            });

            // Shows the first question; later calls come from the Next button.
            loadNextView();
        } 
        catch (JSONException je)
        {
            Log.e("Quit", "Error", je);
        }
        
        setTypeFace();
    }

    protected void endConfiguration()
    {
    	try
    	{
			Intent resultValue = new Intent();
            
            Bundle extras = getIntent().getExtras();
        
            // Rereads the id from the intent on each call instead of relying on the field.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        
            setResult(RESULT_OK, resultValue);
        
        } catch (Exception ex) {}
        
		finish();
    }

	private void savingAnswerWithCheck(String selectedValue) {
		
		try
    	{
            // The sex answer is mapped from the localized label to a fixed "Male" or "Female", so
            // the stored value does not depend on the language. Any choice other than the male
            // label counts as "Female". Other questions store the spinner text as-is, for example
            // "20" for cigarettes per day.
            if(currentQuestion.getString("value").equals("sex"))
            {
            	if(selectedValue.equals(SettingsHelper.get(R.string.male)))
            	{
            		answers.put(currentQuestion.getString("value"),"Male");
            	}
            	else
            	{
            		answers.put(currentQuestion.getString("value"),"Female");
            	}
            }
            else
            {
    		    answers.put(currentQuestion.getString("value"),selectedValue);
            }
    	}
    	catch (JSONException je)
    	{
    		Log.e("Quit", "Error", je);
    	}		
	}

    protected void loadNextView()
    {
        currentIndex++;
  
        // Example with three questions: the third call sets currentIndex to 2, and 2+1 == 3 swaps
        // Next for Ok. The check runs before loading, so the last question already shows Ok.
        if (currentIndex+1 == questions.length())
        {
            nextButton.setVisibility(Button.GONE);
            okButton.setVisibility(Button.VISIBLE);
        }

        try
        {
            currentQuestion = questions.getJSONObject(currentIndex);
            
            // Builds progress text such as "1 of 3", framed by the localized of and post_of
            // strings.
            currentIndexText.setText((currentIndex+1)+" "+SettingsHelper.get(R.string.of)+" "+questions.length()+" "+SettingsHelper.get(R.string.post_of));

            JSONArray choice = currentQuestion.getJSONArray("choice");
            
            mQuestionDialog = (TextView) findViewById(R.id.QuestionDialogText);
            
            mQuestionDialog.setText(currentQuestion.getString("text"));
            
            // Clear the text item to leave the Array
            currentQuestion.remove("text");

            // Numeric choices become strings through getString, so the spinner and the saved
            // answers hold text.
            CharSequence[] choiceNames = new String[choice.length()];
			for (int i = 0; i < choice.length(); i++)
            {
                choiceNames[i] = choice.getString(i);
            }
            
            Spinner list = (Spinner) findViewById(R.id.QuestionDialogList);
            ArrayAdapter<CharSequence> listAdapter = new ArrayAdapter<CharSequence>(getApplicationContext(),android.R.layout.simple_spinner_item, choiceNames);
            listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            list.setAdapter(listAdapter);
        } 
        catch (JSONException je)
        { 
            Log.e("Quit", "Error", je);
        } 
    }
    
    @Override
    protected void onUserLeaveHint() 
    {
        // Leaving through Home or a task switch finishes the screen without saving answers or
        // setting a result.
        super.onUserLeaveHint();
         
        finish();
    }
}
