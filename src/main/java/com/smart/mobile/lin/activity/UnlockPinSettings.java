/*
 * PIN keypad with several modes, chosen by the "requestCode" extra. Mode 1 sets a new PIN by
 * entering it twice. Mode 2 checks the stored PIN, clears it and returns RESULT_OK. Mode 3 clears
 * the PIN on a match, or sets one when none is stored. With no extra, a correct PIN opens
 * UnlockModeSettings. Each tap fills the next indicator; once all four or six are filled, the mode
 * decides the outcome, and resetRunnable clears the entry 100 ms after scheduleReset.
 */
package com.smart.mobile.lin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.util.prefs.data.store.PrefUtils.PreferenceUtils;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.util.AppUtils;

import java.util.ArrayList;

public class UnlockPinSettings extends PreferenceActivity implements
    View.OnClickListener, Animation.AnimationListener {

    private final int[] buttonIds = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2,
        R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7,
        R.id.pin_btn8, R.id.pin_btn9};

    private final int[] pinNumberIds = {R.id.pin_1, R.id.pin_2, R.id.pin_3,
        R.id.pin_4};

    /**
     * Stays -1 when launched without "requestCode"; exits then go to MainActivity instead of
     * UnlockModeSettings.
     */
    private int requestMode = -1;


    /**
     * Number of digits typed so far, from 0 to the indicator count; it is also the index of the
     * next indicator to fill.
     */
    private int enteredCount;
    /**
     * First entry of the set flow; empty means the first entry hasn't been made yet.
     */
    private String firstPin = "";
    private StringBuffer enteredPin = new StringBuffer();
    private boolean animateKeys;

    private ArrayList<ImageView> pinNumberViewList = new ArrayList<ImageView>();

    private Handler handler = new Handler();

    private TextView titleView;

    public UnlockPinSettings() {
        // The field below has no initializer, so this assignment made in the constructor stays in
        // place.
        resetRunnable = new Runnable() {
            @Override public final void run() {
                // Clears only the current entry and indicators; firstPin and the title text are
                // kept, so a confirm step survives the reset.
                enteredCount = 0;
                enteredPin.delete(0, enteredPin.length());
                for (ImageView view : pinNumberViewList)
                    view.setImageResource(R.drawable.pin_normal);
            }
        };
    }

    private Runnable resetRunnable;
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_digital_settings);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        animateKeys = AppUtils.isEffectsEnabled(this);
        titleView = (TextView) findViewById(R.id.pin_title);
        titleView.setTypeface(AppUtils.getTypeface(this));
        for (int i = 0; i < buttonIds.length; i++) {
            findViewById(buttonIds[i]).setOnClickListener(this);
        }
        for (int i = 0; i < pinNumberIds.length; i++) {
            ImageView view = (ImageView) findViewById(pinNumberIds[i]);
            view.setImageResource(R.drawable.pin_normal);
            pinNumberViewList.add(view);
        }
        // In setup the flag's presence decides; otherwise the stored PIN's length does. Example: a
        // stored "123456" gives six indicators, a stored "1234" gives four.
        boolean sixDigitPin = false;
        Intent intent = getIntent();
        if (intent.hasExtra("requestCode")) {
            requestMode = getIntent().getIntExtra("requestCode", 1);
            if (intent.hasExtra("extra_password"))
                sixDigitPin = true;
        } else {
            String pin = PreferenceUtils.getString(this, "key_pin", "");
            if (pin.length() == 6)
                sixDigitPin = true;
        }
        // Six digit password: add two more indicators
        if (sixDigitPin) {
            LinearLayout pinLayout = (LinearLayout) findViewById(R.id.pin_indicate);
            ImageView fifthIndicator = new ImageView(this);
            ImageView sixthIndicator = new ImageView(this);

            fifthIndicator.setImageResource(R.drawable.pin_normal);
            sixthIndicator.setImageResource(R.drawable.pin_normal);
            int size = getResources().getDimensionPixelSize(R.dimen.pin_indicate_size);
            LinearLayout.LayoutParams fifthParams =
                new LinearLayout.LayoutParams(size, size);
            fifthParams.gravity = Gravity.CENTER_VERTICAL;
            LinearLayout.LayoutParams sixthParams =
                new LinearLayout.LayoutParams(size, size);
            sixthParams.leftMargin = size;
            sixthParams.rightMargin = size;
            sixthParams.gravity = Gravity.CENTER_VERTICAL;
            pinLayout.addView(fifthIndicator, fifthParams);
            pinLayout.addView(sixthIndicator, sixthParams);

            pinNumberViewList.add(fifthIndicator);
            pinNumberViewList.add(sixthIndicator);
        }
    }

    @Override public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                exitToNext();
                break;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    public void onClick(View v) {
        // Defaults to "0", so an id matching no case types a zero.
        String number = "0";
        switch (v.getId()) {
            case R.id.pin_btn1:
                number = "1";
                break;
            case R.id.pin_btn2:
                number = "2";
                break;
            case R.id.pin_btn3:
                number = "3";
                break;
            case R.id.pin_btn4:
                number = "4";
                break;
            case R.id.pin_btn5:
                number = "5";
                break;
            case R.id.pin_btn6:
                number = "6";
                break;
            case R.id.pin_btn7:
                number = "7";
                break;
            case R.id.pin_btn8:
                number = "8";
                break;
            case R.id.pin_btn9:
                number = "9";
                break;
            case R.id.pin_btn0:
                number = "0";
                break;
        }

        // With every indicator filled, taps are ignored until the scheduled reset empties the
        // entry.
        if (enteredCount >= pinNumberViewList.size())
            return;
        if (enteredCount < pinNumberViewList.size()) {
            enteredPin.append(number);
            pinNumberViewList.get(enteredCount).setImageResource(R.drawable.pin_press);
            if (animateKeys) {
                View view = pinNumberViewList.get(enteredCount);
                Animation cycleOut = AnimationUtils.loadAnimation(this, R.anim.cycle_out);
                Animation cycleIn = AnimationUtils.loadAnimation(this, R.anim.cycle_in);
                view.startAnimation(cycleOut);
                view.startAnimation(cycleIn);
            }
            enteredCount++;
        }

        // Example: with four indicators, the fourth tap raises enteredCount to 4 and the mode is
        // evaluated here.
        if (enteredCount >= pinNumberViewList.size()) {
            switch (requestMode) {
                case 1:
                    advanceStep();
                    break;
                case 2:
                    // A match clears the stored PIN through savePin(false) before reporting
                    // success.
                    if (isPinMatch(enteredPin.toString())) {
                        savePin(false);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        titleView
                            .setText(R.string.retry_pins);
                        scheduleReset();
                    }
                    break;
                case 3:
                    // With a PIN stored, a match clears it and firstPin; the entry is reset either
                    // way. With none stored, the tap joins the set flow.
                    if (!"".equals(PreferenceUtils.getString(this, "key_pin", ""))) {
                        if (isPinMatch(enteredPin.toString())) {
                            firstPin = "";
                            savePin(false);
                        }
                        scheduleReset();
                    } else {
                        advanceStep();
                    }
                    break;
                default:

                    // Covers -1 and any other unknown mode: the PIN must match before the mode
                    // list opens.
                    if (isPinMatch(enteredPin.toString())) {
                        AppUtils.launchAndFinish(this, UnlockModeSettings.class, true);
                    } else {
                        titleView.setText(R.string.pin_not_match);
                        scheduleReset();
                    }
                    break;
            }
        }
    }

    @Override public void onBackPressed() {
        exitToNext();
    }

    private boolean exitOnAnimationEnd;

    public void onAnimationStart(Animation animation) {
    }

    /**
     * Acts only after exitToNext has set the flag; the target again depends on whether a
     * requestCode was given.
     */
    public void onAnimationEnd(Animation animation) {
        if (exitOnAnimationEnd)
            AppUtils.launchAndFinish(this, requestMode == -1 ? MainActivity.class :
                UnlockModeSettings.class, true);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Example: entering 1234 stores it and asks for confirmation. Then 1243 shows the retry text
     * while keeping firstPin, so a later 1234 saves it. Saving returns early because the activity
     * is leaving and no reset is needed.
     */
    private void advanceStep() {
        if ("".equals(firstPin)) {
            firstPin = enteredPin.toString();
            titleView.setText(R.string.confirm_pins);
        } else if (enteredPin.toString().equals(firstPin)) {
            savePin(true);
            AppUtils.launchAndFinish(this, MainActivity.class, true);
            return;
        } else {
            titleView.setText(R.string.retry_pins);
        }
        scheduleReset();
    }

    /**
     * true stores firstPin; false writes an empty string, which clears the PIN.
     */
    private void savePin(boolean set) {
        PreferenceUtils.putString(this, "key_pin", set ? firstPin : "");
    }

    private void scheduleReset() {
        // The filled row stays drawn for 100 ms before resetRunnable clears it, and taps in that
        // time are dropped.
        handler.postDelayed(resetRunnable, 100);
    }

    /**
     * Exact string comparison with the stored key_pin; with none stored, the stored value is empty
     * and never equals a full entry.
     */
    private boolean isPinMatch(String input) {
        return PreferenceUtils.getString(this, "key_pin", "")
            .equals(input);
    }

    private void exitToNext() {
        // Set before leaving so that an animation ending later also routes to the same next
        // screen.
        exitOnAnimationEnd = true;
        AppUtils.launchAndFinish(this, requestMode == -1 ? MainActivity.class : UnlockModeSettings.class, true);
    }

}
