package app.network.util.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Fits a screen's top bar below the status bar and sets the status bar's font.
 */
object StatusBarUtil {

    fun adjustTopBar(activity: Activity, topBar: View) {
        // Moves the given bar below the status bar.
        ImmersionBar.setTitleBar(activity, topBar)
    }

    fun applyStatusBarStyle(activity: Activity, darkFont: Boolean) {
        // Pass true for dark status bar text on a light background; init applies the setting.
        ImmersionBar.with(activity).statusBarDarkFont(darkFont).init()
    }
}
