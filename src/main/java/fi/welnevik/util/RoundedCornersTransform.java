/*
 * Rounds a bitmap's corners for Glide, with a radius of 4 dp converted by the system display
 * density. Every instance is identified to Glide's caches by one fixed ID, so any two instances
 * count as the same transformation.
 */
package fi.welnevik.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Rounds the corners of the older app's artwork (theme stripes, recommendations) by 4 dp. */
public class RoundedCornersTransform extends BitmapTransformation {
    private static final String ID = "fi.welnevik.util.RoundedCornersTransform";
    private static final float RADIUS_DP = 4f;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // System resources give the density, not the app's context. For example, density 2.0 gives
        // 8 px, and density 2.625 gives 10.5, which rounds to 11 px.
        int radius = Math.round(RADIUS_DP * Resources.getSystem().getDisplayMetrics().density);
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal because they hold no state, and hashCode and the disk cache key
        // agree on ID. If the radius ever changes, ID must change too, or cached bitmaps with the
        // old corners are reused.
        return o instanceof RoundedCornersTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}
