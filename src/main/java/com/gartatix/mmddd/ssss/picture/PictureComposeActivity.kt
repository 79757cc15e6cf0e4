/*
 * Shows a picture passed in by intent and lets the user pick one of six entries: index 0 is the
 * original, and 1 to 5 are composed styles. The picked image can then be saved to storage. Tapping
 * an entry sets selectedIndex and calls showSelectedPreview. That shows the original or a cached
 * bitmap, or starts requestComposition when that style's bitmap is still null. requestComposition
 * runs a TaskFactory task on the image path, then a VolcImageTask on the Base64 of its output, and
 * setPictureForIndex decodes the returned path into the bitmap field of the current index, so a
 * composed style is reused on later taps.
 */
package com.gartatix.mmddd.ssss.picture

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.ys.scan.smooth.R
import java.io.File
import app.scan.ui.result.dialog.LoadingDialog
import app.scan.ui.result.dialog.SuccessDialog
import app.volc.cartoon.VolcImageTask
import app.volc.cartoon.TaskListener
import app.network.util.ClickBinder
import app.network.util.util.StatusBarUtil
import app.network.core.util.DataStore
import app.network.core.util.ImageFileUtil
import app.network.core.util.FileUtils
import app.network.util.toast.ToastUtil
import imagetask.core.api.TaskCallback
import imagetask.core.api.TaskFactory

/**
 * 图片风格合成页面：预览各风格的合成结果并保存
 */
class PictureComposeActivity : BaseActivity() {

    /**
     * Which entry is picked: 0 is the original, and 1 to 5 map to liuhaiBitmap, changfaBitmap,
     * liuchangBitmap, zengfaBitmap and zhifaBitmap in that order; any value outside 0–5 makes
     * showSelectedPreview and saveImage do nothing.
     */
    var selectedIndex = 0

    /**
     * Result cache for index 5; it stays null until setPictureForIndex stores a decoded result,
     * and while it is null a tap on that entry requests a composition again.
     */
    var zhifaBitmap: Bitmap? = null

    /**
     * Created on first use by showProgressDialog and reused afterwards; only onCompositionFinished
     * dismisses it.
     */
    var progressDialog: LoadingDialog? = null

    /**
     * Result cache for index 1, filled by setPictureForIndex.
     */
    var liuhaiBitmap: Bitmap? = null

    var liuchangBitmap: Bitmap? = null

    var zengfaBitmap: Bitmap? = null

    /**
     * Created on first use by showResultDialog and reused for later saves.
     */
    var resultDialog: SuccessDialog? = null

    var changfaBitmap: Bitmap? = null

    /**
     * Image location from the "imageUri" extra; Glide loads it as given, while saving and
     * composition first convert it with ImageFileUtil.toPath.
     */
    var imageUri: String? = null

    /**
     * Passed unchanged as the first argument of VolcImageTask.configure; the initial value is
     * replaced in initViews from the "from_statu" extra, which falls back to 1 when the extra is
     * absent.
     */
    var fromStatus = 8

