/*
 * Shows a consent dialog that asks the user to accept the privacy policy and the user service
 * agreement. The companion show entry builds the dialog for an activity, stores the listener and
 * makes that activity the owner, which the back key later finishes. onCreate sets up a
 * transparent, full-width window and then calls initView. initView builds the agreement text with
 * two tappable titles and wires the agree and cancel buttons to the listener. Both titles open
 * their page through AgreementLauncher, which writes a SpUtil flag before opening the web page.
 */
package app.ui.privacy.agreement

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.common.text.span.SpanBuilder
import com.ys.scan.smooth.R

import app.network.util.util.SpUtil

import app.document.ui.web.WebHelper

/**
 * 用户协议 Dialog
 */
class AgreementDialog(context: Context) : Dialog(context) {

    interface OnAgreementListener {
        fun onAgree()
        fun onDisagree()
    }

    /** 对外统一入口 */
    companion object {
        /**
         * A null activity returns without building a dialog, so the listener is never called.
         */
        fun show(activity: Activity?, listener: OnAgreementListener?) {
            if (activity == null) return
            AgreementDialog(activity).apply {
                setOnAgreementListener(listener)
                // Setting the owner lets onKeyDown finish this activity when back is pressed.
                ownerActivity = activity
            }.show()
        }
    }

    private var listener: OnAgreementListener? = null

    fun setOnAgreementListener(listener: OnAgreementListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(2131427408)
        // Outside taps are ignored, so the dialog only reacts to its buttons and the back key.
        setCanceledOnTouchOutside(false)

        // The transparent background leaves only the layout's own drawing visible, and the window
        // spans the full width while taking the height its content needs.
        window!!.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
        }
        initView()
    }

    /**
     * Back finishes the owner activity and returns true, so the key is consumed here and never
     * reaches the default dialog cancel. Other keys fall through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) ownerActivity?.finish()
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text =
            "欢迎使用${context.getString(com.umeng.umzid.R.string.app_name)}"

        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)
        // A transparent highlight stops the tapped title from showing a coloured press background.
        tvAgreement.highlightColor = Color.TRANSPARENT

        /* 富文本拼接 */
        SpanBuilder.from(findViewById(R.id.tv_agreement)).apply {
            append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            append("《隐私政策》")
            setForegroundColor(Color.parseColor("#48C9E6"))
            // The colour and click span calls come right after the title they follow, one pair for
            // each of the two titles.
            setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) =
                    AgreementLauncher.openPrivacyPolicy(this@AgreementDialog.context)

                // The colour and underline are set again here so that the tappable title is drawn
                // in the same colour as its foreground colour.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })

            append("和")
            append("《用户服务协议》")
            setForegroundColor(Color.parseColor("#48C9E6"))
            setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) =
                    AgreementLauncher.openUserAgreement(this@AgreementDialog.context)

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
            create()
        }

        /* 绑定点击事件 */
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Disagree only notifies the listener and leaves the dialog open.
            listener!!.onDisagree()
        }

        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            listener!!.onAgree()
            // Agree notifies first and then closes the dialog.
            dismiss()
        }
    }

    /** 协议跳转集中管理 */
    object AgreementLauncher {
        /**
         * Both launchers write the same key with true, so the stored flag shows that either title
         * was tapped, not which one.
         */
        fun openUserAgreement(context: Context) {
            SpUtil.put("agreementDialogIsClick", true)
            WebHelper.openWeb(
                context, "user_agreement", "用户协议", 1
            )
        }

        fun openPrivacyPolicy(context: Context) {
            SpUtil.put("agreementDialogIsClick", true)
            WebHelper.openWeb(
                context, "privacy_agreement", "隐私政策", 1
            )
        }
    }
}
