/*
 * Stand-in for the host, not project code: Robolectric 4.18.1's ShadowWallpaperManager names this class,
 * which Android SDK 35 lacks, so WallpaperManager.getInstance would throw NoClassDefFoundError under test.
 * An empty class of this name on the test class path is all it needs.
 */
package android.app.wallpaper;

/**
 * This stub has no members, unlike Android's class.
 */
public final class WallpaperDescription {
}
