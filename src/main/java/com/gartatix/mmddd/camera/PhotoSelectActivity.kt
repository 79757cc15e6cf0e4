/*
 * Lets the user pick pictures from the device's external image store and hands copies of them back
 * to the caller. initViews reads the launch extras to set the selection limit. It then loads the
 * image list at once if read access is held; otherwise a permission dialog leads to
 * requestPermission, which calls loadImages once access is granted. Taps on an item's selector go
 * through PhotoAdapter while selectedCount tracks how many are chosen. The next-step button runs
 * copySelectedPhotos on a worker thread, and its copied paths reach finishWithResult, which
 * returns them in a Photo extra with result code 701.
 */
package com.gartatix.mmddd.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.network.util.util.StatusBarUtil
import com.tools.common.util.DateUtil
import app.network.util.ClickBinder
import app.network.util.toast.ToastUtil
import app.permission.util.PermissionRequester
import app.ui.dialog.PermissionDialog
import app.ui.dialog.ProgressDialog
import app.main.util.copyFile
import app.adapter.scan.PhotoAdapter
import app.main.util.FileUtils

import com.media.bean.ImageItem
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo

import java.io.File
import kotlin.concurrent.thread

class PhotoSelectActivity : BaseActivity() {
    /**
     * When nonzero, maxCount comes from maxSelectNumber instead of the card-type table.
     */
    private var isAgain = 0
    private var contentType = 0
    private var maxSelectNumber = 0
    private var cardType: String? = null
    private var processing = false
    /**
     * Kept in step by the click handler rather than recounted from images; the copy step compares
     * the number of copies against it to decide when to finish.
     */
    private var selectedCount = 0
    private var progressDialog: ProgressDialog? = null
    private var permissionDialog: PermissionDialog? = null
    /**
     * Filled by loadImages and given to photoAdapter; the click handler and the copy loop read
     * isChoose from it by position.
     */
    private var images: MutableList<ImageItem> = mutableListOf()
    private val photoAdapter by lazy { PhotoAdapter(this) }
    /**
     * Absolute paths of the copies, appended on the worker thread and returned inside the Photo
     * extra.
     */
    private var resultPaths: MutableList<String> = mutableListOf()
    /**
     * Limit for multi-select; stays 20 when no cardType extra is given and isAgain is 0.
     */
    private var maxCount = 20
    private val permissions = arrayOf(
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )

    override fun initViews(savedInstanceState: android.os.Bundle?) {
        findViewById<android.widget.ImageView>(R.id.iv_back).setOnClickListener { finish() }

        intent?.let { intent ->
                contentType = intent.getIntExtra("contentType", 0)
                maxSelectNumber = intent.getIntExtra("isSelectorqNumber", 0)
                isAgain = intent.getIntExtra("isagin", 0)
                intent.getStringExtra("cardType")?.let { type ->
                    cardType = type
                    // Each listed type sets a limit of 2 or 20; a type not listed keeps the
                    // current maxCount, 20 by default.
                    when (type) {
                        "身份证" -> maxCount = 2
                        "户口本" -> maxCount = 20
                        "户口本(双拼)" -> maxCount = 2
                        "银行卡" -> maxCount = 20
                        "卡证(双拼)" -> maxCount = 2
                        "卡证" -> maxCount = 20
                        "护照" -> maxCount = 20
                        "驾驶证" -> maxCount = 20
                        "行驶证" -> maxCount = 20
                    }
                }
                // For example, isagin=1 with isSelectorqNumber=3 gives a limit of 3 whatever the
                // card type; with isSelectorqNumber absent the limit becomes 0.
                if (isAgain != 0) maxCount = maxSelectNumber
            }

        StatusBarUtil.adjustTopBar(this, findViewById(R.id.ly_top_title))
        // Only read access is checked here, while requestPermission asks for both entries of
        // permissions.
        if (ContextCompat.checkSelfPermission(
                this,
                "android.permission.READ_EXTERNAL_STORAGE"
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            loadImages(this)
        } else PermissionDialog(this).apply {
            setListener(object : PermissionDialog.OnSettingListener {
                override fun onGranted() = requestPermission()
            })
            show()
        }

        photoAdapter.setOnItemClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_always -> {
                    when (contentType) {
                        // these content types work on a single picture only
                        3, 4, 5, 7, 8 , 2, 9-> {
                            // selectedCount is set to 1 rather than incremented, so repeated taps
                            // in these modes never raise it above 1.
                            photoAdapter.selectSingle(position)
                            selectedCount = 1
                        }
                        else -> {
                            // The limit only blocks adding. For example, with maxCount 2 and two
                            // chosen, tapping a third shows the toast, while tapping a chosen one
                            // still toggles it off and drops the count to 1.
                            if (selectedCount == maxCount && !images[position].isChoose && contentType != 4) {
                                ToastUtil.showToast("最多支持选择${maxCount}张")
                            } else {
                                photoAdapter.toggle(position)
                                // The flag is read after toggling, so true means the item was just
                                // added.
                                if (images[position].isChoose) {
                                    selectedCount++
                                } else {
                                    selectedCount--
                                }
                            }
                        }
                    }
                    // Refreshed after every selector tap, including refused ones.
                    findViewById<TextView>(R.id.tv_selector_number).text = "已选择图片${selectedCount}张"
                }
            }
        }

