/*
 * Runs a multiple-choice questionnaire one screen at a time and turns the answers into a stored
 * score. Questions and their semicolon-separated answer sets come from two parallel string arrays.
 * loadQuestion fills the question text, the progress line and up to four answer buttons, while
 * currentIndex tracks the screen shown. Each answer tap appends a value to results and moves
 * forward; the back control moves back and drops the last value, so results holds one entry per
 * question already passed. After the last question, showResult adds a smoking-count value, saves
 * the list as JSON plus its sum in settings, starts TestResultTask and returns to
 * InitialTabActivity.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belteto.quit.R;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.tasks.TestResultTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestUsingActivity extends Activity {
	
	private TextView questionText;
	private TextView progressText;
	private TextView prevButton;
	/**
	 * Parallel arrays: answers[i] holds the semicolon-separated choices for questions[i]. Both are
	 * read in the constructor, before onCreate, through SettingsHelper's context rather than the
	 * activity's own resources.
	 */
	private String[] questions;
	private String[] answers;
	private ArrayList<Button> answerButtons;
	private int currentIndex;

	/**
	 * One answer value per question passed so far, in question order. During showResult it briefly
	 * also holds the smoking-count value at index 3.
	 */
	private ArrayList<Integer> results;
	
	public TestUsingActivity() {
		questions = SettingsHelper.getContext().getResources().getStringArray(R.array.test_questions);
		answers = SettingsHelper.getContext().getResources().getStringArray(R.array.test_answers);
		currentIndex = 0;
	}
	
	/**
	 * Leaving for another app ends the test, so a later start is a new instance that begins again
	 * at the first question.
	 */
	@Override 
	protected void onUserLeaveHint() { 
		finish();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        InitialTabActivity.close = true;
		setContentView(R.layout.test_using);

		results = new ArrayList<Integer>(questions.length);
		
		questionText = (TextView)findViewById(R.id.testQuestionText);
		prevButton = (TextView)findViewById(R.id.testPrev);
		prevButton.setCompoundDrawablesWithIntrinsicBounds(SettingsHelper.getImage(R.drawable.ic_test_back_icon), null, null, null);
		
		progressText = (TextView)findViewById(R.id.progressText);
		
		answerButtons = new ArrayList<Button>();
		answerButtons.add((Button)findViewById(R.id.testButton_1));
		answerButtons.add((Button)findViewById(R.id.testButton_2));
		answerButtons.add((Button)findViewById(R.id.testButton_3));
		answerButtons.add((Button)findViewById(R.id.testButton_4));
		
		loadQuestion(currentIndex);
		
		prevButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// prevQuestion returns true only when the screen actually moved back, so the first
				// question never drops a value. Removing the last entry keeps results at one entry
				// per question before the one now shown.
				if (prevQuestion(currentIndex)) {
					results.remove(results.size() - 1);
				}
			}
		});
		
		for (int i=0; i<answerButtons.size(); i++) {
			answerButtons.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scores run in reverse of button order among the visible buttons: with four
					// choices the top button gives 3 and the bottom gives 0; with three choices
					// the top gives 2. This relies on the visible buttons being the first ones in
					// the list, which loadQuestion ensures.
					int value = getNumbersOfVisibleButtons() - answerButtons.indexOf(v) - 1;
					
					saveAnswer(value);
					
					// nextQuestion returns false on the last question, and that is what triggers
					// the result.
					if (!nextQuestion(currentIndex)) {
						showResult();
					}
				}
			});
		}
		
        setTypeFace();
	}
	
	private boolean loadQuestion(int index) {
		// Both arrays are checked, so an index past either one leaves the screen unchanged and
		// returns false.
		if (index < questions.length && index < answers.length) {
			currentIndex = index;
			progressText.setText((currentIndex + 1) + " " + SettingsHelper.get(R.string.of) + " " + questions.length);
	        progressText.setCompoundDrawablesWithIntrinsicBounds(
	        		null,
	        		null,
	        		getProgressImage(currentIndex),
	        		null);	        
			questionText.setText(questions[index]);
			// An answer entry may hold at most four choices, one per button; a fifth would index
			// past answerButtons.
			String[] strAnswers = answers[index].split(";");
			for (int i=0; i<strAnswers.length; i++) {
				answerButtons.get(i).setText(strAnswers[i]);
				answerButtons.get(i).setVisibility(View.VISIBLE);
			}
			// Unused buttons are made INVISIBLE rather than GONE, so they keep their space in the
			// layout and are not counted by getNumbersOfVisibleButtons.
			for (int i=strAnswers.length; i<answerButtons.size(); i++) {
				answerButtons.get(i).setVisibility(View.INVISIBLE);
			}
			return true;
		}
		else {
			return false;
		}
	}
	
	private void saveAnswer(int value) {
		results.add(value);
	}
	
	private void showResult() {
		
		// The smoking-count value is placed as the fourth entry and shifts later answers up.
		// Question_id 4 in the JSON is therefore this value, and the answer to the fourth question
		// gets id 5. The insert needs at least three saved answers.
		results.add(3,getCountSmoking());
		
		int sum = 0;
		JSONArray jsonResultArray = new JSONArray();
		for (int i = 0; i < results.size(); i++) {
			try {
				JSONObject arrayItem = new JSONObject();
				arrayItem.put("question_id", i + 1);
				arrayItem.put("answer", results.get(i));
				jsonResultArray.put(arrayItem);
			} catch (JSONException e) {
				Log.e("Quit", e.getMessage());
			}
			// The sum includes the inserted smoking value and is stored as test_result alongside
			// the JSON list.
			sum += results.get(i);
		}

		JSONObject jsonResult;
		try {
			jsonResult = new JSONObject().put("test_results", jsonResultArray);
			SettingsHelper.getInstance().edit().putInt("test_result", sum).commit();
			SettingsHelper.getInstance().edit().putString("test_results", jsonResult.toString()).commit();
		} catch (JSONException e) {
			Log.e("Quit", e.getMessage());
		}
		// send test
		new TestResultTask().execute();
		
		// The inserted score and the last answer are taken out again, so answering the last
		// question once more replaces that answer instead of adding to the list.
		results.remove(3);
		results.remove(results.size() - 1);
		
		Intent intent = new Intent(this, InitialTabActivity.class);
		intent.putExtra("isTest", true);
		startActivity(intent);
	}

	private int getNumbersOfVisibleButtons() {
		int number = 0;
		for (int i=0; i<answerButtons.size(); i++) {
			if (answerButtons.get(i).getVisibility() == View.VISIBLE) {
				number++;
			}
		}
		return number;
	}
	
	/**
	 * Turns the daily quota setting (15 when unset) into ceil(quota / 10) - 1 using integer math.
	 * A quota of 15 gives 24 / 10 - 1 = 1, 10 gives 0, 30 gives 2, and 0 gives -1.
	 */
	private int getCountSmoking() {
		int cigPerDay = SettingsHelper.getInstance().getInt("quota", 15);
		return (cigPerDay + 9) / 10 - 1;
	}
	
	private boolean nextQuestion(int currentQuestion) {
		// Bounded by answers.length here, while loadQuestion also checks questions.length.
		if (currentQuestion < answers.length - 1) {
			return loadQuestion(currentQuestion + 1);
		}
		else {
			return false;
		}
	}
	
	private boolean prevQuestion(int currentQuestion) {
		if (currentQuestion > 0) {
			return loadQuestion(currentQuestion - 1);
		}
		else {
			return false;
		}		
	}

	
	/**
	 * Steps 0 to 4 each have their own image; any later step reuses the fifth.
	 */
	private Drawable getProgressImage(int step) {
		switch (step) {
		case 0:
			return SettingsHelper.getImage(R.drawable.ic_progress_1);
		case 1:
			return SettingsHelper.getImage(R.drawable.ic_progress_2);
		case 2:
			return SettingsHelper.getImage(R.drawable.ic_progress_3);
		case 3:
			 return SettingsHelper.getImage(R.drawable.ic_progress_4);
		case 4:
			return SettingsHelper.getImage(R.drawable.ic_progress_5);
		default:
			return SettingsHelper.getImage(R.drawable.ic_progress_5);
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens InitialTabActivity with the isTest extra, and the key event is still passed
        // on to the default handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
    		final Intent intent = new Intent(this, InitialTabActivity.class);
    		intent.putExtra("isTest", true);
    		startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void setTypeFace(){
    	final Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
    	if(questionText != null){
    		questionText.setTypeface(tf, Typeface.BOLD);
    	}
    	
    	if(progressText != null){
    		progressText.setTypeface(tf, Typeface.BOLD);
    	}
    	
    	if(prevButton != null){
    		prevButton.setTypeface(tf, Typeface.BOLD);
    	}

    	final Button button1 = (Button)findViewById(R.id.testButton_1);
    	button1.setTypeface(tf, Typeface.BOLD);
    	
    	final Button button2 = (Button)findViewById(R.id.testButton_2);
    	button2.setTypeface(tf, Typeface.BOLD);
    	
    	final Button button3 = (Button)findViewById(R.id.testButton_3);
    	button3.setTypeface(tf, Typeface.BOLD);
    	
    	final Button button4 = (Button)findViewById(R.id.testButton_4);
    	button4.setTypeface(tf, Typeface.BOLD);
    	
    	// The buttons and the progress text are looked up again by id; this local progressText
    	// shadows the field and refers to the same view.
    	final TextView progressText = (TextView)findViewById(R.id.progressText);
    	progressText.setTypeface(tf, Typeface.BOLD);
    }
}
