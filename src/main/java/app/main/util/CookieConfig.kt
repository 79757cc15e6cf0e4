package app.main.util

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.app.core.App

object CookieConfig {
    /**
     * Built on first access of CookieConfig, so App.instance must already be set by then.
     */
    val cookiePersistor: SharedPrefsCookiePersistor = SharedPrefsCookiePersistor(App.instance.getContext())

    /**
     * The jar keeps cookies in memory in a SetCookieCache and persists them through
     * cookiePersistor, so they survive restarts.
     */
    val cookieJar: PersistentCookieJar = PersistentCookieJar(SetCookieCache(),
        cookiePersistor)
}
