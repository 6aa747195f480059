/*
 * A RadioButton whose every constructor sets its typeface to the semibold display font read from
 * the app's assets.
 */
package com.zalvabex.newos12.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class RadioIOSCustom extends AppCompatRadioButton {

    public RadioIOSCustom(Context context) {
        super(context);
        setTypefont(context);
    }

    public RadioIOSCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypefont(context);
    }

    public RadioIOSCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypefont(context);
    }
    private void setTypefont(Context context){
        // The font file is loaded again for each new button, and a missing asset makes
        // createFromAsset throw during construction.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoDisplay-Semibold.otf");
        setTypeface(font);
    }
}
