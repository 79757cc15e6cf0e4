package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until read() gives a value (at most about 5 s) and returns it. */
fun <T> await(read: () -> T?): T {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        read()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no result")
}
