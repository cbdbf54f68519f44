// Stand-in for the image proxy (image_api_url): a solid-colour placeholder PNG of the requested size for each source.
package stand.rest;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * GET ?source={url}&width={px, a decimal too} (also under image?source=..)[&height={px}]: a PNG of that width (default 640, at most 4096) and height (default
 * 16:9 of the width), filled with one colour taken from the source, so each source keeps its own colour. No source is a 400.
 */
final class Images {
    void handle(HttpExchange exchange) throws IOException {
        if (!Http.is(exchange, "GET", "/") && !Http.is(exchange, "GET", "/image")) {
            Http.error(exchange, 404, "no such endpoint");
            return;
        }
        Map<String, String> query = Http.query(exchange);
        String source = query.get("source");
        if (source == null || source.isBlank()) {
            Http.error(exchange, 400, "source is required");
            return;
        }
        int width;
        int height;
        try {
            width = size(query.get("width"), 640);
            height = size(query.get("height"), Math.max(1, width * 9 / 16));
        } catch (NumberFormatException e) {
            Http.error(exchange, 400, "width and height must be positive numbers");
            return;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((source.hashCode() & 0xffff) / 65536f, 0.45f, 0.6f));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Cache-Control", "max-age=86400");
        Http.send(exchange, 200, "image/png", png.toByteArray());
    }

    private static int size(String value, int fallback) {
        if (value == null || value.isBlank()) return fallback;
        // The app sends sizes as decimals (width=300.0&height=169.0); a pixel count is their rounding.
        double number = Double.parseDouble(value.trim());
        if (!(number >= 0.5)) throw new NumberFormatException(value);
        int size = (int) Math.min(Math.round(number), 4096L);
        return size;
    }
}
