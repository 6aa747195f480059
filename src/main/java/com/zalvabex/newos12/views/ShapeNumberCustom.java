/*
 * A number key that inflates custom_shape_number_styleos9, fills the number and caption from the
 * CustomShapeNum attributes in upper case, and puts a circle drawable behind the number.
 */
package com.zalvabex.newos12.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvabex.newos12.R;

public class ShapeNumberCustom extends FrameLayout {
    private TextView tv_custom_shape_number;
    private TextView tv_custom_shape_text;

    /**
     * This constructor does no inflation, so the view has no children.
     */
    public ShapeNumberCustom(Context context) {
        super(context);
    }

    public ShapeNumberCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ShapeNumberCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {

            inflater.inflate(R.layout.custom_shape_number_styleos9, this);

            tv_custom_shape_number = findViewById(R.id.tv_custom_shape_number);
            tv_custom_shape_text = findViewById(R.id.tv_custom_shape_text);

            // defStyle is the default style attribute, and the TypedArray is recycled right after
            // both strings are read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeNum, defStyle, 0);

            String strText = a.getString(R.styleable.CustomShapeNum_text);
            String strNum = a.getString(R.styleable.CustomShapeNum_number);
            a.recycle();

            // Unlike KeyboardNumberCustom, a missing caption is set to null text rather than
            // hidden, so its TextView stays visible and empty.
            tv_custom_shape_text.setText(strText != null ? strText.toUpperCase() : null);
            tv_custom_shape_number.setText(strNum != null ? strNum.toUpperCase() : null);
            // The circle background goes on the number TextView, not on this layout.
            tv_custom_shape_number.setBackgroundResource(R.drawable.bg_circle_ios);


        }
    }
}
