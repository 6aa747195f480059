/*
 * Implements the passcode page of the lock overlay as a self-managing view. getLayoutFromXml
 * stores the context and container in static fields before inflating, because onFinishInflate
 * reads them. initView then wires the keys, and buildData shapes the page from the saved settings
 * in "pre_lock". Digits flow through onClickedNum into either the dot entry or the text field, and
 * both paths end in checkPass. A match finishes the lock activity if one exists and hides the lock
 * through ShowLockscreenService.
 */
package com.zalvabex.newos12.layout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalvabex.newos12.R;
import com.zalvabex.newos12.services.ShowLockscreenService;
import com.zalvabex.newos12.views.ControllOrStartSystemActivity;
import com.zalvabex.newos12.views.ILockMainActivity;

/**
 * Page 2 of the lock overlay: the passcode entry that unlocks. The keys get their listeners here,
 * because android:onClick cannot reach a layout whose context is a service.
 */
public class PasscodeScreenLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * The array index is the digit, so KEY_IDS[i] sends String.valueOf(i).
     */
    private static final int[] KEY_IDS = {R.id.pass_key_0, R.id.pass_key_1, R.id.pass_key_2, R.id.pass_key_3,
            R.id.pass_key_4, R.id.pass_key_5, R.id.pass_key_6, R.id.pass_key_7, R.id.pass_key_8, R.id.pass_key_9};
    /**
     * These are static and hold the most recently inflated page and its context and container, so
     * a new inflation replaces them for every caller of getInstance.
     */
    public static PasscodeScreenLayout mLayoutPasscode;
    public static Context mContext;
    /**
     * openLayout and closeLayout add this view to and remove it from this container.
     */
    public static ViewGroup mViewGroup;

    private LinearLayout lnlPassEntry, lnlPassDots, lnlPassText, lnlPassKeys;
    private EditText edtPassScreen;
    private ImageView[] dots;
    private SharedPreferences sharedPreferences;
    /**
     * typePass and passSave are read from preferences by buildData(). mPassEntered holds the
     * digits typed for the dot types.
     */
    private String typePass = "", passSave = "", mPassEntered = "";

    public PasscodeScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static PasscodeScreenLayout getLayoutFromXml(Context context, ViewGroup viewGroup) {
        mContext = context;
        mViewGroup = viewGroup;
        // mContext and mViewGroup must be set before this line, because inflation runs
        // onFinishInflate and so initView.
        mLayoutPasscode = (PasscodeScreenLayout) LayoutInflater
                .from(context).inflate(R.layout.layout_passcode_screen, viewGroup, false);
        return mLayoutPasscode;
    }

    public static PasscodeScreenLayout getInstance() {
        return mLayoutPasscode;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView must run first, because buildData reads sharedPreferences and the views it
        // looks up.
        initView();
        buildData();
    }

    public void openLayout() {
        // Adds the view to the static container, not to a parent passed in, so it belongs to the
        // last container given to getLayoutFromXml.
        mViewGroup.addView(this);
        requestFocus();
        requestLayout();
    }

    public void closeLayout() {
        mViewGroup.removeView(this);
        clearFocus();
    }

    private void initView() {
        sharedPreferences = mContext.getSharedPreferences("pre_lock", Context.MODE_PRIVATE);
        lnlPassEntry = findViewById(R.id.lnlPassEntry);
        lnlPassDots = findViewById(R.id.lnlPassDots);
        lnlPassText = findViewById(R.id.lnlPassText);
        lnlPassKeys = findViewById(R.id.lnlPassKeys);
        edtPassScreen = findViewById(R.id.edtPassScreen);
        dots = new ImageView[]{findViewById(R.id.pass_dot_1), findViewById(R.id.pass_dot_2),
                findViewById(R.id.pass_dot_3), findViewById(R.id.pass_dot_4),
                findViewById(R.id.pass_dot_5), findViewById(R.id.pass_dot_6)};
        for (int i = 0; i < KEY_IDS.length; i++) {
            // Each listener captures its own final digit string.
            final String num = String.valueOf(i);
            findViewById(KEY_IDS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickedNum(num);
                }
            });
        }
        findViewById(R.id.tvPassDone).setOnClickListener(this);
        findViewById(R.id.tvPassEmergency).setOnClickListener(this);
        findViewById(R.id.tvPassCancel).setOnClickListener(this);
    }

    /**
     * Sets the page up for the saved passcode: dots for "4_digit" and "6_digit", the text field
     * with Done and the keys for "numeric", the text field alone for "alphanumeric". With no
     * passcode there is nothing to enter. Any entry in progress is cleared.
     */
    public void buildData() {
        typePass = sharedPreferences.getString("type_pass_save", "4_digit");
        passSave = sharedPreferences.getString("pass_save", "");
        clearEntry();
        // With passcodes disabled, the entry block is hidden and no further layout is applied.
        if (!sharedPreferences.getBoolean("enable_pass", false)) {
            lnlPassEntry.setVisibility(View.GONE);
            return;
        }
        lnlPassEntry.setVisibility(View.VISIBLE);
        boolean isDigits = typePass.equalsIgnoreCase("4_digit") || typePass.equalsIgnoreCase("6_digit");
        lnlPassDots.setVisibility(isDigits ? View.VISIBLE : View.GONE);
        lnlPassText.setVisibility(isDigits ? View.GONE : View.VISIBLE);
        lnlPassKeys.setVisibility(typePass.equalsIgnoreCase("alphanumeric") ? View.GONE : View.VISIBLE);
        // The text-field types get 6 here, but their dot row is already hidden.
        int shownDots = typePass.equalsIgnoreCase("4_digit") ? 4 : 6;
        for (int i = 0; i < dots.length; i++) {
            dots[i].setVisibility(i < shownDots ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPassDone:
                checkPass(edtPassScreen.getText().toString());
                break;
            case R.id.tvPassEmergency:
                Intent intent = new Intent(mContext, ControllOrStartSystemActivity.class);
                // NEW_TASK is added because mContext may belong to a service rather than an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_start", "emergency");
                mContext.startActivity(intent);
                break;
            case R.id.tvPassCancel:
                clearEntry();
                // Cancel clears the entry and moves the service's pager back to page 1, the lock
                // page.
                ShowLockscreenService.vpg_layout_lockscreen_bettery.setCurrentItem(1);
                break;
        }
    }

    /**
     * The dot types are checked as soon as the last dot fills; "numeric" adds the digit to the
     * text field, which Done checks.
     */
    private void onClickedNum(String num) {
        if (typePass.equalsIgnoreCase("4_digit") || typePass.equalsIgnoreCase("6_digit")) {
            mPassEntered = mPassEntered + num;
            fillDots(mPassEntered.length());
            // For "6_digit", the sixth digit fills dot 6 and checks the six-digit string; there is
            // no cap here because checkPass always clears the entry.
            if (mPassEntered.length() == (typePass.equalsIgnoreCase("4_digit") ? 4 : 6)) {
                checkPass(mPassEntered);
            }
        } else {
            // For "numeric" the digit goes only to the text field, so there is nothing to check
            // until Done is pressed.
            edtPassScreen.append(num);
        }
    }

    /**
     * A code matching "pass_save" (ignoring case, as CheckPasscodeActivity does) unlocks; any
     * other code shakes the entry and clears it.
     */
    private void checkPass(String code) {
        // The entry is cleared before unlocking so the next time the page is shown it starts
        // empty.
        if (code.equalsIgnoreCase(passSave)) {
            clearEntry();
            if (ILockMainActivity.getInstance() != null) {
                ILockMainActivity.getInstance().onFinish();
            }
            ShowLockscreenService.getInstance().visibleLock(false);
        } else {
            // The shake plays on whichever entry form is visible: the dots for the dot types, the
            // text row otherwise.
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .playOn(lnlPassDots.getVisibility() == View.VISIBLE ? lnlPassDots : lnlPassText);
            clearEntry();
        }
    }

    private void clearEntry() {
        mPassEntered = "";
        fillDots(0);
        // Clearing the text field also resets the "numeric" and "alphanumeric" entry.
        edtPassScreen.setText("");
    }

    private void fillDots(int filled) {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setImageResource(i < filled ? R.drawable.fill_circle_number : R.drawable.line_black);
        }
    }
}
