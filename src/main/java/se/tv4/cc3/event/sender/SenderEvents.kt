package se.tv4.cc3.event.sender

enum class SenderEvents(val event: String) {
    ConnectionStateChanged("sender:connectionstatechanged"),
    Destroyed("sender:destroyed"),
    DevicesChanged("sender:deviceschanged"),
    /**
     * These two reuse SessionManagerEvents' strings, so matching on type cannot tell the two
     * sources apart.
     */
    SessionEnded("sessionmanager:sessionended"),
    SessionStarted("sessionmanager:sessionstarted"),
    EnterBackground("sender:enterbackground"),
    EnterForeground("sender:enterforeground");

    override fun toString() = event
}
