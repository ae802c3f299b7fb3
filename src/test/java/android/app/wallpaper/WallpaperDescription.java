package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its method
 * signatures; SDK 35 lacks it, so tests that reach WallpaperManager get this empty one.
 */
public final class WallpaperDescription {
}
