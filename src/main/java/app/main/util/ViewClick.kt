package app.main.util

import android.view.View

/** Runs the block with the clicked view on each click. */
fun <T : View> T.setOnClick(block: (T) -> Unit) {
    setOnClickListener { block(this) }
}
