/*
 * Sets a TextView's text colour from a packed ARGB int, not a resource id.
 */
package uikit.widget.text

import android.widget.TextView

object ColorUtils {
    fun setTextColor(view: TextView, color: Int) {
        view.setTextColor(color)
    }
}
