/*
 * Shows a centered loading dialog sized to its content and styled with custom_dialog. Neither
 * tapping outside nor pressing back closes it, so the code that opens it must dismiss it.
 */
package app.scan.ui.result.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager

import com.ys.scan.smooth.R

/**
 * context is forced non-null, so passing null throws while the dialog is being built.
 */
class LoadingDialog @JvmOverloads constructor(context: Context?) :
    Dialog(context!!, R.style.custom_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        setupViews()
    }

    // The loading layout has no views that need setting up.
    private fun setupViews() {
    }

}
