/*
 * Network helpers: one wraps a suspending API call so that exceptions become error results, and
 * the other reports whether the device currently has a Wi-Fi, cellular or, on newer systems,
 * Ethernet connection.
 */
package app.network.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.badsmm.yybbb.badef.ApiResult
import com.app.core.App

/**
 * Any Exception thrown by the call, including parse and I/O failures, is returned as
 * ApiResult.Error instead of propagating; cancellation and non-Exception Throwables still escape.
 */
object NetworkUtils {

/**
 * Being inline, the body is copied into each call site, and crossinline forbids non-local returns
 * from the lambda.
 */
suspend inline fun <T> withNetworkContext(crossinline call: suspend () -> ApiResult<T>): ApiResult<T> {
    return try {
        call()
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}

fun isNetworkAvailable(): Boolean {
    val connManager = App.instance
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (connManager == null) return false
        val network = connManager.activeNetwork
        val caps = connManager.getNetworkCapabilities(network)
        // With no active network the capabilities are null and the result is false; other
        // transports, such as Bluetooth, count as not connected.
        val isConnected = caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
        return isConnected
    } else {
        if (connManager == null) return false
        val networkInfo = connManager.activeNetworkInfo
        // Only Wi-Fi and mobile types count here, so Ethernet is not recognised on this branch.
        return networkInfo != null &&
                (networkInfo.type == ConnectivityManager.TYPE_WIFI ||
                        networkInfo.type == ConnectivityManager.TYPE_MOBILE)
    }
}
}
