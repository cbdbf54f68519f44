package fi.welnevik.adapters;

/**
 * A stripe's inner adapter that follows the page's lifecycle: the page pauses its tracking when it
 * leaves the screen, and starts the highlight of the stripe that is most in view.
 */
public interface LifecycleAware {
    void pauseTracking();

    /** Adapters without a highlight video have nothing to start. */
    default void startHighlight() {
    }
}
