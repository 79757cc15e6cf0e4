package app.common.util.helper

import android.app.Activity
import android.content.pm.PackageManager

object ChannelUtils {

    /** The distribution channel named by the manifest's meta-data "UMENG_CHANNEL", or null. */
    fun getChannel(activity: Activity): String? {
        // Meta-data is filled only when GET_META_DATA is asked for; an app with no meta-data block
        // gives null.
        val info = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL")
    }
}
