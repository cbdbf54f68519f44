/*
 * Holds a topic's name, last update time and subscription state.
 */
package fi.welnevik.domain;

import org.joda.time.DateTime;

public class EditorialNotification {
    public String topicName;
    public DateTime updated;
    public boolean subscribed;

    @Override
    public String toString() {
        return "EditorialNotification: { topicName : " + this.topicName + ", " +
                "updated : " + this.updated + ", " +
                "subscribed : " + subscribed +
                " }";
    }
}
