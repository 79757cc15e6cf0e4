/*
 * Stores a list under a key as one JSON string in SpUtil and reads it back with Gson.
 */
package app.network.core.util

import app.network.util.util.SpUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Lists kept in the app's key-value store as JSON.
 */
class DataStore private constructor() {

    fun <T> getDataList(key: String): MutableList<T> {
        val json = SpUtil.getString(key)
        // A missing key reads as an empty string, which gives a new empty list.
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<T>>() {}.type)
    }

    fun <T> saveDataList(key: String, list: MutableList<T>) {
        SpUtil.put(key, Gson().toJson(list))
    }

    companion object {
        private val instance = DataStore()

        @JvmStatic
        fun getInstance() = instance
    }
}
