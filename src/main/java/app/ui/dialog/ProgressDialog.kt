/*
 * Bottom dialog that shows progress, laid out by type. Type 1 shows the circular spinner without
 * the bar, counter or close button. Types 2 and 3 show the spinner and bar, with a tip in place of
 * the title on a set background; type 3 also changes the tip text. Other values leave the layout
 * as inflated, with a working close button. Callers push progress through updateProgress, and
 * views come from a cache that onDestroyView clears.
 */
package app.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ys.scan.smooth.R

class ProgressDialog(val type: Int = 0) : BaseBottomDialog() {
    // The screen is not kept: a dialog made again after a restore has no screen to be handed.
    constructor(context: Context, type: Int = 0) : this(type)

    // Views looked up by id, kept until the view is destroyed
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutResId() = 2131427427

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (findCachedViewById(R.id.iv_close) as ImageView).setOnClickListener { onCloseClick(it) }
        if (type == 1) {
            (findCachedViewById(R.id.progressBar_cirle) as ProgressBar).visibility = View.VISIBLE
            (findCachedViewById(R.id.scan_progressbar) as ProgressBar).visibility = View.GONE
            (findCachedViewById(R.id.tv_current_progress) as TextView).visibility = View.GONE
            (findCachedViewById(R.id.iv_close) as ImageView).visibility = View.GONE

        } else if (type == 2 ||type==3) {
            (findCachedViewById(R.id.progressBar_cirle) as ProgressBar).visibility = View.VISIBLE
            (findCachedViewById(R.id.scan_progressbar) as ProgressBar).visibility = View.VISIBLE
            (findCachedViewById(R.id.tv_current_progress) as TextView).visibility = View.GONE
            (findCachedViewById(R.id.iv_close) as ImageView).visibility = View.GONE

            (findCachedViewById(R.id.tv_title) as TextView).visibility = View.GONE
            (findCachedViewById(R.id.tv_tip) as TextView).visibility = View.VISIBLE
            if(type==3)
                (findCachedViewById(R.id.tv_tip) as TextView).text = "图片格式转化中.."

            (findCachedViewById(R.id.ly_content) as LinearLayout).setBackgroundColor(requireContext().resources.getColor(2131034379))
        }
    }

    /**
     * Does nothing while the bar can't be found, such as before the view exists or after it is
     * destroyed. Otherwise it updates the bar and writes a counter such as "3/10" for progress 3
     * and max 10.
     */
    fun updateProgress(progress: Int, max: Int) {
        if (findCachedViewById(R.id.scan_progressbar) != null) {
            (findCachedViewById(R.id.scan_progressbar) as ProgressBar).setProgress(progress)
            (findCachedViewById(R.id.scan_progressbar) as ProgressBar).setMax(max)
            (findCachedViewById(R.id.tv_current_progress) as TextView).setText("${progress}/${max}")
        }
    }

    override fun getDimAmount() = 0.8f

    fun onCloseClick(v: View) {
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the cached views so that a later view hierarchy never gets views from the
        // destroyed one.
        clearFindViewByIdCache()
    }

    /**
     * Returns a cached view if present; otherwise it looks the view up in the current view and
     * caches it. A miss returns null without caching, so the next call looks again.
     */
    fun findCachedViewById(id: Int): View? {
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    override fun clearFindViewByIdCache() {
        viewCache.clear()
    }
}
