/*
 * Two page themes as enum constants: a default one and a sports one.
 */
package fi.welnevik;

public enum PageTheme {
    DEFAULT,
    SPORTS
}
