/*
 * Shows a captured photo, compresses it with Luban, gets a token from TokenManager and asks
 * CameraViewModel for a translation with the chosen language pair, then shows the base64 image
 * that comes back. The two LiveData observers drive the screen. A non-empty pasteImg reveals the
 * retake and save buttons and starts a hint timer. A true loadingFlag, or a compression or token
 * error, clears the result and shows the no-text dialog. Saving writes the bitmap to a PNG,
 * inserts a document record and closes with result 996 once currentKey reports the matching key.
 */
package com.gartatix.mmddd.tttrr

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.badsmm.yybbb.TranslationResponse
import com.bumptech.glide.Glide
import com.app.scan.view.ScanBoxView
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.obmeren.photo.viewmodel.CameraViewModel
import com.gartatix.mmddd.bbbbss.BaseVMActivity
import com.ys.scan.smooth.R

import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.androidx.viewmodel.ext.android.getViewModel

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import app.ui.privacy.picker.LanguagePickerDialog
import com.app.auth.token.TokenManager
import app.network.util.ClickBinder
import com.tools.common.util.DateUtil
import app.main.util.FileUtils
import app.network.util.util.StatusBarUtil
import app.network.util.util.SpUtil
import app.network.util.toast.ToastUtil
import com.obmeren.dialog.ConfirmDialog
import app.ui.dialog.ProgressDialog
import app.main.util.saveBitmap
import app.data.file.File as DocumentBean
import app.data.file.setContentType
import app.data.file.setCreateTime
import app.data.file.setFolder
import app.data.file.setImages
import app.data.file.setLevel
import app.data.file.setTitle

class TARNLIAITON : BaseVMActivity<CameraViewModel>() {

    /**
     * Holds the running hint countdown. It is disposed before each new countdown and in onDestroy,
     * so an older timer's completion cannot hide a newer hint early.
     */
    private var timerDisposable: Disposable? = null
    /**
     * 1 means the translated bitmap is on screen and 0 means the original photo; the image tap
     * handler flips it.
     */
    private var viewMode = 1
    private var translatedBitmap: Bitmap? = null
    /**
     * Base64 image text from the last response. Saving and toggling need it non-empty and
     * translatedBitmap non-null; onTranslationFailed sets it to empty so both checks fail.
     */
    private var pasteImg: String? = null
    /**
     * These defaults hold only when there is no launch intent; otherwise the intent extras replace
     * all four.
     */
    private var fromLang = "auto"
    private var toLang = "en"
    private var fromLangName = "自动检测"
    private var toLangName = "英语"
    private var photoPath: String? = null
    private var exitDialog: ConfirmDialog? = null
    private var noTextDialog: ConfirmDialog? = null
    private var languagePicker: LanguagePickerDialog? = null
    private var loadingDialog: ProgressDialog? = null
    private var isSaved: Boolean = false

    override fun createViewModel(): CameraViewModel {
        return getViewModel<CameraViewModel>()
    }

