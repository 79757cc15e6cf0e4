/*
 * Robolectric tests of the cooling flow. The tab reads the battery temperature from a sticky
 * broadcast and starts the cooling screen. That screen runs as main-looper time advances, finishes
 * with result 301 and opens the result screen. A second test checks that a run within 30 minutes
 * of the stored start time leads straight to an empty result.
 */
package app.cooling.ui

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.network.util.util.SpUtil
import com.gartatix.mmddd.OCOPF
import com.gartatix.mmddd.PHOCINGIN
import com.ys.scan.smooth.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoolingTest {

    @Before
    fun batteryAt40Degrees() {
        // EXTRA_TEMPERATURE is in tenths of a degree, so 405 means 40.5 °C, which the tab shows as
        // 40. The broadcast is sticky so that a receiver registered later still gets it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 405)
        )
    }

    // Runs the cooling screen started by the given intent until it has started the result screen.
    private fun runCooling(start: Intent, seconds: Long): Pair<OCOPF, Intent> {
        val run = Robolectric.buildActivity(OCOPF::class.java, start).setup().get()
        // Robolectric's main looper is paused, so the screen's delayed steps run only as this
        // virtual time advances.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        return run to shadowOf(run).nextStartedActivity
    }

    @Test
    fun tabShowsTemperatureAndCoolingRunEndsInResult() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CoolingFragment()).commitNow()
        assertEquals("40", host.findViewById<TextView>(R.id.tv_temp_one).text.toString())
        assertEquals("当前手机温度40°，降温可缓解手机发热", host.findViewById<TextView>(R.id.tv_tem_tip).text.toString())

        assertEquals(host.getColor(R.color.cool_hot), host.findViewById<TextView>(R.id.tv_temp_one).currentTextColor)
        host.findViewById<View>(R.id.tv_to_cooling).performClick()
        val start = shadowOf(host).nextStartedActivity
        // Seventeen seconds of looper time lets the full run of 14 steps reach 100%.
        val (run, result) = runCooling(start, 17)
        assertEquals("100%", run.findViewById<TextView>(R.id.tV_scan_progress).text.toString())
        val steps = (run.findViewById<RecyclerView>(R.id.ry_phone_cpu).adapter as ScanResultAdapter).data
        assertTrue(steps.size == 14 && steps.all { it.isComplate })
        assertEquals(301, shadowOf(run).resultCode)
        assertTrue(run.isFinishing && SpUtil.getLong("start_cooling_time") > 0)
        assertEquals(PHOCINGIN::class.java.name, result.component!!.className)
        assertEquals(1, result.getIntExtra("type", -1))

        // Handing result 301 back to the tab switches the temperature colour from hot to cooled.
        shadowOf(host).receiveResult(start, 301, Intent())
        assertEquals(host.getColor(R.color.fa_tv_s), host.findViewById<TextView>(R.id.tv_temp_one).currentTextColor)

        val screen = Robolectric.buildActivity(PHOCINGIN::class.java, result).setup().get()
        // The result screen reports a drop of one or two degrees.
        assertTrue(screen.findViewById<TextView>(R.id.tv_tem).text.toString().matches(Regex("成功降温[12]°C")))
    }

    @Test
    fun secondRunWithin30MinutesHasNothingToOptimise() {
        // Ten minutes ago falls inside the 30-minute window, so this run finds nothing to
        // optimise.
        SpUtil.put("start_cooling_time", System.currentTimeMillis() - 10 * 60 * 1000)
        // Four seconds of looper time is enough for this shorter run to finish.
        val (run, result) = runCooling(Intent(RuntimeEnvironment.getApplication(), OCOPF::class.java), 4)
        assertEquals(View.VISIBLE, run.findViewById<View>(R.id.lav_cooling).visibility)
        assertTrue(run.isFinishing)
        assertEquals(0, result.getIntExtra("type", -1))

        val screen = Robolectric.buildActivity(PHOCINGIN::class.java, result).setup().get()
        assertEquals("无可优化项目，稍后再来吧～", screen.findViewById<TextView>(R.id.tv_tem).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_tip).visibility)
    }
}
