/*
 * Stand-in for Baidu AI's picture translation (aip.baidubce.com/file/2.0/mt/pictrans/v1). It reads
 * the multipart request (from, to, v, paste and the image part), needs an access_token, and
 * answers Baidu's JSON with a plain stand-in pasteImg computed from the image sent: the picture
 * (PNG) blended half-way with a colour taken from the target language code, so each language pair
 * gives its own image. Each answered request (from, to, pasteImg) is kept in REQUESTS.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Serves the picture translation path: it checks the token, reads the multipart fields, tints the
 * image by the target language code and answers Baidu-shaped JSON, logging each success in
 * REQUESTS.
 */
public final class PicTrans {
    public static final List<Map<String, String>> REQUESTS = new CopyOnWriteArrayList<>();

    private PicTrans() {
    }

    static void register() {
        StandInServer.route("/file/2.0/mt/pictrans/v1", PicTrans::handle);
    }

    private static void handle(HttpExchange exchange, byte[] body) throws IOException {
        String token = StandInServer.form(exchange.getRequestURI().getRawQuery()).get("access_token");
        // Any non-empty token passes here, whereas Baidu checks the token against its own auth and
        // answers error 110 for one it does not know.
        if (token == null || token.isEmpty()) {
            error(exchange, 110, "Access token invalid or no longer valid");
            return;
        }
        Map<String, byte[]> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        String from = text(parts.get("from"));
        String to = text(parts.get("to"));
        if (from.isEmpty() || to.isEmpty() || "auto".equals(to)) {
            error(exchange, 69003, "invalid from or to");
            return;
        }
        BufferedImage image = parts.containsKey("image") ? ImageIO.read(new ByteArrayInputStream(parts.get("image"))) : null;
        if (image == null) {
            error(exchange, 69004, "image is empty or not an image");
            return;
        }
        Color tint = new Color(to.hashCode() & 0xFFFFFF);
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color c = new Color(image.getRGB(x, y));
                out.setRGB(x, y, new Color((c.getRed() + tint.getRed()) / 2, (c.getGreen() + tint.getGreen()) / 2,
                        (c.getBlue() + tint.getBlue()) / 2).getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        String pasteImg = Base64.getEncoder().encodeToString(png.toByteArray());
        REQUESTS.add(Map.of("from", from, "to", to, "pasteImg", pasteImg));
        // The text fields content, sumSrc and sumDst are always empty here, unlike Baidu, which
        // fills them with the recognised and translated text.
        String json = "{\"error_code\":\"0\",\"error_msg\":\"success\",\"data\":{\"from\":\"" + from + "\",\"to\":\"" + to
                + "\",\"content\":[],\"sumSrc\":\"\",\"sumDst\":\"\",\"pasteImg\":\""
                + pasteImg + "\"}}";
        StandInServer.send(exchange, 200, "application/json", json);
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        StandInServer.send(exchange, 200, "application/json", "{\"error_code\":\"" + code + "\",\"error_msg\":\"" + message + "\"}");
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8).trim();
    }

    /** Splits a multipart/form-data body into its parts by their field names. */
    static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, Math.max(0, headersEnd - headersStart), StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"");
            if (headersEnd >= 0 && name >= 0) {
                String field = headers.substring(name + 6, headers.indexOf('"', name + 6));
                parts.put(field, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
