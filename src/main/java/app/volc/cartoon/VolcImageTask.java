/*
 * Sends image-processing requests to visual.volcengineapi.com, signs each request with an
 * HMAC-SHA256 scheme, and reports the result string through a TaskListener. configure stores the
 * inputs and reads cached keys from SpUtil; when both keys are present it runs execute, otherwise
 * fetchCredentials obtains keys first and then runs execute. execute picks the action, version and
 * content type for taskType, hashes the body, fills the signer, signature parameters and request
 * headers, and builds the Authorization header from a canonical request. sendTask then posts
 * asynchronously and turns the JSON reply into onSuccess or error. Every step passes its data
 * through the public fields, so the steps depend on running in execute's order.
 */
package app.volc.cartoon;

import android.text.TextUtils;
import android.util.Log;

import com.ny.key.AccountCallBack;
import com.ny.key.KeyInfro;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.network.util.util.SpUtil;
import app.ui.network.ServerSetting;

/**
 * 火山引擎 图像处理服务封装
 */

public class VolcImageTask {

    // 传入参数
    public int taskType = 1;   // 处理类型
    public String rawImage = "";    // 被处理Base64字符串
    public String templateData = ""; // 模板Base64字符串
    /**
     * Used only for taskType 1, where it is sent as cartoon_type and is also part of the hashed
     * body.
     */
    public String cartoonType = "";
    /**
     * Used only for taskType 4, where it is written as target_age into jsonPayload.
     */
    public int targetAge = 5;
    /**
     * Used only for taskType 8, where it is sent and hashed as hair_type.
     */
    public String hairType = "0";
    /**
     * Gets onSuccess with the extracted result string, or error; each notification is skipped
     * while this is null.
     */
    public TaskListener listener = null;

    /**
     * These defaults match taskType 1; setupAction overwrites them for the types it knows, and
     * other types keep whatever values are already here.
     */
    public String action = "JPCartoon";
    public String contentType = "application/x-www-form-urlencoded";
    public String version = "2020-08-26";

    /**
     * The signer, signatureParams and httpRequest are filled by prepareRequest and read back by
     * canonicalRequest, stringToSign, computeSignature and buildAuthorization.
     */
    public final VolcSigner signer = new VolcSigner();
    public final SignatureParams signatureParams = new SignatureParams();
    public final HttpRequest httpRequest = new HttpRequest();
    /**
     * Both encoded strings are read only by hashBody; sendTask passes the raw strings and lets
     * FormBody do its own encoding.
     */
    public String encodedImage = "";   // URL编码后的图片Base64字符串
    public String encodedTemplate = ""; // URL编码后的模板Base64字符串
    /**
     * Set by hashBody and signed as x-content-sha256; for a taskType with no branch in hashBody it
     * keeps its previous value.
     */
    public String bodyHash = "";

    /**
     * Loaded in configure or set by fetchCredentials; secretKey is the root of the key chain in
     * computeSignature and accessKey appears in the Credential part of the header.
     */
    public String accessKey = "";
    public String secretKey = "";
    // json类型body体
    public String jsonPayload = "";

    /**
     * Only exceptions thrown synchronously reach the catch block below; network and reply failures
     * arrive later through the callbacks in sendTask.
     */
    public final void execute() {
        try {
            // Steps run in a fixed order. setupAction fixes action, version and contentType and,
            // for type 4, builds jsonPayload. The encode steps fill the values that hashBody
            // hashes, and buildAuthorization reads the headers set by prepareRequest.
            setupAction();
            encodeImage();
            encodeTemplate();
            hashBody();
            // Must run after hashBody, because the signed x-content-sha256 header is taken from
            // bodyHash. It must also run after setupAction, since the query string and
            // content-type come from action, version and contentType.
            prepareRequest();
            // Reads the method, query and headers that prepareRequest has just stored, so it must
            // follow that call.
            String authHeader = buildAuthorization();

            // Raw strings are passed here, not the URL-encoded ones, because FormBody encodes
            // values itself.
            sendTask(rawImage, templateData, authHeader);
        } catch (Exception e) {
            // Error handling
            if (listener != null) listener.error();
        }
    }

