/*
 * Start page of a dependence test: it shows the instructions and, once a score is stored under the
 * test_result setting, the matching level name and description, with the name colored by level.
 * updateTestActivity rebuilds this state on create and on each resume, so a score saved while
 * TestUsingActivity was open appears on return. The start button launches TestUsingActivity and
 * switches its icon and text between start and restart depending on whether a score is stored.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belteto.quit.R;
import com.belteto.quit.helpers.SettingsHelper;

public class TestInitialActivity extends Activity {

    private Button mStartTestButton;
    private TextView mDescriptionText;
    private TextView mResultDescriptionText;
    private TextView mResultLevelText;
    private TextView mResultLevelDescriptionText;
    /**
     * Read when the instance is constructed, before onCreate, through the context SettingsHelper
     * returns, so that context must already be available then. Both arrays are indexed by the same
     * level, 0 to 3.
     */
    private String[] mDependenceLevels = SettingsHelper.getContext().getResources()
            .getStringArray(R.array.dependence_levels);
    private String[] mDependenceLevelsDescription = SettingsHelper.getContext().getResources()
            .getStringArray(R.array.test_results);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_initial);
        mStartTestButton = (Button) findViewById(R.id.startTest);
        mStartTestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets the shared static close flag to true before launching; StatisticsActivity
                // sets it to false before opening its own screen.
                InitialTabActivity.close = true;
                Intent intent = new Intent(TestInitialActivity.this, TestUsingActivity.class);
                startActivity(intent);
            }
        });
        // updateTestActivity must come first: it assigns the text-view fields that setTypeFace
        // uses without null checks.
        updateTestActivity();
        setTypeFace();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTestActivity();
    }

    /**
     * Loads the font from assets on every call and applies it in bold to the button and all four
     * text views.
     */
    private void setTypeFace() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/century_gothic.ttf");
        mStartTestButton.setTypeface(tf, Typeface.BOLD);
        mDescriptionText.setTypeface(tf, Typeface.BOLD);
        mResultDescriptionText.setTypeface(tf, Typeface.BOLD);
        mResultLevelText.setTypeface(tf, Typeface.BOLD);
        mResultLevelDescriptionText.setTypeface(tf, Typeface.BOLD);
    }

    /**
     * Finds each view once, then sets the instruction text and switches between the scored and
     * unscored states.
     */
    private void updateTestActivity() {
        if (mDescriptionText == null) {
            mDescriptionText = (TextView) findViewById(R.id.testDescription);
        }
        if (mResultDescriptionText == null) {
            mResultDescriptionText = (TextView) findViewById(R.id.testDescriptionResult);
        }
        if (mResultLevelText == null) {
            mResultLevelText = (TextView) findViewById(R.id.testLevelResult);
        }
        if (mResultLevelDescriptionText == null) {
            mResultLevelDescriptionText = (TextView) findViewById(R.id.testLevelDescriptionResult);
        }
        mDescriptionText.setText(SettingsHelper.get(R.string.testInstructionText));
        // Presence is tested first, so getInt's default of 0 is never used for a missing score.
        if (SettingsHelper.getInstance().contains("test_result")) {
            mResultDescriptionText.setVisibility(View.VISIBLE);
            mResultDescriptionText.setText(SettingsHelper.get(R.string.testResultText));
            int result = SettingsHelper.getInstance().getInt("test_result", 0);
            mResultLevelText.setVisibility(View.VISIBLE);
            mResultLevelDescriptionText.setVisibility(View.VISIBLE);
            setTextResult(result, mResultLevelText, mResultLevelDescriptionText);
            mStartTestButton.setCompoundDrawablesWithIntrinsicBounds(SettingsHelper.getImage(R.drawable.ic_restart),
                    null, null, null);
            mStartTestButton.setText(SettingsHelper.get(R.string.restartButton));
        } else {
            // Without a score the result heading and level name are hidden, while the level
            // description view stays visible.
            mResultDescriptionText.setVisibility(View.INVISIBLE);
            mResultLevelDescriptionText.setVisibility(View.VISIBLE);
            mResultLevelText.setVisibility(View.INVISIBLE);
            mStartTestButton.setCompoundDrawablesWithIntrinsicBounds(SettingsHelper.getImage(R.drawable.ic_start), null,
                    null, null);
            mStartTestButton.setText(SettingsHelper.get(R.string.startButton));
        }
    }

    /**
     * Maps a score to a level index and color: 0–2 gives index 0 green, 3–5 index 1 yellow, 6–8
     * index 2 orange, 9–10 index 3 red. Any other value falls back to index 0 in white. For
     * example, score 7 gives index 2 in orange. Both arrays need at least four entries.
     */
    private void setTextResult(int value, TextView textView, TextView textViewDescription) {
        int resultIndex;
        int resultColor;
        switch (value) {
            case 0:
            case 1:
            case 2:
                resultIndex = 0;
                resultColor = Color.rgb(0, 255, 0);
                break;
            case 3:
            case 4:
            case 5:
                resultIndex = 1;
                resultColor = Color.rgb(255, 255, 0);
                break;
            case 6:
            case 7:
            case 8:
                resultIndex = 2;
                resultColor = Color.rgb(255, 127, 0);
                break;
            case 9:
            case 10:
                resultIndex = 3;
                resultColor = Color.rgb(255, 0, 0);
                break;
            default:
                resultIndex = 0;
                resultColor = Color.WHITE;
        }
        // Both arrays are read at the same index, so their entries must line up level for level;
        // only the level name gets the color, the description keeps its own.
        textView.setText(mDependenceLevels[resultIndex]);
        textViewDescription.setText(mDependenceLevelsDescription[resultIndex]);
        textView.setTextColor(resultColor);
    }
}
