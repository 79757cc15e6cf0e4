/*
 * An image picker screen that loads local jpg, png, jpeg and bmp files from the media store into a
 * PhotoAlbumAdapter once storage permission is granted, either at once or after the
 * PermissionDialog and RxPermissions flow. The user marks images, and the next-step button copies
 * each marked file into a new file from FileUtils.createFile. It then finishes with result code
 * 701. The selectedCount field must stay in step with the items' isChoose flags, because the
 * selection limit, the counter label and the copy loop's finish test all read it.
 */
package com.gartatix.mmddd.tttrr

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.network.util.util.StatusBarUtil
import app.main.util.FileUtils
import app.network.util.ClickBinder
import app.network.util.toast.ToastUtil
import com.tbruyelle.rxpermissions3.RxPermissions
import app.ui.scan.PhotoAlbumAdapter
import app.ui.dialog.PermissionDialog
import app.scan.ui.result.dialog.SettingDialog
import com.badsmm.yybbb.TranslationPhotoItem
import com.gyf.immersionbar.ImmersionBar
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.ys.scan.smooth.R
import java.io.File

class CATRANPHOAN : BaseActivity() {

    /**
     * Counts items whose isChoose is set; the click handler and copySelectedImages both change it
     * alongside toggleChoose.
     */
    private var selectedCount = 0
    private var permissionDialog: SettingDialog? = null

    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    override fun getLayoutId(): Int = R.layout.ini

