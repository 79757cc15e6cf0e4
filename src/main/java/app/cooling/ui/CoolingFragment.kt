/*
 * Shows the phone's temperature on a cooling screen and opens the cooling activity from its
 * button. initView sets a stored flag, pads the top bar, fills the temperature views from
 * TempReader, binds a debounced click and then applies the cooled-down styling if the last run was
 * recent. The temperature is read again whenever the fragment is shown after being hidden. The
 * styling is checked again when the cooling activity returns result 301 for request 300.
 */
package app.cooling.ui

import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.device.main.TempReader
import app.document.ui.base.BaseFragment
import app.network.util.ClickBinder
import app.network.util.ClickBinder.DebouncedClickListener
import app.network.util.util.StatusBarUtil
import app.network.util.util.SpUtil
import com.gartatix.mmddd.OCOPF as CoolingActivity
import com.phone.cleaner.widget.CircleProgressView
import com.ys.scan.smooth.R
import java.util.Date

class CoolingFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_cooling
    }

    override fun initData() {
    }

    override fun initView() {
        SpUtil.put("isFirst3", true)
        StatusBarUtil.adjustTopBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_cool_top))
        refreshTemperature()
        ClickBinder.bindClicks(
            requireView().findViewById<TextView>(R.id.tv_to_cooling),
            object : DebouncedClickListener {
                override fun onClick() {
                    // Request code 300 is matched in onActivityResult, which checks the
                    // cooled-down styling again.
                    startActivityForResult(Intent(requireActivity(), CoolingActivity::class.java), 300)
                }
            }
        )
        updateCoolingState()
    }

    fun refreshTemperature() {
        // The temperature is read once for each view, and toInt truncates, so a reading of 36.8
        // shows as 36.
        requireView().findViewById<TextView>(R.id.tv_temp_one).setText("${TempReader.getInstance().getTemperature().toInt()}")
        // Progress is twice the temperature, so a reading of 40.0 degrees gives 80; the true
        // argument is passed straight to setProgress.
        requireView().findViewById<CircleProgressView>(R.id.circle_progress).setProgress(TempReader.getInstance().getTemperature().toFloat() * 2, true)
        requireView().findViewById<TextView>(R.id.tv_tem_tip).setText("当前手机温度${TempReader.getInstance().getTemperature().toInt()}°，降温可缓解手机发热")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // initView runs once per view, so reading again only when the fragment becomes visible
        // keeps the numbers current after a hide and show.
        if (!hidden) {
            refreshTemperature()
        }
    }

    // Switches to the cooled-down look while less than 30 minutes have passed since the last cooling run
    fun updateCoolingState() {
        val startCoolingTime = SpUtil.getLong("start_cooling_time")
        val current = Date().time
        // The threshold is 1,800,000 ms. There is no else branch, so this method never puts back
        // the default colors.
        if (current - startCoolingTime < 0.5 * 60 * 60 * 1000) {
            requireView().findViewById<CircleProgressView>(R.id.circle_progress)
                .setBackgroundCircleColor(resources.getColor(R.color.fan_ov))
            requireView().findViewById<CircleProgressView>(R.id.circle_progress)
                .setProgressColor(resources.getColor(R.color.fa_tv_s))
            requireView().findViewById<ImageView>(R.id.iv_tem).setImageResource(R.mipmap.ic_tem_you)
            requireView().findViewById<TextView>(R.id.tv_temp_one).setTextColor(resources.getColor(R.color.fa_tv_s))
            requireView().findViewById<TextView>(R.id.tv_temp_c).setTextColor(resources.getColor(R.color.fa_tv_s))
            requireView().findViewById<TextView>(R.id.tv_to_cooling).setBackgroundResource(R.drawable.tv_fan_bt)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result 301 for request 300 checks the state again; any other result leaves the
        // styling as it is.
        if (requestCode == 300 && resultCode == 301) {
            updateCoolingState()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
