/*
 * Receives an OCR token, reads the first image of the activity's photo as Base64 under the key
 * "image", and passes both to the view-model request chosen by the activity's content type.
 */
package com.gartatix.mmddd.camera

import android.util.Base64

import java.util.HashMap

import app.main.util.FileUtils
import app.network.util.toast.ToastUtil
import app.ocr.core.ocr.OcrAuth

class ImageUploadCallback(private val activity: PhotoPreviewActivity) : OcrAuth.StringCallback {
    override fun onResult(token: String?) {
        try {
            // Only the first path is read; a null photo or path list throws, and the catch closes
            // the progress dialog.
            val photo = activity.photo!!
            val list = photo.paths!!
            val bytes = FileUtils.fileToBytes(list[0])
            // NO_WRAP keeps the Base64 text on a single line with no line breaks.
            val imageBase64 = String(Base64.encode(bytes, Base64.NO_WRAP))
            val params = HashMap<String, String>()
            params["image"] = imageBase64
            // A null or empty result (no token) sends no request; the progress dialog is closed
            // and the user told.
            if (!token.isNullOrEmpty()) {
                // Types 3 and 5 both go to the business licence request; any other type sends
                // nothing.
                when (activity.contentType) {
                    2 -> {
                        activity.viewModel.redWine(token, params)
                    }
                    3 -> {
                        activity.viewModel.businessLicense(token, params)
                    }
                    5 -> {
                        activity.viewModel.businessLicense(token, params)
                    }
                    7 -> {
                        activity.viewModel.carQuality(token, params)
                    }
                    8 -> {
                        activity.viewModel.locationIdenty(token, params)
                    }
                    else -> {}
                }
            } else activity.runOnUiThread {
                activity.progressDialog?.dismiss()
                ToastUtil.showToast("识别失败，请重试")
            }
        } catch (e: Exception) {
            // Any failure while reading the file or building the request closes the progress
            // dialog without showing a toast.
            e.printStackTrace()
            activity.progressDialog?.dismiss()
        }
    }
}
