/*
 * Stand-in for Baidu BOS (object storage with image processing), on the stand-in server under
 * /v1/<bucket>/<key>: PUT stores an object, GET gives it back, and GET with
 * x-bce-process=image/format,f_<fmt> converts it with ImageIO (f_auto keeps it as stored; a format
 * ImageIO cannot write answers 400). Signed requests must carry a valid bce-auth-v1 signature made
 * with one of the keys below (the app's placeholder keys).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Bos {

    private static final Map<String, String> KEYS = Map.of("YOUR_ACCESS_KEY_ID", "YOUR_SECRET_ACCESS_KEY");
    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    private Bos() {
    }

    static void register() {
        StandInServer.route("/v1/", Bos::handle);
    }

    private static void handle(HttpExchange exchange, byte[] body) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Only a wrong signature is refused. An unsigned GET is served, and the header's timestamp
        // and expiration are never checked, whereas BOS refuses anonymous reads of a private
        // bucket and refuses expired signatures.
        if (auth != null && !signatureValid(exchange, auth)) {
            StandInServer.send(exchange, 403, "application/json", "{\"code\":\"SignatureDoesNotMatch\"}");
            return;
        }
        String key = exchange.getRequestURI().getPath().substring("/v1/".length());
        String method = exchange.getRequestMethod();
        if (method.equals("PUT")) {
            if (auth == null) {
                StandInServer.send(exchange, 403, "application/json", "{\"code\":\"AccessDenied\"}");
                return;
            }
            // Any bucket name is accepted, and the map key is the bucket and object key together,
            // whereas BOS refuses a bucket that does not exist.
            OBJECTS.put(key, body);
            // The ETag is the body's length in quotes, not the MD5 of the content that BOS gives.
            exchange.getResponseHeaders().set("ETag", "\"" + body.length + "\"");
            StandInServer.send(exchange, 200, "application/json", new byte[0]);
            return;
        }
        byte[] object = OBJECTS.get(key);
        if (object == null) {
            StandInServer.send(exchange, 404, "application/json", "{\"code\":\"NoSuchKey\"}");
            return;
        }
        String process = StandInServer.form(exchange.getRequestURI().getRawQuery()).get("x-bce-process");
        if (process == null || process.equals("image/format,f_auto")) {
            StandInServer.send(exchange, 200, "application/octet-stream", object);
            return;
        }
        String format = process.startsWith("image/format,f_") ? process.substring("image/format,f_".length()) : "";
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(object));
        if (image == null || !ImageIO.getImageWritersByFormatName(format).hasNext()) {
            StandInServer.send(exchange, 400, "application/json",
                    "{\"code\":\"InvalidArgument\",\"message\":\"unsupported format " + format + "\"}");
            return;
        }
        // JPEG and BMP writers take no alpha channel: the image is drawn onto an opaque one first.
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(image, 0, 0, java.awt.Color.WHITE, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, format, out);
        StandInServer.send(exchange, 200, "image/" + format, out.toByteArray());
    }

    /** bce-auth-v1/{ak}/{timestamp}/{expiration}/{signedHeaders}/{signature} */
    private static boolean signatureValid(HttpExchange exchange, String auth) {
        String[] parts = auth.split("/");
        String secret = parts.length == 6 ? KEYS.get(parts[1]) : null;
        if (secret == null) {
            return false;
        }
        String signingKey = hmacHex(secret, parts[0] + "/" + parts[1] + "/" + parts[2] + "/" + parts[3]);
        List<String> names = new ArrayList<>(List.of(parts[4].split(";")));
        if (parts[4].isEmpty()) {
            // No list in the header: the SDK's defaults, the host, content and x-bce- headers sent.
            names.clear();
            for (String name : exchange.getRequestHeaders().keySet()) {
                String lower = name.toLowerCase();
                if (lower.startsWith("x-bce-") || lower.equals("host") || lower.startsWith("content-")) {
                    names.add(lower);
                }
            }
        }
        List<String> headers = new ArrayList<>();
        for (String name : names) {
            String value = exchange.getRequestHeaders().getFirst(name);
            headers.add(encode(name.toLowerCase()) + ":" + encode(value == null ? "" : value.trim()));
        }
        headers.sort(null);
        List<String> query = new ArrayList<>();
        for (Map.Entry<String, String> e : StandInServer.form(exchange.getRequestURI().getRawQuery()).entrySet()) {
            if (!e.getKey().equalsIgnoreCase("authorization")) {
                query.add(encode(e.getKey()) + "=" + encode(e.getValue()));
            }
        }
        query.sort(null);
        String canonical = exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getRawPath() + "\n"
                + String.join("&", query) + "\n" + String.join("\n", headers);
        return hmacHex(signingKey, canonical).equals(parts[5]);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String hmacHex(String key, String data) {
        try {
            return Volc.hex(Volc.hmac(key.getBytes(StandardCharsets.UTF_8), data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
