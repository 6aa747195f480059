/*
 * Checks that the app's launch intent resolves to MainActivity and that building that activity
 * through its full start-up inflates the lock row with the lock switch drawn off.
 */
package com.zalvabex.newos12;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSettingsWithRowsBound() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertNotNull(activity.findViewById(R.id.lnlSetLockscreen));
        // The drawable is identified by the resource it was inflated from, read through its
        // Robolectric shadow, since two drawable instances cannot be compared directly.
        assertEquals(R.drawable.switch_off,
                shadowOf(((ImageView) activity.findViewById(R.id.swEnableLock)).getDrawable()).getCreatedFromResId());
    }
}
