/*
 * Shows a short toast using the application context, so no activity is needed.
 */
package app.network.util.toast

import android.widget.Toast
import com.app.core.App

/**
 * The one short toast.
 */
object ToastUtil {

    fun showToast(msg: String) {
        Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
    }
}
