package app.common.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.dialog.BaseBottomDialog
import com.ys.scan.smooth.R

/**
 * Bottom sheet of a folder's options: rename (index 0), cancel (1) and delete (2). A tap tells the
 * listener the option's index, then closes the sheet.
 */
class OptionsDialog(private val listener: OnButtonClickListener) : BaseBottomDialog() {

    interface OnButtonClickListener {
        fun onDialogButtonClick(index: Int)
    }

    override fun getLayoutResId() = R.layout.dialog_options

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The list order gives the index the listener receives, so it must keep the rename 0,
        // cancel 1, delete 2 numbering.
        listOf(R.id.tv_option_rename, R.id.tv_option_cancel, R.id.tv_option_delete).forEachIndexed { index, id ->
            view.findViewById<TextView>(id).setOnClickListener {
                listener.onDialogButtonClick(index)
                // Closes after the listener has run, also for cancel.
                dismiss()
            }
        }
    }
}
