package app.common.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * Whether permissions are granted, and the way to the app's settings page to grant them.
 */
object PermissionChecker {

    /**
     * True only when every permission is granted; an empty array gives true.
     */
    fun hasPermissions(permissions: Array<String>, context: Context): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Opens this app's own details page in system settings, where the user can grant a permission
     * that was denied for good.
     */
    fun openSettings(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        )
    }
}
