/*
 * Hosts five tab pages in the fl_main container and acts on a launch request carried in the
 * "intent" string extra. Each tab handler clears every tab's look with resetTabs and queues hides
 * for all created fragments. It then shows its own fragment, or creates and adds it on first use,
 * in the same transaction, highlights its tab and stores its index in lastPosition. lastPosition
 * goes through the saved instance state, and initViews uses it to reopen the same tab after a
 * restore. Tab views are looked up through findTabView, which caches them by id in viewCache.
 */
package com.gartatix.mmddd

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import app.login.core.core.LoginState
import app.network.util.NetworkUtils
import app.util.core.core.StringUtil
import app.scan.ui.result.display.FunctionalDisplayFragment
import app.home.ui.HomeFragment
import app.document.ui.fragment.SettingsFragment
import app.document.ui.fragment.FolderFragment
import app.cooling.ui.CoolingFragment
import app.ocr.core.ocr.OcrAuth
import com.baidu.ocr.ui.R as OcrR
import com.gyf.immersionbar.ImmersionBar
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.gartatix.mmddd.camera.ComicCameraActivity
import com.gartatix.mmddd.tttrr.CATRAN
import com.ys.scan.smooth.R

class MainActivity : BaseActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; onBackPressed
     * measures the 2000 ms window from it.
     */
    var lastBackPressTime: Long = 0
    /**
     * Tab fragments stay null until their tab is first opened, except homeFragment, which
     * initViews creates before the first transaction.
     */
    var homeFragment: HomeFragment? = null
    var folderFragment: FolderFragment? = null
    var displayFragment: FunctionalDisplayFragment? = null
    var coolingFragment: CoolingFragment? = null
    var settingsFragment: SettingsFragment? = null
    /**
     * Index of the open tab in the order ll_one..ll_five (0 to 4); initViews uses it directly as a
     * list index.
     */
    var lastPosition: Int = 0
    private val mHandler = Handler()
    /**
     * Tab views keyed by resource id, filled on first lookup by findTabView so later clicks skip
     * findViewById.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()



    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent delivered to the running activity is routed the same way as in onCreate.
        val intentExtra = intent.getStringExtra("intent")
        if (StringUtil.isNotEmpty(intentExtra)) {
            when (intentExtra) {
                "ewmsm", "wztq", "DCScan" -> {
                    // The network check comes first; on failure the return also skips the
                    // removeExtra step at the end, so the extra stays on the stored intent.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                        return
                    } else if (!LoginState.isLoggedIn()) {
                        // When not logged in, the camera opens only from the callback, and only if
                        // OcrAuth reports true; false leaves the user on the current tab.
                        OcrAuth.initialize(
                            this,
                            object : OcrAuth.BoolCallback {
                                override fun onResult(result: Boolean?) {
                                    if (result!!) {
                                        openScanCamera(intentExtra)
                                    }
                                }
                            }
                        )
                    } else {
                        openScanCamera(intentExtra) // Directly call openScanCamera
                    }
                }
                "trans" -> {
                    startActivity(Intent(this, CATRAN::class.java))
                }
            }
            // Clears the extra on the activity's stored intent (this.intent) rather than on the
            // intent passed in.
            this.intent.removeExtra("intent")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the tab index is saved; the fragments themselves are cleared and rebuilt in
        // initViews.
        outState.putInt("last_position", lastPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        lastPosition = savedInstanceState.getInt("last_position")
    }
    override fun onDestroy() {
        super.onDestroy()
    }
    override fun onResume() {
        super.onResume()
        Log.v("showInterstitial", "onResume")
    }

    /**
     * Layout resource id for this activity, given as a raw integer.
     */
    override fun getLayoutId(): Int {
        return 2131427394
    }

    override fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentExtra = intent.getStringExtra("intent")
        // Routing runs after super.onCreate and ends here when StringUtil.isNotEmpty reports no
        // extra.
        if (!StringUtil.isNotEmpty(intentExtra)) return
        when (intentExtra) {
            "ewmsm", "wztq", "DCScan" -> {
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                    return
                } else if (!LoginState.isLoggedIn()) {
                    OcrAuth.initialize(this, object : OcrAuth.BoolCallback {
                        override fun onResult(result: Boolean?) {
                            if (result!!) {
                                openScanCamera(intentExtra)
                            }
                        }
                    })
                } else {
                    openScanCamera(intentExtra) // Directly call openScanCamera
                }
            }
            "trans" -> {
                startActivity(Intent(this, CATRAN::class.java))
            }
        }
        // Removing the extra keeps the request from being handled again if this intent is read
        // later.
        intent.removeExtra("intent")
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The home fragment is created here so that initStatusBarAndTabs can add it with `!!`. It
        // must be set before that call.
        // A restore brings back the fragments that were in fl_main; they are dropped so the tabs
        // start afresh, and the tab that was open is opened again below.
        savedInstanceState?.let { state ->
            val restored = supportFragmentManager.beginTransaction()
            // Only fragments in fl_main are removed, so fragments attached to other containers
            // stay.
            supportFragmentManager.fragments.filter { it.id == R.id.fl_main }.forEach { restored.remove(it) }
            // commitNow applies the removals synchronously, before initStatusBarAndTabs queues the
            // new home fragment.
            restored.commitNow()
            lastPosition = state.getInt("last_position")
        }
        if (homeFragment == null) homeFragment = HomeFragment()
        initStatusBarAndTabs()

        (findTabView(R.id.ll_one) as LinearLayout).setOnClickListener { onTabOneClick(it) }
        (findTabView(R.id.ll_two) as LinearLayout).setOnClickListener { onTabTwoClick(it) }
        (findTabView(R.id.ll_three) as LinearLayout).setOnClickListener { onTabThreeClick(it) }
        (findTabView(R.id.ll_four) as LinearLayout).setOnClickListener { onTabFourClick(it) }
        (findTabView(R.id.ll_five) as LinearLayout).setOnClickListener { onTabFiveClick(it) }
        // The click runs the tab handler. With lastPosition 0, ll_one is already selected, so
        // onTabOneClick returns and the home fragment added above stays shown. With lastPosition
        // 2, onTabThreeClick hides home and adds FunctionalDisplayFragment.
        findTabView(listOf(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four, R.id.ll_five)[lastPosition])!!.performClick()
    }

    fun initStatusBarAndTabs() {
        // Sets dark status bar icons and text through ImmersionBar.
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()

        val transaction = supportFragmentManager.beginTransaction()
        // Adds home without hiding anything; the container is empty here after the restore
        // cleanup. commit is asynchronous.
        transaction.add(R.id.fl_main, homeFragment!!)
        transaction.commit()

        // 更新底部选项卡的颜色状态
        (findTabView(R.id.tv_one) as TextView).setTextColor(
            resources.getColor(OcrR.color.colorAccent)
        )
        (findTabView(R.id.iv_one) as ImageView).setImageResource(2131493002)
        (findTabView(R.id.ll_one) as LinearLayout).isSelected = true
    }

    fun onTabFiveClick(view: View) {
        // Tapping the open tab does nothing, so its fragment is never added twice and no empty
        // transaction is committed.
        if ((findTabView(R.id.ll_five) as LinearLayout).isSelected) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // resetTabs must run before this tab's highlight below, or it would clear it again. The
        // hides and the show go in one transaction so both apply together.
        resetTabs()
        hideFragments(transaction)

        // Shows the kept fragment, or on first open creates it, stores it in settingsFragment and
        // adds it.
        settingsFragment?.also { transaction.show(it) } ?: SettingsFragment().also {
            settingsFragment = it
            transaction.add(R.id.fl_main, it)
        }

        (findTabView(R.id.tv_five) as TextView).setTextColor(resources.getColor(OcrR.color.colorAccent))
        (findTabView(R.id.iv_five) as ImageView).setImageResource(2131493028)
        (findTabView(R.id.ll_five) as LinearLayout).isSelected = true
        // Index 4 matches ll_five's place in the list used by initViews.
        lastPosition = 4

        transaction.commit()
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: a press at 10000 ms shows the toast. A press at 11500 ms (difference 1500)
        // finishes the activity. A press at 12500 ms instead (difference 2500) shows the toast
        // again and moves the mark.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }
    // 中央页选中
    fun onTabThreeClick(view: View) {
        // Same flow as onTabFiveClick, for FunctionalDisplayFragment at index 2.
        if ((findTabView(R.id.ll_three) as LinearLayout).isSelected) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        resetTabs()
        hideFragments(transaction)

        displayFragment?.also { transaction.show(it) } ?: FunctionalDisplayFragment().also {
            displayFragment = it
            transaction.add(R.id.fl_main, it)
        }

        (findTabView(R.id.tv_three) as TextView).setTextColor(resources.getColor(OcrR.color.colorAccent))
        (findTabView(R.id.iv_three) as ImageView).setImageResource(2131492979)
        (findTabView(R.id.ll_three) as LinearLayout).isSelected = true
        lastPosition = 2

        transaction.commit()
    }

    /**
     * Same flow as onTabFiveClick, for FolderFragment at index 1.
     */
    fun onTabTwoClick(view: View) {
        if ((findTabView(R.id.ll_two) as LinearLayout).isSelected) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        resetTabs()
        hideFragments(transaction)

        folderFragment?.also { transaction.show(it) } ?: FolderFragment().also {
            folderFragment = it
            transaction.add(R.id.fl_main, it)
        }

        (findTabView(R.id.tv_two) as TextView).setTextColor(resources.getColor(OcrR.color.colorAccent))
        (findTabView(R.id.iv_two) as ImageView).setImageResource(2131492994)
        (findTabView(R.id.ll_two) as LinearLayout).isSelected = true
        lastPosition = 1

        transaction.commit()
    }

    /**
     * Same flow as onTabFiveClick, for HomeFragment at index 0. Home normally exists already, so
     * this usually shows it.
     */
    fun onTabOneClick(view: View) {
        if ((findTabView(R.id.ll_one) as LinearLayout).isSelected) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        resetTabs()
        hideFragments(transaction)

        homeFragment?.also { transaction.show(it) } ?: HomeFragment().also {
            homeFragment = it
            transaction.add(R.id.fl_main, it)
        }

        (findTabView(R.id.tv_one) as TextView).setTextColor(resources.getColor(OcrR.color.colorAccent))
        (findTabView(R.id.iv_one) as ImageView).setImageResource(2131493002)
        (findTabView(R.id.ll_one) as LinearLayout).isSelected = true
        lastPosition = 0

        transaction.commit()
    }

    /**
     * Same flow as onTabFiveClick, for CoolingFragment at index 3.
     */
    fun onTabFourClick(view: View) {
        if ((findTabView(R.id.ll_four) as LinearLayout).isSelected) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        resetTabs()
        hideFragments(transaction)

        coolingFragment?.also { transaction.show(it) } ?: CoolingFragment().also {
            coolingFragment = it
            transaction.add(R.id.fl_main, it)
        }

        (findTabView(R.id.tv_four) as TextView).setTextColor(resources.getColor(OcrR.color.colorAccent))
        (findTabView(R.id.iv_four) as ImageView).setImageResource(2131492988)
        (findTabView(R.id.ll_four) as LinearLayout).isSelected = true
        lastPosition = 3

        transaction.commit()
    }

    /**
     * Sets all five tabs to unselected, gives each label the same color resource, and sets each
     * tab's own unselected icon. The selecting handler then highlights one tab.
     */
    fun resetTabs() {
        (findTabView(R.id.ll_one) as LinearLayout).isSelected = false
        (findTabView(R.id.ll_two) as LinearLayout).isSelected = false
        (findTabView(R.id.ll_four) as LinearLayout).isSelected = false
        (findTabView(R.id.ll_three) as LinearLayout).isSelected = false
        (findTabView(R.id.ll_five) as LinearLayout).isSelected = false

        (findTabView(R.id.tv_one) as TextView).setTextColor(resources.getColor(2131034200))
        (findTabView(R.id.tv_two) as TextView).setTextColor(resources.getColor(2131034200))
        (findTabView(R.id.tv_four) as TextView).setTextColor(resources.getColor(2131034200))
        (findTabView(R.id.tv_five) as TextView).setTextColor(resources.getColor(2131034200))
        (findTabView(R.id.tv_three) as TextView).setTextColor(resources.getColor(2131034200))

        (findTabView(R.id.iv_one) as ImageView).setImageResource(2131492998)
        (findTabView(R.id.iv_two) as ImageView).setImageResource(2131492992)
        (findTabView(R.id.iv_four) as ImageView).setImageResource(2131492987)
        (findTabView(R.id.iv_three) as ImageView).setImageResource(2131492978)
        (findTabView(R.id.iv_five) as ImageView).setImageResource(2131493027)

    }

    /**
     * Queues a hide for every fragment created so far; tabs never opened are null and skipped. The
     * caller commits.
     */
    fun hideFragments(transaction: FragmentTransaction) {
        homeFragment?.also { transaction.hide(it) }
        folderFragment?.also { transaction.hide(it) }
        coolingFragment?.also { transaction.hide(it) }
        settingsFragment?.also { transaction.hide(it) }
        displayFragment?.also { transaction.hide(it) }
    }

    fun openScanCamera(action: String?) {
        val intent = Intent(this, ComicCameraActivity::class.java)
        // Maps the action to the camera's contentType extra: "ewmsm" gives 4, "wztq" gives 3, and
        // "DCScan" or any other value gives 0.
        val type = when (action) {
            "ewmsm" -> 4
            "wztq" -> 3
            "DCScan" -> 0
            else -> 0
        }
        intent.putExtra("contentType", type)
        startActivity(intent)
    }

    fun findTabView(resourceId: Int): View? {
        // On a cache miss it falls back to findViewById and caches only a non-null view, so a
        // missing id is looked up again each time. Callers cast the result with `as`, so every id
        // passed here must exist in the layout.
        return viewCache[resourceId] ?: run {
            val view = findViewById<View>(resourceId)
            view?.also { viewCache[resourceId] = it }
        }
    }

}
