/*
 * Clears the saved history by writing an empty string under its key.
 */
package app.network.util

import app.network.util.util.SpUtil

object HistoryCleaner {


    fun clearHistory() {
        SpUtil.putString("history_manager", "")
    }
}
