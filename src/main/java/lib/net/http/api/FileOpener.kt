/*
 * Builds a view intent from the file's content URI and a MIME type taken from its extension, then
 * lets the user pick an app from a chooser.
 */
package lib.net.http.api

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import com.share.file.util.ShareUtils
import java.io.File

/** Opens an exported file in a viewer app, through the app's FileProvider. */
object FileOpener {

    fun openFile(activity: Activity, file: File) {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(ShareUtils.uriOf(activity, file), type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "打开"))
    }
}
