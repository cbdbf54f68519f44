/*
 * Holds the settings for one outgoing HTTP request: the URL in b, a header map in a, and a timeout
 * in c that is 5000 unless the three-argument constructor sets it.
 */
package com.velnodex.admanagement.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {
    // url
    public final String b;
    // request headers
    public final Map a;
    // timeout, 5000 unless given
    public int c;

    public HttpRequest(String url) {
        this.a = new HashMap();
        this.c = 5000;
        this.b = url;
    }

    public HttpRequest(int timeout, String url, String user_agent) {
        this(url);
        this.c = timeout;
        // A null or empty user agent adds no header, so the map stays empty.
        if (!TextUtils.isEmpty(user_agent)) {
            this.a.put("User-Agent", user_agent);
        }
    }
}
