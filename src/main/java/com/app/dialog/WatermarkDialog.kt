package com.app.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView

import com.ys.scan.smooth.R

import app.ui.dialog.BaseCenterDialog

/** Takes the watermark text; clearing hands "" on, which removes the watermark. */
class WatermarkDialog(context: Context) : BaseCenterDialog(context) {

    interface OnPhotoResultListener {
        fun onPhotoResult(content: String)
    }

    private var listener: OnPhotoResultListener? = null

    fun setOnPhotoResultListener(l: OnPhotoResultListener?) { listener = l }

    override fun getLayoutId() = R.layout.dialog_watermark

    override fun initListeners() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_watermark).text.toString().trim()
            dismiss()
            listener?.onPhotoResult(text)
        }
        findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            dismiss()
            listener?.onPhotoResult("")
        }
    }
}
