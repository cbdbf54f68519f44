package se.tv4.tv4play.services.image.trasforms;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;

/**
 * Subclasses supply the bitmap change and a cache key; transform applies the change for Glide.
 */
public abstract class BitmapTransformation implements Transformation<Bitmap> {
    public abstract Bitmap transformBitmap(Bitmap bitmap, BitmapPool bitmapPool);

    public abstract String getCacheKey();

    @Override // com.bumptech.glide.load.Transformation
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        // If Util.isValidDimensions rejects the requested size, the exception below is thrown, reporting width outWidth
        // and height outHeight.
        if (Util.isValidDimensions(outWidth, outHeight)) {
            BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
            Bitmap bitmap = resource.get();
            Bitmap transformBitmap = transformBitmap(bitmap, bitmapPool);
            // When the subclass returns its input unchanged, the original resource is reused
            // rather than wrapped anew.
            if (bitmap.equals(transformBitmap)) {
                return resource;
            }
            return BitmapResource.obtain(transformBitmap, bitmapPool);
        }
        throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
    }

    @Override // com.bumptech.glide.load.Key
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key must differ for each distinct transformation setting, or Glide may serve a
        // cached result made with other settings. getBytes uses Android's default charset, UTF-8.
        messageDigest.update(getCacheKey().getBytes());
    }
}
