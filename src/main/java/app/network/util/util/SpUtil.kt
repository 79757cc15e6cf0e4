/*
 * Wraps one private SharedPreferences file; each call looks it up again through the App instance,
 * and every write goes through put.
 */
package app.network.util.util

import android.content.Context
import android.content.SharedPreferences
import com.app.core.App

/**
 * The app's one persistent key-value store; the other store names in the code point at it.
 */
object SpUtil {

    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences("app_store", Context.MODE_PRIVATE)

    @JvmStatic
    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        // Types without their own setter are stored as text, so a Double 1.5 comes back only
        // through getString, as "1.5"; null removes the key.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background; reads made right after already see the new
        // value.
        editor.apply()
    }

    @JvmStatic
    fun getString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default

    /**
     * Unlike getString, a missing key gives null rather than a default.
     */
    @JvmStatic
    operator fun get(key: String): String? = prefs.getString(key, null)

    @JvmStatic
    fun putString(key: String, value: String?) = put(key, value)

    @JvmStatic
    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

    @JvmStatic
    fun getLong(key: String, default: Long = 0L): Long = prefs.getLong(key, default)

    @JvmStatic
    fun getInt(key: String, default: Int = 0): Int = prefs.getInt(key, default)

    @JvmStatic
    fun contains(key: String): Boolean = prefs.contains(key)
}
