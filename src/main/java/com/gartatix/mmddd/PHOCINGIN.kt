package com.gartatix.mmddd

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.device.main.TempReader
import app.network.util.util.StatusBarUtil
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.gartatix.mmddd.ppphhh.CoolingResultViewModel
import com.ys.scan.smooth.R
import java.util.Random

class PHOCINGIN : BaseActivity() {

    override fun getLayoutId(): Int = 2131427357

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val rootView = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtil.adjustTopBar(this, rootView)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // A missing extra also reads as 0 and shows the nothing-to-optimize state.
        if(intent.getIntExtra("type",0) ==0)
        {
            findViewById<TextView>(R.id.tv_tip).visibility= View.GONE
            findViewById<TextView>(R.id.tv_tem).text= "无可优化项目，稍后再来吧～"
            findViewById<ImageView>(R.id.iv_tip).setImageResource(2131493045)
        }

        val model = ViewModelProvider(this).get(CoolingResultViewModel::class.java)
        // Every emission recomputes the text with a new random drop.
        model.resultLiveData().observe(this) { tempReader ->
            tempReader.refresh()
            if(intent.getIntExtra("type",0) ==0)
            {

            }else
            {
                var temperatureDrop = 0
                val temperature = TempReader.getInstance().getTemperature().toInt()
                // Readings from 30 to 40 give a 1–2 °C drop. Readings above 40 give 4–5 °C, and
                // readings below 30 give 0. nextInt(2) returns 0 or 1.
                if (30 <= temperature && temperature < 41) {
                    temperatureDrop = Random().nextInt(2) + 1
                } else if (TempReader.getInstance().getTemperature().toInt() > 40) {
                    temperatureDrop = Random().nextInt( 2) + 4
                }
                findViewById<TextView>(R.id.tv_tem).text = "成功降温" + temperatureDrop + "°C"
            }
        }
    }
}
