/*
 * Checks the ABOUT screen: its title, a version label of "V" followed by the package's
 * versionName, and that tapping back finishes the activity.
 */
package com.gartatix.mmddd.mmm

import android.widget.ImageView
import android.widget.TextView
import com.ys.scan.smooth.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    @Test
    fun showsTitleAndVersionAndBackFinishes() {
        val activity = Robolectric.buildActivity(ABOUT::class.java).setup().get()
        assertEquals("关于我们", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        // The expected version is read from the package manager at run time, so the test follows
        // whatever versionName the build carries.
        val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        assertEquals("V$versionName", activity.findViewById<TextView>(R.id.tv_version).text.toString())
        activity.findViewById<ImageView>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
