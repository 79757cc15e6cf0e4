/*
 * Stand-in for the Volcengine visual API (visual.volcengineapi.com), HairStyle action. It checks
 * the request's HMAC-SHA256 signature (V4 style: region, service "cv", scope ".../request") with
 * the secret of the access key named in it, refuses a bad one, and answers with a plain stand-in
 * image computed from the one sent: the picture with its top third tinted by the hair_type.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Serves HairStyle calls whose X-Original-Host is the Volcengine visual host: it checks the
 * V4-style signature with the secret that KEYS gives for the named access key, then answers with
 * the sent picture, its top third tinted by hair_type.
 */
final class Volc {
    static final String HOST = "visual.volcengineapi.com";
    /** Access key → secret key: the stand-in pair that com.ny.key.KeyInfro hands out. */
    static final Map<String, String> KEYS = Map.of(com.ny.key.KeyInfro.VOLC_AK, com.ny.key.KeyInfro.VOLC_SK);
    private static final Pattern AUTH = Pattern.compile(
            "HMAC-SHA256 Credential=([^/]+)/([^,]+), SignedHeaders=([^,]+), Signature=(\\w+)");

    private Volc() {
    }

    static void register() {
        StandInServer.route("/", Volc::handle);
    }

    private static void handle(HttpExchange ex, byte[] body) throws IOException {
        if (!HOST.equals(ex.getRequestHeaders().getFirst("X-Original-Host"))) {
            StandInServer.send(ex, 404, "application/json", "{\"error\":\"no such path\"}");
            return;
        }
        String refused = checkSignature(ex, body);
        if (refused != null) {
            StandInServer.send(ex, 401, "application/json",
                    "{\"ResponseMetadata\":{\"Error\":{\"Code\":\"" + refused + "\"}}}");
            return;
        }
        Map<String, String> query = StandInServer.form(ex.getRequestURI().getRawQuery());
        Map<String, String> form = StandInServer.form(new String(body, StandardCharsets.UTF_8));
        if (!"HairStyle".equals(query.get("Action"))) {
            StandInServer.send(ex, 400, "application/json", "{\"code\":50400,\"message\":\"unsupported action\"}");
            return;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(
                Base64.getMimeDecoder().decode(form.getOrDefault("image_base64", ""))));
        if (image == null) {
            StandInServer.send(ex, 200, "application/json", "{\"code\":50207,\"message\":\"image decode error\"}");
            return;
        }
        String result = Base64.getEncoder().encodeToString(hairStyle(image, form.getOrDefault("hair_type", "0")));
        StandInServer.send(ex, 200, "application/json",
                "{\"code\":10000,\"message\":\"Success\",\"data\":{\"image\":\"" + result + "\"}}");
    }

    /** Returns null when the signature holds, else the error code. */
    private static String checkSignature(HttpExchange ex, byte[] body) {
        try {
            Matcher m = AUTH.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            if (!m.matches()) return "MissingAuthenticationToken";
            String secret = KEYS.get(m.group(1));
            if (secret == null) return "InvalidAccessKey";
            String payloadHash = hex(MessageDigest.getInstance("SHA-256").digest(body));
            if (!payloadHash.equals(ex.getRequestHeaders().getFirst("X-Content-Sha256"))) return "InvalidPayloadHash";
            StringBuilder headers = new StringBuilder();
            for (String name : m.group(3).split(";")) {
                headers.append(name).append(':').append(ex.getRequestHeaders().getFirst(name)).append('\n');
            }
            String canonical = String.join("\n", ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), headers, m.group(3), payloadHash);
            String xDate = String.valueOf(ex.getRequestHeaders().getFirst("X-Date"));
            String[] scope = m.group(2).split("/");
            if (scope.length != 4 || !xDate.startsWith(scope[0])) return "InvalidCredentialScope";
            String toSign = String.join("\n", "HMAC-SHA256", xDate, m.group(2),
                    hex(MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8))));
            byte[] key = secret.getBytes(StandardCharsets.UTF_8);
            for (String part : scope) key = hmac(key, part);
            return hex(hmac(key, toSign)).equals(m.group(4)) ? null : "SignatureDoesNotMatch";
        } catch (Exception e) {
            return "SignatureDoesNotMatch";
        }
    }

    private static byte[] hairStyle(BufferedImage src, String hairType) throws IOException {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.setColor(new Color(Color.HSBtoRGB((hairType.hashCode() % 360) / 360f, 0.8f, 0.5f) & 0xffffff | 0x99000000, true));
        g.fillRect(0, 0, src.getWidth(), Math.max(1, src.getHeight() / 3));
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