    override fun getLayoutId(): Int {
        return 2131427406
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtil.adjustTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))

        // 状态栏文字颜色
        ImmersionBar.with(this).statusBarDarkFont(false).init()

        // 设置点击事件
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseClick(it) }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackArrowClick(it) }
        // This listener replaces the one set on iv_close two lines above, and both open the exit
        // dialog.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseButtonClick(it) }

        // 获取传递的参数
        val launchIntent = intent
        if (launchIntent != null) {
            photoPath = launchIntent.getStringExtra("photos");

            // getStringExtra returns null for a missing extra, and toString turns that into the
            // text "null", so these fields never become Kotlin null.
            fromLang = launchIntent.getStringExtra("from").toString()
            toLang = launchIntent.getStringExtra("to").toString()


            fromLangName = launchIntent.getStringExtra("fromTxt").toString()
            toLangName = launchIntent.getStringExtra("toTxt").toString()


            findViewById<TextView>(R.id.tv_form).text = fromLangName
            findViewById<TextView>(R.id.tv_to).text = toLangName

        }



        // 显示照片
        if (photoPath != null) {
            // The upload starts here only when a photo path was passed; showPhotoView switches to
            // the scanning state and submits the photo.
            Glide.with(this)
                .load(photoPath)
                .into(findViewById<ImageView>(R.id.iv_translation_content))
            showPhotoView()
        }



        // 重拍按钮
        ClickBinder.bindClicks(findViewById(R.id.tv_agin_shoot), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                // 显示退出确认对话框
                if (exitDialog == null) {
                    // This dialog instance is shared with showExitDialog, which builds it with
                    // other texts. The title and content are therefore set again after show.
                    exitDialog = ConfirmDialog(this@TARNLIAITON, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
                }
                exitDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onConfirm() {
                        finish()
                    }

                })
                exitDialog!!.show()
                exitDialog!!.setTitleText("重拍替换")
                exitDialog!!.setContent("重拍替换将删除当前图片，确定重拍吗？")
            }
        })

        // 保存按钮
        ClickBinder.bindClicks(findViewById(R.id.tv_save), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                // Needs both the base64 text and the decoded bitmap, otherwise the no-text dialog
                // appears and its confirm closes the screen. isSaved must be false for a save to
                // start.
                if (!pasteImg.isNullOrEmpty() && translatedBitmap != null) {
                    if (!isSaved) saveTranslatedImage()
                } else {
                    showNoTextDialog()
                }


            }

        })

        // 图片切换
        ClickBinder.bindClicks(findViewById(R.id.iv_translation_content), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                if (!pasteImg.isNullOrEmpty() && translatedBitmap != null) {
                    // With viewMode 1 a tap loads photoPath and sets 0, and the next tap puts
                    // translatedBitmap back and sets 1. The old hint timer is disposed first so
                    // the new hint gets its full time.
                    if (viewMode == 1) {
                        photoPath?.let {
                            Glide.with(this@TARNLIAITON)
                                .load(it)
                                .into(findViewById<ImageView>(R.id.iv_translation_content))
                        }
                        viewMode = 0
                    } else {
                        findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(translatedBitmap)
                        viewMode = 1
                    }
                    timerDisposable?.dispose()
                    showModeHint(viewMode)
                }


            }

        })
        ClickBinder.bindClicks(findViewById(R.id.ly_translation), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                if (languagePicker == null) {
                    languagePicker = LanguagePickerDialog(this@TARNLIAITON)
                }
                // The selection listener is set again on every tap, replacing the previous one.
                // Picking a pair updates the codes and labels, then showPhotoView resets the
                // buttons and sends the same photo again with the new pair.
                languagePicker!!.show(supportFragmentManager)
                languagePicker!!.setOnLanguageSelectedListener (object : LanguagePickerDialog.OnLanguageSelectedListener {
                    override fun onLanguageSelected(fromCode: String, toCode: String, fromName: String, toName: String) {
                        fromLang = fromCode
                        toLang = toCode

                        fromLangName = fromName
                        toLangName = toName


                        findViewById<TextView>(R.id.tv_form).text = fromLangName
                        findViewById<TextView>(R.id.tv_to).text = toLangName

                        showPhotoView()

                    }

                })
            }

        })

    }

    override fun initData() {
    }

    override fun observeViewModel() {
        viewModel.translationResult.observe(this) { translationResponse ->
            onTranslationResponse(translationResponse)
        }

        // A true value is handled as a failed or empty translation; false is ignored by
        // onTranslationFailed.
        viewModel.loadingFlag.observe(this){
            onTranslationFailed(it)
        }

    }

    override fun onBackPressed() {
        // Back does not finish directly; the screen closes only when the exit dialog is confirmed.
        showExitDialog()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its completion does not touch views after the activity is
        // destroyed.
        timerDisposable?.dispose()

    }

    /**
     * 保存翻译后的图片
     */
    private fun saveTranslatedImage() {
        if(loadingDialog == null){
            loadingDialog = ProgressDialog(this, 1)
        }
        loadingDialog!!.show(supportFragmentManager)

        // 创建文件
        val fileName = System.currentTimeMillis().toString() + ".png"
        // The file name is the current epoch milliseconds plus .png.
        val file = FileUtils.createFile(this, fileName)

        // 保存图片
        val saveSuccess = saveBitmap(translatedBitmap!!, file)
        if (saveSuccess) {
            // 保存成功,插入记录
            val currentTimeMillis = System.currentTimeMillis()
            val document = DocumentBean()
            document.setFolder(false)
            document.setTitle("拍照翻译" + DateUtil.format(currentTimeMillis))
            document.setCreateTime(currentTimeMillis)
            document.setLevel(0)
            document.setContentType(5)
            val paths: MutableList<String> = mutableListOf()
            paths.add(file.getAbsolutePath())
            // Image paths are stored as a JSON array string, here holding one element, the PNG's
            // absolute path.
            val json = Gson().toJson(paths)
            document.setImages(json)
            viewModel.insertFile(document, "translation_save_insert")
            // A new currentKey observer is added on each call to this method. onSaveInsertEvent
            // reacts only to the "translation_save_insert" key, so keys from other operations
            // leave the screen open.
            viewModel.currentKey.observe(this){onSaveInsertEvent(it)}

        } else {
            loadingDialog?.dismiss()
            ToastUtil.showToast("保存失败")
        }
    }
    private fun onSaveInsertEvent(key: String) {
        // Sets the isrefresh preference and returns result 996 with an empty Intent before
        // closing.
        if (key == "translation_save_insert") {
            loadingDialog?.dismiss()
            SpUtil.put("isrefresh", true)
            setResult(996, Intent())
            finish()
        }
    }

    /**
     * 处理翻译响应结果
     */
    private fun onTranslationResponse(response: TranslationResponse) {
        this.pasteImg = response.pasteImg

        // An empty or null pasteImg leaves the scanning view up and the save button hidden; the
        // empty-result case is handled by onTranslationFailed through loadingFlag.
        if (!this.pasteImg.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_agin_shoot).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_save).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.iv_close).setVisibility(View.GONE)
            findViewById<ScanBoxView>(R.id.scanner_view).setVisibility(View.GONE)


            ToastUtil.showToast("翻译成功")
            // Base64转Bitmap
            val imageBytes = Base64.decode(this.pasteImg, Base64.DEFAULT)
            translatedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(translatedBitmap)

            timerDisposable?.dispose()
            // Starts in mode 1 because the translated image was just put on screen.
            showModeHint(1)

        }
    }

    /**
     * 标记为真时清空译图、恢复按钮并提示无文字
     */
    private fun onTranslationFailed(flag: Boolean) {
        // Clears the result and goes back to the pre-result buttons. The dialog's confirm then
        // finishes the activity.
        if (flag) {
            translatedBitmap = null
            pasteImg = ""
            findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
            findViewById<TextView>(R.id.tv_save).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            showNoTextDialog()
        }
    }

    /**
     * 显示无文字弹窗
     */
    private fun showNoTextDialog() {
        if(noTextDialog == null){
            // Built once and reused, with an empty title.
            noTextDialog = ConfirmDialog(this, "", "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", false)
        }
        noTextDialog!!.show()
        // The confirm listener is attached after show on each call, replacing any earlier one.
        noTextDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                this@TARNLIAITON.finish()
            }
        })
    }

    /**
     * 显示扫描状态，压缩图片后上传并提交翻译
     */
    private fun showPhotoView() {
        // Hides retake and save and shows the scanner overlay until a response arrives. The same
        // reset runs again after a language change.
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<TextView>(R.id.tv_save).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        findViewById<ScanBoxView>(R.id.scanner_view).setText("")
        findViewById<ScanBoxView>(R.id.scanner_view).visibility = View.VISIBLE

        val builder = Luban.with(this)
        builder.load(photoPath)
        // Luban leaves files smaller than 100 KB uncompressed.
        builder.ignoreBy(100)
        builder.setCompressListener(object : OnCompressListener {
            override fun onSuccess(file: File) {
                // A token is requested only after compression succeeds. The form fields carry the
                // language pair and the fixed values v=3 and paste=1.
                TokenManager.initialize(this@TARNLIAITON, object : TokenManager.TokenCallback {
                    override fun onSuccess(token: String) {
                        //拼接参数

                        val bodyParams = HashMap<String, RequestBody>();
                        bodyParams["from"] = toTextRequestBody(fromLang)
                        bodyParams["to"] = toTextRequestBody(toLang)
                        bodyParams["v"] = toTextRequestBody("3")
                        bodyParams["paste"] = toTextRequestBody("1")

                        //提交数据进行翻译
                        if (!token.isNullOrEmpty()) {
                            // With an empty token no request is sent and no failure is signalled,
                            // so the scanning view stays up.
                            viewModel.getTranslation(token, bodyParams, buildFilePart(file, "image"))
                        }
                    }

                    override fun onError(error: String) {
                        // Both a token error and a compression error go through the same failure
                        // path as loadingFlag.
                        onTranslationFailed(true)
                    }
                })
            }

            override fun onStart() {

            }

            override fun onError(e: Throwable) {
                onTranslationFailed(true)
            }

        })
        // Compression runs asynchronously, and the callbacks above fire later.
        builder.launch()




    }

    /**
     * 显示退出对话框
     */
    private fun showExitDialog() {
        if(exitDialog == null){
            exitDialog = ConfirmDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        exitDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        exitDialog!!.show()
        // The texts are reset because the retake handler may have created the shared dialog with
        // different texts.
        exitDialog!!.setTitleText("提示")
        exitDialog!!.setContent("返回将放弃已拍摄页面，确认返回吗？")
    }

    fun onCloseClick(view: View?) {
        showExitDialog()
    }

    fun onBackArrowClick(view: View?) {
        showExitDialog()
    }

    fun onCloseButtonClick(view: View?) {
        showExitDialog()
    }

    /**
     * 显示切换提示
     */
    private fun showModeHint(viewMode: Int) {
        this.viewMode = viewMode
        findViewById<TextView>(R.id.tv_qh).visibility = View.VISIBLE
        if(this.viewMode == 1){
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换原图"

        } else {
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换译图"

        }
        // intervalRange(0, 4, 0, 1, SECONDS) emits 0, 1, 2 and 3 at one-second steps starting
        // immediately, then completes. The hint therefore hides about three seconds after it
        // appears.
        timerDisposable = Observable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { tick -> onTick(tick) }
            .doOnComplete{hideModeHint()}
            .subscribe()

    }

    /**
     * 隐藏切换提示
     */
    private fun hideModeHint() {
        findViewById<TextView>(R.id.tv_qh).visibility = View.GONE

    }

    private fun onTick(tick: Long){

    }


    fun buildFilePart(file: File, name: String): MultipartBody.Part {
        val requestBody = RequestBody.create("image/*".toMediaTypeOrNull(), file)
        return MultipartBody.Part.createFormData(name, file.name, requestBody)
    }


    /**
     * Each plain text field is sent as a small body whose media type is multipart/form-data.
     */
    fun toTextRequestBody(text: String): RequestBody {
        return RequestBody.create(
            "multipart/form-data".toMediaTypeOrNull(), text
        )
    }

}
