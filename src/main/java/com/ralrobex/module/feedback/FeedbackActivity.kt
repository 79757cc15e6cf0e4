/*
 * Collects a feedback message, a contact phone number and a feedback category, checks them, and
 * hands a FeedbackRequest to FeedbackViewModel for submission. initViews wires the character
 * counter, the radio group that sets feedbackType, and the back, commit and service buttons. The
 * commit handler reads the fields only at click time, validates them, then builds and submits the
 * request. observeViewModel closes the loop: each string emitted by feedbackLiveData is toasted
 * and the activity finishes. A separate, reusable Dialog offers a row that copies a fixed number
 * to the clipboard.
 */
package com.ralrobex.module.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.badsmm.yybbb.FeedbackRequest
import com.brilerel.qqee.vvvmm.FeedbackViewModel
import com.gartatix.mmddd.bbbbss.BaseVMActivity
import com.ys.scan.smooth.R

import uikit.widget.text.ColorUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel
import toolkit.common.util.helper.DeviceUtils
import app.network.util.VersionInfo
import app.network.util.util.StatusBarUtil
import app.network.util.toast.ToastUtil
import app.util.core.core.StringUtil
import app.main.util.isMobileNumber

class FeedbackActivity : BaseVMActivity<FeedbackViewModel>() {
    /**
     * Created lazily by showServiceDialog and kept for reuse; onDialogCancelClick relies on
     * showServiceDialog having set it first.
     */
    private var dialog: Dialog? = null
    /**
     * Category code sent with the request; it starts at 1, the same value the rb_jy option sets,
     * and only the radio group listener changes it.
     */
    private var feedbackType = 1

    /**
     * Resolved through Koin with no qualifier, owner or parameters.
     */
    override fun createViewModel(): FeedbackViewModel = getViewModel(null, null, FeedbackViewModel::class, null)

