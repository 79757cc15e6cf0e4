/*
 * Shows this layout as a full-width panel sized to its content at the bottom of the window and
 * plays the frame animation in its iv_usage_anim image until the activity is destroyed. Views are
 * fetched through a per-instance cache.
 */
package com.gartatix.mmddd.mmm

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.ys.scan.smooth.R

class USSD : AppCompatActivity() {
    var usageAnimation: AnimationDrawable? = null
    val viewCache = mutableMapOf<Int, android.view.View>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usag)

        window.setGravity(Gravity.BOTTOM)
        window.attributes.run {
            width = WindowManager.LayoutParams.MATCH_PARENT
            // Assigning the attributes back through window.attributes is what applies the new
            // width and height to the window.
            height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = this
        }
        val ivAnim = findCachedView<ImageView>(R.id.iv_usage_anim)
        // Throws if the view is missing or its drawable is not an AnimationDrawable.
        usageAnimation = ivAnim!!.drawable as AnimationDrawable
        usageAnimation?.start()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the animation only if one was stored and it is still running.
        if (usageAnimation != null && usageAnimation!!.isRunning) {
            usageAnimation!!.stop()
        }
    }

    // Looks a view up once and keeps it for later calls; misses are not cached
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }
}
