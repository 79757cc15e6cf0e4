package app.data.service

import app.main.util.CookieConfig
import app.ui.network.ApiService
import app.ui.network.ServerSetting
import app.ui.network.getBaseUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the ApiService for one of the hosts of getBaseUrl(type); the server setting may point
 * every host at another server.
 */
class ServiceFactory(private val type: Int) {

    /**
     * A new Retrofit on each call; only the client is reused.
     */
    fun create(): ApiService = Retrofit.Builder()
        .baseUrl(getBaseUrl(type))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    companion object {
        // One client shared by every factory and host, so all services share its connections and
        // cookies; built on first use.
        private val client: OkHttpClient by lazy {
            // 15 s to connect, 30 s to read a response.
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(CookieConfig.cookieJar)
                .addInterceptor(ServerSetting.interceptor)
                .build()
        }
    }
}
