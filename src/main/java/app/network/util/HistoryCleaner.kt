package app.network.util

import app.network.util.util.SpUtil as PrefsHelper

object HistoryCleaner {


    fun clearHistory() {
        // History is cleared by storing an empty string under this key rather than removing it.
        PrefsHelper.putString("history_manager", "")
    }
}
