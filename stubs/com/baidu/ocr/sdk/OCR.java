/*
 * Stands in for the Baidu OCR SDK's entry point (the SDK is not on Maven Central):
 * initAccessTokenWithAkSk asks Baidu's token endpoint, on a background thread as the SDK does,
 * through the server setting (app.ui.network.ServerSetting).
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

import org.json.JSONObject;

import app.ui.network.ServerSetting;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OCR {
    /** The SDK's codes: the request failed, or the answer held no token. */
    static final int NETWORK_REQUEST_ERROR = 283504;
    static final int ACCESS_TOKEN_PARSE_ERROR = 283505;

    private static OCR instance;
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ServerSetting.INSTANCE.getInterceptor()).build();

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        new Thread(() -> {
            Request request = new Request.Builder().url("https://aip.baidubce.com/oauth/2.0/token")
                    .post(new FormBody.Builder().add("grant_type", "client_credentials")
                            .add("client_id", String.valueOf(ak)).add("client_secret", String.valueOf(sk)).build())
                    .build();
            String body;
            try (Response response = client.newCall(request).execute()) {
                body = response.body().string();
            } catch (Exception e) {
                listener.onError(new OCRError(NETWORK_REQUEST_ERROR, e.toString()));
                return;
            }
            try {
                JSONObject json = new JSONObject(body);
                if (json.has("access_token")) {
                    listener.onResult(new AccessToken(json.getString("access_token")));
                } else {
                    listener.onError(new OCRError(ACCESS_TOKEN_PARSE_ERROR, json.optString("error_description", body)));
                }
            } catch (Exception e) {
                listener.onError(new OCRError(ACCESS_TOKEN_PARSE_ERROR, body));
            }
        }, "ocr-token").start();
    }
}
