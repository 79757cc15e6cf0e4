package com.http.base

import com.google.gson.annotations.SerializedName

/**
 * The envelope of the app's backend ({code, message, data}); Baidu's picture translation sends
 * the same as {error_code, error_msg, data}.
 */
class BaseResponse<T> {
    @SerializedName(value = "code", alternate = ["error_code"])
    var code: Int = 0
    @SerializedName(value = "message", alternate = ["error_msg", "msg"])
    var message: String? = null
    var data: T? = null
}
