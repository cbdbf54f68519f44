/*
 * Declares one accessor that names the kind of cast message.
 */
package fi.welnevik.cast;

public interface CastMessage {

    public String getType();

}