    override fun getLayoutId(): Int {
        return 2131427523
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtil.adjustTopBar(this, findViewById(R.id.rl_picture_bbfx_all))
        // The extras are read before the Glide loads below, since those loads use imageUri.
        intent?.let {
            fromStatus = it.getIntExtra("from_statu", 1)
            imageUri = it.getStringExtra("imageUri")
        }
        // The same source fills both the large preview and the thumbnail of entry 0; only the
        // thumbnail gets a placeholder.
        Glide.with(this)
            .load(imageUri)
            .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
        Glide.with(this)
            .load(imageUri)
            .placeholder(2131492868)
            .into(findViewById<ImageView>(R.id.iv_picture_bbfx_yuantu))

        // The markers are set directly here rather than through showSelectedPreview, because the
        // original is already loaded into the preview above.
        selectedIndex = 0
        updateSelectionViews()

        // Save acts on whichever entry is picked at the moment of the tap.
        ClickBinder.bindClicks(
            findViewById<TextView?>(R.id.tv_picture_bbfx_save),
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    saveImage()
                }
            })

        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener(View.OnClickListener {
            this@PictureComposeActivity.finish()
        })

        // Each entry tap sets its index before calling showSelectedPreview, because that method,
        // requestComposition and setPictureForIndex all read selectedIndex.
        ClickBinder.bindClicks(
            findViewById<RelativeLayout?>(R.id.rl_picture_bbfx_yuantu),
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    selectedIndex = 0
                    showSelectedPreview()
                }
            })

        ClickBinder.bindClicks(
            findViewById<RelativeLayout?>(R.id.rl_picture_bbfx_liuhai),
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    selectedIndex = 1
                    showSelectedPreview()
                }
            })

        ClickBinder.bindClicks(
            findViewById<RelativeLayout?>(R.id.rl_picture_bbfx_changfa),
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    selectedIndex = 2
                    showSelectedPreview()
                }
            })

        ClickBinder.bindClicks(
            findViewById<RelativeLayout?>(R.id.rl_picture_bbfx_liuchang),
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    selectedIndex = 3
                    showSelectedPreview()
                }
            })

        ClickBinder.bindClicks(
            findViewById<RelativeLayout?>(R.id.rl_picture_bbfx_zengfa),
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    selectedIndex = 4
                    showSelectedPreview()
                }
            })

        ClickBinder.bindClicks(
            findViewById<RelativeLayout?>(R.id.rl_picture_bbfx_zhifa),
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    selectedIndex = 5
                    showSelectedPreview()
                }
            })
    }

    override fun initData() {
    }

    /**
     * Shows exactly one marker view_select_N, the one whose N equals selectedIndex; with an index
     * outside 0–5 every marker is hidden.
     */
    fun updateSelectionViews() {
        findViewById<View>(R.id.view_select_0).visibility =
            if (selectedIndex == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility =
            if (selectedIndex == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility =
            if (selectedIndex == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility =
            if (selectedIndex == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility =
            if (selectedIndex == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility =
            if (selectedIndex == 5) View.VISIBLE else View.GONE
    }

    // 刷新选中状态并清空预览图
    fun clearPreview() {
        updateSelectionViews()
        Glide.with(this)
            .load("")
            .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
    }

    fun showSelectedPreview() {
        clearPreview()
        if (selectedIndex == 0) {
            Glide.with(this)
                .load(imageUri)
                .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            return
        }

        // For indices 1–5 a null cache means no result yet, so a composition is requested, and its
        // success later fills both cache and preview through setPictureForIndex. For example, the
        // first tap on entry 2 composes, and a second tap loads changfaBitmap without a new
        // request.
        if (selectedIndex == 1) {
            if (liuhaiBitmap == null) {
                requestComposition()
            } else {
                Glide.with(this)
                    .load(liuhaiBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            return
        }

        if (selectedIndex == 2) {
            if (changfaBitmap == null) {
                requestComposition()
            } else {
                Glide.with(this)
                    .load(changfaBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            return
        }

        if (selectedIndex == 3) {
            if (liuchangBitmap == null) {
                requestComposition()
            } else {
                Glide.with(this)
                    .load(liuchangBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            return
        }

        if (selectedIndex == 4) {
            if (zengfaBitmap == null) {
                requestComposition()
            } else {
                Glide.with(this)
                    .load(zengfaBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            return
        }

        if (selectedIndex == 5) {
            if (zhifaBitmap == null) {
                requestComposition()
            } else {
                Glide.with(this)
                    .load(zhifaBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            return
        }
    }

    /**
     * Index 0 saves a fresh decode of the original file; indices 1–5 save the cached composed
     * bitmap for that entry.
     */
    fun saveImage() {
        when (selectedIndex) {
            0 -> {
                ImageFileUtil.saveBitmapToFile(ImageFileUtil.decodeBitmap(ImageFileUtil.toPath(imageUri)), this)
                    ?.let {
                        sendBroadcast(
                            Intent(
                                "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + it)
                            )
                        )
                    } ?: return ToastUtil.showToast("保存失败")
                // For index 0 the success dialog is shown only when the save produced a path.
                showResultDialog()
            }

            // For a style not composed yet the field is null, and saveBitmap shows its retry toast
            // instead of saving.
            1 -> saveBitmap(liuhaiBitmap)
            2 -> saveBitmap(changfaBitmap)
            3 -> saveBitmap(liuchangBitmap)
            4 -> saveBitmap(zengfaBitmap)
            5 -> saveBitmap(zhifaBitmap)
        }
    }

    /**
     * Reuses the dialog once one exists, so repeated compositions share a single LoadingDialog.
     */
    fun showProgressDialog() {
        progressDialog?.let {
            it.show()
        } ?: run {
            progressDialog = LoadingDialog(this@PictureComposeActivity).also { it.show() }
        }
    }

    fun showResultDialog() {
        if (resultDialog == null) {
            resultDialog = SuccessDialog(this@PictureComposeActivity)
        }
        resultDialog?.show()
    }

    /**
     * The composed file is decoded into the bitmap field of the current selectedIndex and shown;
     * index 0 or any other value matches no branch and the path is dropped. The index used is the
     * one current when this runs on the UI thread.
     */
    fun setPictureForIndex(path: String?) {
        when (selectedIndex) {
            1 -> {
                liuhaiBitmap = ImageFileUtil.decodeBitmap(FileUtils.toFile(path))
                Glide.with(this)
                    .load(liuhaiBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            2 -> {
                changfaBitmap = ImageFileUtil.decodeBitmap(FileUtils.toFile(path))
                Glide.with(this)
                    .load(changfaBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            3 -> {
                liuchangBitmap = ImageFileUtil.decodeBitmap(FileUtils.toFile(path))
                Glide.with(this)
                    .load(liuchangBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            4 -> {
                zengfaBitmap = ImageFileUtil.decodeBitmap(FileUtils.toFile(path))
                Glide.with(this)
                    .load(zengfaBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            5 -> {
                zhifaBitmap = ImageFileUtil.decodeBitmap(FileUtils.toFile(path))
                Glide.with(this)
                    .load(zhifaBitmap)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
        }
    }

    /**
     * Runs the composition for the current selectedIndex. The progress dialog is shown first, and
     * every exit path calls onCompositionFinished, which is what dismisses it.
     */
    fun requestComposition() {
        showProgressDialog()

        // 各风格对应的合成模板编号
        val hairType = when (selectedIndex) {
            // Example: selectedIndex 3 gives hairType "2", which reaches VolcImageTask.configure
            // as its sixth argument.
            1 -> "0"
            2 -> "1"
            3 -> "2"
            4 -> "3"
            5 -> "901"
            else -> ""
        }

        if (hairType.isEmpty()) {
            onCompositionFinished(false)
            return
        }

        // Only indices 1–5 reach this call; index 0 yields an empty hairType and ends early through
        // onCompositionFinished(false), which shows the failure toast and closes the progress dialog.
        val task = TaskFactory.create(this@PictureComposeActivity, ImageFileUtil.toPath(imageUri))
        // The retry limit is set before execute, so it applies to this run.
        task.setMaxRetries(4)
        task.execute(object : TaskCallback {
            override fun onStart() {
            }

            override fun onSuccess(file: File?) {
                // The file handed over by the first task is Base64-encoded and passed on with the
                // style's hairType. A null file gives a null path here.
                ImageFileUtil.toPath(file?.absolutePath)
                    .let { FileUtils.encodeBase64(it) }.let {
                        // The second stage receives fromStatus and hairType; each of its callbacks
                        // moves to the UI thread with runOnUiThread before touching the dialogs or
                        // views.
                        VolcImageTask().configure(
                            fromStatus,
                            it,
                            "",
                            "",
                            -1,
                            hairType,
                            object : TaskListener {
                                override fun onSuccess(path: String?) {
                                    runOnUiThread {
                                        // The progress dialog is closed before the result is
                                        // decoded and shown.
                                        onCompositionFinished(true)
                                        setPictureForIndex(path)
                                    }
                                }

                                override fun error() {
                                    runOnUiThread {
                                        onCompositionFinished(false)
                                    }
                                }
                            })
                    }
            }

            // An error from the first task ends the run here, so the second stage is never
            // started.
            override fun onError(t: Throwable?) {
                runOnUiThread {
                    onCompositionFinished(false)
                }
            }
        })
    }

    /**
     * The steps run in order: write the file, send the media-scan broadcast, record the path in
     * the "templates" list, then show the success dialog. Any exception along the way skips the
     * remaining steps and shows the failure toast.
     */
    fun saveBitmap(bitmap: Bitmap?) {
        try {
            bitmap?.let {
                val savedPath = ImageFileUtil.saveBitmapToFile(it, this@PictureComposeActivity)
                sendBroadcast(
                    Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.parse("file://" + savedPath)
                    )
                )
                // The saved path goes into the list stored under "templates".
                var templatePaths: MutableList<String> =
                    DataStore.getInstance().getDataList<String>("templates")
                // A non-empty stored list gets the newest path at the front; otherwise a new
                // one-element list replaces it. For example, a stored [a, b] with new path c is
                // saved as [c, a, b]. A null savedPath makes the !! throw, and the catch turns
                // that into the failure toast.
                if (templatePaths.size > 0) {
                    templatePaths.add(0, savedPath!!)
                } else {
                    templatePaths = ArrayList<String>().apply { add(savedPath!!) }
                }
                DataStore.getInstance().saveDataList("templates", templatePaths)
                showResultDialog()
            } ?: run {
                // A null bitmap, such as one for a style with no composed result yet, writes
                // nothing.
                ToastUtil.showToast("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToast("保存失败")
        }
    }

    /**
     * Every composition run ends here: the failure toast appears when success is false, and the
     * progress dialog is dismissed only if it exists and is showing.
     */
    fun onCompositionFinished(success: Boolean) {
        if (!success) ToastUtil.showToast("合成失败")
        progressDialog?.let {
            if (it.isShowing()) {
                it.dismiss()
            }
        }
    }
}
