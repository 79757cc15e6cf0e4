/*
 * Shows a centered, heavily dimmed dialog with one confirm button that notifies the optional
 * listener and then dismisses itself. No title or bottom view is supplied.
 */
package app.ui.dialog

import android.content.Context
import android.widget.TextView

import com.ys.scan.smooth.R

class KnowTipDialog(context: Context) : BaseCenterDialog(context) {
    override fun getDimAmount() = 0.8f
    override val layoutRes: Int
        get() = 2131427421

    /**
     * Stays null until setOnClickListen is called, and a confirm tap still dismisses the dialog
     * without one.
     */
    private var listener: OnConfirmListener? = null

    fun setOnClickListen(listener: OnConfirmListener) {
        this.listener = listener
    }

    override fun initView() {
        findViewById<TextView>(R.id.i_know_confirm).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }

    override fun getBottomView(): Nothing? {
        return null
    }

    override fun getTitleView(): Nothing? {
        return null
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
