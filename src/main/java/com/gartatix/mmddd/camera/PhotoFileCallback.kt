package com.gartatix.mmddd.camera

import java.io.File

import top.zibin.luban.OnCompressListener

import app.network.util.toast.ToastUtil
import app.ocr.core.ocr.OcrAuth

class PhotoFileCallback(private val activity: PhotoPreviewActivity) : OnCompressListener {
    // The image file is ready: start the upload request
    override fun onSuccess(file: File) {
        // The image file itself is not passed on; the upload callback re-reads the first image
        // from the activity's photo list when the string result arrives.
        OcrAuth.initialize(activity, null, ImageUploadCallback(activity))
    }
    override fun onStart() {}
    // The page could not be read: the progress closes and the user is told, as for a failed request.
    override fun onError(e: Throwable) {
        activity.progressDialog?.dismiss()
        ToastUtil.showToast("识别失败，请重试")
    }
}
