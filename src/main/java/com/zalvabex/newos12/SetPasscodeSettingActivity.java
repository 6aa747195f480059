/*
 * Collects a new passcode and hands it to CheckPasscodeActivity to be entered again. The type
 * starts as "6_digit" and can be switched through an options dialog to "4_digit", "numeric" or
 * "alphanumeric"; this activity's onClick also handles the dialog's entries. Keypad input builds
 * mPassCode and redraws the dots. The digit types move on by themselves when the last dot fills,
 * while the text types move on when tvCancel_Done is pressed. confirmPass passes the code and type
 * as extras without any mode flags, so the next screen confirms and saves, and this screen
 * finishes.
 */
package com.zalvabex.newos12;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvabex.newos12.views.KeyboardNumberCustom;

import java.util.ArrayList;
import java.util.List;

public class SetPasscodeSettingActivity extends Activity implements View.OnClickListener {
    private TextView tvCancel_Done;
    private Dialog passcodeOptionsDialog;
    private EditText edtPass;
    private ImageView imgPass1, imgPass2, imgPass3, imgPass4, imgPass5, imgPass6;
    private List<ImageView> listDot;
    private LinearLayout lnlImageDot;
    /**
     * mPassCode holds the characters entered so far; typePass begins as "6_digit", and every type
     * switch clears mPassCode.
     */
    private String mPassCode = "", typePass = "6_digit";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_passcode_6num);
        // Only the options link is bound here; the dialog entries get their listener when the
        // dialog is built.
        findViewById(R.id.tvPasscodeOptions).setOnClickListener(this);
        edtPass = findViewById(R.id.edtPass);
        lnlImageDot = findViewById(R.id.lnlImageDot);
        tvCancel_Done = findViewById(R.id.tvCancel_Done);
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

        tvCancel_Done.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPasscodeOptions:
                passcodeOptions();
                break;
            case R.id.tvCancel_Done:
                // For text types the button acts as Next or Done and takes the field text as the
                // new code; for digit types it acts as Cancel and leaves.
                if (typePass.equalsIgnoreCase("numeric") || typePass.equalsIgnoreCase("alphanumeric")) {
                    // The field text replaces mPassCode, so for "numeric" whatever edtPass holds
                    // at the press is what gets passed on.
                    mPassCode = edtPass.getText().toString();
                    confirmPass();
                } else {
                    onBackPressed();
                    finish();
                }
                break;
            // Each type switch empties mPassCode, so input from the previous type is not carried
            // over.
            case R.id.tvCustomAlpha:
                mPassCode = "";
                edtPass.setText("");
                typePass = "alphanumeric";
                tvCancel_Done.setText(R.string.next);
                passcodeOptionsDialog.dismiss();
                lnlImageDot.setVisibility(View.GONE);
                edtPass.setVisibility(View.VISIBLE);
                break;
            case R.id.tvCustomNumeric:
                mPassCode = "";
                edtPass.setText("");
                typePass = "numeric";
                tvCancel_Done.setText(R.string.done);
                lnlImageDot.setVisibility(View.GONE);
                edtPass.setVisibility(View.VISIBLE);
                passcodeOptionsDialog.dismiss();
                break;
            // The 4-digit type hides dots five and six; the 6-digit case below shows them again,
            // since a switch from four would otherwise leave them hidden.
            case R.id.tv4DigitNumeric:
                mPassCode = "";
                typePass = "4_digit";
                imgPass5.setVisibility(View.GONE);
                imgPass6.setVisibility(View.GONE);
                edtPass.setVisibility(View.GONE);
                lnlImageDot.setVisibility(View.VISIBLE);
                passcodeOptionsDialog.dismiss();
                tvCancel_Done.setText(R.string.cancel);
                fill_unfill_Circle(false);
                break;
            case R.id.tv6DigitNumeric:
                mPassCode = "";
                typePass = "6_digit";
                imgPass5.setVisibility(View.VISIBLE);
                imgPass6.setVisibility(View.VISIBLE);
                edtPass.setVisibility(View.GONE);
                fill_unfill_Circle(false);
                lnlImageDot.setVisibility(View.VISIBLE);
                tvCancel_Done.setText(R.string.cancel);
                passcodeOptionsDialog.dismiss();
                break;
            case R.id.tvCancelOptions:
                // The dots are cleared, and so are the digits typed so far.
                mPassCode = "";
                passcodeOptionsDialog.dismiss();
                fill_unfill_Circle(false);
                break;
        }
    }

    /**
     * Builds a new Dialog on each call and stores it in passcodeOptionsDialog, which the option
     * cases dismiss; its entries are looked up after setContentView and routed to this activity's
     * onClick.
     */
    private void passcodeOptions() {
        passcodeOptionsDialog = new Dialog(this);
        passcodeOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passcodeOptionsDialog.setContentView(R.layout.dialog_select_type_passcode);
        passcodeOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        passcodeOptionsDialog.show();

        passcodeOptionsDialog.findViewById(R.id.tvCancelOptions).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tvCustomAlpha).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tvCustomNumeric).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tv4DigitNumeric).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tv6DigitNumeric).setOnClickListener(this);
    }

    /**
     * Each keypad key supplies its own digit through KeyboardNumberCustom.
     */
    public void NumbericClicked(View v) {
        KeyboardNumberCustom keyboardNumberCustom = (KeyboardNumberCustom) v;
        onClickedNum(keyboardNumberCustom.getNumber());
    }

    /**
     * Drops the last character and redraws the dots or the numeric field; an empty code is left
     * alone.
     */
    public void Delete_Clicked(View v) {
        if (mPassCode.length() != 0) {
            mPassCode = mPassCode.substring(0, mPassCode.length() - 1);// Delete last character
            if (typePass.equalsIgnoreCase("4_digit") || typePass.equalsIgnoreCase("6_digit")) {
                fillDot(mPassCode);
            } else if (typePass.equalsIgnoreCase("numeric")) {
                edtPass.setText(mPassCode);
            }
        }
    }

    public void Clicked_0_Number(View v) {
        onClickedNum("0");
    }

    /**
     * Blocks a digit once the code already has four characters for "4_digit" or six for "6_digit".
     * For example, "12345" in the 6-digit type takes one more digit, and fillDot then sees length
     * 6 and calls confirmPass.
     */
    public void onClickedNum(String num) {
        if (typePass.equalsIgnoreCase("4_digit")) {
            if (mPassCode.length() > 3) {
                Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (typePass.equalsIgnoreCase("6_digit")) {
            if (mPassCode.length() > 5) {
                Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mPassCode = mPassCode + num;
        if (typePass.equalsIgnoreCase("4_digit") || typePass.equalsIgnoreCase("6_digit")) {
            fillDot(mPassCode);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText(mPassCode);
        }
    }

    /**
     * Fills dot n and empties dot n+1 for a code of length n, relying on one call per character
     * change; length 0 empties all dots. At the type's full length it calls confirmPass.
     */
    private void fillDot(String pass) {
        Bitmap circle_fill = BitmapFactory.decodeResource(getResources(), R.drawable.fill_circle_number);
        Bitmap circle_unfill = BitmapFactory.decodeResource(getResources(), R.drawable.line_black);
        if (pass.length() == 0) {
            imgPass1.setImageBitmap(circle_unfill);
            imgPass2.setImageBitmap(circle_unfill);
            imgPass3.setImageBitmap(circle_unfill);
            imgPass4.setImageBitmap(circle_unfill);
            imgPass5.setImageBitmap(circle_unfill);
            imgPass6.setImageBitmap(circle_unfill);
        }
        if (pass.length() == 1) {
            imgPass1.setImageBitmap(circle_fill);
            imgPass2.setImageBitmap(circle_unfill);
        }
        if (pass.length() == 2) {
            imgPass2.setImageBitmap(circle_fill);
            imgPass3.setImageBitmap(circle_unfill);
        }
        if (pass.length() == 3) {
            imgPass3.setImageBitmap(circle_fill);
            imgPass4.setImageBitmap(circle_unfill);
        }
        // In the 6-digit type a fourth character only draws the dot.
        if (pass.length() == 4) {
            imgPass4.setImageBitmap(circle_fill);
            imgPass5.setImageBitmap(circle_unfill);
            if (typePass.equalsIgnoreCase("4_digit")) {
                confirmPass();
            }
        }
        if (pass.length() == 5) {
            imgPass5.setImageBitmap(circle_fill);
            imgPass6.setImageBitmap(circle_unfill);
        }
        if (pass.length() == 6) {
            imgPass6.setImageBitmap(circle_fill);
            if (typePass.equalsIgnoreCase("6_digit")) {
                confirmPass();
            }
        }
    }

    /**
     * No enable_lock or isDisablePass extra is added, so CheckPasscodeActivity runs in confirm
     * mode; finish removes this screen, so it is not left behind the new one.
     */
    private void confirmPass() {
        Intent intent = new Intent(this, CheckPasscodeActivity.class);
        intent.putExtra("pass_code", mPassCode);
        intent.putExtra("name_type_passcode", typePass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Resets or fills all six dots through listDot, using resource ids.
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
