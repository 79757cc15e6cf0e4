package app.core.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import app.main.util.setOnClick
import app.ui.dialog.BaseDialog
import com.ys.scan.smooth.R

/**
 * The two steps of account deletion: mode 0 warns what deletion does, mode 1 asks for the final
 * confirmation. Confirming calls the listener and closes; cancel only closes.
 */
class AccountDialog(activity: Activity, private val mode: Int) : BaseDialog(activity) {

    /**
     * Optional: with no listener set, confirming only closes the dialog.
     */
    private var listener: OnActionListener? = null

    fun setActionListener(listener: OnActionListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_account

    override fun initView() {
        // Any mode other than 0 shows the final confirmation text.
        findViewById<TextView>(R.id.tv_content).setText(
            if (mode == 0) R.string.account_delete_notice else R.string.account_delete_confirm
        )
        findViewById<TextView>(R.id.tv_sure).setOnClick {
            // The listener runs before the dialog closes.
            listener?.onAction()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClick { dismiss() }
    }

    /**
     * Same width ratio as the update dialog.
     */
    override fun getWidthRatio(): Float = 0.8f

    override fun getShowAnimator(): AnimatorSet? = null

    override fun getDismissAnimator(): AnimatorSet? = null

    interface OnActionListener {
        fun onAction()
    }
}
