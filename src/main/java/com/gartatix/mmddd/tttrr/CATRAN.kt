/*
 * Runs a back-camera screen that shows a live preview, saves a photo to a file or hands off to
 * CATRANPHOAN for a stored image, and then opens TARNLIAITON with the image path plus the chosen
 * source and target language codes and names. initViews wires the buttons and calls setupExecutor,
 * which creates cameraExecutor and then calls startCamera to bind preview, capture and analysis
 * use cases to this activity's lifecycle. onPause unbinds them and onResume rebinds them, but only
 * after a pause that actually had a provider to unbind. Shutter and album presses check runtime
 * permissions first, show an explanatory dialog, request through RxPermissions, and offer the
 * system settings page on denial.
 */
package com.gartatix.mmddd.tttrr

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCapture.Metadata
import androidx.camera.core.ImageCapture.OutputFileResults
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.network.util.ClickBinder
import app.network.util.util.StatusBarUtil
import app.main.util.FileUtils
import app.network.util.util.SpUtil
import com.tbruyelle.rxpermissions3.RxPermissions
import app.ui.privacy.picker.LanguagePickerDialog
import com.gartatix.mmddd.bbbbss.BaseActivity
import app.ui.dialog.PermissionDialog
import app.scan.ui.result.dialog.SettingDialog
import com.ys.scan.smooth.R
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates

class CATRAN : BaseActivity() {

    /**
     * Both are rebuilt on every startCamera run; imageCapture stays null until a camera provider
     * has been obtained once, which is why takePicture checks it first.
     */
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null

    /**
     * A single background thread shared by the capture-save callbacks and the frame analyzer; it
     * is created in setupExecutor and shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Set inside startCamera's listener; onPause uses a non-null value as the sign that there are
     * use cases to unbind.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    
    private var permissionHintDialog: PermissionDialog? = null
    private var permissionDialog: SettingDialog? = null
    /**
     * Set only in onPause when a provider existed and cleared in onResume after restarting, so the
     * first onResume after creation does not start the camera a second time on top of
     * setupExecutor's call.
     */
    private var restartCameraOnResume = false

    private var languagePicker: LanguagePickerDialog? = null

    /**
     * Default codes, sent as the "from" and "to" extras until the language picker replaces them.
     */
    private var fromLanguage = "auto"
    private var toLanguage = "en"

    /**
     * Display names paired with the codes above, sent as "fromTxt" and "toTxt".
     */
    private var fromLanguageText = "自动检测"
    private var toLanguageText = "英语"

    override fun initData() {
    }

