// Stand-in for the ad servers (player_free_wheel_base_url, player_ads_host): a plain VAST answer that lets the player's ad code run.
package stand.rest;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * GET any path (the FreeWheel request, Pulse's proxy/distributor/v2) with the provider's query: a VAST 4 document with
 * one 4 s linear ad, the playback stand-in's clip; with a slot (slid, the pause ad slot) one non-linear image ad, the
 * image stand-in's picture. Each creative's tracking addresses point back here (GET track?event=…, 204).
 */
final class Ads {
    private final String baseUrl;
    private final String mediaUrl;
    private final String imageUrl;

    Ads(String baseUrl, String mediaUrl, String imageUrl) {
        this.baseUrl = baseUrl;
        this.mediaUrl = mediaUrl;
        this.imageUrl = imageUrl;
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange);
        if (!"GET".equals(exchange.getRequestMethod())) {
            Http.error(exchange, 405, "GET only");
        } else if (Http.path(exchange).equals("/track")) {
            Http.empty(exchange, 204);
        } else {
            String id = "ad-" + Integer.toHexString(exchange.getRequestURI().toString().hashCode());
            String creative = query.containsKey("slid") ? pause(id) : linear();
            String vast = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"4.0\">\n <Ad id=\"" + id + "\">\n  <InLine>\n"
                    + "   <AdSystem>stand-in</AdSystem>\n   <AdTitle>Stand-in ad</AdTitle>\n"
                    + "   <Impression><![CDATA[" + track("impression") + "]]></Impression>\n"
                    + "   <Error><![CDATA[" + track("error") + "]]></Error>\n"
                    + "   <Creatives>\n    <Creative id=\"" + id + "-1\">\n" + creative + "    </Creative>\n   </Creatives>\n"
                    + "  </InLine>\n </Ad>\n</VAST>\n";
            Http.send(exchange, 200, "application/xml", vast.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String linear() {
        return "     <Linear>\n      <Duration>00:00:04.000</Duration>\n      <TrackingEvents>\n"
                + "       <Tracking event=\"start\"><![CDATA[" + track("start") + "]]></Tracking>\n"
                + "       <Tracking event=\"complete\"><![CDATA[" + track("complete") + "]]></Tracking>\n"
                + "      </TrackingEvents>\n      <MediaFiles>\n"
                + "       <MediaFile delivery=\"streaming\" type=\"application/dash+xml\" width=\"160\" height=\"90\"><![CDATA["
                + mediaUrl + "]]></MediaFile>\n      </MediaFiles>\n     </Linear>\n";
    }

    private String pause(String id) {
        return "     <NonLinearAds>\n      <NonLinear width=\"640\" height=\"360\">\n"
                + "       <StaticResource creativeType=\"image/png\"><![CDATA[" + imageUrl + "?source=" + id + "]]></StaticResource>\n"
                + "       <NonLinearClickThrough><![CDATA[" + baseUrl + "click]]></NonLinearClickThrough>\n"
                + "       <NonLinearClickTracking><![CDATA[" + track("click") + "]]></NonLinearClickTracking>\n"
                + "      </NonLinear>\n      <TrackingEvents>\n"
                + "       <Tracking event=\"complete\"><![CDATA[" + track("complete") + "]]></Tracking>\n"
                + "       <Tracking event=\"close\"><![CDATA[" + track("close") + "]]></Tracking>\n"
                + "      </TrackingEvents>\n     </NonLinearAds>\n";
    }

    private String track(String event) {
        return baseUrl + "track?event=" + event;
    }
}
