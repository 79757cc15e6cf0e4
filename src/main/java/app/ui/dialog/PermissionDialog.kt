/*
 * Centered dialog that explains a needed permission and, when the settings button is tapped, calls
 * the listener's onGranted and closes.
 */
package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ys.scan.smooth.R

class PermissionDialog(context: Context) : BaseCenterDialog(context) {
    private var listener: OnSettingListener? = null
    private val layoutResId = 2131427384

    interface OnSettingListener {
        fun onGranted()
    }

    fun setListener(l: OnSettingListener?) { listener = l }

    override fun getLayoutId() = layoutResId

    /**
     * The listener is notified before dismiss; with no listener set, the button only closes the
     * dialog.
     */
    fun onSettingClick(v: View) { listener?.onGranted(); dismiss() }
    fun onCancelClick(v: View) { dismiss() }

    /**
     * Calls create() first so the content view exists before the lookup. A value of 0 picks the
     * storage-permission message; any other value picks the camera one.
     */
    fun setContentText(i: Int) {
        create()
        findViewById<TextView>(R.id.tv_permission_content)?.apply {
            text = if (i == 0) "需要获取存储权限以获取相册以及保存图片"
            else "该功能需要获取相机权限才可正常使用"
        }
    }

    override fun setupViews() {
        findViewById<TextView>(R.id.bt_setting).setOnClickListener { onSettingClick(it) }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { onCancelClick(it) }
    }

    override fun getPresenter() = null
    override fun getViewModel() = null
    override fun getDimAmount() = 0.8f
}
