/*
 * Provides static helpers for creatives. One checks that a property list gives both a width and a
 * height. The other sends an HTTP request for each resource that has not yet been downloaded.
 */
package com.velnodex.admanagement;

import android.text.TextUtils;

import com.velnodex.admanagement.net.HttpConnection;
import com.velnodex.admanagement.net.HttpRequest;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * {@hide}
 */
public class CreativeUtils {
    /**
     * Returns true only when both a width and a height have non-empty values; any empty list, or
     * one missing either of them, gives false.
     */
    public static boolean hasValidSize( List<VASTProperty> properties ) {
        VASTProperty width = null, height = null;

        for ( VASTProperty p : properties ) {
            if ( "width".equals(p.name) && !TextUtils.isEmpty(p.value) )
                width = p;
            else if ( "height".equals(p.name) && !TextUtils.isEmpty(p.value) )
                height = p;
        }

        return width != null && height != null;
    }

    public static void fetchResources( final int timeout, final EnumMap<Resource.ResourceType, Resource> resources ) {
        for ( Map.Entry<Resource.ResourceType, Resource> res : resources.entrySet() ) {
            // Resources that already hold bytes are skipped, and so are HTML resources. Each other
            // resource is requested from its value with an empty third argument, and the response
            // goes to a ResponseListener bound to that resource.
            if ( res.getValue().bytes == null && res.getValue().type != Resource.ResourceType.HTML ) {
                HttpRequest request = new HttpRequest( timeout, res.getValue().value, "" );
                HttpConnection.send( request, new ResponseListener(res.getValue(), 1) );
            }
        }
    }
}
