/*
 * Records one smoking event. The user rates urge and stress on two five-step scales, and OK either
 * logs a cigarette or sends the user to WaitActivity, depending on ProgrammHelper.isAllowed.
 * Touches on the scale layout are turned into layout-relative points in onTouch and matched
 * against each button's widened hit box in checkMotionEvent. setChecked then presses every button
 * up to the hit one, so the buttons' pressed states are the only record of the chosen level, and
 * the OK handler reads them back as a 1–5 rating. When StatisticsHelper reports the quit-smoking
 * state, a different layout is shown, whose No button clears that setting and reopens this
 * activity and whose OK button closes it.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belteto.quit.AppCache;
import com.belteto.quit.R;
import com.belteto.quit.database.Logs;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.helpers.StatisticsHelper;
import com.belteto.quit.tasks.SyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SmokingActivity extends Activity implements OnTouchListener, OnClickListener {

    /**
     * Labels shown under each scale; entry i is displayed when button i is hit, so each array
     * needs at least as many entries as its scale has buttons (five).
     */
    private String[] mUrgeValues;
    private String[] mStressValues;
    /**
     * Holds whichever OK button the inflated layout has: ok_button on the scale layout, ok on the
     * quit-smoking layout. mNoButton is only set on the quit-smoking layout.
     */
    private Button mOkButton;
    private Button mNoButton;
    private TextView mStressText;
    private TextView mUrgeText;
    /**
     * Buttons in scale order, index 0 lowest; index i is stored as rating i + 1.
     */
    private ArrayList<Button> mUrgeButtons;
    private ArrayList<Button> mStressButtons;

    /**
     * Every view is null-checked because only one of the two layouts is inflated, so the fields
     * that the other branch would set stay null and its labels are not found.
     */
    private void setTypeFace() {
        Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
        if (mOkButton != null) {
            mOkButton.setTypeface(tf, Typeface.BOLD);
        }
        if (mNoButton != null) {
            mNoButton.setTypeface(tf, Typeface.BOLD);
        }
        if (mStressText != null) {
            mStressText.setTypeface(tf, Typeface.BOLD);
        }
        if (mUrgeText != null) {
            mUrgeText.setTypeface(tf, Typeface.BOLD);
        }
        TextView label = (TextView) findViewById(R.id.labelSmokeButtonQuestions);
        if (label != null) {
            label.setTypeface(tf, Typeface.BOLD);
        }
        label = (TextView) findViewById(R.id.urge_to_smoke_scale_title);
        if (label != null) {
            label.setTypeface(tf, Typeface.BOLD);
        }
        label = (TextView) findViewById(R.id.stress_scale_title);
        if (label != null) {
            label.setTypeface(tf, Typeface.BOLD);
        }
        label = (TextView) findViewById(R.id.already_quit_smoking_notification_label);
        if (label != null) {
            label.setTypeface(tf, Typeface.BOLD);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!StatisticsHelper.getQuitSmokingState()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.smoking);

            mUrgeValues = getResources().getStringArray(R.array.urge_to_smoke_scale);
            mUrgeText = (TextView) findViewById(R.id.urge_to_smoke_scale_text);
            mUrgeButtons = new ArrayList<>(Arrays.asList((Button) findViewById(R.id.urge_1), (Button) findViewById(
                    R.id.urge_2), (Button) findViewById(R.id.urge_3), (Button) findViewById(R.id.urge_4),
                            (Button) findViewById(R.id.urge_5)));
            for (int i = 0; i < mUrgeButtons.size(); i++) {
                mUrgeButtons.get(i).setOnTouchListener(this);
                mUrgeButtons.get(i).setOnClickListener(this);
            }

            mStressValues = getResources().getStringArray(R.array.stress_scale);
            mStressText = (TextView) findViewById(R.id.stress_scale_text);
            mStressButtons = new ArrayList<>(Arrays.asList((Button) findViewById(R.id.stress_1), (Button) findViewById(
                    R.id.stress_2), (Button) findViewById(R.id.stress_3), (Button) findViewById(R.id.stress_4),
                            (Button) findViewById(R.id.stress_5)));
            for (int i = 0; i < mStressButtons.size(); i++) {
                mStressButtons.get(i).setOnTouchListener(this);
                mStressButtons.get(i).setOnClickListener(this);
            }
            // The surrounding layout also forwards touches, so a press or drag that begins between
            // buttons still reaches onTouch and can select along the scale.
            final View smokeLayout = findViewById(R.id.smoke_layout);
            smokeLayout.setOnTouchListener(this);

            mOkButton = (Button) findViewById(R.id.ok_button);
            mOkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Scans from the top of the scale down and keeps the first pressed button, so
                    // the rating is the highest pressed index plus one; with buttons 0–2 pressed,
                    // urgeNumber becomes 3. It stays 0 when nothing is pressed.
                    int urgeNumber = 0;
                    for (int i = mUrgeButtons.size() - 1; i >= 0; i--) {
                        Button b = mUrgeButtons.get(i);
                        if (b.isPressed()) {
                            urgeNumber = i + 1;
                            break;
                        }
                    }
                    int stressNumber = 0;
                    for (int i = mStressButtons.size() - 1; i >= 0; i--) {
                        Button b = mStressButtons.get(i);
                        if (b.isPressed()) {
                            stressNumber = i + 1;
                            break;
                        }
                    }
                    // With either scale unrated nothing happens and the screen stays open, since
                    // finish is only reached inside this branch.
                    if ((urgeNumber != 0) && (stressNumber != 0)) {
                        if (ProgrammHelper.isAllowed(urgeNumber, stressNumber)) {
                            try {
                                // The event is logged with a local timestamp and a JSON payload
                                // holding both ratings plus the current interval length and
                                // remaining count from settings, each defaulting to 10.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                JSONObject smokingObj = new JSONObject();
                                smokingObj.put("stress", stressNumber).put("urge", urgeNumber).put("interval",
                                        SettingsHelper.getInstance().getInt("current_interval_len", 10))
                                        .put("remaining",
                                                SettingsHelper.getInstance().getInt("current_remaining",
                                                        10)).put("allowed", "yes").put("response", "smoke");
                                Logs.getInstance(getApplicationContext()).create(dateFormat.format(new Date()),
                                        Logs.ACTION_SMOKE, smokingObj.toString());
                                // Runs only when building and writing the log did not throw; a
                                // JSONException skips it, but the cache update, sync, broadcast
                                // and toast below still run.
                                ProgrammHelper.calculateInterval();
                            } catch (JSONException e) {
                                Log.e("Quit", "Error save smoke log", e);
                            }
                            try {
                                // A ParseException from the cache refresh is logged and the rest
                                // of the flow continues.
                                AppCache.updateCache(getApplicationContext());
                            } catch (ParseException e) {
                                Log.e(this.getClass().getName(),
                                        "Exception while updating cache : " + e.getMessage());
                            }
                            // Starts a SyncTask, broadcasts the action that disables the smoke
                            // button, and shows a long toast confirming the event.
                            new SyncTask().execute();
                            final Intent intent = new Intent("com.belteto.quit.DISABLE_SMOKE_BUTTON");
                            sendBroadcast(intent);
                            Toast.makeText(v.getContext(), SettingsHelper.get(R.string.event_of_smoking),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Not allowed yet: both ratings are committed to settings and also
                            // passed as extras to WaitActivity, together with the current interval
                            // length and remaining count, defaulting to 10.
                            SettingsHelper.getInstance().edit().putInt("current_stress", stressNumber)
                                    .putInt("current_urge", urgeNumber).commit();
                            Intent intent = new Intent(v.getContext(), WaitActivity.class);
                            intent.putExtra("stress", stressNumber).putExtra("urge", urgeNumber).putExtra("interval",
                                    SettingsHelper.getInstance().getInt("current_interval_len", 10))
                                    .putExtra("remaining",
                                            SettingsHelper.getInstance().getInt("current_remaining", 10));
                            startActivity(intent);
                        }
                        // Closes this screen on both paths, so it is not left in the back stack
                        // under WaitActivity or after logging.
                        finish();
                    }
                }
            });
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.quit_smoking);
            mNoButton = (Button) findViewById(R.id.no);
            mNoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Clears the quit_smoking_state setting with a synchronous commit, then
                        // replaces this screen with a fresh instance whose onCreate checks the
                        // quit state again.
                        SettingsHelper.getInstance().edit().putBoolean("quit_smoking_state", false)
                                .commit();
                        Intent intent = new Intent(v.getContext(), SmokingActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        Log.e("Quit", e.getMessage());
                    }
                }
            });
            mOkButton = (Button) findViewById(R.id.ok);
            mOkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        finish();
                    } catch (Exception e) {
                        Log.e("Quit", e.getMessage());
                    }
                }
            });
        }
        // Runs after either layout is set, which is why it tolerates the fields the other branch
        // leaves null.
        setTypeFace();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Converts the raw screen position into coordinates relative to smoke_layout; a touch at
        // raw (300, 500) with the layout at screen (0, 120) gives (300, 380). Both scales are
        // checked with the same point, and each ignores it unless it lands in one of its own hit
        // boxes.
        int[] location = new int[2];
        final View smokeLayout = findViewById(R.id.smoke_layout);
        smokeLayout.getLocationOnScreen(location);
        float touchX = event.getRawX() - location[0];
        float touchY = event.getRawY() - location[1];
        checkMotionEvent(touchX, touchY, mUrgeButtons, mUrgeText, mUrgeValues);
        checkMotionEvent(touchX, touchY, mStressButtons, mStressText, mStressValues);
        // On release, fills single gaps: i runs from 0 to size − 3 (0–2 with five buttons), and an
        // unpressed button directly below a pressed one is pressed. Buttons 0 and 2 pressed with 1
        // released thus become 0–2 pressed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < mUrgeButtons.size() - 2; i++) {
                if (!mUrgeButtons.get(i).isPressed() && mUrgeButtons.get(i + 1).isPressed()) {
                    mUrgeButtons.get(i).setPressed(true);
                }
            }
            for (int i = 0; i < mStressButtons.size() - 2; i++) {
                if (!mStressButtons.get(i).isPressed() && mStressButtons.get(i + 1).isPressed()) {
                    mStressButtons.get(i).setPressed(true);
                }
            }
        }
        // Returning true consumes every event, so the buttons' own touch handling does not run and
        // pressed state comes only from setChecked and the gap fill above.
        return true;
    }

    /**
     * Tests the point against each button in index order and selects the first whose widened box
     * holds it: x from left minus padding to the right edge, y from 15 above the top to 20 below
     * the bottom. A button at left 100, top 200, size 40×50 matches x 95–140 and y 185–270.
     * Returns whether any button matched; callers ignore the result.
     */
    private boolean checkMotionEvent(float touchX, float touchY, ArrayList<Button> buttons, TextView text,
            String[] arrayValues) {
        for (int i = 0; i < buttons.size(); i++) {
            Button b = buttons.get(i);
            // The hit area reaches a little past each button, further to the left of the first one.
            int leftPadding = 5;
            if (i == 0) {
                leftPadding = 15;
            }
            if ((touchX >= (getRelativeLeft(b) - leftPadding)) && (touchX <= (getRelativeLeft(b) + b.getWidth())) && (
                    touchY >= (getRelativeTop(b) - 15)) && (touchY <= (getRelativeTop(b) + b.getHeight() + 20))) {
                setChecked(i, buttons);
                text.setText(arrayValues[i]);
                return true;
            }
        }
        return false;
    }

    /**
     * Selecting index 2 of five leaves buttons 0–2 pressed and 3–4 released, so the scale reads as
     * a bar filled up to the chosen level.
     */
    private void setChecked(int currentCheckNumber, ArrayList<Button> allViews) {
        for (int i = 0; i < currentCheckNumber + 1; i++) {
            allViews.get(i).setPressed(true);
        }
        for (int i = currentCheckNumber + 1; i < allViews.size(); i++) {
            allViews.get(i).setPressed(false);
        }
    }

    /**
     * The scale buttons register this as their click listener, and it does nothing; selection
     * comes only from onTouch.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Adds each view's left offset while walking up the parent chain until the parent is the root
     * view, giving the x position within the root view; each ancestor below the root is cast to
     * View.
     */
    private int getRelativeLeft(View view) {
        if (view.getParent() == view.getRootView()) {
            return view.getLeft();
        } else {
            return view.getLeft() + getRelativeLeft((View) view.getParent());
        }
    }

    /**
     * Same walk as getRelativeLeft, summing top offsets to give the y position within the root
     * view.
     */
    private int getRelativeTop(View view) {
        if (view.getParent() == view.getRootView()) {
            return view.getTop();
        } else {
            return view.getTop() + getRelativeTop((View) view.getParent());
        }
    }

    /**
     * Leaving the app, for example with Home, closes this screen instead of keeping it in the back
     * stack.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }
}
