package fi.welnevik.domain;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The idea is to wrap the List<Image>. This is going to be used by Glide.
 * <p>Additionally, the class makes sure all the images are sorted from smallest to greatest by width.</p>
 */
public class ImageList implements Key {

    /**
     * Kept in ascending width order by the list constructor; findImage relies on that order.
     */
    private List<Image> images;
    /**
     * Url part of the key used by Glide.
     */
    private String keyUrl;
    private int width, height;
    private int hashCode;
    private boolean useLowRes = false;
    /**
     * Orders by ascending width. A null on either side compares as equal.
     */
    private static final Comparator<Image> comp = (o1, o2) -> {
        if (o1 == null || o2 == null) {
            return 0;
        }
        return o1.getWidth() - o2.getWidth();
    };

    public ImageList(List<Image> images) {
        if (images == null) {
            images = new ArrayList<>();
        }
        // Sorts the caller's list in place, so the list passed in is reordered as well.
        Collections.sort(images, comp);
        this.images = images;
    }

    /**
     * A one-image list is already in width order.
     */
    public ImageList(Image image) {
        this.images = new ArrayList<>();
        this.images.add(image);
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * @param images    List of images, presumed to be sorted from smallest to largest by width
     * @param width     For requesting an image at this width
     * @param useLowRes not used in the lookup
     * @return Image object representing the requested image
     */
    public static Image findImage(List<Image> images, int width, int height, boolean useLowRes) {
        // Returns the first image strictly wider than width, else the widest. With widths 320,
        // 640, 1280: width 100 gives 320, width 640 gives 1280, width 2000 gives 1280. height is
        // ignored.
        if (images == null || images.size() == 0) {
            return null;
        }
        for (Image image : images) {
            if (image.getWidth() > width) {
                return image;
            }
        }
        return images.get(images.size() - 1);
    }

    public static Image findImage(List<Image> images, int width, int height) {
        return findImage(images, width, height, false);
    }


    /**
     * Uses the url of the first image, or "404" when there are no images.
     * The value is only cached once the size is known.
     *
     * @return cacheKey
     */
    private String getKeyUrl() {
        // Until a width or height is set, the url is recomputed on every call rather than stored.
        if (this.keyUrl == null) {
            String url = "404";
            if (images != null && images.size() > 0) {
                url = images.get(0).getUrl();
            }
            if (!glideReady()) {
                return url;
            }
            keyUrl = url;
        }
        return keyUrl;
    }

    /**
     * @return key that will be used in disk cache
     */
    private String getDiskKey() {
        // Example: url "a.jpg", width 300, height 0 gives "a.jpg&width=300&height=0".
        return getKeyUrl() + "&width=" + this.width + "&height=" + this.height;
    }

    /**
     * @return boolean true once a width or height has been set
     */
    private boolean glideReady() {
        // One positive dimension is enough; both zero means no size yet.
        return width > 0 || height > 0;
    }

    public ImageList(List<Image> images, boolean useLowRes) {
        this.images = images == null ? new ArrayList<>() : images;
        this.useLowRes = useLowRes;
    }

    public boolean isUseLowRes() {
        return useLowRes;
    }

    @NonNull
    @Override
    public String toString() {
        return getKeyUrl();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ImageList) {
            ImageList imgL = (ImageList) obj;
            // Only the smallest image's url is compared; width and height do not affect equality.
            return getKeyUrl().equals(imgL.getKeyUrl());
        }
        return false;
    }

    @Override
    public int hashCode() {

        // 0 also means "not cached". The hash is stored only once a size is set, and later
        // initGlideKey calls no longer change it.
        if (hashCode == 0) {
            int hc = getKeyUrl().hashCode();
            if (!glideReady()) {
                return hc;
            }
            hashCode = hc;
        }
        return hashCode;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Encoded with the charset Glide's Key interface defines.
        messageDigest.update(getDiskKey().getBytes(CHARSET));
    }

    public void initGlideKey(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