    override fun getLayoutId(): Int {
       return 2131427391
    }
    /**
     * Every assignment, including the reset in setupExecutor, swaps the flash icon: one image for
     * FLASH_MODE_ON, the other for any other value. startCamera also reads this value into the
     * capture builder, so the chosen flash mode survives a pause and resume rebind.
     */
    var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF){ property,oldValue,newValue ->
        findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(if (newValue==ImageCapture.FLASH_MODE_ON) 2131492890 else 2131492891)
    }
    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA,
    )
    /**
     * These are requested together through requestEachCombined, so a single combined result
     * decides whether the picker opens.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    override fun initViews(savedInstanceState: Bundle?) {
        // Stores both preference flags as true every time this screen is created.
        SpUtil.put("isFirst",true)
        SpUtil.put("isFirstHome",true)

        StatusBarUtil.adjustTopBar(this, findViewById(R.id.ly_translation_title))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Creates cameraExecutor before startCamera hands it to the analyzer and before any
        // shutter press can use it.
        setupExecutor()

        // isSelected tracks the grid state: each tap sets the icon and visibility from the old
        // flag and then flips it, so after a tap, true means the grid view was just made visible.
        findViewById<ImageView>(R.id.iv_cameta_gril).isSelected=false
        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            if (findViewById<ImageView>(R.id.iv_cameta_gril).isSelected){
                findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(2131492889)
                findViewById<TARNLIAITOT>( R.id.gridview).visibility=View.GONE
            }else{
                findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(2131492888)
                findViewById<TARNLIAITOT>( R.id.gridview).visibility=View.VISIBLE
            }
            findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = !findViewById<ImageView>(R.id.iv_cameta_gril).isSelected

        }

        // Toggles only between OFF and ON; the delegate updates the icon, and setFlashMode applies
        // the mode to an already built capture use case, or is skipped while imageCapture is still
        // null.
        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                flashMode = ImageCapture.FLASH_MODE_ON
            } else {
                flashMode = ImageCapture.FLASH_MODE_OFF
            }
            imageCapture?.setFlashMode(flashMode)
        }
        ClickBinder.bindClicks(findViewById<TextView>(R.id.album_button), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                // The hint dialog (type 0) appears only when both storage permissions are missing;
                // if either is granted, requestStoragePermission is called directly.
                if (ContextCompat.checkSelfPermission(this@CATRAN, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED&&  ContextCompat.checkSelfPermission(
                        this@CATRAN,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    showPermissionHintDialog(0)
                } else {
                    requestStoragePermission()
                }
            }
        })
        ClickBinder.bindClicks(findViewById<ImageView>(R.id.take_photo_button), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                // With camera permission the photo is taken at once; without it, the type 1 hint
                // dialog leads to requestCameraPermission.
                if (ContextCompat.checkSelfPermission(this@CATRAN, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionHintDialog(1)
                } else {
                    captureImage()
                }
            }
        })

        ClickBinder.bindClicks(findViewById<RelativeLayout>(R.id.ly_translation), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                // The picker is created once and reused, and its listener is set again on each
                // show. The callback stores both codes and names and updates the two labels, so
                // later openTranslation calls carry the new selection.
                if (languagePicker == null) {
                    languagePicker = LanguagePickerDialog(this@CATRAN)
                }
                languagePicker!!.show(getSupportFragmentManager())
                languagePicker!!.setOnLanguageSelectedListener(object :
                    LanguagePickerDialog.OnLanguageSelectedListener {
                    override fun onLanguageSelected(
                        fromCode: String,
                        toCode: String,
                        fromName: String,
                        toName: String
                    ) {
                        fromLanguage = fromCode
                        toLanguage = toCode
                        fromLanguageText = fromName
                        toLanguageText = toName
                        findViewById<TextView>(R.id.tv_form).setText(fromName)
                        findViewById<TextView>(R.id.tv_to).setText(toName)
                    }


                })
            }
        })

    }

    /**
     * Request 700 is CATRANPHOAN; result 701 carries the chosen path in "photos", which goes
     * through the same openTranslation as a captured photo. Request 998 is TARNLIAITON, and a 996
     * result from it closes this screen as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 700 && resultCode == 701) {
            if (data != null) {
                openTranslation(data.getStringExtra("photos"));
            }
        }
        if(requestCode == 998 && resultCode == 996){
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    /**
     * Unbinding releases the camera while the screen is paused; the flag tells onResume to rebuild
     * and rebind the use cases.
     */
    override fun onPause() {
        super.onPause()
        if (cameraProvider != null) {
            restartCameraOnResume = true
            cameraProvider!!.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        if (restartCameraOnResume) {
            startCamera()
            restartCameraOnResume = false
        }
    }

    override fun onStop() {
        super.onStop()
    }
    private fun captureImage() {
        takePicture()
    }

    private fun setupExecutor() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Resetting to OFF here updates the icon through the delegate before startCamera reads
        // flashMode into the capture builder.
        flashMode = ImageCapture.FLASH_MODE_OFF
        startCamera()
    }

    fun takePicture() {
        // Does nothing if the shutter is pressed before startCamera has built the capture use case,
        // or after it failed to.
        if (imageCapture == null) return
        // Horizontal reversal is turned off, so the saved image is not mirrored.
        val metadata = Metadata().apply {
            isReversedHorizontal = false//是否水平翻转
        }
        // The file name is the current time in milliseconds plus ".png", for example "12345.png".
        val file = FileUtils.createFile(this, System.currentTimeMillis().toString() + ".png")
        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file)
            .setMetadata(metadata)
            .build()
        // The callbacks run on cameraExecutor, so both switch to the UI thread with runOnUiThread
        // before showing a Toast or starting an activity.
        imageCapture!!.takePicture(outputFileOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                    exception.printStackTrace()
                    runOnUiThread { Toast.makeText(this@CATRAN, "拍照失败", Toast.LENGTH_SHORT).show() }
                }
                override fun onImageSaved(outputFileResults: OutputFileResults) {
                    runOnUiThread {
                        if (!file.getAbsolutePath().isNullOrEmpty()) {
                            openTranslation(file.getAbsolutePath())
                        }
                    }
                }
            })
    }

    /**
     * requestEachCombined emits one result for the whole storage array, granted only when every
     * entry is granted. A grant opens CATRANPHOAN under request code 700, which onActivityResult
     * handles; both denial branches show the settings dialog.
     */
    @SuppressLint("CheckResult")
    fun requestStoragePermission() {
        val rxPermission = RxPermissions(this)
        rxPermission.requestEachCombined(*storagePermissions)
            .subscribe { permission ->
                when {
                    permission.granted -> {
                        startActivityForResult(Intent(this,CATRANPHOAN::class.java),700)
                    }
                    permission.shouldShowRequestPermissionRationale -> {
                        showPermissionSettingsDialog()
                    }
                    else -> {
                        showPermissionSettingsDialog()
                    }
                }
            }
    }
    /**
     * requestEach emits one result per entry, and cameraPermissions has one entry. A grant calls
     * startCamera, which builds and binds the use cases so that imageCapture exists.
     */
    @SuppressLint("CheckResult")
    fun requestCameraPermission(){
        val rxPermission = RxPermissions(this)
        rxPermission.requestEach(*cameraPermissions)
            .subscribe { permission ->
                when {
                    permission.granted -> {
                        startCamera()
                    }
                    permission.shouldShowRequestPermissionRationale -> {
                        showPermissionSettingsDialog()
                    }
                    else -> {
                        showPermissionSettingsDialog()
                    }
                }
            }
    }
    /**
     * One dialog is reused, and its listener is replaced on every call so that onGranted follows
     * the latest type: 1 requests the camera and any other value requests storage. The same type
     * selects the dialog's text.
     */
    fun showPermissionHintDialog(type:Int) {
        if (permissionHintDialog == null) {
            permissionHintDialog = PermissionDialog(this)
        }
        permissionHintDialog!!.setListener( object : PermissionDialog.OnSettingListener {
            override  fun onGranted() {
                if (type == 1) {
                    requestCameraPermission()
                } else {
                    requestStoragePermission()
                }
            }

        })
        permissionHintDialog!!.setContentText(type)
        permissionHintDialog!!.show()
    }
    /**
     * One SettingDialog is reused; confirming dismisses it and opens this app's system details
     * page through a "package" URI built from getPackageName, under request code 799.
     */
    fun showPermissionSettingsDialog() {
        if (permissionDialog == null) {
            permissionDialog = SettingDialog(this)
        }
        permissionDialog!!.setListener(object :SettingDialog.ConfirmListener {
            override fun onConfirm() {
                permissionDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", this@CATRAN.getPackageName(), null)
                intent.data = uri
                this@CATRAN.startActivityForResult(intent, 799)
            }
        })
        permissionDialog!!.show()
    }
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // getInstance returns a future, and the listener runs on the main executor, so the view
        // lookups and Toasts inside run on the UI thread. If get() throws, a toast is shown and
        // nothing is bound.
        val cameraProviderFuture =ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(Runnable {
            try {
                // Camera provider is now guaranteed to be available
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@Runnable
            } catch (e: ExecutionException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@Runnable
            }
            
            // Set up the view finder use case to display camera preview
            val viewFinder = findViewById<PreviewView>(R.id.camera_view)
            // Set up the capture use case to allow users to take photos
            val rotation = if (viewFinder.getDisplay() != null) viewFinder.getDisplay().getRotation() else Surface.ROTATION_0
            if (cameraProvider == null) throw IllegalStateException("Camera initialization failed.")
            // The rotation is taken from the preview view's display, or ROTATION_0 while it has
            // none. Preview, capture and analysis all get that rotation and the same 1080x1920
            // target size.
            var builder = Preview.Builder()
            builder.setTargetRotation(rotation)
            builder.setTargetResolution(Size(1080, 1920))///设置分辨率
            preview = builder.build()
            val imageCaptureBuilder = ImageCapture.Builder()
            // Quality mode is chosen over latency, and the flash starts from the current flashMode
            // property.
            imageCaptureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            imageCaptureBuilder.setFlashMode(flashMode)
            imageCaptureBuilder.setTargetRotation(rotation)
            imageCaptureBuilder.setTargetResolution(Size(1080, 1920))///设置分辨率
            imageCapture = imageCaptureBuilder.build()
            // Set up the image analysis use case which will process frames in real time
            val imageAnalysisBuilder= ImageAnalysis.Builder()
            imageAnalysisBuilder.setTargetResolution(Size(1080, 1920))///设置分辨率
            imageAnalysisBuilder.setTargetRotation(rotation)
            // The analyzer closes each frame at once; ImageAnalysis delivers the next frame only
            // after the current one is closed.
            val imageAnalyzer = imageAnalysisBuilder.build()
            // 如果添加分析器，在这里设置setAnalyzer
            imageAnalyzer.setAnalyzer(cameraExecutor) { imageProxy:ImageProxy ->
                // 处理图像代理
                imageProxy.close()
            }


            // Must unbind the use-cases before rebinding them
            cameraProvider!!.unbindAll()
            
            // All earlier use cases are unbound just above, so rebinding on resume starts from a
            // clean state. The surface provider is attached only after a successful bind; a bind
            // failure is logged and shown as a toast.
            try {
                // A variable number of use-cases can be passed here - camera provides access to CameraControl & CameraInfo
                cameraProvider!!.bindToLifecycle(this,CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture,imageAnalyzer)
                preview?.setSurfaceProvider(viewFinder.getSurfaceProvider())
            } catch (e: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            }
        }, ContextCompat.getMainExecutor(this))
    }
    /**
     * Null or empty paths are ignored. Otherwise TARNLIAITON is started with the image path and
     * the current language codes and names under request code 998, and its 996 result finishes
     * this activity.
     */
    fun openTranslation(imgPath: String?) {
        if (imgPath == null || imgPath.equals("")) {
            return
        }
        var intent: Intent = Intent(this, TARNLIAITON::class.java).putExtra("photos", imgPath)
            .putExtra("from", fromLanguage)
            .putExtra("to", toLanguage)
            .putExtra("fromTxt", fromLanguageText)
            .putExtra("toTxt", toLanguageText)
        startActivityForResult(intent, 998)
    }
}
