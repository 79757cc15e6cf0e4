/*
 * Shows a titled prompt with one text field. The title, label and initial text are kept in fields,
 * so they can be set before or after the dialog is created. Confirm passes the entered text to the
 * listener.
 */
package app.widget.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import app.ui.dialog.BaseCenterDialog
import com.ys.scan.smooth.R

/**
 * Asks for a name: a title, a label and an edit box; confirm hands the trimmed text to the listener.
 */
class CreateFolderDialog(
    context: Context,
    private var title: String,
    private var label: String,
    private var content: String
) : BaseCenterDialog(context) {

    private var listener: OnConfirmListener? = null

    override fun getLayoutId() = R.layout.dialog_create_folder

    fun setOnConfirmListener(l: OnConfirmListener) { listener = l }

    /**
     * Before the dialog is created the views may be missing, so the safe calls skip them and
     * setupViews applies the stored values later.
     */
    fun updateContent(title: String, label: String, content: String) {
        this.title = title
        this.label = label
        this.content = content
        findViewById<TextView>(R.id.tv_title)?.text = title
        findViewById<TextView>(R.id.tv_label)?.text = label
        findViewById<EditText>(R.id.et_content)?.setText(content)
    }

    override fun setupViews() {
        updateContent(title, label, content)
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The text is trimmed, so "  Docs " arrives as "Docs"; cancel never calls the
            // listener.
            listener?.onConfirm(findViewById<EditText>(R.id.et_content).text.toString().trim())
            dismiss()
        }
    }

    interface OnConfirmListener {
        fun onConfirm(content: String)
    }
}