    /**
     * Asks KeyInfro for keys asynchronously; on failure only the listener is told and execute
     * never runs.
     */
    public final void fetchCredentials() {
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_APP_PASSWORD", new AccountCallBack() {
            @Override
            public void error() {
                if (listener != null) listener.error();
            }

            @Override
            public void zijieInfro(String ak, String sk) {
                // Fields are set before execute because prepareRequest and computeSignature read
                // them; the SpUtil copies let the next configure call skip this fetch.
                accessKey = ak;
                secretKey = sk;
                SpUtil.put("huoshan_ak", ak);
                SpUtil.put("huoshan_sk", sk);


                execute();
            }
        });
    }

    // URL编码图片
    public final void encodeImage() {
        try {
            // URLEncoder turns Base64 symbols into escapes, for example "ab+/=" becomes
            // "ab%2B%2F%3D", so the hashed text follows form encoding.
            encodedImage = URLEncoder.encode(rawImage, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 配置请求内容
    public final void prepareRequest() {
        // Region and service must be set before credentialScope is called, since the scope and the
        // key chain in computeSignature read them back from the signer.
        signer.setAccessKey(accessKey);
        signer.setSecretKey(secretKey);
        signer.setRegion("cn-north-1");
        signer.setService("cv");
        signer.setPayloadHash(CryptoUtil.emptyPayloadHash());

        signatureParams.setAlgorithm("HMAC-SHA256");
        signatureParams.setSignedHeaders(signedHeaderNames());
        // The short date is stored before credentialScope runs, because the scope starts with it;
        // the result is "<shortDate>/cn-north-1/cv/request".
        signatureParams.setShortDate(CryptoUtil.toShortDate(signer.getXDate()));
        signatureParams.setCredentialScope(credentialScope("request"));

        httpRequest.setMethod("POST");
        httpRequest.setPath("/");
        // The query must equal the one in the URL that sendTask posts to, since this copy is what
        // gets signed.
        httpRequest.setQuery("Action=" + action + "&Version=" + version);
        httpRequest.setHeaders(buildHeaders(bodyHash));
    }

    /**
     * The four names are already in alphabetical order, so the sort keeps
     * "content-type;host;x-content-sha256;x-date"; canonicalRequest walks headers in this order
     * and buildAuthorization quotes the same string.
     */
    public final String signedHeaderNames() {
        List<String> keys = new ArrayList<>();
        keys.add("content-type");
        keys.add("host");
        keys.add("x-content-sha256");
        keys.add("x-date");
        Collections.sort(keys);
        return TextUtils.join(";", keys);
    }

    /**
     * Keys are lowercase because canonicalRequest looks them up by the names from
     * signedHeaderNames; the HashMap order does not matter because that method follows the
     * signed-name list.
     */
    public final Map<String, String> buildHeaders(String strPayloadHash) {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", contentType);
        headers.put("host", "visual.volcengineapi.com");
        headers.put("x-content-sha256", strPayloadHash);
        headers.put("x-date", signer.getXDate());
        return headers;
    }

    // URL编码模板
    public final void encodeTemplate() {
        try {
            encodedTemplate = URLEncoder.encode(templateData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 创建待签名字符串
    public final String stringToSign(String canonicalRequest) {
        // Produces four lines joined by newlines: algorithm, x-date, credential scope, and the
        // SHA-256 hash of the canonical request, for example
        // "HMAC-SHA256\n<xdate>\n<shortDate>/cn-north-1/cv/request\n<hash>".
        String[] stringToSign = new String[4];
        stringToSign[0] = signatureParams.getAlgorithm();
        stringToSign[1] = signer.getXDate();
        stringToSign[2] = signatureParams.getCredentialScope();
        stringToSign[3] = CryptoUtil.sha256Hex(canonicalRequest);
        return TextUtils.join("\n", stringToSign);
    }

    // 发送请求
    public final void sendTask(String strImage, String strTemplate, String authorization) throws JSONException {
        // A new client is built for each call, with the interceptor from ServerSetting added.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ServerSetting.INSTANCE.getInterceptor()).build();

        RequestBody body = null;
        // Each branch adds form fields in the same order and with the same fixed values that
        // hashBody uses for that type, so the posted body corresponds to the signed hash.
        if (taskType == 1) {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", strImage);
            formBuilder.add("cartoon_type", cartoonType);
            body = formBuilder.build();
        } else if (taskType == 11) {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", strImage);
            body = formBuilder.build();
        } else if (taskType == 3) {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", strImage);
            formBuilder.add("do_risk", "false");
            body = formBuilder.build();
        } else if (taskType == 4) {
            // This sends the same bytes that hashBody hashed for type 4.
            body = RequestBody.create(MediaType.parse("application/json"), jsonPayload.getBytes());
        } else if (taskType == 5) {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", strImage);
            body = formBuilder.build();
        } else if (taskType == 6) {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", strImage);
            formBuilder.add("refine", "0");
            formBuilder.add("return_foreground_image", "1");
            body = formBuilder.build();
        } else if (taskType == 7) {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", strImage);
            formBuilder.add("template_base64", strTemplate);
            formBuilder.add("action_id", "faceswap");
            formBuilder.add("version", "2.0");
            formBuilder.add("do_risk", "false");
            body = formBuilder.build();
        } else if (taskType == 8) {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", strImage);
            formBuilder.add("hair_type", hairType);
            formBuilder.add("do_risk", "false");
            body = formBuilder.build();
        } else if (taskType == 9) {

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", strImage);
            body = formBuilder.build();
        }

        Request.Builder requestBuilder = new Request.Builder();
        // The query here repeats the one prepareRequest signed, and the headers below repeat the
        // signed content-type and x-date values.
        requestBuilder.url("https://visual.volcengineapi.com/?Action=" + action + "&Version=" + version);
        requestBuilder.addHeader("Host", "visual.volcengineapi.com");
        requestBuilder.addHeader("User-Agent", "volc-sdk-android/v1.0.0");
        requestBuilder.addHeader("Content-Type", contentType);
        requestBuilder.addHeader("X-Date", signer.getXDate());
        // bodyHash must equal the value signed under x-content-sha256, or the server rejects the
        // signature.
        requestBuilder.addHeader("X-Content-Sha256", bodyHash);
        requestBuilder.addHeader("Authorization", authorization);

        requestBuilder.post(body);

        // enqueue returns at once; OkHttp runs these callbacks on its own worker thread, so the
        // listener is called off the caller's thread.
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Success needs both an HTTP 2xx status and a "code" of "10000" in the JSON body;
                // string() reads and closes the body.
                if (response.isSuccessful()) {
                    String strRsp = response.body().string();
                    try {
                        JSONObject object = new JSONObject(strRsp);
                        String code = object.optString("code", "error");
                        // optString returns the nested data object as text, which each branch
                        // below parses again into a JSONObject.
                        String data = object.optString("data", "error");

                        if (code.equals("10000")) {
                            if (listener != null) {
                                // A missing result key yields the literal "error" passed to
                                // onSuccess, not a call to error(); a type that matches no branch
                                // here gets no callback at all.
                                if (taskType == 1 || taskType == 2 || taskType == 3 || taskType == 7 || taskType == 8 || taskType == 11 || taskType == 12) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    listener.onSuccess(jsonObject.optString("image", "error"));
                                } else if (taskType == 4) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    JSONArray jsonArray = jsonObject.optJSONArray("binary_data_base64");
                                    // Only the first element of binary_data_base64 is returned; an
                                    // absent or empty array goes to error().
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        listener.onSuccess(jsonArray.get(0).toString() + "");
                                    } else {
                                        listener.error();
                                    }
                                } else if (taskType == 5 || taskType == 9) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    listener.onSuccess(jsonObject.optString("video", "error"));
                                } else if (taskType == 6) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    listener.onSuccess(jsonObject.optString("foreground_image", "error"));
                                }
                            }
                        } else {
                            if (listener != null) listener.error();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) listener.error();
                    }

                    Log.e("123:", "onResponse1: " + strRsp);
                } else {
                    Log.e("123:", "onResponse2: " + response.toString());
                    // The body is closed here because, unlike the success path, it is never read.
                    response.close();
                    if (listener != null) listener.error();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) listener.error();
            }
        });
    }

    // 拼接规范请求
    public final String canonicalRequest() {
        // Produces six newline-joined parts: method, path, query, header lines, signed-name list
        // and payload hash. Each header line ends in its own newline, so joining leaves a blank
        // line after the headers, e.g.
        // "POST\n/\nAction=JPCartoon&Version=2020-08-26\ncontent-type:...\nhost:...\nx-content-sha256:<h>\nx-date:<d>\n\ncontent-type;host;x-content-sha256;x-date\n<h>".
        String[] requestList = new String[6];

        String[] headers = signatureParams.getSignedHeaders().split(";");

        StringBuilder signedHeaders = new StringBuilder();
        Map<String, String> requestHeaders = httpRequest.getHeaders();

        for (String signedHeader : headers) {
            // A signed name missing from the header map is skipped instead of written with an
            // empty value.
            if (!requestHeaders.containsKey(signedHeader)) {
                continue;
            }
            signedHeaders.append(signedHeader).append(":").append(requestHeaders.get(signedHeader)).append("\n");
        }

        requestList[0] = httpRequest.getMethod();
        requestList[1] = httpRequest.getPath();
        requestList[2] = httpRequest.getQuery();
        requestList[3] = signedHeaders.toString();
        requestList[4] = signatureParams.getSignedHeaders();
        // The payload hash is taken from the header map, which holds bodyHash, not the value given
        // to signer.setPayloadHash.
        requestList[5] = requestHeaders.get("x-content-sha256");

        return TextUtils.join("\n", requestList);
    }

    // 按类型计算请求体哈希
    public final void hashBody() {
        // Types 5, 9 and 11 hash the same single-field string, and type 4 hashes the JSON text
        // built in setupAction; any other type leaves bodyHash unchanged.
        if (taskType == 1) {
            this.bodyHash = CryptoUtil.sha256Hex("image_base64=" + encodedImage + "&cartoon_type=" + cartoonType);
        } else if (taskType == 3) {
            this.bodyHash = CryptoUtil.sha256Hex("image_base64=" + encodedImage + "&do_risk=false");
        } else if (taskType == 4) {
            this.bodyHash = CryptoUtil.sha256Hex(jsonPayload);
        } else if (taskType == 5) {
            this.bodyHash = CryptoUtil.sha256Hex("image_base64=" + encodedImage);
        } else if (taskType == 6) {
            this.bodyHash = CryptoUtil.sha256Hex("image_base64=" + encodedImage + "&refine=0&return_foreground_image=1");
        } else if (taskType == 7) {
            this.bodyHash = CryptoUtil.sha256Hex("image_base64=" + encodedImage + "&template_base64=" + encodedTemplate + "&action_id=faceswap&version=2.0&do_risk=false");
        } else if (taskType == 8) {
            this.bodyHash = CryptoUtil.sha256Hex("image_base64=" + encodedImage + "&hair_type=" + hairType + "&do_risk=false");
        } else if (taskType == 9) {
            this.bodyHash = CryptoUtil.sha256Hex("image_base64=" + encodedImage);
        } else if (taskType == 11) {
            this.bodyHash = CryptoUtil.sha256Hex("image_base64=" + encodedImage);
        }
    }

    /**
     * 传入参数taskType  1:生成卡通形象
     *
     * @param strBase64 Base64图片数据
     */
    public void configure(int type, String strBase64, String strTemplate, String strType, int targetAge, String strHair, TaskListener taskListener) {
        // Stores every input before the credential check, since both execute and fetchCredentials
        // lead into steps that read these fields.
        this.taskType = type;
        this.rawImage = strBase64;
        this.templateData = strTemplate;
        this.cartoonType = strType;
        this.targetAge = targetAge;
        this.hairType = strHair;
        this.listener = taskListener;
        accessKey = SpUtil.getString("huoshan_ak", "");
        secretKey = SpUtil.getString("huoshan_sk", "");
        // Both cached keys must be non-empty; if either one is missing, a fresh pair is fetched
        // and saved.
        if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(secretKey)) {
            execute();
        } else {
            fetchCredentials();
        }
    }

    // 计算签名
    public final String computeSignature(String stringToSign) {
        // Derives the signing key in four HMAC steps: secretKey over the short date, then over
        // region "cn-north-1", then service "cv", then "request", which is the same terminator
        // credentialScope uses.
        byte[] signingKey = null;
        try {
            byte[] dateKey = CryptoUtil.hmacSha256(secretKey.getBytes(StandardCharsets.UTF_8), signatureParams.getShortDate());
            byte[] regionKey = CryptoUtil.hmacSha256(dateKey, signer.getRegion());
            byte[] serviceKey = CryptoUtil.hmacSha256(regionKey, signer.getService());
            signingKey = CryptoUtil.hmacSha256(serviceKey, "request");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String strResult = null;
        try {
            // The final HMAC of the string to sign is hex-encoded to form the Signature value.
            strResult = CryptoUtil.toHex(CryptoUtil.hmacSha256(signingKey, stringToSign));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    // 生成签名字符串
    public final String buildAuthorization() {
        // The three calls chain in order: canonical request, then string to sign, then signature.
        String canonicalStr = canonicalRequest();
        String stringToSign = stringToSign(canonicalStr);
        String signature = computeSignature(stringToSign);
        String credentialScope = signatureParams.getCredentialScope();

        Log.d("123:", "strCanonicalRequest : " + canonicalStr);
        Log.d("123:", "strStringToSign : " + stringToSign);
        Log.d("123:", "strSignature : " + signature);

        // The result looks like "HMAC-SHA256
        // Credential=<accessKey>/<shortDate>/cn-north-1/cv/request,
        // SignedHeaders=content-type;host;x-content-sha256;x-date, Signature=<hex>".
        return signatureParams.getAlgorithm() + " Credential=" + accessKey + "/" + credentialScope + ", SignedHeaders=" + signatureParams.getSignedHeaders() + ", Signature=" + signature;
    }

    /**
     * Joins short date, region, service and terminator with "/", so it needs the values
     * prepareRequest has already stored.
     */
    public final String credentialScope(String terminator) {
        String[] info = new String[4];
        info[0] = signatureParams.getShortDate();
        info[1] = signer.getRegion();
        info[2] = signer.getService();
        info[3] = terminator;
        return TextUtils.join("/", info);
    }

    // 按类型设置action与version
    public final void setupAction() {
        // Types without a branch here, such as 2 or 12, keep the action, version and content type
        // left from an earlier run or the field defaults.
        if (taskType == 1) {
            action = "JPCartoon";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (taskType == 11) {
            action = "ConvertPhoto";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (taskType == 3) {
            action = "FacePretty";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (taskType == 4) {
            // Only type 4 uses a JSON body, a newer version and application/json; its payload
            // holds req_key, a one-element binary_data_base64 array with rawImage, and target_age.
            action = "AllAgeGeneration";
            version = "2022-08-31";
            contentType = "application/json";
            List<String> list = new ArrayList<>();
            list.add(rawImage);

            JSONObject object = new JSONObject();
            try {
                object.put("req_key", "all_age_generation");
                object.put("binary_data_base64", new JSONArray(list));
                object.put("target_age", targetAge);

                // jsonPayload is assigned only when every put succeeds, and both hashBody and
                // sendTask read this same string.
                jsonPayload = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (taskType == 5) {
            action = "ImageAnimation";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (taskType == 6) {
            action = "HumanSegment";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (taskType == 7) {
            action = "FaceSwap";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (taskType == 8) {
            action = "HairStyle";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (taskType == 9) {
            action = "DollyZoom";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        }
    }

}
