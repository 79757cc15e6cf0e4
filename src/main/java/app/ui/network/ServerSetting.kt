package app.ui.network

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor

/**
 * The setting that points the app's hosts at another server: the system property "smooth.server"
 * (for example http://127.0.0.1:8080). Unset, the code's own hosts stand. Set, a request keeps
 * its path and query, and its original host goes along as the header X-Original-Host.
 */
object ServerSetting {

    /**
     * An empty property counts as unset. It is read on every call, so a change applies to the next
     * request.
     */
    fun server(): String? = System.getProperty("smooth.server")?.takeIf { it.isNotEmpty() }

    fun redirect(url: String): String {
        val base = server()?.toHttpUrl() ?: return url
        // Only the scheme, host and port are replaced. The path, query and fragment of url stay as
        // they were.
        return url.toHttpUrl().newBuilder().scheme(base.scheme).host(base.host).port(base.port).build().toString()
    }

    val interceptor = Interceptor { chain ->
        val request = chain.request()
        if (server() == null) {
            chain.proceed(request)
        } else {
            // X-Original-Host is taken from the request before it is redirected.
            chain.proceed(
                request.newBuilder()
                    .url(redirect(request.url.toString()))
                    .header("X-Original-Host", request.url.host)
                    .build()
            )
        }
    }
}
