/*
 * Renders the app's first two screens under Robolectric and saves each as a PNG with a matching
 * text listing. start() brings up StandInServer, builds LaunchActivity and drains the main looper
 * so its dialog is showing, then hands the activity's decor view and the dialog's decor view to
 * write(). write() paints every window onto one bitmap the size of the first and collects their
 * visible texts through texts(). After tv_agree is tapped, the activity the launcher starts is
 * built as MainActivity and written the same way.
 */
package com.gartatix.mmddd

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=StartScreen`): runs the launcher with the
 * stand-in server and writes the first screen (target/start.png, target/start.txt) and, after
 * agreeing, the main screen (target/main.png, target/main.txt).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartScreen {

    /**
     * Depth-first walk that appends, in child order, each shown TextView's non-empty text and each
     * shown ImageView's content description. A view that is not shown ends the walk for its whole
     * subtree, because isShown is false whenever the view or any ancestor is not visible.
     */
    private fun texts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) out += view.text.toString()
        if (view is ImageView && view.contentDescription != null) out += view.contentDescription.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    private fun write(name: String, vararg windows: View) {
        val root = windows.first()
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        val out = mutableListOf<String>()
        for (window in windows) {
            // Every window after the first is painted over a half-transparent black wash, so a
            // dialog appears above a dimmed screen.
            if (window !== root) canvas.drawColor(Color.argb(128, 0, 0, 0))
            canvas.save()
            // Centres a smaller window on the first one. For example, a 720 px wide root and a 600
            // px wide dialog give an x offset of (720 - 600) / 2 = 60.
            canvas.translate((root.width - window.width) / 2f, (root.height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
            texts(window, out)
        }
        File("target").mkdirs()
        File("target/$name.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File("target/$name.txt").writeText(out.joinToString("\n", postfix = "\n"))
        println("target/$name.png:\n" + out.joinToString("\n"))
    }

    @Test
    fun start() {
        StandInServer.start()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        write("start", launch.window.decorView, dialog.window!!.decorView)

        dialog.findViewById<View>(com.ys.scan.smooth.R.id.tv_agree).performClick()
        // The intent the launcher started after the tap is taken from its shadow and built into a
        // real MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch).nextStartedActivity)
            .setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        write("main", main.window.decorView)
    }
}
