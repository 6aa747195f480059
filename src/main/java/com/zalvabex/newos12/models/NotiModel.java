/*
 * Carries one notification's display and control data, and can cross a Parcel intact. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so adding or
 * reordering a field means changing both. The rest are plain getters and setters, which the
 * notification grid reads when it binds a row.
 */
package com.zalvabex.newos12.models;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

/**
 * One active notification as NotificationService hands it to the lock page.
 */
public class NotiModel implements Parcelable {

    private PendingIntent pendingIntent;
    private long time;
    private String tagNoty;
    private String pakage;
    /**
     * Numeric id, sent as the dismiss id below Lollipop; keyNoty is sent instead from Lollipop on.
     */
    private int idNoty;
    private String keyNoty;
    /**
     * Decides whether the grid row shows its dismiss control.
     */
    private boolean isDelete;
    /**
     * The row's body text; when it is null and remoteView is set, the row shows the RemoteViews
     * instead.
     */
    private String name;
    private RemoteViews remoteView;
    private String title;
    /**
     * Encoded image bytes that the grid decodes with BitmapFactory; null means no icon.
     */
    private byte[] imaBitmap;

    public NotiModel() {
    }

    /**
     * The read order must match writeToParcel one to one; a shifted read would misread every later
     * field.
     */
    protected NotiModel(Parcel in) {
        pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        time = in.readLong();
        tagNoty = in.readString();
        pakage = in.readString();
        idNoty = in.readInt();
        keyNoty = in.readString();
        // The boolean travels as one byte: 1 for true and 0 for false.
        isDelete = in.readByte() != 0;
        name = in.readString();
        remoteView = in.readParcelable(RemoteViews.class.getClassLoader());
        title = in.readString();
        // createByteArray gives back null when null was written, so a missing icon stays null.
        imaBitmap = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pendingIntent, flags);
        dest.writeLong(time);
        dest.writeString(tagNoty);
        dest.writeString(pakage);
        dest.writeInt(idNoty);
        dest.writeString(keyNoty);
        dest.writeByte((byte) (isDelete ? 1 : 0));
        dest.writeString(name);
        dest.writeParcelable(remoteView, flags);
        dest.writeString(title);
        dest.writeByteArray(imaBitmap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR so Android can rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<NotiModel> CREATOR = new Creator<NotiModel>() {
        @Override
        public NotiModel createFromParcel(Parcel in) {
            return new NotiModel(in);
        }

        @Override
        public NotiModel[] newArray(int size) {
            return new NotiModel[size];
        }
    };

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTagNoty(String tagNoty) {
        this.tagNoty = tagNoty;
    }

    public String getPakage() {
        return pakage;
    }

    public void setPakage(String pakage) {
        this.pakage = pakage;
    }

    public int getIdNoty() {
        return idNoty;
    }

    public void setIdNoty(int idNoty) {
        this.idNoty = idNoty;
    }

    public String getKeyNoty() {
        return keyNoty;
    }

    public void setKeyNoty(String keyNoty) {
        this.keyNoty = keyNoty;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RemoteViews getRemoteView() {
        return remoteView;
    }

    public void setRemoteView(RemoteViews remoteView) {
        this.remoteView = remoteView;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getImaBitmap() {
        return imaBitmap;
    }

    public void setImaBitmap(byte[] imaBitmap) {
        this.imaBitmap = imaBitmap;
    }
}
