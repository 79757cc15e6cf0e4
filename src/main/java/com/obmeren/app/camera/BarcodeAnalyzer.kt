/*
 * Decodes QR codes from CameraX analysis frames. Each YUV_420_888 frame's luminance plane is
 * copied row by row into a reused byte array, wrapped as a ZXing luminance source, binarized and
 * passed to a reader limited to QR. The decoded text, or null when nothing is found, goes to the
 * callback given at construction. The frame is closed as soon as its bytes are copied, since
 * decoding reads only the copy.
 */
package com.obmeren.app.camera

import android.graphics.ImageFormat
import android.util.Log

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

import java.nio.ByteBuffer

import kotlin.math.min

class BarcodeAnalyzer(private val resultHandler: (String?) -> Unit) : ImageAnalysis.Analyzer {

    private var yuvBytes: ByteArray = ByteArray(0)

    private val multiFormatReader: MultiFormatReader = MultiFormatReader()

    override fun analyze(image: ImageProxy) {
        // 检查图像格式。
        if (image.format != ImageFormat.YUV_420_888) {
            Log.e("BarcodeAnalyzer", "expect YUV_420_888, now = ${image.format}")
            image.close()
            return
        }
        // 检索YUV缓冲区。
        val height = image.height
        val width = image.width
        val data = image.imageToByteArray()

        val source = PlanarYUVLuminanceSource(
            data, width, height, 0, 0, width, height, false
        )

        // 分析条形码
        image.close()

        val binaryBitmap = BinaryBitmap(HybridBinarizer(source))

        try {
            val result = multiFormatReader.decodeWithState(binaryBitmap)
            resultHandler(result.text)
        } catch (e: java.lang.Exception) {
            // On failure (no readable code in the frame) the handler receives null, not a decoded text.
            resultHandler(null)
        }
    }

    /**
     * Copies only the Y plane, width bytes per row, skipping rowStride padding. For example, with
     * width 640 and rowStride 704, each row reads 640 bytes and then moves the position ahead by
     * 64. The min clamp keeps the last row from seeking past the buffer's end, where that padding
     * may be absent.
     */
    private fun ImageProxy.imageToByteArray(): ByteArray {
        val yPlane = planes[0]
        val buffer: ByteBuffer = yPlane.buffer
        buffer.rewind()
        val size: Int = buffer.remaining()
        // The array is reallocated only when the plane size changes, so frames of a steady size
        // reuse one allocation.
        if (yuvBytes.size != size) {
            Log.w(
                "BarcodeAnalyzer",
                "swap buffer since size ${yuvBytes.size} != $size"
            )
            yuvBytes = ByteArray(size)
        }
        var offset: Int = 0
        for (row in 0 until height) {
            buffer.get(yuvBytes, offset, width)
            offset += width
            buffer.position(
                min(
                    size, buffer.position() - width + yPlane.rowStride
                )
            )
        }
        return yuvBytes
    }

    init {
        // Only QR codes are tried, which keeps each decode cheaper; decodeWithState keeps these hints.
        multiFormatReader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
    }
}
