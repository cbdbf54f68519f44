/*
 * Receives the outcome of an advert or resource request and stores it on its target. Kind 0 treats
 * target as an Advert and stores the payload, as text, under "REASON" in its cache. Any other kind
 * treats target as a Resource and the payload as an HttpResponse.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.net.HttpResponse;
import com.velnodex.admanagement.util.YoLog;

public final class ResponseListener implements EventListener
{
    public final int kind;
    public final XmlValidation target;

    public ResponseListener(XmlValidation validation, int kind)
    {
        super();
        this.kind = kind;
        this.target = validation;
    }

    @Override
    public final void handle(Event pEvent)
    {
        Object payload = pEvent.payload;
        XmlValidation target = this.target;
        switch(kind)
        {
            case 0:
            {
                Advert advert = ((Advert) target);
                // String.valueOf turns a null payload into the text "null" rather than failing.
                String reason = String.valueOf(payload);
                advert.cache.put("REASON", reason);
                break;
            }
            default:
            {
                Resource resource = ((Resource) target);
                HttpResponse response = ((HttpResponse) payload);
                // On failure only a log line is written, and resource.bytes keeps its previous
                // value.
                if(!response.isSuccessful())
                {
                    YoLog.error("Resource prefetch failed, url: " + resource.value + ", status: " + response.statusCode + ", error: " + response.errorCode);
                }
                else
                {
                    resource.bytes = response.getContent();
                }
                break;
            }
        }
    }
}
