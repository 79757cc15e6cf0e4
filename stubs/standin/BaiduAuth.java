/*
 * Stand-in for Baidu AI's token endpoint (aip.baidubce.com/oauth/2.0/token): grants a token to the
 * key pair that com.ny.key.KeyInfro hands out, and refuses any other pair with Baidu's error JSON.
 * The tokens it grants are kept, so that the other Baidu AI routes can check them.
 */
package standin;

import com.ny.key.KeyInfro;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BaiduAuth {
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private BaiduAuth() {
    }

    static void register() {
        StandInServer.route("/oauth/2.0/token", (exchange, body) -> {
            Map<String, String> params = StandInServer.form(exchange.getRequestURI().getRawQuery());
            params.putAll(StandInServer.form(new String(body, StandardCharsets.UTF_8)));
            if (!KeyInfro.BAIDU_AK.equals(params.get("client_id"))) {
                StandInServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}");
            } else if (!KeyInfro.BAIDU_SK.equals(params.get("client_secret"))) {
                StandInServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_client\",\"error_description\":\"Client authentication failed\"}");
            } else {
                String token = "24." + UUID.randomUUID().toString().replace("-", "");
                // Tokens are never removed from TOKENS, so one stays valid past its expires_in
                // (2592000 s, 30 days), unlike Baidu's.
                TOKENS.add(token);
                StandInServer.send(exchange, 200, "application/json", "{\"access_token\":\"" + token
                        + "\",\"expires_in\":2592000,\"scope\":\"public brain_all_scope\",\"session_key\":\"standin\",\"session_secret\":\"standin\"}");
            }
        });
    }
}
