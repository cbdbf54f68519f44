// Stand-in for the app's REST backends: starts and stops them together, each on its own 127.0.0.1 port.
package stand.rest;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ports and the remote-config keys the app reads the base URLs from (see {@link #remoteConfig()}).
 * Account, activation, votes, RENO and playback share the same accounts and tokens, so they run in one JVM.
 */
public final class StandIns {
    // The ports of the app's remote-config defaults (res/xml/remote_config_defaults.xml); the RENO socket's URL is handed out.
    public static final int ACCOUNT = 18082;
    public static final int USER = 18083;
    public static final int ACTIVATION = 18084;
    public static final int VOTES = 18085;
    public static final int MESSAGES = 18086;
    public static final int RENO = 18087;
    public static final int DEEP_LINKS = 18088;
    public static final int IMAGES = 18089;
    public static final int TOGGLES = 18090;
    public static final int PLAYBACK = 18091;
    public static final int RENO_SOCKET = 18092;
    public static final int FINN_PANEL = 18093;
    public static final int REMOTE_CONFIG = 18094;
    public static final int INBOX = 18095; // the deviceUrl of the app's assets/airshipconfig.properties
    public static final int PAGES = 18096;
    public static final int ADS = 18097;

    private static final List<HttpServer> servers = new ArrayList<>();
    private static Reno reno;

    private StandIns() { }

    static String base(int port) {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Remote-config key → the URL of the stand-in that serves it. */
    public static Map<String, String> remoteConfig() {
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("account_api_url", base(ACCOUNT));
        keys.put("web_login_page_url", base(ACCOUNT) + "login");
        keys.put("web_register_page_url", base(ACCOUNT) + "register");
        keys.put("user_api_url", base(USER));
        keys.put("activation_api_url", base(ACTIVATION));
        keys.put("vote_api_url", base(VOTES));
        keys.put("service_message_service_url", base(MESSAGES));
        keys.put("deeplink_transform_url", base(DEEP_LINKS) + "transform?url=");
        keys.put("reno_api_url", base(RENO));
        keys.put("unleash_proxy_url", base(TOGGLES) + "proxy");
        keys.put("image_api_url", base(IMAGES));
        keys.put("player_playback_endpoint", base(PLAYBACK));
        keys.put("finn_panel_api_url", base(FINN_PANEL));
        keys.put("remote_config_fetch_url", base(REMOTE_CONFIG) + "fetch");
        keys.put("faq_url", base(PAGES) + "faq");
        keys.put("terms_of_use_url", base(PAGES) + "terms");
        keys.put("personal_data_policy_url", base(PAGES) + "privacy");
        keys.put("personal_data_url", base(PAGES) + "your-data");
        keys.put("player_free_wheel_base_url", base(ADS) + "ad/g/1");
        keys.put("player_ads_host", "http://127.0.0.1:" + ADS);
        return keys;
    }

    public static synchronized void startAll() throws IOException {
        if (!servers.isEmpty()) return;
        System.setProperty("java.awt.headless", "true");
        Tokens tokens = new Tokens();
        Account account = new Account(tokens);
        Catalogue catalogue = new Catalogue();
        reno = new Reno(account, RENO_SOCKET);
        account.reno = reno;
        try {
            reno.start();
            servers.add(Http.serve(ACCOUNT, account::handle));
            servers.add(Http.serve(USER, account::handle));
            servers.add(Http.serve(ACTIVATION, new Activation(account, base(ACTIVATION))::handle));
            servers.add(Http.serve(VOTES, new Votes(account, catalogue)::handle));
            servers.add(Http.serve(MESSAGES, new Messages()::handle));
            servers.add(Http.serve(DEEP_LINKS, new DeepLinks()::handle));
            servers.add(Http.serve(RENO, reno::handle));
            servers.add(Http.serve(TOGGLES, new Toggles()::handle));
            servers.add(Http.serve(IMAGES, new Images()::handle));
            servers.add(Http.serve(FINN_PANEL, new FinnPanel()::handle));
            servers.add(Http.serve(REMOTE_CONFIG, new RemoteConfig()::handle));
            servers.add(Http.serve(INBOX, new Inbox()::handle));
            servers.add(Http.serve(PAGES, new Pages()::handle));
            servers.add(Http.serve(PLAYBACK, new Playback(account, catalogue, base(PLAYBACK), base(IMAGES) + "image")::handle));
            servers.add(Http.serve(ADS, new Ads(base(ADS), base(PLAYBACK) + "media/trailer/manifest.mpd", base(IMAGES) + "image")::handle));
        } catch (IOException | RuntimeException | InterruptedException e) {
            stopAll();
            throw e instanceof IOException io ? io : new IOException(e);
        }
    }

    public static synchronized void stopAll() {
        servers.forEach(server -> server.stop(0));
        servers.clear();
        if (reno != null) {
            try {
                reno.stop();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reno = null;
        }
    }

    public static void main(String[] args) throws IOException {
        startAll();
        Runtime.getRuntime().addShutdownHook(new Thread(StandIns::stopAll));
        System.out.println("REST stand-ins on 127.0.0.1; remote-config defaults:");
        remoteConfig().forEach((key, url) -> System.out.println("  " + key + " = " + url));
    }
}
