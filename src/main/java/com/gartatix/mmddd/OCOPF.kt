package com.gartatix.mmddd

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cooling.ui.AppIconAdapter
import app.cooling.ui.ScanItem
import app.cooling.ui.ScanResultAdapter
import app.network.util.util.StatusBarUtil
import app.network.util.util.SpUtil
import com.airbnb.lottie.LottieAnimationView
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.gartatix.mmddd.ppphhh.TARNLIAITOU
import com.ys.scan.smooth.R
import java.util.Date

class OCOPF : BaseActivity() {

    override fun getLayoutId(): Int = 2131427358

    private var countDownTimer: CountDownTimer? = null

    override fun initData() {


    }

    override fun initViews(savedInstanceState: Bundle?) {
        SpUtil.put("isFirst", true)
        SpUtil.put("isFirst3", true)
        val rootView = findViewById<RelativeLayout>(R.id.rl_cooling)
        StatusBarUtil.adjustTopBar(this, rootView)
        // 30 * 60 * 1000 ms is 30 minutes. A cooling run finished within that window takes the
        // short path: the animation plays for 3 s, then type 1 leads to the result screen with
        // nothing to optimize. Otherwise the full scan runs.
        if (Date().time - SpUtil.getLong("start_cooling_time") < 30 * 60 * 1000)
        {

            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.VISIBLE

            startCountdown(3000,1)
        }
        else
        {
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.GONE
            loadInstalledApps()
        }
    }
    /**
     * Back does nothing, so the screen only closes through the timers.
     */
    override fun onBackPressed() {

    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    private val appIcons = mutableListOf<Drawable>()

    private val appAdapter by lazy {
        AppIconAdapter(this)
    }
    fun loadInstalledApps()
    {
        findViewById<TextView>(R.id.tv_scan_tip).text="正在扫描中"
        findViewById<RecyclerView>(R.id.ry_app).adapter = appAdapter
        appAdapter.submit(appIcons)
        val pm = packageManager

        val apps = pm.getInstalledPackages(0)

        for (packageInfo in apps) {

            val appInfo = packageInfo.applicationInfo
            // 排除系统应用
            if ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue
            }

            val icon = appInfo.loadIcon(pm)
            // The size is checked before adding, so at most 24 non-system icons are shown.
            if (appIcons.size == 24) {
                break
            }
            appIcons.add(icon)
            appAdapter.notifyDataSetChanged()

        }

        findViewById<TextView>(R.id.tv_scan_tip).text="正在清理运行程序"
        findViewById<TARNLIAITOU>(R.id.tV_scan_progress).text="20%"
        startCountdown(2000,3)
    }
    fun startCountdown(countdown:Long,type:Int)
    {
        var progress = 30

        // Each stage starts the next one from onFinish, so this field always holds the running
        // timer and onDestroy can cancel it.
        countDownTimer = object : CountDownTimer(countdown, 1000) {

            override fun onTick(millisUntilFinished: Long) {

                if(type ==2)
                {
                    // Ticks come every 1000 ms from 14000 ms, so integer division gives index 14 -
                    // 13 = 1 on the first tick, rising by one per second. Index 0 starts out
                    // checked. The bound check keeps the index inside the 14 items.
                    val currentIndex =14- (millisUntilFinished / 1000).toInt()
                    if(currentIndex<14)
                    {

                        cpuItems[currentIndex].markChecked(true)
                        cpuAdapter.notifyItemChanged(currentIndex)
                        findViewById<RecyclerView>(R.id.ry_phone_cpu).smoothScrollToPosition(currentIndex)
                        if (currentIndex == 3) {
                            findViewById<TARNLIAITOU>(R.id.tV_scan_progress).text = "25%"
                        } else if (currentIndex == 6) {
                            findViewById<TARNLIAITOU>(R.id.tV_scan_progress).text = "30%"
                        } else if (currentIndex > 6) {
                            // Progress starts at 30 for each call and rises by 10 for indices 7 to
                            // 13: seven ticks give 30 + 70 = 100%.
                            progress += 10
                            findViewById<TARNLIAITOU>(R.id.tV_scan_progress).text = "$progress%"
                        }

                    }

                }
            }

            override fun onFinish() {
                // Once the activity is finishing, no further stage or screen is started.
                if (isFinishing)
                {
                    return
                }
                if(type ==3)
                {
                    showCpuStage()
                }
                else if(type == 2)
                {
                    // The time is saved here so that a reopen within 30 minutes takes the short
                    // path.
                    SpUtil.put("start_cooling_time",System.currentTimeMillis())
                    setResult(301, Intent())
                    startActivity(Intent(this@OCOPF, PHOCINGIN::class.java).putExtra("type",1))
                    finish()
                }else{
                    if(type!=2)
                    {
                        // Type 1 from the short path ends here and shows the nothing-to-optimize
                        // result.
                        startActivity(Intent(this@OCOPF, PHOCINGIN::class.java).putExtra("type",0))
                        finish()
                    }

                }
            }
        }.start()

    }
    // 手机cpu散热列表数据
    private val cpuItems = mutableListOf<ScanItem>()

    private val cpuAdapter by lazy {
        ScanResultAdapter(this)
    }
    private fun showCpuStage() {
        findViewById<TextView>(R.id.tv_scan_tip).text="手机CPU硬件降温"
        findViewById<RecyclerView>(R.id.ry_app).visibility =View.GONE
        findViewById<RecyclerView>(R.id.ry_phone_cpu).visibility=View.VISIBLE
        // Fourteen items must match the index arithmetic in onTick and the 14000 ms passed to
        // startCountdown. Change all three together.
        cpuItems.add(ScanItem("正在初始化手机内存控制程序", true))
        cpuItems.add(ScanItem("正在进行手机内存检测", false))
        cpuItems.add(ScanItem("The program began to work", false))
        cpuItems.add(ScanItem("phone menory performance test", false))
        cpuItems.add(ScanItem("Memory framents are finishing", false))
        cpuItems.add(ScanItem("Adjusting performance", false))
        cpuItems.add(ScanItem("Re acquisition memory data", false))
        cpuItems.add(ScanItem("正在初始化显示芯片散热程序", false))
        cpuItems.add(ScanItem("正在进行显示芯片检测", false))
        cpuItems.add(ScanItem("Display chip proofreading", false))
        cpuItems.add(ScanItem("Display chip performance test", false))
        cpuItems.add(ScanItem("Test are intelligent", false))
        cpuItems.add(ScanItem("The intelligent control", false))
        cpuItems.add(ScanItem("Re read the display chip data", false))
        findViewById<RecyclerView>(R.id.ry_phone_cpu).adapter = cpuAdapter
        cpuAdapter.submit(cpuItems)
        startCountdown(14000,2)

    }

}
