/*
 * Subclasses give the layout, width ratio and optional animators. The base lays out the window in
 * onCreate and starts the show animator once the dialog is on screen. On dismiss it plays the
 * dismiss animator before really closing.
 */
package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.app.Dialog

/**
 * Base of the centred dialogs: the layout getLayoutId() at getWidthRatio() of the screen width,
 * initView() once it is set, and optional show and dismiss animators.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun getWidthRatio(): Float

    abstract fun getShowAnimator(): AnimatorSet?

    abstract fun getDismissAnimator(): AnimatorSet?

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature must be requested before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Width is a share of the screen: 1080 pixels with a ratio of 0.8 gives 864.
        window?.setLayout((context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    override fun show() {
        super.show()
        getShowAnimator()?.start()
    }

    override fun dismiss() {
        // With no dismiss animator the dialog closes at once; otherwise it closes only when the
        // animation ends.
        val animator = getDismissAnimator() ?: return super.dismiss()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super@BaseDialog.dismiss()
            }
        })
        animator.start()
    }
}