        ClickBinder.bindClicks(
            findViewById<TextView>(R.id.tv_next_step),
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    if (selectedCount > 0) {
                        // processing is set in copySelectedPhotos and is not cleared in the shown
                        // code, so only one copy run starts per activity.
                        if (!processing) {
                            startCopy()
                        }
                    } else {
                        ToastUtil.showToast("请选择图片")
                    }
                }
            })
    }

    /**
     * Queries the image store, keeps entries whose path ends in a listed extension and still
     * exists on disk, then attaches the adapter.
     */
    private fun loadImages(context: Context) {
        // Cleared first so that a later call after a permission grant does not list pictures
        // twice.
        images.clear()
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            null
        ) ?: return
        // A null cursor stops the load; an empty one stops it early only below
        // ICE_CREAM_SANDWICH. On newer versions the loop below runs on the empty cursor.
        if (cursor.count <= 0) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close()
                    return
                }
            } catch (e: Exception) {
                // an unparsable SDK string is ignored
            }
        }
        while (cursor.moveToNext()) {
            // Throws if the cursor lacks the DATA column.
            val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val path = cursor.getString(dataIndex)
            // The extension is everything after the last dot. For example, "/x/p.JPG" gives "jpg"
            // and matches.
            if (listOf("jpg", "png", "jpeg", "bmp").contains(
                    path.substring(path.lastIndexOf(".") + 1).lowercase()
                ) && File(path).exists()
            ) {
                val item = ImageItem()
                item.path = path
                images.add(item)
            }
        }
        cursor.close()
        // closed above; closing it again on pre-ICS devices does nothing
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close()
            }
        } catch (e: Exception) {
            // an unparsable SDK string is ignored
        }
        // The adapter is attached only here, so on the permission path the list stays empty until
        // loadImages runs.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = photoAdapter
        photoAdapter.setData(images)
    }

    /**
     * Posted to the UI thread because the copy loop calls it from the worker; it does nothing
     * unless the dialog is showing. selectedCount is passed as the total, e.g. 2 of 3 copied gives
     * updateProgress(2, 3).
     */
    private fun updateProgress(progress: Int) {
        runOnUiThread {
            progressDialog?.dialog?.takeIf { it.isShowing }?.let {
                progressDialog?.updateProgress(progress, selectedCount)
            }
        }
    }

    /**
     * Type 1 asks for the permissions again; any other type opens this app's details screen in
     * system settings. One dialog instance is reused, and its listener is replaced on each call.
     */
    private fun showPermissionDialog(type: Int) {
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(this)
        }
        permissionDialog?.apply {
            setListener(object : PermissionDialog.OnSettingListener {
                override fun onGranted() {
                    if (type == 1) {
                        requestPermission()
                    } else {
                        startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.fromParts("package", packageName, null)
                            })
                    }
                }
            })
        }
        permissionDialog?.show()
    }

    @SuppressLint("SuspiciousIndentation")
    private fun copySelectedPhotos() {
        // A fresh list per run, so paths from an earlier run are not returned.
        resultPaths = ArrayList()
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
        }
        progressDialog?.show(supportFragmentManager)
        var copyCount = 0
        // Shows 0 before the worker starts.
        updateProgress(copyCount)
        // The copies are made off the UI thread, so the progress dialog shows meanwhile; the
        // flag keeps a second tap from starting another run.
        processing = true
        thread { for (i in images.indices) {
            if (images[i].isChoose) {
                // Entries with an empty path or a file no longer on disk add nothing to
                // resultPaths.
                if (!images[i].path.isNullOrEmpty() && File(images[i].path!!).exists()) {
                    // Each copy gets a name of its own from the current time in milliseconds and its
                    // index, ending in ".jpg" whatever the source format.
                    val outputFile = FileUtils.createFile(this, "${System.currentTimeMillis()}_$i.jpg")
                    images[i].path?.let {
                        copyFile(
                            it,
                            outputFile.absolutePath
                        )
                    }
                    resultPaths.add(outputFile.absolutePath)

                    copyCount++
                    updateProgress(copyCount)

                    // For example, with 3 selected and all present, the third copy triggers the
                    // finish, and the check after the loop is then false.
                    if (resultPaths.size == selectedCount) runOnUiThread {
                        progressDialog?.dismiss()
                        finishWithResult()
                    }
                }
            }
        }
        // A selected file gone from disk is left out: the copies made are still returned (with
        // none, the picker just closes).
        if (resultPaths.size != selectedCount) runOnUiThread {
            progressDialog?.dismiss()
            if (resultPaths.isEmpty()) finish() else finishWithResult()
        }
        }
    }

    private fun finishWithResult() {
    // contentType 4, 7 and unlisted values give an empty label; the label plus the formatted time
    // forms the Photo's second text field.
    val label = when (contentType) {
            0 -> "文档扫描"
            1 -> "证件扫描"
            2 -> "红酒识别"
            3 -> "拍图识字"
            5 -> "营业执照核验"
            6 -> "拍照翻译"
            8 -> "地标识别"
            9 -> "添加水印"
            else -> ""
        }
        val timeMillis = System.currentTimeMillis()
        val intent = Intent().apply {
            putExtra(
                "photos",
                Photo(
                    resultPaths,
                    label,
                    label + DateUtil.format(timeMillis),
                    cardType ?: "",
                    0,
                    timeMillis
                )
            )
        }
        // Callers recognise a successful pick by this result code and read the "photos" extra.
        setResult(701, intent)
        finish()
    }

    private fun startCopy() = copySelectedPhotos()



    @SuppressLint("CheckResult")
    private fun requestPermission() {
        PermissionRequester(this).apply {
            // Granted loads the images; a refusal that can still be explained re-asks through the
            // dialog; any other refusal points to system settings.
            request(*permissions).onResult {
                if (it.granted) {
                    loadImages(this@PhotoSelectActivity)
                } else if (it.shouldShowRationale) {
                    showPermissionDialog(1)
                } else {
                    showPermissionDialog(2)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_select
    }

    /**
     * No data setup; all work starts in initViews.
     */
    override fun initData() {

    }
}
