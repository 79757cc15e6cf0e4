package com.obmeren.dialog

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import app.ui.dialog.BaseCenterDialog
import com.ys.scan.smooth.R

/**
 * Asks the user to confirm: a title, a message, cancel and confirm. With warn set (deletions) the
 * confirm button is red. Confirm tells the listener, then closes.
 */
class ConfirmDialog(
    context: Context,
    private var title: String,
    private var content: String,
    private val warn: Boolean = false
) : BaseCenterDialog(context) {

    private var listener: OnConfirmListener? = null

    override fun getLayoutId() = R.layout.dialog_confirm

    fun setOnConfirmListener(l: OnConfirmListener) { listener = l }

    fun setContent(content: String) {
        this.content = content
        // Before the views exist the lookup yields null and the text is only stored. setupViews
        // applies it later.
        findViewById<TextView>(R.id.tv_content)?.text = content
    }

    fun setTitleText(title: String) {
        this.title = title
        findViewById<TextView>(R.id.tv_title)?.text = title
    }

    override fun setupViews() {
        setTitleText(title)
        setContent(content)
        val confirm = findViewById<TextView>(R.id.tv_confirm)
        if (warn) confirm.setTextColor(Color.RED)
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        confirm.setOnClickListener {
            // The listener runs before the dialog closes. With no listener, confirm only closes
            // the dialog.
            listener?.onConfirm()
            dismiss()
        }
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
