/*
 * Callback contract for reacting to short and long Home key presses.
 */
package com.zalvabex.newos12.callback;

public interface OnHomePressedListener {
    void onHomePressed();
    void onHomeLongPressed();
}
