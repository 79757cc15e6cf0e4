package com.gartatix.mmddd.camera

import com.google.android.material.tabs.TabLayout
import com.ys.scan.smooth.R

import common.ui.dialog.ModeSwitchDialog

/**
 * 标签选择动作实现
 * 处理标签选择逻辑
 *
 * @param index 标签索引
 * @param activity 当前Activity引用，用于访问UI
 */
class TabSelectAction(private val index: Int, private val activity: ComicCameraActivity) : ModeSwitchDialog.OnCancelListener {
    override fun action() {
        // Only index 0 acts: it reselects the tab of the last content type, so the view returns
        // to the previous tab.
        if (index == 0) {
            val tab = (activity.findCachedViewById(R.id.tab_function) as TabLayout).getTabAt(ComicCameraActivity.getLastContentType(activity))
            tab?.select()
        }
    }
}
