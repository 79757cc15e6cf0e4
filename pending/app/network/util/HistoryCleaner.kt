package app.network.util

object HistoryCleaner {


    fun clearHistory() {
        // History is cleared by storing an empty string under this key rather than removing it.
        PrefsHelper.putString("history_manager", "")
    }
}
