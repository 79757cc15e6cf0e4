package lib.net.http.api

import android.content.Context
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.GeneralBasicParams
import com.baidu.ocr.sdk.model.GeneralResult
import java.io.File

/**
 * Recognition through the Baidu OCR SDK, with the token that OcrAuth obtained.
 */
object OcrRecognizer {

    /** OCRs one image; the callback gets the answer's raw JSON, or the error message on failure. */
    fun recognize(ctx: Context, imagePath: String, cb: (String) -> Unit) {
        val param = GeneralBasicParams()
        // Direction detection is turned on, so rotated pages are handled.
        param.setDetectDirection(true)
        param.setImageFile(File(imagePath))
        OCR.getInstance(ctx).recognizeGeneralBasic(param, object : OnResultListener<GeneralResult> {
            override fun onResult(result: GeneralResult) {
                cb(result.jsonRes)
            }

            // Success and failure reach the same callback as plain strings, so the caller must
            // tell JSON from an error message by its content.
            override fun onError(error: OCRError) {
                cb(error.message.toString())
            }
        })
    }
}
