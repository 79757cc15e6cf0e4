/*
 * Reads a colour attribute from the context's theme, falling back to the colorAccent resource when
 * the theme lacks it.
 */
package app.network.util

import android.content.Context
import android.content.res.TypedArray
import com.baidu.ocr.ui.R

object ThemeColorReader {
    fun getAccentColor(context: Context): Int {
        // theme attribute id from the app's resources
        val attrs = intArrayOf(2130903819)
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(attrs)
        val colorAccent: Int = typedArray.getColor(0, context.resources.getColor(R.color.colorAccent))
        // Recycled after reading because obtained TypedArrays are pooled.
        typedArray.recycle()
        return colorAccent
    }
}
