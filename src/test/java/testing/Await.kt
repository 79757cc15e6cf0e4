package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until read() gives a value (at most about [seconds] s) and returns it. */
fun <T> await(seconds: Int = 5, read: () -> T?): T {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        // Idling before each read lets work posted to the main thread land first.
        shadowOf(Looper.getMainLooper()).idle()
        read()?.let { return it }
        // Checked after the read, so a value that arrives on the last pass still counts.
        if (System.currentTimeMillis() >= end) throw AssertionError("no result within $seconds s")
        Thread.sleep(10)
    }
}
