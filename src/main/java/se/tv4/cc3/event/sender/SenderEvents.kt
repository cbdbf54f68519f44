package se.tv4.cc3.event.sender

enum class SenderEvents(val event: String) {
    ConnectionStateChanged("sender:connectionstatechanged"),
    Destroyed("sender:destroyed"),
    DevicesChanged("sender:deviceschanged"),
    /**
     * These two use the sender's own strings, so matching on type tells them apart from
     * SessionManagerEvents.
     */
    SessionEnded("sender:sessionended"),
    SessionStarted("sender:sessionstarted"),
    EnterBackground("sender:enterbackground"),
    EnterForeground("sender:enterforeground");

    override fun toString() = event
}
