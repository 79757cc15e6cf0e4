/*
 * Sets up notifications at startup: init keeps the notification manager, then on Android 8 and
 * later creates a low-importance channel named after the app and passes its id to AppInit. Older
 * versions call AppInit without a channel.
 */
package app.main.util

import android.annotation.TargetApi
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.umeng.umzid.R

import sdk.startup.core.AppInit

object NotificationHelper {
    //通知的管理类
    var notificationManager: NotificationManager? = null
    fun init(application: Application) {
        notificationManager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "zy"
            val channelName: String = application.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_LOW
            createNotificationChannel(channelId, channelName, importance)
            AppInit(application, channelId)
        } else {
            AppInit(application)
        }
    }

    //创建通知渠道
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(
        channelId: String,
        channelName: String,
        importance: Int
    ) {
        val channel = NotificationChannel(channelId, channelName, importance)
        // Relies on init having set the manager first; creating a channel whose id already exists
        // does not add a second one.
        notificationManager!!.createNotificationChannel(channel)
    }
}
