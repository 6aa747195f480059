package com.zalvabex.newos12;

/**
 * Permission name strings: two under the app's own package, one platform permission.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zalvabex.newos12.permission.C2D_MESSAGE";
    public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION="com.zalvabex.newos12.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
  }
}
