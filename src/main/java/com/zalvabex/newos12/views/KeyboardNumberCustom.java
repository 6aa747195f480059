/*
 * A white keypad key built from the custom_shape_number layout, with a number and an optional
 * caption taken from the CustomShapeNum attributes in upper case. getNumber returns the number
 * text as displayed.
 */
package com.zalvabex.newos12.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvabex.newos12.R;

public class KeyboardNumberCustom extends FrameLayout {
    private TextView tv_custom_shape_number;
    private TextView tv_custom_shape_text;

    /**
     * Only the attribute constructors inflate the layout. A view built this way has no children,
     * and getNumber has no TextView to read.
     */
    public KeyboardNumberCustom(Context context) {
        super(context);
    }

    public KeyboardNumberCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public KeyboardNumberCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {

            inflater.inflate(R.layout.custom_shape_number, this);

            tv_custom_shape_number = findViewById(R.id.tv_custom_shape_number);
            tv_custom_shape_text = findViewById(R.id.tv_custom_shape_text);

            // defStyle is passed as the default style attribute, and the TypedArray is recycled
            // once both strings are read.
            TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.CustomShapeNum, defStyle, 0);

            String strText = a.getString(R.styleable.CustomShapeNum_text);

            String strNum = a.getString(R.styleable.CustomShapeNum_number);
            a.recycle();
            // A missing or empty caption is hidden with GONE so it takes no space. A caption of
            // "abc" shows as "ABC".
            if (strText != null && strText.length() > 0) {
                tv_custom_shape_text.setText(strText.toUpperCase());
            } else {
                tv_custom_shape_text.setVisibility(GONE);
            }
            // A missing number leaves the TextView empty, and getNumber then returns an empty
            // string.
            tv_custom_shape_number.setText(strNum != null ? strNum.toUpperCase() : null);
            setBackgroundColor(Color.WHITE);
        }
    }
    public String getNumber(){
        return tv_custom_shape_number.getText().toString();
    }
}
