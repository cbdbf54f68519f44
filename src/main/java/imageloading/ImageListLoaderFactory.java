package imageloading;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import fi.welnevik.domain.Image;
import fi.welnevik.domain.ImageList;

import java.io.InputStream;

/** Glide's loader of an ImageList: the list's image that fits the requested size, fetched from its URL. */
public final class ImageListLoaderFactory implements ModelLoaderFactory<ImageList, InputStream> {
    @NonNull
    @Override
    public ModelLoader<ImageList, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new ImageListLoader(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public void teardown() {
    }

    private static final class ImageListLoader extends BaseGlideUrlLoader<ImageList> {
        ImageListLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
            super(urlLoader);
        }

        /** The image for this size; an empty list gives no URL, and Glide then fails the load. */
        @Override
        protected String getUrl(ImageList model, int width, int height, Options options) {
            model.initGlideKey(width, height);
            Image image = ImageList.findImage(model.getImages(), width, height, model.isUseLowRes());
            return image != null ? image.getUrl() : null;
        }

        @Override
        public boolean handles(@NonNull ImageList model) {
            return true;
        }
    }
}
