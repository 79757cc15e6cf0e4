/*
 * Dialog asking the user to confirm withdrawing privacy consent, with the app name spliced three
 * times into its text. Confirm calls the listener and then dismisses, while cancel only dismisses.
 * No show or dismiss animation is used.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import com.common.text.span.SpanBuilder
import com.ys.scan.smooth.R

import app.main.util.setOnClick

class PrivacyDialog(context: Context) : BaseDialog(context) {
    override fun initView() {
        // A listener that was never set is skipped, so confirm then just closes the dialog.
        findViewById<TextView>(R.id.tv_sure).setOnClick {
            confirmListener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClick {
            dismiss()
        }
        SpanBuilder.from(findViewById<TextView>(R.id.tv_content)).apply {
            append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            append(context.getString(com.umeng.umzid.R.string.app_name))
            append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            append(context.getString(com.umeng.umzid.R.string.app_name))
            append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            append(context.getString(com.umeng.umzid.R.string.app_name))
            append("的服务。确定撤销?")
        }.create()
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return 2131427416
    }

    /**
     * Read only when confirm is tapped, so it can be set, directly or through
     * setOnConfirmListener, at any time before that tap.
     */
    var confirmListener: ConfirmListener? = null

    fun setOnConfirmListener(listener: ConfirmListener) {
        confirmListener = listener
    }


    interface ConfirmListener {
        fun onConfirm()
    }
}
