package app.network.util.util

import android.widget.Toast
import com.app.core.App

/**
 * The app's one short toast; the other toast names in the code point at it.
 */
object ToastUtil {

    @JvmStatic
    fun show(msg: String) {
        Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
    }
}
