/*
 * Shows a centred dialog with a title, a message and two buttons. Each button first closes the
 * dialog and then calls its listener, if one is set. The message can change after creation:
 * setMessage stores it for initListeners and also updates the text view if it already exists.
 */
package common.ui.dialog

import android.content.Context
import android.widget.TextView

import com.ys.scan.smooth.R

import app.ui.dialog.BaseCenterDialog

/** Asks before a mode switch or a return that would discard the pages taken. */
class ModeSwitchDialog(context: Context, private val title: String, private var message: String) :
    BaseCenterDialog(context) {

    interface OnConfirmListener {
        fun action()
    }

    interface OnCancelListener {
        fun action()
    }

    private var confirmListener: OnConfirmListener? = null
    private var cancelListener: OnCancelListener? = null

    fun setOnConfirmClickListener(l: OnConfirmListener?) { confirmListener = l }
    fun setOnCancelClickListener(l: OnCancelListener?) { cancelListener = l }

    fun setMessage(text: String) {
        message = text
        // The ?. skips the view when it is not there yet; in that case initListeners shows the
        // stored message later.
        findViewById<TextView>(R.id.tv_message)?.text = text
    }

    override fun getLayoutId() = R.layout.dialog_mode_switch

    override fun initListeners() {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_message).text = message
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            confirmListener?.action()
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
            cancelListener?.action()
        }
    }
}
