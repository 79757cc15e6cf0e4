package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window

/**
 * Centred dialog base: the layout is set when the dialog is created (subclasses keep their layout
 * id in a field, which is not yet set while this constructor runs), then the views are set up.
 */
abstract class BaseCenterDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutId(): Int

    open fun setupViews() {}

    open fun initListeners() {}

    open fun getHeaderView(): Any? = null

    open fun getFooterView(): Any? = null

    open fun getPresenter(): Any? = null

    open fun getViewModel(): Any? = null

    open fun getDimAmount(): Float = 0.5f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(getDimAmount())
        setupViews()
        initListeners()
    }
}
