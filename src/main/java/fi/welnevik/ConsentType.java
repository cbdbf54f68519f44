/*
 * Names five consent categories as enum constants.
 */
package fi.welnevik;

public enum ConsentType {
    UserReport,
    Crashlytics,
    FirebaseAnalytics,
    Recommendations,
    EmbeddedWebContent
}