    override fun initData() {}
    /**
     * Filled by loadImages, and click positions from the adapter are used as indexes into it.
     */
    private var imageItems: MutableList<TranslationPhotoItem> = ArrayList()

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // This replaces the initializer's 20 before any click can be handled, so at most one image
        // can be chosen.
        maxSelectCount = 1
        StatusBarUtil.adjustTopBar(this, findViewById<View>(R.id.ly_top_title))
        ImmersionBar.with(this).statusBarDarkFont(false).init()
        // Only READ_EXTERNAL_STORAGE is checked here. If it is granted, the album loads at once;
        // otherwise the dialog's onGranted leads to requestStoragePermission.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            loadImages(this)
        } else {
            val dialog = PermissionDialog(this)
            dialog.setListener(object : PermissionDialog.OnSettingListener {
                override fun onGranted() {
                    requestStoragePermission()
                }
            })
            dialog.show()
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_add_delete) {
                // With a limit of 1 and one image already chosen, tapping a different unchosen
                // image only shows the toast. Tapping the chosen image falls through and unchooses
                // it, so the count drops to 0.
                if (selectedCount == maxSelectCount && !imageItems[position].isChoose) {
                    ToastUtil.showToast("最多支持选择${maxSelectCount}张")
                } else {
                    this.adapter.toggleChoose(position)
                    // The state is read after the toggle, so the counter moves toward the item's
                    // new state.
                    if (imageItems[position].isChoose) {
                        selectedCount++
                    } else {
                        selectedCount--
                    }
                }
                findViewById<TextView>(R.id.tv_selector_number).text = "已选择图片${selectedCount}张"
            }
        }
        val nextStep = findViewById<TextView>(R.id.tv_next_step)
        ClickBinder.bindClicks(nextStep, object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                // Copying starts only when at least one image is marked.
                if (selectedCount > 0) {
                    copySelectedImages()
                } else {
                    ToastUtil.showToast("请选择图片")
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        // requestEach emits once per permission, so with two permissions this subscriber can run
        // twice. For example, both grants call loadImages twice, and the clear at the start of
        // loadImages prevents duplicates.
        RxPermissions(this).requestEach(*permissions)
            .subscribe { permission ->
                if (permission.granted) {
                    loadImages(this)
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Type 1 asks again when a rationale is still allowed; any other denial sends
                    // confirm to the app's system settings page.
                    showPermissionDialog(1)
                } else {
                    showPermissionDialog(2)
                }
            }
    }

    private var maxSelectCount = 20

    /*Load local pictures*/
    private fun loadImages(context: Context) {
        // Clearing first keeps repeated loads from appending duplicate items.
        imageItems.clear()
        val contentResolver = context.contentResolver
        val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // A null cursor returns before the adapter is attached, so the list stays empty.
        val cursor = contentResolver.query(imageUri, null, null, null, null) ?: return
        if (cursor.count <= 0) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        while (cursor.moveToNext()) {
            val path: String =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // The extension is the text after the last dot. For example, "/a/b.JPG" gives "JPG",
            // which is lowercased to "jpg" and kept. A path with no dot makes lastIndexOf return
            // -1, so the whole path is compared and rejected.
            val type = path.substring(path.lastIndexOf(".") + 1, path.length)
            val lowerCase = type.lowercase()
            if ((lowerCase.equals("jpg") || lowerCase.equals("png") || lowerCase.equals("jpeg") || lowerCase.equals(
                    "bmp"
                )) && File(path).exists()
            ) {
                val item = TranslationPhotoItem()
                item.setPath(path)
                imageItems.add(item)
            }
        }
        cursor.close()
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close()
            }
        } catch (e: Exception) {
        }
        // The adapter is attached only after the list is built.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = adapter
        adapter.setList(imageItems)
    }

    private fun showPermissionDialog(type: Int) {
        // One dialog is reused, but its listener is replaced on each call so confirm acts on the
        // latest type.
        if (permissionDialog == null) {
            permissionDialog = SettingDialog(this)
        }
        permissionDialog?.setListener(object :
            SettingDialog.ConfirmListener {
            override fun onConfirm() {
                if (type == 1) {
                    requestStoragePermission()
                } else {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri: Uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
            }
        })
        permissionDialog?.show()
    }

    /**
     * Copies in 1024-byte chunks until read returns zero or -1, closing both streams either way.
     * Returns 0 on success and -1 on any exception.
     */
    fun copyFile(oldPath: String?, newPath: String?): Int = app.main.util.copyFile(oldPath, newPath)

    private val adapter: PhotoAlbumAdapter by lazy {
        PhotoAlbumAdapter(this)
    }
    private var selectedPaths = mutableListOf<String>()

    @SuppressLint("SuspiciousIndentation")
    private fun copySelectedImages() {
        // A new list is started on each press, so paths from an earlier press are not counted
        // again.
        selectedPaths = mutableListOf()
        // Chosen items with an empty path or a missing file are unchosen and skipped, so they no
        // longer count toward selectedCount.
        for (i in imageItems.indices) {
            if (imageItems[i].isChoose) {
                if (imageItems[i].path.isNullOrEmpty() || !File(imageItems[i].path).exists()) {
                    this.adapter.toggleChoose(i)
                    selectedCount--
                    findViewById<TextView>(R.id.tv_selector_number).text = "已选择图片${selectedCount}张"
                    continue
                }
                val outPutImageFile =
                    FileUtils.createFile(this, "${System.currentTimeMillis()}.jpg")
                // A failed copy stops the loop without returning a result, and copies already made
                // stay on disk.
                if (copyFile(imageItems[i].path, outPutImageFile.absolutePath) != 0) {
                    ToastUtil.showToast("图片复制失败")
                    return
                }
                selectedPaths.add(outPutImageFile.absolutePath)
                // The result is sent once the copies match selectedCount. Skipped items were
                // subtracted above, so with a limit of 1 the first successful copy finishes the
                // screen.
                if (selectedPaths.size == selectedCount) {
                    returnResult(outPutImageFile.absolutePath)
                }
            }
        }
    }

    private fun returnResult(outputFile: String) {
        val intent = Intent()
        intent.putExtra("photos", outputFile)
        // The caller receives the copied file's path under the "photos" extra with result code
        // 701.
        setResult(701, intent)
        finish()
    }
}
