package com.velnodex.admanagement;

/**
 * Interface to Subscribers
 */
public interface AnalyticEventObserver {
    /**
     * Callback invoked when a tracking event is triggered
     * @param eventName The name of the event
     */
    void onEvent(String eventName);
    /**
     * Callback invoked on completion
     */
    void onComplete();
    /**
     * Callback invoked on pause
     */
    void onPause();
    /**
     * Callback invoked when the content starts
     */
    void onContentStart();
    /**
     * Callback invoked when the content ends
     */
    void onContentEnd();
    /**
     * Callback invoked when an advert is started
     */
    void onAdvertStart(Advert advert);
    /**
     * Callback invoked when a break is started
     */
    void onBreakStart(AdBreak adBreak);
}
