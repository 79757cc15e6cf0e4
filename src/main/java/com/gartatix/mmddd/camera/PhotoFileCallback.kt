package com.gartatix.mmddd.camera

import java.io.File

import u438ue3u30adu5186.u5186u5186u30adud615.u5186u5186u30adud615.u5186u30adu5186ue3u438u438u5186_2

import app.network.util.toast.ToastUtil
import app.ocr.core.ocr.OcrAuth

class PhotoFileCallback(private val activity: PhotoPreviewActivity) : u5186u30adu5186ue3u438u438u5186_2 {
    // The image file is ready: start the upload request
    override fun 형円キキキã(file: File) {
        // The image file itself is not passed on; the upload callback re-reads the first image
        // from the activity's photo list when the string result arrives.
        OcrAuth.initialize(activity, null, ImageUploadCallback(activity))
    }
    override fun onStart() {}
    // The page could not be read: the progress closes and the user is told, as for a failed request.
    override fun 円円キ형(e: Throwable) {
        activity.progressDialog?.dismiss()
        ToastUtil.show("识别失败，请重试")
    }
}
