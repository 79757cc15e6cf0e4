package app.core.util

import app.network.util.util.SpUtil

object AppUtils {

    /** The settings tab's remembered switch, kept in the app's one store. */
    fun getPrefs(): Prefs = Prefs

    object Prefs {
        /**
         * An unset switch reads as false.
         */
        fun isChecked(): Boolean = SpUtil.getBoolean("isChecked")

        fun setChecked(checked: Boolean) = SpUtil.put("isChecked", checked)
    }
}
