package android.app.wallpaper;

/**
 * Test-only placeholder. Robolectric 4.18's WallpaperManager shadow names this Android 16 class in
 * its method signatures, and the SDK 35 android-all jar lacks it, so without it WallpaperManager
 * cannot be loaded under Robolectric at all. Nothing in the app uses it.
 */
public final class WallpaperDescription {
}
