/*
 * Stand-in for the app's own backend (app-api host, paths under /svcapp/agmbrv/): the config list
 * (version_message_info and others, set with putConfig), the protocol config naming each
 * agreement page's address, the agreement pages themselves, and feedback, which is kept.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Backend {
    private static final String BASE = "/svcapp/agmbrv/";
    private static final Gson GSON = new Gson();
    private static final Map<String, String> CONFIGS = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, String> PAGES = new LinkedHashMap<>();
    /** Every feedback received, as sent. */
    public static final List<JsonObject> FEEDBACK = Collections.synchronizedList(new ArrayList<>());

    static {
        PAGES.put("user_agreement", "用户协议");
        PAGES.put("privacy_agreement", "隐私政策");
        PAGES.put("sdk_list_agreement", "第三方SDK列表");
        PAGES.put("detailed_list_agreement", "收集个人信息明示清单");
    }

    private Backend() {
    }

    /** Sets the value (a JSON text) that the config list gives for the key; null removes it. */
    public static void putConfig(String key, String value) {
        if (value == null) CONFIGS.remove(key);
        else CONFIGS.put(key, value);
    }

    static void register() {
        StandInServer.route(BASE + "configInfo/list.json", (exchange, body) -> {
            JsonObject request = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            String key = request != null && request.has("configKey") ? request.get("configKey").getAsString() : "";
            String value = CONFIGS.get(key);
            JsonObject data = null;
            if (value != null) {
                data = new JsonObject();
                data.addProperty("configKey", key);
                data.addProperty("configValue", value);
                data.addProperty("status", 1);
            }
            answer(exchange, 200, "success", data);
        });
        StandInServer.route(BASE + "protocol/config/getConfig.json", (exchange, body) -> {
            String host = exchange.getRequestHeaders().getFirst("X-Original-Host");
            List<Map<String, String>> list = new ArrayList<>();
            for (String type : PAGES.keySet()) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("type", type);
                item.put("url", "https://" + host + BASE + "protocol/page/" + type + ".html");
                list.add(item);
            }
            answer(exchange, 200, "success", GSON.toJsonTree(list));
        });
        StandInServer.route(BASE + "protocol/page/", (exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            String title = PAGES.get(path.substring(path.lastIndexOf('/') + 1).replace(".html", ""));
            if (title == null) {
                StandInServer.send(exchange, 404, "text/html; charset=utf-8", "<html><body>404</body></html>");
            } else {
                StandInServer.send(exchange, 200, "text/html; charset=utf-8",
                        "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
            }
        });
        StandInServer.route(BASE + "feedback/add.json", (exchange, body) -> {
            JsonObject feedback = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            if (feedback == null || !feedback.has("content") || feedback.get("content").getAsString().trim().isEmpty()) {
                answer(exchange, 400, "反馈内容不能为空", null);
            } else {
                FEEDBACK.add(feedback);
                answer(exchange, 200, "success", GSON.toJsonTree("提交成功，感谢您的反馈"));
            }
        });
    }

    private static void answer(HttpExchange exchange, int code, String message, JsonElement data) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.add("data", data);
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(json));
    }
}
