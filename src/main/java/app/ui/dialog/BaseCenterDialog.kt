package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window

/**
 * Centered dialog: inflates its layout when first shown, dims the screen behind it by
 * getDimAmount(), then lets the subclass wire its views (initView, setupViews or initListeners).
 */
abstract class BaseCenterDialog(context: Context) : Dialog(context) {

    /**
     * 0 by default. A subclass must override layoutRes or getLayoutId, since setContentView fails
     * for resource 0.
     */
    open val layoutRes: Int = 0

    open fun getLayoutId(): Int = layoutRes

    open fun getDimAmount(): Float = 0.5f

    open fun initView() {}
    open fun setupViews() {}
    open fun initListeners() {}

    open fun getTitleView(): View? = null
    open fun getBottomView(): View? = null
    open fun getHeaderView(): View? = null
    open fun getFooterView(): View? = null
    open fun getPresenter(): Any? = null
    open fun getViewModel(): Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(getDimAmount())
        // The three hooks run in this order after the content view is set, so findViewById works
        // in each.
        initView()
        setupViews()
        initListeners()
    }
}
