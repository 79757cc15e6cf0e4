/*
 * Recognises every image of the activity's photo and stores each page's text in pageTexts at that
 * page's index. onResult resets pageTexts and, if authorisation succeeded, sends one request per
 * image. Each reply passes through parseResult, then through advancePage on the UI thread, which
 * increments the shared finishedCount. When the count equals the number of paths, the progress
 * dialog closes. The final check assumes that the caller starts finishedCount at zero.
 */
package com.gartatix.mmddd.camera

import com.badsmm.yybbb.SupScanBean
import com.badsmm.yybbb.WordsResultBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import app.ocr.core.ocr.OcrAuth

import lib.net.http.api.OcrRecognizer

import app.network.util.toast.ToastUtil

import kotlin.jvm.internal.Ref

/**
 * 拍照预览：【页面识别】接口回调
 */
class PageRecognitionCallback(
    private val activity: PhotoPreviewActivity,
    private val finishedCount: Ref.IntRef
) : OcrAuth.BoolCallback {
    companion object {
        /**
         * Each result fills exactly the entry of its own page, empty on error or no words; the
         * counter tracks the number of finished pages.
         */
        fun parseResult(activity: PhotoPreviewActivity, finishedCount: Ref.IntRef, result: String, page: Int) {
            try {
                val type = object : TypeToken<SupScanBean>() {}.type
                val supScanBean = Gson().fromJson<SupScanBean>(result, type)
                //识别错误 或 无识别结果
                val wordsResult = supScanBean.words_result
                if (wordsResult.isNullOrEmpty()) {
                    activity.pageTexts!![page] = WordsResultBean("")
                } else {
                    // Words are joined with no separator; for example, "ab" and "cd" give "abcd".
                    val text = StringBuffer()
                    for (i in 0 until wordsResult.size) {
                        text.append(wordsResult[i].words)
                    }
                    activity.pageTexts!![page] = WordsResultBean(text.toString())
                }
            } catch (e: Exception) {
                // If parsing fails, for example on malformed JSON, the page falls back to an empty
                // entry, so it still counts as finished.
                activity.pageTexts!![page] = WordsResultBean("")
            }
            // Every reply reaches advancePage on the UI thread, so the counter only ever changes
            // on that one thread.
            activity.runOnUiThread { advancePage(finishedCount, activity)  }

        }

        fun advancePage(finishedCount: Ref.IntRef, activity: PhotoPreviewActivity) {
            finishedCount.element++
            activity.currentIndex = finishedCount.element
            if (finishedCount.element == activity.photo!!.paths!!.size) {
                activity.progressDialog?.dismiss()
                // onResult fills pageTexts with one entry per path, so this check holds whenever
                // the photo has at least one path.
                if (activity.pageTexts?.isNotEmpty() == true) {
                    activity.showRecognitionResult(2)
                } else {
                    ToastUtil.showToast("无识别结果")
                }

            }
        }
    }
    override fun onResult(success: Boolean?) {
        // Filling one empty entry per path in advance lets parseResult assign by index, whatever
        // order the replies arrive in.
        activity.pageTexts = ArrayList(activity.photo!!.paths!!.map { WordsResultBean("") })
        // success must not be null; the !! throws if it is.
        if (success!!) {
            for (i in activity.photo!!.paths!!.indices) {
                // One request is sent per image; results may arrive in any order, and each fills
                // the entry of its own image.
                OcrRecognizer.recognize(activity, activity.photo!!.paths!![i]) {
                    result -> parseResult(activity, finishedCount, result, i)
                }
            }
        } else activity.runOnUiThread {
            activity.progressDialog?.dismiss()
            ToastUtil.showToast("识别失败，请重试")
        }
    }
}
