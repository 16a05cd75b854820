// Stands in for the host's android.app.wallpaper.WallpaperDescription, which Robolectric 4.18.1's
// WallpaperManager shadow names but the SDK 35 jar lacks: without it WallpaperManager fails to load.
package android.app.wallpaper;

public class WallpaperDescription {
}
