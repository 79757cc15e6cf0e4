package app.core.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.main.util.setOnClick
import app.ui.dialog.BaseDialog
import com.ys.scan.smooth.R

/**
 * Offers a newer version: its number and notes; update opens the download address. A required
 * update cannot be put off: no cancel button, and back does not close it.
 */
class UpdateDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_update

    override fun initView() {
        // A required update makes the dialog ignore back, so it stays until the app leaves.
        setCancelable(!mustUpdate)
        // Shown with a V prefix, e.g. 2.1.0 as V2.1.0.
        findViewById<TextView>(R.id.tv_version).text = "V$versionId"
        findViewById<TextView>(R.id.tv_content).text = versionBody
        findViewById<TextView>(R.id.tv_sure).setOnClick {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            // For a required update the dialog stays open, so returning from the download still
            // finds it.
            if (!mustUpdate) dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).apply {
            // The cancel button is hidden, not removed, so its listener is set but cannot be
            // reached on a required update.
            visibility = if (mustUpdate) View.GONE else View.VISIBLE
            setOnClick { dismiss() }
        }
    }

    override fun getWidthRatio(): Float = 0.8f

    override fun getShowAnimator(): AnimatorSet? = null

    override fun getDismissAnimator(): AnimatorSet? = null
}
