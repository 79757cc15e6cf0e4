/*
 * Lets the user rename a photo, pick an output format and convert it. The photo's first path is
 * uploaded to a BOS bucket, and once the upload reports completion the converted image is fetched
 * through the x-bce-process format parameter and passed on to the next screen. Click handlers set
 * up in initViews check the input and call uploadPhoto, which runs the upload on a background
 * thread while a progress dialog and RxJava timers give feedback. The hint timer and the
 * post-upload delay share the disposable field, so starting either one disposes the other, and
 * onDestroy disposes whichever is current.
 */
package com.bravetra.detail

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.network.util.ClickBinder
import app.network.util.util.StatusBarUtil
import app.network.util.NetworkUtils
import app.network.util.toast.ToastUtil
import app.ui.dialog.ProgressDialog
import app.widget.dialog.CreateFolderDialog
import app.ui.dialog.FormatDialog
import app.ui.network.ServerSetting
import com.baidubce.BceClientException
import com.baidubce.auth.DefaultBceCredentials
import com.baidubce.services.bos.BosClient
import com.baidubce.services.bos.BosClientConfiguration
import com.baidubce.services.bos.callback.BosProgressCallback
import com.baidubce.services.bos.model.ObjectMetadata
import com.baidubce.services.bos.model.PutObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gartatix.mmddd.bbbbss.BaseVMActivity
import com.ys.scan.smooth.vm.base.JSSBaseViewModel
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FormatConvertActivity : BaseVMActivity<JSSBaseViewModel>() {

    /**
     * Holds whichever RxJava timer is current: the upload hint timer or the post-upload delay;
     * each assignment disposes the previous one first.
     */
    private var disposable: Disposable? = null
    /**
     * Item read from the "photos" extra; its first path is the uploaded file and is overwritten
     * with the converted file before being forwarded.
     */
    private var photo: Photo? = null
    /**
     * Read from the "format" extra; shown on screen and handed to the format dialog when it is
     * created.
     */
    private var sourceFormat: String? = null
    private var renameDialog: CreateFolderDialog? = null
    private var formatDialog: FormatDialog? = null
    /**
     * Set only by the format dialog; conversion will not start while it is null or empty, and it
     * is appended to the processing URL as the target format.
     */
    private var chosenFormat: String? = null
    /**
     * Checked by the conversion click, which does nothing while this is true.
     */
    private var converting = false
    private var progressDialog: ProgressDialog? = null

    override fun getLayoutId(): Int = 2131427393

    override fun initData() {}

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtil.adjustTopBar(this, rlTop)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        intent?.let {
            photo = it.getParcelableExtra<Photo>("photos")
            it.getStringExtra("name")?.let { name -> findViewById<TextView>(R.id.et_name).text = name }
            sourceFormat = it.getStringExtra("format")
        }

        // The preview needs photo.paths to be non-null with at least one entry; only the first
        // path is shown.
        photo?.let {
            Glide.with(this).load(it.paths!!.get(0))
                .into(findViewById<ImageView>(R.id.iv_translation_content))
        }
        sourceFormat?.let { findViewById<TextView>(R.id.tv_format).text = it }

        ClickBinder.bindClicks(findViewById<LinearLayout>(R.id.ly_name),
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    // Created on first click and reused afterwards, so its state carries over
                    // between clicks.
                    if (renameDialog == null) {
                        renameDialog = CreateFolderDialog(
                            this@FormatConvertActivity,
                            "文件名",
                            "重命名",
                            ""
                        )
                    }
                    // The listener is set again on every click. Non-empty text updates both the
                    // label and photo.name; empty text only shows a toast and keeps the old name.
                    renameDialog!!.setOnConfirmListener(object : CreateFolderDialog.OnConfirmListener {
                        override fun onConfirm(content: String) {
                            if (content.isNotEmpty()) {
                                findViewById<TextView>(R.id.et_name).text = content
                                photo!!.name = content
                            } else {
                                ToastUtil.showToast("文件名不能为空")
                            }
                        }
                    })
                    renameDialog!!.show()
                    // Runs after show so the dialog opens holding the trimmed name currently on
                    // screen, including any earlier rename.
                    renameDialog?.updateContent(
                        "文件名", "重命名",
                        findViewById<TextView>(R.id.et_name).text.toString().trim()
                    )
                }
            })

        ClickBinder.bindClicks(findViewById<LinearLayout>(R.id.ly_format),
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    // Built once with the incoming source format; later clicks reuse the same
                    // dialog.
                    if (formatDialog == null) {
                        formatDialog = FormatDialog(
                            this@FormatConvertActivity,
                            sourceFormat
                        )
                    }
                    formatDialog!!.setOnFormatSelectedListener(object :
                        FormatDialog.OnFormatSelectedListener {
                        override fun onFormatSelected(format: String) {
                            // An empty selection is ignored, so any earlier choice stays in place.
                            if (format.isNotEmpty()) {
                                chosenFormat = format
                                findViewById<TextView>(R.id.et_format).text = format
                            }
                        }
                    })
                    formatDialog!!.show()
                }
            })

        ClickBinder.bindClicks(findViewById<TextView>(R.id.tv_conversion),
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    // Checks run in this order and the first failure shows a toast and stops, so
                    // when offline with no format chosen only the network message appears.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.showToast("当前网络不可用")
                        return
                    }

                    if (chosenFormat.isNullOrEmpty()) {
                        ToastUtil.showToast("请选择输出格式")
                        return
                    }

                    val fileName = findViewById<TextView>(R.id.et_name).text.toString().trim()
                    if (fileName.isEmpty()) {
                        ToastUtil.showToast("请输入文件名")
                        return
                    }

                    if (converting) return
                    uploadPhoto()
                }
            })
    }

    override fun observeViewModel() {}

    override fun createViewModel(): JSSBaseViewModel = getViewModel<JSSBaseViewModel>()

    /**
     * The progress dialog is always dismissed; only failure shows a toast, since on success the
     * caller opens the next screen itself.
     */
    private fun showConvertResult(failed: Boolean) {
        progressDialog?.dismiss()
        if (failed) {
            ToastUtil.showToast("转换失败，请重试")
        }
    }

    /**
     * Wrapped in runOnUiThread so the upload thread, the fetch thread and the Glide listener can
     * call it directly.
     */
    fun showConvertState(failed: Boolean) {
        runOnUiThread { showConvertResult(failed) }
    }

    fun updateProgress(progress: Int, max: Int) {
        runOnUiThread { progressDialog?.updateProgress(progress, max) }
    }

    /**
     * Shows progress, builds a fresh BOS client, then uploads on a new thread; completion of the
     * upload starts a short delay, after which the converted image is downloaded on another
     * thread.
     */
    fun uploadPhoto() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this, 3)
        }
        progressDialog!!.show(supportFragmentManager)
        // Resets the bar to 0 of 1 because the dialog is reused across attempts.
        updateProgress(0, 1)

        val bceClientConfiguration = BosClientConfiguration()
        bceClientConfiguration.setCredentials(
            DefaultBceCredentials(
                "YOUR_ACCESS_KEY_ID",
                "YOUR_SECRET_ACCESS_KEY"
            )
        )
        bceClientConfiguration.setEndpoint(ServerSetting.redirect("https://fsh.bcebos.com"))
        // Path-style addressing (/v1/<bucket>/<key>), as the fetch URL below uses.
        bceClientConfiguration.setPathStyleAccessEnable(true)
        bceClientConfiguration.setSocketTimeoutInMillis(10_000)
        bceClientConfiguration.setConnectionTimeoutInMillis(10_000)

        val client = BosClient(bceClientConfiguration)

        // Everything in this Runnable runs off the main thread; putObject below blocks it until
        // the upload ends.
        Thread(Runnable {
            val uploadTime = System.currentTimeMillis()
            val localPath = photo!!.paths!!.get(0)
            // Prefixing the key with the current millis keeps repeated uploads of the same local
            // path under different keys.
            val objectName = "$uploadTime/$localPath"
            val file = File(localPath)
            val putObjectRequest = PutObjectRequest("ntyy-pro", objectName, file)
            putObjectRequest.setObjectMetadata(ObjectMetadata())

            putObjectRequest.setProgressCallback(object : BosProgressCallback<PutObjectRequest>() {
                override fun onProgress(request: PutObjectRequest?, progress: Long, total: Long) {
                    // Only the callback where progress reaches total does anything, so the bar
                    // does not move during the upload. With total 9000 it shows 3000 of 9000 here,
                    // 4500 after the delay and 9000 on success.
                    if (progress >= total) {
                        updateProgress(progress.toInt() / 3, total.toInt())
                        // This URL is checked only for being non-empty; the fetch below builds its
                        // own path-style URL.
                        val url = client.generatePresignedUrl("ntyy-pro", objectName, 1800)
                        if (url.toString().isNotEmpty()) {
                            // The hint timer is disposed here, so its 10-second toast cannot
                            // appear after the upload has finished.
                            disposable?.dispose()
                            // Give the server a few seconds before fetching the converted image
                            disposable = Observable.intervalRange(0L, 4L, 0L, 1L, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete {
                                    updateProgress(progress.toInt() / 2, total.toInt())
                                    // With chosenFormat "png" the URL ends in
                                    // "?x-bce-process=image/format,f_png".
                                    val formatUrl = "https://fsh.bcebos.com/v1/ntyy-pro/" + objectName +
                                        "?x-bce-process=image/format,f_" + chosenFormat
                                    // Skipped if the activity was destroyed during the delay,
                                    // because Glide refuses to start a load for a destroyed
                                    // activity.
                                    if (!isDestroyed) {
                                        // A new thread is needed because submit().get() blocks,
                                        // and this block runs on the main thread.
                                        Thread(Runnable {
                                            try {
                                                // Opens the stored object and closes it at once; a
                                                // BceClientException here skips the download and
                                                // reports failure.
                                                client.getObject("ntyy-pro", objectName).close()
                                                Glide.with(this@FormatConvertActivity).downloadOnly().load(ServerSetting.redirect(formatUrl))
                                                    .listener(object : RequestListener<File> {
                                                        override fun onLoadFailed(
                                                            e: GlideException?,
                                                            model: Any?,
                                                            target: Target<File>?,
                                                            isFirstResource: Boolean
                                                        ): Boolean {
                                                            showConvertState(true)
                                                            Glide.with(this@FormatConvertActivity).onDestroy()
                                                            // Returning false lets Glide also fail the future,
                                                            // so get() throws an ExecutionException, which is
                                                            // caught below without a second message.
                                                            return false
                                                        }

                                                        override fun onResourceReady(
                                                            resource: File?,
                                                            model: Any?,
                                                            target: Target<File>?,
                                                            dataSource: DataSource?,
                                                            isFirstResource: Boolean
                                                        ): Boolean {
                                                            updateProgress(progress.toInt(), total.toInt())
                                                            showConvertState(false)
                                                            // The next screen opens only if the downloaded file
                                                            // exists; otherwise the dialog is closed and this
                                                            // screen stays open with no toast.
                                                            if (resource != null && resource.exists()) {
                                                                // Replaces the first path in place, so the forwarded
                                                                // photo points at the converted file.
                                                                photo!!.paths!![0] = resource.absolutePath
                                                                val intent = Intent(
                                                                    this@FormatConvertActivity,
                                                                    SCANSA::class.java
                                                                ).putExtra("photos", photo).putExtra("contentType", 5)
                                                                startActivity(intent)
                                                                finish()
                                                                Glide.with(this@FormatConvertActivity).onDestroy()
                                                            }
                                                            return false
                                                        }
                                                    }).submit().get()
                                            } catch (ex: BceClientException) {
                                                showConvertState(true)
                                            } catch (ex: java.util.concurrent.ExecutionException) {
                                            } finally {
                                                // Runs whether the fetch succeeded or failed; each
                                                // uploadPhoto call builds its own client, so
                                                // shutting it down leaves later attempts unaffected.
                                                client.shutdown()
                                            }
                                        }).start()
                                    }
                                }
                                .subscribe()
                        } else {
                            // An empty presigned URL is treated as a failed conversion.
                            showConvertState(true)
                        }
                    }
                }
            })
            // The hint timer starts just before the blocking putObject call.
            try {
                disposable?.dispose()
                // Hint after 10 seconds while the upload is still running
                disposable = Observable.intervalRange(0L, 20L, 0L, 1L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        if (it == 10L) {
                            ToastUtil.showToast("正在努力转换中，请稍后")
                        }
                    }
                    .doOnComplete { disposable?.dispose() }
                    .subscribe()
                // Blocks until the upload ends, with the progress callback above firing along the
                // way; an SDK client error closes the dialog and shows the failure toast.
                client.putObject(putObjectRequest)
            } catch (ex: BceClientException) {
                showConvertState(true)
            }
        }).start()
    }
}
