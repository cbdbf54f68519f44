package com.velnodex.admanagement;

public class Event<P> {
    /**
     * Data associated with event, this can be null
     */
    public final Object payload;

    /**
     * {@hide}
     */
    public Event( final Object payload ) {
        this.payload = payload;
    }

    /**
     * {@hide}
     */
    public Event( final Session session )
    {
        this.payload = session;
    }
}
