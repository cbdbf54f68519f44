/*
 * Runs tracking resource fetches for one event type across a group of creatives. Kind 0 treats
 * source as CompanionAds and walks its creatives, and any other kind treats it as NonLinearAds and
 * walks nonLinearCreatives. Each creative's resourcesByType map goes to
 * CreativeUtils.fetchResources in list order, so source must match kind or run throws
 * ClassCastException.
 */
package com.velnodex.admanagement;

import java.util.Iterator;

public final class CreativeTrackingTask implements Runnable
{
    public final int kind;
    public final int eventType;
    public final Object source;

    public CreativeTrackingTask(Object source, int eventType, int kind)
    {
        super();
        this.kind = kind;
        this.source = source;
        this.eventType = eventType;
    }

    @Override  // java.lang.Runnable
    public void run()
    {
        switch(kind)
        {
            case 0:
            {
                Iterator creatives = ((CompanionAds) source).creatives.iterator();
                while(creatives.hasNext())
                {
                    CreativeUtils.fetchResources(eventType, ((CompanionCreative) creatives.next()).resourcesByType);
                }
                break;
            }
            default:
            {
                Iterator creatives = ((NonLinearAds) source).nonLinearCreatives.iterator();
                while(creatives.hasNext())
                {
                    CreativeUtils.fetchResources(eventType, ((NonLinearCreative) creatives.next()).resourcesByType);
                }
                break;
            }
        }
    }
}
