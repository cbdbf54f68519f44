package se.tv4.tv4play.app.logging

/**
 * The application's Firebase token logger (ConfigurationModule); the app holds it without calling
 * it.
 */
class FirebaseTokenLogger
