package appkit.module.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.dialog.BaseBottomDialog
import com.obmeren.dialog.RenameDialog
import com.ys.scan.smooth.R

/**
 * The detail screen's share sheet: 0 export as PDF, 1 save to the gallery, 2 share the images,
 * 3 rename (asks for the new name first; content is that name, else the current title).
 */
class ShareDialog(private val hostContext: Context, private val title: String) : BaseBottomDialog() {

    private var listener: ShareTypeListener? = null

    fun setListener(l: ShareTypeListener) { listener = l }

    override fun getLayoutResId() = R.layout.dialog_share

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The index is the position in this list, so reordering it changes the codes the listener
        // receives.
        listOf(R.id.tv_pdf, R.id.tv_gallery, R.id.tv_share_image).forEachIndexed { index, id ->
            view.findViewById<TextView>(id).setOnClickListener {
                // The sheet is dismissed before the listener runs, so the listener can open other
                // UI.
                dismiss()
                listener?.onChosen(index, title)
            }
        }
        view.findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            // Code 3 is not sent from this tap. It comes only from the rename dialog's confirm,
            // with the entered name.
            dismiss()
            val rename = RenameDialog(hostContext, "重命名", "重命名", title)
            rename.setOnConfirmListener(object : RenameDialog.OnConfirmListener {
                override fun onConfirm(content: String) {
                    listener?.onChosen(3, content)
                }
            })
            rename.show()
        }
    }

    interface ShareTypeListener {
        fun onChosen(index: Int, content: String)
    }
}
