package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Stand-in for the API 36 class that Robolectric's ShadowWallpaperManager names in its method
 * signatures; the SDK 35 android-all jar used here lacks it, so WallpaperManager could not load.
 */
public final class WallpaperDescription {
    /**
     * Gives callers an empty set of crop hints instead of null.
     */
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
