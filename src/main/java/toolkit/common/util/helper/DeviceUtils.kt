package toolkit.common.util.helper

import android.provider.Settings
import com.app.core.App

/**
 * Reads through App.instance, so the application must exist before this is called.
 */
object DeviceUtils {
    /** The device's Android ID ("" when it has none). */
    fun getDeviceId(): String =
        Settings.Secure.getString(App.instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
