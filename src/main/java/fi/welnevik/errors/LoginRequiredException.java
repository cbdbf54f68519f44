/*
 * Unchecked exception that may carry a Video. After the no-argument constructor, getVideo()
 * returns null.
 */
package fi.welnevik.errors;

import fi.welnevik.domain.Video;

public class LoginRequiredException extends RuntimeException {

    private Video video;

    public LoginRequiredException() {
    }

    public Video getVideo() {
        return video;
    }

    public LoginRequiredException(Video video) {
        this.video = video;
    }

}
