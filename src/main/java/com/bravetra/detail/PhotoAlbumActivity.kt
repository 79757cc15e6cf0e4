/*
 * Lists the device's stored images so one can be picked for format conversion. initViews loads
 * photos at once if read access is already granted; otherwise a PermissionDialog leads to an
 * RxPermissions request, and onPermissionResult then loads, asks again or opens app settings.
 * loadPhotos reads MediaStore, keeps existing jpg, png, jpeg and bmp files in photoList and hands
 * that list to the adapter. A tapped position indexes back into photoList, and openPhotoEditor
 * passes that file to FormatConvertActivity before closing this screen.
 */
package com.bravetra.detail

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.data.bean.PhotoItem
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import com.tools.common.util.DateUtil
import app.network.util.util.StatusBarUtil
import com.widget.adapter.PhotoAlbumAdapter
import app.ui.dialog.PermissionDialog
import com.tbruyelle.rxpermissions3.Permission
import com.tbruyelle.rxpermissions3.RxPermissions
import java.io.File
import java.util.ArrayList

class PhotoAlbumActivity : BaseActivity() {

    /**
     * Created lazily on first use, which is the setOnItemClick call in initViews unless loadPhotos
     * runs first.
     */
    private val adapter by lazy { PhotoAlbumAdapter(this) }
    private val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Adapter click positions index straight into this list, so it must stay the same list that
     * was passed to setPhotos.
     */
    private var photoList = mutableListOf<PhotoItem>()

    /**
     * One dialog is reused for every denied result; only its listener is replaced on each call.
     */
    private var permissionDialog: PermissionDialog? = null

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv_photo_album).setBackgroundColor(resources.getColor(2131034198))
        StatusBarUtil.adjustTopBar(this, findViewById<View>(R.id.ly_top_title))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this::onBackClicked)
        findViewById<RecyclerView>(R.id.rv_photo_album).layoutManager = LinearLayoutManager(this)

        // Only read access is checked here, although both storage permissions are requested below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos(this)
        } else {
            val dialog = PermissionDialog(this)
            dialog.setListener(object : PermissionDialog.OnSettingListener {
                override fun onGranted() {
                    requestStoragePermissions()
                }
            })
            dialog.show()
        }
        adapter.setOnItemClick(this::onItemClicked)
    }

    @SuppressLint("CheckResult")
    private fun requestStoragePermissions() {
        // requestEach emits one Permission per requested entry, so onPermissionResult runs once
        // for each of the two permissions, and loadPhotos can run twice.
        RxPermissions(this).requestEach(*permissions)
                .subscribe(this::onPermissionResult)
    }

    private fun onPermissionResult(permission: Permission) {
        when {
            permission.granted -> loadPhotos(this)
            // Rationale is true after a plain denial, so type 1 asks again; without it the user
            // chose not to be asked, so type 2 sends them to settings.
            permission.shouldShowRequestPermissionRationale -> showPermissionDialog(1)
            else -> showPermissionDialog(2)
        }
    }

    private fun showPermissionDialog(type: Int) {
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(this)
        }
        permissionDialog!!.setListener(object : PermissionDialog.OnSettingListener {
            override fun onGranted() {
                if (type == 1)
                    requestStoragePermissions()
                else {
                    // Opens this app's details page in system settings, where storage access can
                    // be turned on by hand.
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
            }
        })
        permissionDialog!!.show()
    }

    override fun getLayoutId(): Int {
        return 2131427396
    }

    private fun onBackClicked(view: View) {
        finish()
    }


    //遍历数据库，获取jpg、png、jpeg、bmp格式图片路径
    private fun loadPhotos(context: Context) {
        // Clearing first means a repeated call, such as one per granted permission, rebuilds the
        // list instead of duplicating entries.
        photoList.clear()
        val contentResolver = context.contentResolver

        // No cursor means nothing can be listed, so loading stops here; an empty cursor returns
        // early only below API 14, on newer levels the loop below simply finds no rows.
        val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null) ?: return
        if (cursor.count <= 0) {
            // 仅在 API 14 以下关闭游标并返回
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close()
                    return
                }
            } catch (ignored: Exception) {
            }
        }
        while (cursor.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // Takes the text after the last dot: "/dcim/IMG_1.JPG" gives "JPG", lowercased to
            // "jpg". With no dot, lastIndexOf gives -1, so the whole path is taken and fails the
            // check.
            val type = path.substring(path.lastIndexOf(".") + 1, path.length)
            val checkType = type.lowercase()
            if (checkType == "jpg" || checkType == "png" || checkType == "jpeg" || checkType == "bmp") {
                val file = File(path)
                // Skips rows whose file no longer exists on disk.
                if (file.exists()) {
                    val item = PhotoItem()
                    item.path = path
                    item.name = file.name
                    // The stored format keeps its original case, so "IMG_1.JPG" gives "JPG" even
                    // though the check above compared in lowercase.
                    if (file.name.indexOf(".") != -1) {
                        val index = file.name.lastIndexOf(".") + 1
                        item.format = file.name.substring(index, file.name.length)
                    } else {
                        item.format = ""
                    }
                    photoList.add(item)
                }
            }
        }
        cursor.close()
        // Below API 14 the cursor is closed once more here, which does nothing.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close()
            }
        } catch (ignored: Exception) {
        }

        // The adapter is attached only after the list is built, so the RecyclerView stays empty
        // until then.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = adapter
        adapter.setPhotos(photoList)

    }

    private fun onItemClicked(madapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        openPhotoEditor(position)
    }

    private fun openPhotoEditor(position: Int) {
        val paths: MutableList<String> = ArrayList()
        // Every item built in loadPhotos has its path set, so this lookup gets a value for any
        // position the adapter shows.
        val path = photoList[position].path!!
        paths.add(path)

        val date: Long = System.currentTimeMillis()
        // Wraps the single chosen path in a one-entry list, titled with a fixed label plus the
        // current time formatted by DateUtil.
        val photo = Photo(paths, "格式转换", "格式转换" + DateUtil.format(date), "", 0, date)
        val intent = Intent(this@PhotoAlbumActivity, FormatConvertActivity::class.java)
        intent.putExtra("photos", photo)
        intent.putExtra("format", photoList[position].format)
        intent.putExtra("name", photoList[position].name)
        startActivity(intent)
        // Closing this screen means going back from the converter skips the photo list.
        finish()
    }
}