    override fun getLayoutId(): Int = 2131427392

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtil.adjustTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.applyStatusBarStyle(this, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener { view -> onBackButtonClick(view) })
        intent?.let {
            // The title comes from the launching intent's "title" extra; when that extra is
            // absent, getStringExtra yields null.
            findViewById<TextView>(R.id.tv_title).text = it.getStringExtra("title")
        }
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Warns on every change once the raw, untrimmed length reaches 200; this watcher
                // only warns and does not block further input.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtil.showToast("已达到最大输入限制")
                }
                // The counter shows the trimmed length; blank input shows 0
                if (findViewById<EditText>(R.id.et_idea).text.toString().trim().isNotEmpty()) {
                    // For example, the text "  ab " trims to "ab", so the counter reads 2/200.
                    findViewById<TextView>(R.id.tv_number).text = findViewById<EditText>(R.id.et_idea).text.toString().trim().length.toString() + "/200"
                } else findViewById<TextView>(R.id.tv_number).text = "0/200"
            }
        })
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        // The checked option sets the feedback type and highlights its own label
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Mapping: rb_jy gives 1, rb_ts gives 2, rb_gz gives 3 and rb_qt gives 99. Each
                // branch gives the checked button one color and the other three a second color, so
                // only one label stands out.
                R.id.rb_gz -> {
                    feedbackType = 3
                    ColorUtils.setTextColor(findViewById(R.id.rb_jy), resources.getColor(2131034176))
                    ColorUtils.setTextColor(findViewById(R.id.rb_ts), resources.getColor(2131034176))
                    ColorUtils.setTextColor(findViewById(R.id.rb_gz), resources.getColor(2131034169))
                    ColorUtils.setTextColor(findViewById(R.id.rb_qt), resources.getColor(2131034176))
                }
                R.id.rb_jy -> {
                    feedbackType = 1
                    ColorUtils.setTextColor(findViewById(R.id.rb_jy), resources.getColor(2131034169))
                    ColorUtils.setTextColor(findViewById(R.id.rb_ts), resources.getColor(2131034176))
                    ColorUtils.setTextColor(findViewById(R.id.rb_gz), resources.getColor(2131034176))
                    ColorUtils.setTextColor(findViewById(R.id.rb_qt), resources.getColor(2131034176))
                }
                R.id.rb_qt -> {
                    feedbackType = 99
                    ColorUtils.setTextColor(findViewById(R.id.rb_jy), resources.getColor(2131034176))
                    ColorUtils.setTextColor(findViewById(R.id.rb_ts), resources.getColor(2131034176))
                    ColorUtils.setTextColor(findViewById(R.id.rb_gz), resources.getColor(2131034176))
                    ColorUtils.setTextColor(findViewById(R.id.rb_qt), resources.getColor(2131034169))
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    ColorUtils.setTextColor(findViewById(R.id.rb_jy), resources.getColor(2131034176))
                    ColorUtils.setTextColor(findViewById(R.id.rb_ts), resources.getColor(2131034169))
                    ColorUtils.setTextColor(findViewById(R.id.rb_gz), resources.getColor(2131034176))
                    ColorUtils.setTextColor(findViewById(R.id.rb_qt), resources.getColor(2131034176))
                }
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener { view -> onBackClick(view) })
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(View.OnClickListener { view -> onCommitClick(view) })
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener(View.OnClickListener { view -> onServiceClick(view) })
    }

    override fun observeViewModel() {
        // Every posted string is shown and then ends the activity, whatever its content.
        getViewModel().feedbackLiveData.observe(this) { showMessageAndFinish(it) }
    }

    override fun initData() {}

    private fun onServiceClick(view: View) {
        showServiceDialog()
    }

    fun showServiceDialog() {
        // The dialog object is built once; later calls reuse it.
        if (dialog == null) {
            dialog = Dialog(this, 2131755241)
        }
        // The content view is set again on every call, so the listeners below are attached to the
        // freshly set views each time.
        dialog!!.setContentView(2131427423)
        dialog!!.findViewById<View>(R.id.iv_cancel).setOnClickListener { onDialogCancelClick(it) }
        dialog!!.findViewById<View>(R.id.rl_qq).setOnClickListener { onCopyQqClick(it) }
        // A tap outside the dialog dismisses it, as does iv_cancel.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    private fun onDialogCancelClick(view: View) {
        dialog!!.dismiss()
    }

    private fun onCopyQqClick(view: View) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Copies a fixed string under the clip label "Label"; the toast is shown through the
        // application context.
        val clipData = ClipData.newPlainText("Label", "123456789")
        clipboard.setPrimaryClip(clipData)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    private fun onCommitClick(view: View) {
        // The phone text must be exactly 11 characters before trimming and must pass
        // isMobileNumber. For example, " 1380013800" has a leading space yet still counts 11
        // characters, so it goes to isMobileNumber untrimmed.
        if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !isMobileNumber(findViewById<EditText>(R.id.et_phone).text.toString())) {
            ToastUtil.showToast("请输入正确的手机号码")
            return
        }
        // Rejects content that is blank after trimming, such as input made only of spaces.
        if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim()) || StringUtil.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim()) || findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
            ToastUtil.showToast("反馈内容或者联系人不能为空")
            return
        }
        val bean = FeedbackRequest().apply {
            // The request carries a fixed source tag, the app version, the device id, both trimmed
            // texts and the current category.
            appSource = "yrsm"
            appVersion = VersionInfo.getVersion()
            deviceId = DeviceUtils.getDeviceId()
            content = findViewById<EditText>(R.id.et_idea).text.toString().trim()
            contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            // The qualified this is needed because FeedbackRequest has its own feedbackType
            // property, which a bare name would refer to inside apply.
            feedbackType = this@FeedbackActivity.feedbackType
        }
        // The outcome comes back through feedbackLiveData and is handled in observeViewModel, not
        // here.
        getViewModel().submitFeedback(bean)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onBackButtonClick(view: View) {
        finish()
    }

    /**
     * Called for each feedbackLiveData value: it shows the string as a toast and then closes the
     * screen.
     */
    private fun showMessageAndFinish(data: String) {
        ToastUtil.showToast(data)
        finish()
    }
}
