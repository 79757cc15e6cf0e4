/*
 * Returns the theme style saved under "theme" in default MMKV, otherwise AppTheme.
 */
package app.main.util

import com.baidu.ocr.ui.R
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

object ThemeUtil {
    init {
        lazy {
            return@lazy Gson()
        }
    }

    fun getTheme(): Int {
        return MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)
    }
}
