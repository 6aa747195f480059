/*
 * Builds an AlertDialog whose Share button sends the app name and a store link built from the
 * package name through a chooser.
 */
package company.librate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Stand-in for an outside share-dialog library that no registry serves. Its share button sends the app
 * name and its store link through a chooser.
 */
public class InviteFriendDialog {
    private final Context context;
    private final String appName;

    public InviteFriendDialog(Context context, String appName) {
        this.context = context;
        this.appName = appName;
    }

    public void show() {
        new AlertDialog.Builder(context).setTitle("Share with a friend")
                .setMessage("Invite a friend to try " + appName + ".")
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_SUBJECT, appName);
                        send.putExtra(Intent.EXTRA_TEXT, appName
                                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
                        context.startActivity(Intent.createChooser(send, "Share"));
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }
}
