/*
 * Glide configuration module discovered through the GlideModule annotation. It keeps the default
 * builder options and registers a loader so Glide can load ImageList models as input streams.
 */
package fi.welnevik;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import fi.welnevik.domain.ImageList;

import imageloading.ImageListLoaderFactory;

import java.io.InputStream;

@GlideModule
public final class MyGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Prepended so this factory is tried before any other loader registered for ImageList.
        registry.prepend(ImageList.class, InputStream.class, new ImageListLoaderFactory());
    }
}
