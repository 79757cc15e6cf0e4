/*
 * Offers retake or cancel. Retake closes the dialog and then calls the capture listener; cancel
 * only closes it.
 */
package com.app.dialog

import android.content.Context
import android.widget.TextView

import com.ys.scan.smooth.R

import app.ui.dialog.BaseCenterDialog

/** Asks whether to retake the page on screen. */
class RetakeDialog(context: Context) : BaseCenterDialog(context) {

    interface OnCaptureClickListener {
        fun onCaptureClick()
    }

    private var listener: OnCaptureClickListener? = null

    fun setOnCaptureClickListener(l: OnCaptureClickListener?) { listener = l }

    override fun getLayoutId() = R.layout.dialog_retake

    /**
     * Wired in initListeners, which the base runs after the layout is set, so both views exist.
     */
    override fun initListeners() {
        findViewById<TextView>(R.id.tv_retake).setOnClickListener {
            dismiss()
            listener?.onCaptureClick()
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
    }
}
