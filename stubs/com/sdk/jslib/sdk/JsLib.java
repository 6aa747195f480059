package com.sdk.jslib.sdk;

import android.app.Activity;

/**
 * Stand-in for an outside SDK that no registry serves. MainActivity creates it and calls Ss(Activity)
 * at start; this stand-in does nothing.
 */
public class JsLib {

    public void Ss(Activity activity) {
    }
}
