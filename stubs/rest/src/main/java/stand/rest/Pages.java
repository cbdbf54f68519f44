// Stand-in for the service's support web pages (faq_url, terms_of_use_url, personal_data_policy_url, personal_data_url).
package stand.rest;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.Map;

/** GET (or POST, as a form sent from the page) faq, terms, privacy, your-data: the page, as HTML. */
final class Pages {
    private static final Map<String, String[]> PAGES = Map.of(
            "/faq", new String[] {"Frequently asked questions",
                    "How do I sign in? Open My account and choose Log in. Why does a video not start? Check your connection and try again."},
            "/terms", new String[] {"Terms of use",
                    "By using the service you agree to watch its content for personal, non-commercial use only."},
            "/privacy", new String[] {"Privacy policy",
                    "We process your account details and viewing history to run the service and to recommend content."},
            "/your-data", new String[] {"Your data",
                    "You can ask for a copy of the data we hold about you, or for its deletion, from your account settings."});

    void handle(HttpExchange exchange) throws IOException {
        String[] page = PAGES.get(Http.path(exchange));
        if (page == null) {
            Http.html(exchange, 404, "<!DOCTYPE html><html><body><h1>Page not found</h1></body></html>");
            return;
        }
        Http.html(exchange, 200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h1>"
                + page[0] + "</h1><p>" + page[1] + "</p></body></html>");
    }
}
