/*
 * Stand-in for Baidu AI's recognition endpoints on aip.baidubce.com: general OCR
 * (/rest/2.0/ocr/v1/general_basic) and business licence OCR (/rest/2.0/ocr/v1/business_license)
 * read the sent image with Debian's tesseract-ocr; red wine and landmark recognition
 * (/rest/2.0/image-classify/v1/redwine, /landmark) answer with a plain stand-in computed from the
 * sent image: the words printed on it name the wine or landmark, and the wine's colour is the
 * image's mean colour. Each checks the access token (granted by BaiduAuth) and the image field,
 * and answers errors as Baidu does: HTTP 200 with error_code and error_msg.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public final class BaiduAi {
    private BaiduAi() {
    }

    private interface Recognizer {
        JsonObject answer(byte[] image, BufferedImage picture) throws IOException;
    }

    static void register() {
        route("/rest/2.0/ocr/v1/general_basic", (image, picture) -> {
            JsonObject answer = new JsonObject();
            JsonArray words = new JsonArray();
            for (String line : ocr(image)) {
                words.add(words(line));
            }
            answer.addProperty("words_result_num", words.size());
            answer.add("words_result", words);
            return answer;
        });
        route("/rest/2.0/ocr/v1/business_license", (image, picture) -> {
            // The first line read is the company name; an 18-character code is the credit code.
            List<String> lines = ocr(image);
            Matcher code = Pattern.compile("\\b[0-9A-Z]{18}\\b").matcher(String.join(" ", lines));
            JsonObject fields = new JsonObject();
            String[] names = {"社会信用代码", "组成形式", "经营范围", "成立日期", "法人", "注册资本", "证件编号", "地址", "单位名称", "有效期", "核准日期", "类型"};
            for (String name : names) {
                // Each field holds only its words, without the location box that Baidu adds to
                // every business licence field; fields that are not found read 无.
                fields.add(name, words("无"));
            }
            if (!lines.isEmpty()) {
                fields.add("单位名称", words(lines.get(0)));
            }
            if (code.find()) {
                fields.add("社会信用代码", words(code.group()));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("words_result_num", names.length);
            answer.add("words_result", fields);
            return answer;
        });
        route("/rest/2.0/image-classify/v1/redwine", (image, picture) -> {
            String name = String.join(" ", ocr(image));
            int[] rgb = meanColour(picture);
            JsonObject result = new JsonObject();
            result.addProperty("wineNameCn", name);
            result.addProperty("hasdetail", name.isEmpty() ? 0 : 1);
            if (!name.isEmpty()) {
                result.addProperty("wineNameEn", name);
                result.addProperty("color", String.format("#%02X%02X%02X", rgb[0], rgb[1], rgb[2]));
                // Baidu recognizes the wine itself, but here the class comes from the mean colour.
                // For example, a mean of (180, 60, 70) has red more than 40 above both green and
                // blue, and green plus blue is 130, not over 200, so the class is 红葡萄酒.
                result.addProperty("classifyByColor", rgb[0] > rgb[1] + 40 && rgb[0] > rgb[2] + 40
                        ? (rgb[1] + rgb[2] > 200 ? "桃红葡萄酒" : "红葡萄酒") : "白葡萄酒");
            }
            JsonObject answer = new JsonObject();
            answer.add("result", result);
            return answer;
        });
        route("/rest/2.0/image-classify/v1/landmark", (image, picture) -> {
            JsonObject result = new JsonObject();
            result.addProperty("landmark", String.join(" ", ocr(image)));
            JsonObject answer = new JsonObject();
            answer.add("result", result);
            return answer;
        });
    }

    private static void route(String path, Recognizer recognizer) {
        StandInServer.route(path, (exchange, body) -> {
            Map<String, String> params = StandInServer.form(exchange.getRequestURI().getRawQuery());
            params.putAll(StandInServer.form(new String(body, StandardCharsets.UTF_8)));
            if (!BaiduAuth.TOKENS.contains(params.get("access_token"))) {
                error(exchange, 110, "Access token invalid or no longer valid");
                return;
            }
            String encoded = params.get("image");
            if (encoded == null || encoded.isEmpty()) {
                error(exchange, 216101, "param image not exist");
                return;
            }
            byte[] image;
            BufferedImage picture;
            try {
                image = Base64.getDecoder().decode(encoded);
                picture = ImageIO.read(new ByteArrayInputStream(image));
            } catch (IllegalArgumentException | IOException e) {
                picture = null;
                image = null;
            }
            if (picture == null) {
                error(exchange, 216201, "image format error");
                return;
            }
            JsonObject answer = recognizer.answer(image, picture);
            CRC32 crc = new CRC32();
            crc.update(image);
            // The log_id is the CRC32 of the image bytes, so the same image always gets the same
            // id, unlike Baidu, which gives each request its own id.
            answer.addProperty("log_id", crc.getValue());
            StandInServer.send(exchange, 200, "application/json", answer.toString());
        });
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("error_msg", message);
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }

    private static JsonObject words(String text) {
        JsonObject item = new JsonObject();
        item.addProperty("words", text);
        return item;
    }

    /** The non-empty lines that tesseract reads on the image. */
    private static List<String> ocr(byte[] image) throws IOException {
        Path file = Files.createTempFile("standin-ocr", ".img");
        try {
            Files.write(file, image);
            // Tesseract runs with English only, so Chinese text that Baidu's OCR reads is not read
            // as Chinese here.
            Process process = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IOException("tesseract failed");
            }
            List<String> lines = new ArrayList<>();
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            return lines;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private static int[] meanColour(BufferedImage picture) {
        long r = 0, g = 0, b = 0;
        int w = picture.getWidth(), h = picture.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = picture.getRGB(x, y);
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
        }
        long n = (long) w * h;
        return new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
    }
}
