package app.base.screen.util

import android.content.res.Resources

/** Converts scaled pixels to pixels with the system's display metrics. */
object DisplayUtil {
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 sp at scale 2.75 gives 28 px.
     */
    fun sp2px(sp: Float): Int = (sp * Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()
}
