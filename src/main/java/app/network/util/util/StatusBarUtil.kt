package app.network.util.util

import android.app.Activity
import android.content.Context
import android.widget.RelativeLayout
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Fits a screen's top bar below the status bar and sets the status bar's font.
 */
object StatusBarUtil {

    fun adjustTopBar(activity: Activity, topBar: View) {
        ImmersionBar.setTitleBar(activity, topBar)
    }

    // The context is the activity that shows the top bar (a fragment's requireContext()).
    fun setup(context: Context, topBar: RelativeLayout) {
        adjustTopBar(context as Activity, topBar)
    }

    fun applyStatusBarStyle(activity: Activity, darkFont: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(darkFont).init()
    }
}
