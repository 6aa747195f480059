/*
 * Checks a passcode typed on a custom keypad or in a text field against an expected value, then
 * changes the lock settings stored in the "pre_lock" preferences. The intent extras pick the mode.
 * With neither flag set, it confirms a new passcode passed in by the caller and saves it. With
 * either flag set, it verifies the saved passcode before turning the passcode or the lock off.
 * Keypad handlers append to mPassConfirm and redraw the dots through fillDot, which checks the
 * code as soon as four digits ("4_digit") or six digits ("6_digit") are in; text types are checked
 * when tvDone is clicked. A match updates the preferences, refreshes PasscodeScreenLayout when it
 * exists and finishes; a mismatch clears the input for another try.
 */
package com.zalvabex.newos12;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvabex.newos12.layout.PasscodeScreenLayout;
import com.zalvabex.newos12.services.LockScreenService;
import com.zalvabex.newos12.utilitys.OtherMethods;
import com.zalvabex.newos12.views.KeyboardNumberCustom;

import java.util.ArrayList;
import java.util.List;

public class CheckPasscodeActivity extends Activity implements View.OnClickListener {
    private LinearLayout lnlDelete, lnlImageDot;
    private TextView tvTitle, tvDone;
    private EditText edtPass;
    private Intent intent;
    /**
     * typePass is the input style ("4_digit", "6_digit", "numeric" or "alphanumeric") and
     * mPassIntent is the code the input must match; findView sets both, from the intent or from
     * the preferences.
     */
    private String typePass = "", mPassIntent = "";
    /**
     * Characters entered on the keypad so far, cleared after a wrong attempt; text types are
     * compared from edtPass instead.
     */
    private String mPassConfirm = "";
    private ImageView imgPass1, imgPass2, imgPass3, imgPass4, imgPass5, imgPass6;
    /**
     * The six dot views in screen order, so fill_unfill_Circle can reset them all in one loop.
     */
    private List<ImageView> listDot;
    private SharedPreferences sharedPreferences;
    private OtherMethods otherMethods;
    /**
     * Mode flags read once from the intent: either one leads to verifying the saved passcode, and
     * they differ only in what a match turns off.
     */
    private boolean isEnableLock, isDisablePass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_check_passcode_activity);
        findView();
    }

    private void findView() {
        // Opened before the intent is read, because verify mode takes the expected code and its
        // type from these preferences.
        sharedPreferences = getSharedPreferences("pre_lock", MODE_PRIVATE);
        otherMethods = new OtherMethods();
        edtPass = findViewById(R.id.edtPass);
        lnlDelete = findViewById(R.id.lnlDelete);
        lnlImageDot = findViewById(R.id.lnlImageDot);
        tvDone = findViewById(R.id.tvDone);
        tvTitle = findViewById(R.id.tvTitle);
        imgPass1 = findViewById(R.id.imgPass1);
        imgPass2 = findViewById(R.id.imgPass2);
        imgPass3 = findViewById(R.id.imgPass3);
        imgPass4 = findViewById(R.id.imgPass4);
        imgPass5 = findViewById(R.id.imgPass5);
        imgPass6 = findViewById(R.id.imgPass6);

        listDot = new ArrayList<>();
        listDot.add(imgPass1);
        listDot.add(imgPass2);
        listDot.add(imgPass3);
        listDot.add(imgPass4);
        listDot.add(imgPass5);
        listDot.add(imgPass6);

        tvDone.setOnClickListener(this);
        lnlDelete.setOnClickListener(this);

        intent = getIntent();
        // Both extras default to false, so an intent without them lands in confirm mode.
        isEnableLock = intent.getBooleanExtra("enable_lock", false);
        isDisablePass = intent.getBooleanExtra("isDisablePass", false);
        // Confirming a newly chosen passcode; otherwise verify the saved one
        if (!isEnableLock & !isDisablePass) {
            // In confirm mode the expected value is the code the previous screen collected, not
            // anything saved yet.
            typePass = intent.getStringExtra("name_type_passcode");
            mPassIntent = intent.getStringExtra("pass_code");
        } else {
            // With nothing saved, the type falls back to "4_digit" and the expected code to an
            // empty string.
            typePass = sharedPreferences.getString("type_pass_save", "4_digit");
            mPassIntent = sharedPreferences.getString("pass_save", "");
            tvTitle.setText(R.string.verify_old_pass);
        }

        // Sets up the input for the type: text types show edtPass and hide the dots, digit types
        // show the dots, and the 4-digit layout also hides dots five and six.
        if (typePass.equalsIgnoreCase("alphanumeric")) {
            edtPass.setText("");
            tvDone.setText(R.string.next);
            lnlImageDot.setVisibility(View.GONE);
            edtPass.setVisibility(View.VISIBLE);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText("");
            typePass = "numeric";
            lnlImageDot.setVisibility(View.GONE);
            edtPass.setVisibility(View.VISIBLE);
        } else if (typePass.equalsIgnoreCase("6_digit")) {
            fill_unfill_Circle(false);
            lnlImageDot.setVisibility(View.VISIBLE);
        } else if (typePass.equalsIgnoreCase("4_digit")) {
            imgPass5.setVisibility(View.GONE);
            imgPass6.setVisibility(View.GONE);
            lnlImageDot.setVisibility(View.VISIBLE);
            fill_unfill_Circle(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDone:
                // Compares the field with the expected code, ignoring case, so for "alphanumeric"
                // the input "Abc" matches "abc"; for "numeric" the field holds the keypad digits
                // copied from mPassConfirm.
                if (edtPass.getText().toString().equalsIgnoreCase(mPassIntent)) {
                    // Same three outcomes as the keypad path in fillDot: disabling the passcode
                    // clears only enable_pass; enable_lock stops LockScreenService and clears
                    // enable_pass and enable_fingerprint; confirm mode saves the code and its type
                    // and sets enable_pass.
                    if (isDisablePass) {
                        otherMethods.savePreBoolean(false, "enable_pass", sharedPreferences);
                    } else {
                        if (isEnableLock) {
                            stopService(new Intent(this, LockScreenService.class));
                            otherMethods.savePreBoolean(false, "enable_pass", sharedPreferences);
                            otherMethods.savePreBoolean(false, "enable_fingerprint", sharedPreferences);
                        } else {
                            otherMethods.saveStringPre(mPassIntent, "pass_save", sharedPreferences);
                            otherMethods.savePreBoolean(true, "enable_pass", sharedPreferences);
                            otherMethods.saveStringPre(typePass, "type_pass_save", sharedPreferences);
                        }
                    }
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                    // Asks the PasscodeScreenLayout instance, if one exists, to rebuild its data
                    // after the preferences change.
                    if (PasscodeScreenLayout.getInstance()!= null)
                    PasscodeScreenLayout.getInstance().buildData();
                    finish();
                } else {
                    Toast.makeText(this, R.string.input_again, Toast.LENGTH_SHORT).show();
                    // Resets both the keypad buffer and the field, so the next attempt starts
                    // empty.
                    mPassConfirm = "";
                    edtPass.setText("");
                }
                break;
        }
    }

    /**
     * Each keypad key is a KeyboardNumberCustom that supplies its own digit; the zero key has its
     * own handler below.
     */
    public void NumbericClicked(View v) {
        KeyboardNumberCustom keyboardNumberCustom = (KeyboardNumberCustom) v;
        onClickedNum(keyboardNumberCustom.getNumber());
    }

    public void Clicked_0_Number(View v) {
        onClickedNum("0");
    }

    /**
     * Removes the last character and redraws: for "123" the buffer becomes "12", and fillDot then
     * fills dot two and empties dot three. An empty buffer is left alone.
     */
    public void Delete_Clicked(View v) {
        if (mPassConfirm.length() != 0) {
            mPassConfirm = mPassConfirm.substring(0, mPassConfirm.length() - 1);// Delete last character
            if (typePass.equalsIgnoreCase("4_digit") || typePass.equalsIgnoreCase("6_digit")) {
                fillDot(mPassConfirm);
            } else if (typePass.equalsIgnoreCase("numeric")) {
                edtPass.setText(mPassConfirm);
            }
        }
    }

    /**
     * Rejects a digit when the buffer already holds four characters for "4_digit" or six for
     * "6_digit"; other types have no limit here.
     */
    public void onClickedNum(String num) {
        if (typePass.equalsIgnoreCase("4_digit")) {
            if (mPassConfirm.length() > 3) {
                Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (typePass.equalsIgnoreCase("6_digit")) {
            if (mPassConfirm.length() > 5) {
                Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // For "alphanumeric" the character is only added to the buffer, and the screen does not
        // change.
        mPassConfirm = mPassConfirm + num;
        if (typePass.equalsIgnoreCase("4_digit") || typePass.equalsIgnoreCase("6_digit")) {
            fillDot(mPassConfirm);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText(mPassConfirm);
        }
    }

    /**
     * Redraws the dots step by step: for a length n it fills dot n and empties dot n+1, leaving
     * earlier dots as they were. This relies on a call after every single-character change; length
     * 0 empties all six.
     */
    private void fillDot(String pass) {
        // Both bitmaps are decoded again on every call.
        Bitmap unFill = BitmapFactory.decodeResource(getResources(), R.drawable.line_black);
        Bitmap fill = BitmapFactory.decodeResource(getResources(), R.drawable.fill_circle_number);
        if (pass.length() == 0) {
            imgPass1.setImageBitmap(unFill);
            imgPass2.setImageBitmap(unFill);
            imgPass3.setImageBitmap(unFill);
            imgPass4.setImageBitmap(unFill);
            imgPass5.setImageBitmap(unFill);
            imgPass6.setImageBitmap(unFill);
        }
        if (pass.length() == 1) {
            imgPass1.setImageBitmap(fill);
            imgPass2.setImageBitmap(unFill);
        }
        if (pass.length() == 2) {
            imgPass2.setImageBitmap(fill);
            imgPass3.setImageBitmap(unFill);
        }
        if (pass.length() == 3) {
            imgPass3.setImageBitmap(fill);
            imgPass4.setImageBitmap(unFill);
        }
        // Four characters complete a 4-digit code, so it is compared here without a Done press; in
        // the 6-digit type this step only draws the dot.
        if (pass.length() == 4) {
            imgPass4.setImageBitmap(fill);
            imgPass5.setImageBitmap(unFill);
            if (typePass.equalsIgnoreCase("4_digit")) {
                // Compares the buffer rather than the pass argument; they are the same string,
                // because every call passes mPassConfirm.
                if (mPassConfirm.equalsIgnoreCase(mPassIntent)) {
                    if (isDisablePass) {
                        otherMethods.savePreBoolean(false, "enable_pass", sharedPreferences);
                    } else {
                        if (isEnableLock) {
                            stopService(new Intent(this, LockScreenService.class));
                            otherMethods.savePreBoolean(false, "enable_pass", sharedPreferences);
                            otherMethods.savePreBoolean(false, "enable_fingerprint", sharedPreferences);
                        } else {
                            otherMethods.saveStringPre(mPassIntent, "pass_save", sharedPreferences);
                            otherMethods.savePreBoolean(true, "enable_pass", sharedPreferences);
                            otherMethods.saveStringPre(typePass, "type_pass_save", sharedPreferences);
                        }
                    }
                    if (PasscodeScreenLayout.getInstance()!= null)
                    PasscodeScreenLayout.getInstance().buildData();
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // A wrong code clears the buffer and all dots, so entry restarts at the first
                    // dot.
                    Toast.makeText(this, R.string.input_again, Toast.LENGTH_SHORT).show();
                    mPassConfirm = "";
                    edtPass.setText("");
                    fill_unfill_Circle(false);
                }
            }
        }
        if (pass.length() == 5) {
            imgPass5.setImageBitmap(fill);
            imgPass6.setImageBitmap(unFill);
        }
        // Six characters complete a 6-digit code; the steps are the same as in the four-character
        // case.
        if (pass.length() == 6) {
            imgPass6.setImageBitmap(fill);
            if (typePass.equalsIgnoreCase("6_digit")) {
                if (typePass.equalsIgnoreCase("6_digit")) {
                    if (mPassConfirm.equalsIgnoreCase(mPassIntent)) {
                        if (isDisablePass) {
                            otherMethods.savePreBoolean(false, "enable_pass", sharedPreferences);
                        } else {
                            if (isEnableLock) {
                                stopService(new Intent(this, LockScreenService.class));
                                otherMethods.savePreBoolean(false, "enable_pass", sharedPreferences);
                                otherMethods.savePreBoolean(false, "enable_fingerprint", sharedPreferences);
                            } else {
                                otherMethods.saveStringPre(mPassIntent, "pass_save", sharedPreferences);
                                otherMethods.savePreBoolean(true, "enable_pass", sharedPreferences);
                                otherMethods.saveStringPre(typePass, "type_pass_save", sharedPreferences);
                            }
                        }
                        if (PasscodeScreenLayout.getInstance()!= null)
                        PasscodeScreenLayout.getInstance().buildData();
                        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, R.string.input_again, Toast.LENGTH_SHORT).show();
                        mPassConfirm = "";
                        edtPass.setText("");
                        fill_unfill_Circle(false);
                    }
                }
            }
        }
    }

    /**
     * Sets all six dots to the filled or the empty drawable; unlike fillDot, it uses resource ids
     * and touches every view in listDot.
     */
    private void fill_unfill_Circle(boolean isFill) {
        if (isFill) {
            for (int i = 0; i < listDot.size(); i++) {
                listDot.get(i).setImageResource(R.drawable.fill_circle_number);
            }
        } else {
            for (int i = 0; i < listDot.size(); i++) {
                listDot.get(i).setImageResource(R.drawable.line_black);
            }
        }
    }

}
