/*
 * Stands in for the Baidu OCR SDK's entry point (the SDK is not on Maven Central):
 * initAccessTokenWithAkSk asks Baidu's token endpoint, on a background thread as the SDK does,
 * through the server setting (app.ui.network.ServerSetting), and keeps the token it got;
 * recognizeGeneralBasic sends an image to Baidu's general OCR with that token, the same way.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.nio.file.Files;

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
    /** The SDK's code for an image file it cannot read. */
    static final int IMAGE_READ_ERROR = 283507;

    private static OCR instance;
    private volatile String accessToken;
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ServerSetting.INSTANCE.getInterceptor()).build();

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** The answer's body, or null once the listener has been told that the request failed. */
    private String post(Request request, OnResultListener<?> listener) {
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            listener.onError(new OCRError(NETWORK_REQUEST_ERROR, e.toString()));
            return null;
        }
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        new Thread(() -> {
            Request request = new Request.Builder().url("https://aip.baidubce.com/oauth/2.0/token")
                    .post(new FormBody.Builder().add("grant_type", "client_credentials")
                            .add("client_id", String.valueOf(ak)).add("client_secret", String.valueOf(sk)).build())
                    .build();
            String body = post(request, listener);
            if (body == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(body);
                if (json.has("access_token")) {
                    accessToken = json.getString("access_token");
                    listener.onResult(new AccessToken(accessToken));
                } else {
                    listener.onError(new OCRError(ACCESS_TOKEN_PARSE_ERROR, json.optString("error_description", body)));
                }
            } catch (Exception e) {
                listener.onError(new OCRError(ACCESS_TOKEN_PARSE_ERROR, body));
            }
        }, "ocr-token").start();
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        new Thread(() -> {
            String image;
            try {
                image = android.util.Base64.encodeToString(Files.readAllBytes(params.getImageFile().toPath()), android.util.Base64.NO_WRAP);
            } catch (Exception e) {
                listener.onError(new OCRError(IMAGE_READ_ERROR, e.toString()));
                return;
            }
            Request request = new Request.Builder()
                    .url("https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic?access_token=" + accessToken)
                    .post(new FormBody.Builder().add("image", image)
                            .add("detect_direction", String.valueOf(params.isDetectDirection())).build())
                    .build();
            String body = post(request, listener);
            if (body == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(body);
                if (json.has("error_code")) {
                    listener.onError(new OCRError(json.getInt("error_code"), json.optString("error_msg")));
                } else {
                    listener.onResult(new GeneralResult(body));
                }
            } catch (Exception e) {
                listener.onError(new OCRError(NETWORK_REQUEST_ERROR, body));
            }
        }, "ocr-general").start();
    }
}
