package fi.welnevik.playback;

import rx.Observable;

/** Controls a PlayerController drives besides its player: they send their own events and listen to
 *  the controller's whole event stream. */
public interface PlayerControls {

    Observable<PlaybackEvent> events();

    void listenForEvents(Observable<PlaybackEvent> events);
}
