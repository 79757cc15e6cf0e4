package testing

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore

/**
 * The device's photo library as MediaStore lists it: one DATA row per entry of [paths], in order;
 * null [paths] stand for a MediaStore that gives no cursor.
 * Tests set [paths] and register it with `Robolectric.setupContentProvider(Album::class.java, "media")`.
 */
class Album : ContentProvider() {
    override fun onCreate() = true
    /**
     * Projection, selection, arguments and order are ignored, so every query gets the same rows.
     * Null paths give a null cursor.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? =
        paths?.let { rows -> MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { rows.forEach { addRow(arrayOf(it)) } } }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        /**
         * Empty by default, which gives a cursor with no rows rather than no cursor.
         */
        var paths: List<String>? = emptyList()
    }
}
