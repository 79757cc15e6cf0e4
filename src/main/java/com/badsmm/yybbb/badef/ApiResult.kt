package com.badsmm.yybbb.badef

/**
 * The result of a service call: its data, a failure, or the server's own error message.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
    /**
     * Unlike Error it carries no exception, and the message itself may be null.
     */
    data class ErrorMessage(val message: String?) : ApiResult<Nothing>()
}
