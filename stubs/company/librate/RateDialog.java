package company.librate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stand-in for an outside rate-dialog library that no registry serves. Its rate button opens the app's
 * store page and is remembered, so isRate() turns true; its other button closes the dialog and, when
 * finishOnLater is true, finishes the calling activity.
 */
public class RateDialog {
    private final Context context;
    private final boolean finishOnLater;
    private final SharedPreferences preferences;

    public RateDialog(Context context, String unused, boolean finishOnLater) {
        this.context = context;
        this.finishOnLater = finishOnLater;
        preferences = context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    public boolean isRate() {
        return preferences.getBoolean("rated", false);
    }

    public void show() {
        new AlertDialog.Builder(context).setTitle("Rate this app")
                .setMessage("If you enjoy this app, please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("rated", true).apply();
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnLater && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }).show();
    }
}
