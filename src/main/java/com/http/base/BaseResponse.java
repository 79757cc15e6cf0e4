package com.http.base;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of the app's backend ({code, message, data}); Baidu's picture translation sends
 * the same as {error_code, error_msg, data}.
 */
public class BaseResponse<T> {
    /**
     * Gson fills code and message from whichever listed name is present, so both envelopes parse
     * into this one class.
     */
    @SerializedName(value = "code", alternate = {"error_code"})
    public int code;
    @SerializedName(value = "message", alternate = {"error_msg", "msg"})
    public String message;
    public T data;
}
