package company.librate;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Stand-in for a small outside helper library that no registry serves: whether a service of this app
 * is running.
 */
public class OtherUtil {

    public static boolean checkServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
