package android.app.wallpaper;

/** Missing from android-all 15; Robolectric 4.18.1's ShadowWallpaperManager names it in a signature. */
public final class WallpaperDescription {
}
