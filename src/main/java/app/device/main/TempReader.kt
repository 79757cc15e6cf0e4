package app.device.main

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.app.core.App

/**
 * The phone's temperature: the battery temperature from the sticky battery-changed broadcast.
 */
class TempReader private constructor() {

    /** Reads the temperature again, in °C; 0 when no battery reading is known. */
    fun refresh(): Float {
        // A null receiver only reads the last sticky battery broadcast and registers nothing, so
        // there is nothing to unregister. A reading of 312 gives 31.2 °C.
        val battery = App.instance.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // The extra holds tenths of a degree.
        return (battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10f
    }

    /**
     * Reads anew on every call; nothing is cached.
     */
    fun getTemperature(): Float = refresh()

    companion object {
        private val instance = TempReader()

        @JvmStatic
        fun getInstance(): TempReader = instance
    }
}
