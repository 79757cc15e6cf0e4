/*
 * Shows a centered dialog that asks for a target image format and hands the chosen one to a
 * listener. setupViews hides the radio button matching sourceFormat and wires every button. Each
 * format click stores that button's trimmed label in targetFormat and clears one of the two radio
 * groups. Confirm reads only targetFormat, not the radio state, and does nothing at all until a
 * listener has been set.
 */
package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.network.util.toast.ToastUtil
import com.ys.scan.smooth.R

class FormatDialog(context: Context, var sourceFormat: String?) : BaseCenterDialog(context) {

    /**
     * Receives the chosen format; while this is null, confirm does nothing and the dialog stays
     * open.
     */
    private var listener: OnFormatSelectedListener? = null
    /**
     * Starts empty, which confirm treats the same as no choice; afterwards it holds the label text
     * of the last clicked format button.
     */
    private var targetFormat: String? = ""
    private val layoutResId = 2131427428

    override fun getLayoutId() = layoutResId

    fun setOnFormatSelectedListener(listener: OnFormatSelectedListener) { this.listener = listener }

    fun onCancelClick(v: View) { dismiss() }
    fun onAutoClick(v: View) {
        // The stored value is the button's shown label, trimmed, so the string the listener gets
        // follows the layout's text rather than a fixed code.
        findViewById<RadioButton>(R.id.rb_auto).text.toString().trim().let { targetFormat = it }
        (findViewById<RadioGroup>(R.id.rg_format_one)).clearCheck()
    }
    fun onHeicClick(v: View) {
        findViewById<RadioButton>(R.id.rb_heic).text.toString().trim().let { targetFormat = it }
        (findViewById<RadioGroup>(R.id.rg_format_one)).clearCheck()
    }
    /**
     * The bmp, jpg, png and webp handlers clear rg_format_two, while the auto, heic and gif
     * handlers clear rg_format_one.
     */
    fun onBmpClick(v: View) {
        findViewById<RadioButton>(R.id.rb_bmp).text.toString().trim().let { targetFormat = it }
        (findViewById<RadioGroup>(R.id.rg_format_two)).clearCheck()
    }
    fun onGifClick(v: View) {
        findViewById<RadioButton>(R.id.rb_gif).text.toString().trim().let { targetFormat = it }
        (findViewById<RadioGroup>(R.id.rg_format_one)).clearCheck()
    }
    fun onJpgClick(v: View) {
        findViewById<RadioButton>(R.id.rb_jpg).text.toString().trim().let { targetFormat = it }
        (findViewById<RadioGroup>(R.id.rg_format_two)).clearCheck()
    }
    /**
     * A null listener skips everything. A null or empty targetFormat shows a toast and keeps the
     * dialog open. Only a non-empty choice reaches the listener, after which the dialog closes.
     */
    fun onConfirmClick(v: View) {
        listener?.let {
            if (targetFormat.isNullOrEmpty()) {
                ToastUtil.showToast("请选择转换格式")
            } else {
                it.onFormatSelected(targetFormat!!)
                dismiss()
            }
        }
    }
    fun onPngClick(v: View) {
        findViewById<RadioButton>(R.id.rb_png).text.toString().trim().let { targetFormat = it }
        (findViewById<RadioGroup>(R.id.rg_format_two)).clearCheck()
    }
    fun onWebpClick(v: View) {
        findViewById<RadioButton>(R.id.rb_webp).text.toString().trim().let { targetFormat = it }
        (findViewById<RadioGroup>(R.id.rg_format_two)).clearCheck()
    }

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_title).text = "目标格式"
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { onCancelClick(it) }
        // Only an exact lowercase match hides a button: "bmp" hides rb_bmp, while "BMP", null or
        // any other value hides none, and every format stays offered.
        when(sourceFormat) {
            "bmp" -> findViewById<RadioButton>(R.id.rb_bmp).visibility = View.GONE
            "gif" -> findViewById<RadioButton>(R.id.rb_gif).visibility = View.GONE
            "jpg" -> findViewById<RadioButton>(R.id.rb_jpg).visibility = View.GONE
            "png" -> findViewById<RadioButton>(R.id.rb_png).visibility = View.GONE
            "heic" -> findViewById<RadioButton>(R.id.rb_heic).visibility = View.GONE
            "webp" -> findViewById<RadioButton>(R.id.rb_webp).visibility = View.GONE
        }
        findViewById<RadioButton>(R.id.rb_jpg).setOnClickListener { onJpgClick(it) }
        findViewById<RadioButton>(R.id.rb_png).setOnClickListener { onPngClick(it) }
        findViewById<RadioButton>(R.id.rb_bmp).setOnClickListener { onBmpClick(it) }
        findViewById<RadioButton>(R.id.rb_webp).setOnClickListener { onWebpClick(it) }
        findViewById<RadioButton>(R.id.rb_heic).setOnClickListener { onHeicClick(it) }
        findViewById<RadioButton>(R.id.rb_gif).setOnClickListener { onGifClick(it) }
        findViewById<RadioButton>(R.id.rb_auto).setOnClickListener { onAutoClick(it) }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { onConfirmClick(it) }

    }
    override fun getPresenter() = null
    override fun getDimAmount() = 0.8f

    override fun getViewModel(): Void? {
        return null
    }

    interface OnFormatSelectedListener {
        fun onFormatSelected(format: String)
    }
}
