/*
 * Checks the current passcode before either changing it or returning to a caller that asked for
 * the check. onCreate reads the saved code and its type, then shows either the dot row or the text
 * field. Keypad digits build mPassConfirm through onClickedNum, and Done reads the text field.
 * Both paths end in checkPass, which clears the entry on a mismatch and finishes the activity on a
 * match.
 */
package com.zalvabex.newos12;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvabex.newos12.views.KeyboardNumberCustom;

/**
 * Asks for the current passcode ("pass_save", typed as "type_pass_save") with the entry rules of
 * CheckPasscodeActivity. On a match it either returns RESULT_OK (extra "check_enable_finger",
 * MainActivity then flips fingerprint unlock) or opens SetPasscodeSettingActivity for the new code.
 */
public class ChangesPassActivity extends Activity implements View.OnClickListener {
    private EditText edtPass;
    /**
     * Six dot views in entry order; "4_digit" hides the last two, and showDots fills the first
     * mPassConfirm.length() of them.
     */
    private ImageView[] dots;
    private String typePass, mPassSave;
    /**
     * Digits typed so far through the on-screen keypad; reset after every mismatch.
     */
    private String mPassConfirm = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_check_passcode_activity);
        SharedPreferences sharedPreferences = getSharedPreferences("pre_lock", MODE_PRIVATE);
        // With nothing saved, the type defaults to "4_digit" and the code to an empty string.
        typePass = sharedPreferences.getString("type_pass_save", "4_digit");
        mPassSave = sharedPreferences.getString("pass_save", "");

        edtPass = findViewById(R.id.edtPass);
        LinearLayout lnlImageDot = findViewById(R.id.lnlImageDot);
        TextView tvDone = findViewById(R.id.tvDone);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.verify_old_pass);
        tvDone.setOnClickListener(this);
        dots = new ImageView[]{findViewById(R.id.imgPass1), findViewById(R.id.imgPass2),
                findViewById(R.id.imgPass3), findViewById(R.id.imgPass4),
                findViewById(R.id.imgPass5), findViewById(R.id.imgPass6)};

        // The text-field types hide the dot row. Any other type value, not only "6_digit", gets
        // all six dots.
        if (typePass.equalsIgnoreCase("alphanumeric") || typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText("");
            lnlImageDot.setVisibility(View.GONE);
            edtPass.setVisibility(View.VISIBLE);
        } else {
            if (typePass.equalsIgnoreCase("4_digit")) {
                // Indexes 4 and 5 are the fifth and sixth dots.
                dots[4].setVisibility(View.GONE);
                dots[5].setVisibility(View.GONE);
            }
            lnlImageDot.setVisibility(View.VISIBLE);
            showDots();
        }
    }

    /**
     * Done checks the text field, which holds the code for numeric and alphanumeric entry.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvDone) {
            checkPass(edtPass.getText().toString());
        }
    }

    /**
     * The tapped key view carries its own digit, so one handler serves keys 1 to 9 while 0 has its
     * own.
     */
    public void NumbericClicked(View v) {
        onClickedNum(((KeyboardNumberCustom) v).getNumber());
    }

    public void Clicked_0_Number(View v) {
        onClickedNum("0");
    }

    public void Delete_Clicked(View v) {
        // Deleting on an empty entry does nothing, so substring never gets a negative end.
        if (mPassConfirm.length() != 0) {
            mPassConfirm = mPassConfirm.substring(0, mPassConfirm.length() - 1);
            showEntry();
        }
    }

    /**
     * Appends one keypad digit; a full "4_digit" or "6_digit" entry is checked at once.
     */
    public void onClickedNum(String num) {
        // max is 4 or 6 for the dot types and 0 otherwise; 0 means no cap and no automatic check.
        int max = typePass.equalsIgnoreCase("4_digit") ? 4 : typePass.equalsIgnoreCase("6_digit") ? 6 : 0;
        // Keeps the entry at most max digits long; a digit pressed past the cap is dropped with a
        // toast.
        if (max > 0 && mPassConfirm.length() >= max) {
            Toast.makeText(this, R.string.Digit_Only_4, Toast.LENGTH_SHORT).show();
            return;
        }
        mPassConfirm = mPassConfirm + num;
        showEntry();
        // For "4_digit", the digits 1, 2, 3 only fill dots; the fourth makes the length 4 and
        // checks "1234" at once.
        if (max > 0 && mPassConfirm.length() == max) {
            checkPass(mPassConfirm);
        }
    }

    private void checkPass(String pass) {
        // The comparison ignores case, which matters only for alphanumeric codes. On a mismatch,
        // both the keypad entry and the text field are emptied so the next try starts fresh.
        if (!pass.equalsIgnoreCase(mPassSave)) {
            Toast.makeText(this, R.string.input_again, Toast.LENGTH_SHORT).show();
            mPassConfirm = "";
            edtPass.setText("");
            showDots();
            return;
        }
        // Only the presence of the extra matters, not its value; the empty result Intent carries
        // no data back.
        if (getIntent().getStringExtra("check_enable_finger") != null) {
            setResult(RESULT_OK, new Intent());
        } else {
            startActivity(new Intent(this, SetPasscodeSettingActivity.class));
        }
        finish();
    }

    /**
     * "numeric" mirrors the keypad entry into the text field, the dot types redraw dots, and
     * "alphanumeric" shows nothing here.
     */
    private void showEntry() {
        if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText(mPassConfirm);
        } else if (!typePass.equalsIgnoreCase("alphanumeric")) {
            showDots();
        }
    }

    private void showDots() {
        for (int i = 0; i < dots.length; i++) {
            // Dot i is filled when i is less than the entry length; with 3 digits typed, dots 0 to
            // 2 are filled and the rest show the outline.
            dots[i].setImageResource(i < mPassConfirm.length() ? R.drawable.fill_circle_number : R.drawable.line_black);
        }
    }
}
