package app.network.util

import com.app.core.App

/**
 * The app's version name, as the manifest gives it.
 */
object VersionInfo {

    fun getVersion(): String {
        val app = App.instance
        // A manifest without a version name gives an empty string.
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}
