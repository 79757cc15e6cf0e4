package app.document.ui.web

import android.content.Context
import app.data.service.ServiceFactory
import app.network.util.toast.ToastUtil
import com.obmeren.app.util.SwarnLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Opens an agreement page by its key (user_agreement, privacy_agreement, ...): the app backend's
 * protocol config gives each key's address, which the web page screen shows.
 */
object WebHelper {

    fun openWeb(context: Context, key: String, title: String, type: Int = 0) {
        // Not tied to any lifecycle: the page opens even if the calling screen has closed
        // meanwhile.
        CoroutineScope(Dispatchers.Main).launch {
            val url = try {
                // A failed request, a missing list and an unknown key all end in the same network
                // toast.
                ServiceFactory(1).create().fetchProtocolConfig().data?.firstOrNull { it.type == key }?.url
            } catch (e: Exception) {
                null
            }
            if (url == null) ToastUtil.showToast("请检查网络是否连接!")
            else SwarnLauncher.start(context, url, title, type)
        }
    }
}
