package com.zalvabex.newos12.views;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lock activity that may run alongside the overlay; an unlock finishes it through onFinish().
 */
public class ILockMainActivity extends Activity {
    private static ILockMainActivity mInstance;

    /**
     * Null unless the activity is running.
     */
    public static ILockMainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
    }

    public void onFinish() {
        finish();
        mInstance = null;
    }
}
