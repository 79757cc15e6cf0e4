/*
 * Confirm reads and trims the field, closes the dialog, then passes the text to the listener. With
 * no listener set, both buttons only close the dialog.
 */
package com.app.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView

import com.ys.scan.smooth.R

import app.ui.dialog.BaseCenterDialog

/** Takes the watermark text; clearing hands "" on, which removes the watermark. */
class WatermarkDialog(context: Context) : BaseCenterDialog(context) {

    interface OnWatermarkListener {
        fun onWatermarkText(content: String)
    }

    private var listener: OnWatermarkListener? = null

    fun setOnWatermarkListener(l: OnWatermarkListener?) { listener = l }

    override fun getLayoutId() = R.layout.dialog_watermark

    override fun initListeners() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Read before dismiss; a field holding only spaces trims to "", the same value clear
            // sends.
            val text = findViewById<EditText>(R.id.et_watermark).text.toString().trim()
            dismiss()
            listener?.onWatermarkText(text)
        }
        findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            dismiss()
            listener?.onWatermarkText("")
        }
    }
}
