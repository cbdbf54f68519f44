package se.tv4.cc3.event.session

/*      Session
    -   ContentChanged                 Session content changed
    -   ContentUpdated                 Session content updated
    -   ContentStopped                 Session content stopped
    -   TextTrackChanged               Session TextTrack changed
    -   AudioTrackChanged              Session AudioTrack changed
    -   PlaybackStateChanged           Session PlaybackState changed
    -   ReceiverStateChanged           Session ReceiverState changed
    -   TimeUpdate                     Session time updates
    -   NextCountdownStarted           Session next countdown started
    -   AdvertisementStarted           Session advertisement started
    -   AdvertisementEnded             Session advertisement ended
    -   SeekableRangeUpdated           Session seekable range updated
    -   AdvertisementBreakStarted      Session advertisement break started
    -   AdvertisementBreakEnded        Session advertisement break ended
    -   AdvertisementBreaksUpdated     Session advertisement breaks updated
*/
internal enum class SessionEvents(val event: String) {
    /**
     * Each value is "session:" plus the entry name in lowercase; for example, TimeUpdate gives
     * session:timeupdate.
     */
    AdvertisementBreakEnded("session:advertisementbreakended"),
    AdvertisementBreakStarted("session:advertisementbreakstarted"),
    AdvertisementBreaksUpdated("session:advertisementbreaksupdated"),
    AdvertisementEnded("session:advertisementended"),
    AdvertisementStarted("session:advertisementstarted"),
    AudioTrackChanged("session:audiotrackchanged"),
    ContentChanged("session:contentchanged"),
    ContentStopped("session:contentstopped"),
    ContentUpdated("session:contentupdated"),
    Destroyed("session:destroyed"),
    NextCountdownStarted("session:nextcountdownstarted"),
    PlaybackStateChanged("session:playbackstatechanged"),
    ReceiverStateChanged("session:receiverstatechanged"),
    SeekableRangeUpdated("session:seekablerangeupdated"),
    StreamRestrictionsUpdated("session:streamrestrictionsupdated"),
    TextTrackChanged("session:texttrackchanged"),
    /**
     * Entries are kept alphabetical, so inserting a new one shifts the ordinal of every entry
     * after it.
     */
    TimeUpdate("session:timeupdate");

    /**
     * Event subclasses pass this string to the Event constructor as their type, so changing it
     * changes what every event reports.
     */
    override fun toString(): String {
        return event
    }
}
