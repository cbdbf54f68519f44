package fi.welnevik.util;

/** A video's size in pixels, as the player reports it on PLAYER_QOS_VIDEO_SIZE. */
public class VideoSize {

    private final int width;
    private final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
