/*
 * Camera setup is asynchronous: initViews waits for the camera provider on the main thread, then
 * binds a preview into the layout's PreviewView together with the shared capture use case. The
 * shutter in initData writes to a new timestamped file. The activity finishes only after the save
 * succeeds; a failed save shows a toast and leaves the camera open for another try.
 */
package com.gartatix.mmddd.ssss.maaa

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.ys.scan.smooth.R
import app.network.util.toast.ToastUtil
import java.io.File

/**
 * Camera of the hairstyle photo picker: shoots one photo with the back camera into the app's
 * pictures folder and returns its path as "imageUri" with RESULT_OK.
 */
class CAFTC : BaseActivity() {
    /**
     * One capture use case serves both the binding in initViews and the shutter in initData.
     */
    private val imageCapture = ImageCapture.Builder().build()

    override fun getLayoutId(): Int = R.layout.activity_photo_camera

    override fun initViews(savedInstanceState: Bundle?) {
        val future = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor because setting the surface provider and binding
        // touch views and the lifecycle.
        future.addListener({
            try {
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
                // Binding to this activity lets CameraX start and stop the camera along with it.
                future.get().bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
            } catch (e: Exception) {
                // A failure to get the provider or to bind ends in this toast and leaves no
                // preview.
                ToastUtil.showToast("相机打开失败")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.take_photo_button).setOnClickListener {
            // getExternalFilesDir returns null when external storage is unavailable, so the
            // internal files folder takes its place.
            val dir = getExternalFilesDir("Pictures") ?: filesDir
            // mkdirs makes sure the folder exists before CameraX writes into it.
            val file = File(dir.apply { mkdirs() }, "CAM_" + System.currentTimeMillis() + ".jpg")
            imageCapture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(),
                ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // The extra holds a plain absolute file path.
                        setResult(RESULT_OK, Intent().putExtra("imageUri", file.absolutePath))
                        finish()
                    }

                    override fun onError(exception: ImageCaptureException) {
                        ToastUtil.showToast("拍照失败")
                    }
                })
        }
    }
}
