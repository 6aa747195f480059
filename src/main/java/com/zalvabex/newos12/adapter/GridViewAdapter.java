/*
 * Binds NotiModel entries to recycled notification rows on the lock page. Each bind resets every
 * part of a row, including icon, text or RemoteViews, and the dismiss control, because a reused
 * view may still hold another notification. The list is the caller's own reference, so removal
 * goes back through RemoveNoti, and the owner updates the list. Dismissing first broadcasts a
 * clear command inside the app's own package and then reports the row position.
 */
package com.zalvabex.newos12.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvabex.newos12.R;
import com.zalvabex.newos12.models.NotiModel;

import java.util.Date;
import java.util.List;

/**
 * Rows of the lock page's notification grid. Tapping a row sends its PendingIntent; the dismiss
 * control asks NotificationService to clear the notification and then drops the row.
 */
public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<NotiModel> mList;
    /**
     * The owner of mList receives the dismissed position and does the actual removal and refresh.
     */
    private RemoveNoti mRemoveNoti;

    public interface RemoveNoti {
        void Remove(int position);
    }

    public GridViewAdapter(Context context, List<NotiModel> list, RemoveNoti removeNoti) {
        mContext = context;
        mList = list;
        mRemoveNoti = removeNoti;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates with attachToRoot false because AdapterView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notification, parent, false);
        }
        final NotiModel model = mList.get(position);

        ImageView img_icon = convertView.findViewById(R.id.img_icon_noti);
        // The icon arrives as encoded image bytes and is decoded on every bind. The null branch
        // clears the image so a reused row does not keep an old icon.
        byte[] bytes = model.getImaBitmap();
        if (bytes != null) {
            img_icon.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else {
            img_icon.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(R.id.tv_title_noti)).setText(model.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_time_noti))
                .setText(DateFormat.getTimeFormat(mContext).format(new Date(model.getTime())));

        TextView tv_text = convertView.findViewById(R.id.tv_text_noti);
        FrameLayout frame_remote = convertView.findViewById(R.id.frame_remote_noti);
        // A reused row may still hold an inflated RemoteViews, so the frame is emptied before any
        // branch runs.
        frame_remote.removeAllViews();
        // A notification without text is shown through its own RemoteViews.
        if (model.getName() == null && model.getRemoteView() != null) {
            tv_text.setVisibility(View.GONE);
            frame_remote.addView(model.getRemoteView().apply(mContext, frame_remote));
            frame_remote.setVisibility(View.VISIBLE);
        } else {
            tv_text.setText(model.getName());
            tv_text.setVisibility(View.VISIBLE);
            frame_remote.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row without a PendingIntent does nothing. A cancelled intent is logged
                // and not rethrown.
                if (model.getPendingIntent() != null) {
                    try {
                        model.getPendingIntent().send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        View img_delete = convertView.findViewById(R.id.img_delete_noti);
        // The dismiss control is shown only for entries marked deletable.
        img_delete.setVisibility(model.isDelete() ? View.VISIBLE : View.GONE);
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits delivery of the broadcast to receivers in this app.
                Intent i = new Intent("com.lockIphone.NOTIFICATION_LISTENER_SERVICE");
                i.setPackage(mContext.getPackageName());
                i.putExtra("command", "clear_noti");
                i.putExtra("package_noti", model.getPakage());
                // Below Lollipop the numeric id identifies the notification, and from Lollipop on
                // the string key does; both go under the same extra name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    i.putExtra("id_noti_remove", model.getIdNoty());
                } else {
                    i.putExtra("id_noti_remove", model.getKeyNoty());
                }
                mContext.sendBroadcast(i);
                // position is the final one captured when the row was bound, so it is the index
                // that the owner must remove.
                mRemoveNoti.Remove(position);
            }
        });
        return convertView;
    }
}
