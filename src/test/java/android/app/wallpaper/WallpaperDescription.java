// Stand-in for an Android 16 class that Robolectric 4.18.1's wallpaper shadow names in its methods;
// SDK 35 has none, and WallpaperManager cannot load without it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
