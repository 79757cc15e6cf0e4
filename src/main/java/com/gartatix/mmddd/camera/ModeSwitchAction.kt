package com.gartatix.mmddd.camera

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import com.google.android.material.tabs.TabLayout
import com.ys.scan.smooth.R

import common.ui.dialog.ModeSwitchDialog
import app.network.util.toast.ToastUtil

/**
 * 模式切换动作实现
 * 处理模式切换逻辑
 *
 * @param mode 模式编号
 * @param activity 当前Activity引用，用于访问UI和执行操作
 * @param tabPosition 标签位置
 */
class ModeSwitchAction(private val mode: Int, private val activity: ComicCameraActivity, private val tabPosition: Int) : ModeSwitchDialog.OnConfirmListener {
    override fun action() {
        // 模式说明：
        // 0 - 切换标签，1 - 单张拍摄，3 - 多张拍摄，4 - 返回

        if (mode == 4) {
            activity.finish()
            return
        }

        // The capture state is reset for every mode except 4, even when only a toast follows.
        activity.resetCaptureState()

        // 切换标签或内容类型为1时直接切换，否则仅提示
        if (mode == 0 || ComicCameraActivity.getContentType(activity) == 1) {
            if (mode == 0) {
                // 切换到所选标签
                ComicCameraActivity.setLastContentType(activity, tabPosition)
                // The last and current content types both take the tab position, so
                // TabSelectAction later goes back to this tab.
                ComicCameraActivity.setContentType(activity, tabPosition)
                ComicCameraActivity.updateFunctionUi(activity, tabPosition)
            } else if (mode == 3) {
                // 切换到多张拍摄模式
                (activity.findCachedViewById(R.id.rb_take_more) as RadioButton).setSelected(true)
                (activity.findCachedViewById(R.id.ly_camera) as LinearLayout).visibility = View.GONE
                (activity.findCachedViewById(R.id.tab_function) as TabLayout).visibility = View.GONE
            }
        } else {
            // 显示模式切换提示
            activity.setTakeMode(mode)
            val message = if (mode == 1) "启用单张拍摄" else "启用多张拍摄"
            ToastUtil.showToast(message)
        }
    }


}
