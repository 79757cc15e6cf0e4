package com.obmeren.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import app.ui.dialog.BaseCenterDialog
import com.ys.scan.smooth.R

/**
 * Asks for a new name: a title, a label and an edit box holding the current name. Confirm hands
 * the trimmed text to the listener, then closes. Callers use it in two forms: (title, label,
 * content) with setOnConfirmListener, or (title, content) with setListener and setData.
 */
class RenameDialog(
    context: Context,
    private var title: String,
    private var label: String,
    private var content: String
) : BaseCenterDialog(context) {

    /**
     * The two-argument form has an empty label.
     */
    constructor(context: Context, title: String, content: String) : this(context, title, "", content)

    private var confirmListener: OnConfirmListener? = null
    private var renameListener: OnRenameListener? = null

    override fun getLayoutId() = R.layout.dialog_rename

    fun setOnConfirmListener(l: OnConfirmListener) { confirmListener = l }

    fun setListener(l: OnRenameListener) { renameListener = l }

    fun setData(title: String, content: String) {
        this.title = title
        this.content = content
        findViewById<TextView>(R.id.tv_title)?.text = title
        // Before the views exist the lookups yield null; setupViews applies the stored values.
        findViewById<EditText>(R.id.et_content)?.setText(content)
    }

    override fun setupViews() {
        // The label is set only here, so it must be given at construction.
        findViewById<TextView>(R.id.tv_label).text = label
        setData(title, content)
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Trimmed, so "  a  " becomes "a". Empty text is passed on, not rejected.
            val text = findViewById<EditText>(R.id.et_content).text.toString().trim()
            // Both listeners receive the same text; either one, both or neither may be set.
            confirmListener?.onConfirm(text)
            renameListener?.onConfirm(text)
            dismiss()
        }
    }

    interface OnConfirmListener {
        fun onConfirm(content: String)
    }

    interface OnRenameListener {
        fun onConfirm(content: String)
    }
}
