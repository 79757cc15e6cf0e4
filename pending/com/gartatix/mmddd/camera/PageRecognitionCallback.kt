package com.gartatix.mmddd.camera

import com.badsmm.yybbb.SupScanBean
import com.badsmm.yybbb.WordsResultBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import lib.net.http.api.ApiClient

import lib.net.http.api.BaseFragment

import lib.util.common.helper.ToastUtils

import kotlin.jvm.internal.Ref

/**
 * 拍照预览：【页面识别】接口回调
 */
class PageRecognitionCallback(
    private val activity: PhotoPreviewActivity,
    private val index: Ref.IntRef
) : ApiClient.BoolCallback {
    companion object {
        /**
         * Each result appends exactly one entry, empty on error or no words, so the list size
         * tracks the number of finished pages.
         */
        fun parseResult(activity: PhotoPreviewActivity, index: Ref.IntRef, result: String) {
            try {
                val type = object : TypeToken<SupScanBean>() {}.type
                val supScanBean = Gson().fromJson<SupScanBean>(result, type)
                //识别错误 或 无识别结果
                val wordsResult = supScanBean.words_result
                if (wordsResult.isNullOrEmpty()) {
                    activity.imageList!!.add(WordsResultBean(""))
                } else {
                    val sb = StringBuffer()
                    // Words from all lines are joined with no separator.
                    for (i in 0 until supScanBean.words_result!!.size) {
                        sb.append(supScanBean.words_result!![i].words)
                    }
                    activity.imageList!!.add(WordsResultBean(sb.toString()))
                }
            } catch (e: Exception) {
                activity.imageList!!.add(WordsResultBean(""))
            }
            // The counter is advanced on the UI thread, so increments from separate results happen
            // one at a time.
            activity.runOnUiThread { advancePage(index, activity)  }

        }

        fun advancePage(index: Ref.IntRef, activity: PhotoPreviewActivity) {
            index.element++
            activity.currentIndex = index.element
            // Completion is only detected when the count exactly equals the image count; with 3
            // images the third callback closes the dialog.
            if (index.element == activity.photo!!.imageList!!.size) {
                activity.progressDialog?.dismiss()
                // An empty string entry still counts as a result here.
                if (activity.imageList?.isNotEmpty() == true) {
                    activity.showSelectorFor(2)
                } else {
                    ToastUtils.showToast("无识别结果")
                }

            }
        }
    }
    override fun onResult(bool: Boolean?) {
        // The list is reset before any request starts, so results from an earlier run are dropped.
        activity.imageList = ArrayList()
        if (bool!!) {
            for (i in activity.photo!!.imageList!!.indices) {
                // One request is sent per image; results may arrive in any order, so entries need
                // not match image order.
                BaseFragment.recognize(activity, activity.photo!!.imageList!![i]) {
                    result -> parseResult(activity, index, result)
                }
            }
        }
    }
}
