/*
 * A Button whose every constructor sets its typeface to the regular display font read from the
 * app's assets.
 */
package com.zalvabex.newos12.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        setType(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setType(context);
    }
    private void setType(Context context){
        // The font file is loaded again for each new button, and a missing asset makes
        // createFromAsset throw during construction.
        Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/SanFranciscoDisplay-Regular.otf");
        setTypeface(font);
    }
}
