package fi.welnevik.errors;

/**
 * Represents a situation where watching a video is not allowed at the user's current physical location.
 */
public class GeoLocationError extends Exception {
}
