/*
 * Displays one photo entry from a stored document tree and edits that entry in place. initViews
 * reads the Photo and root id from the intent and wires the toolbar, batch mode and buttons.
 * initData asks the view model for the root bean and, when selectedPhoto delivers it, finds the
 * entry at the Photo's level and records parentIndex and childIndex. Each delete, add, edit or
 * rename writes the change into that entry's bean, reserialises it upward through fileDaoBeans
 * into currentFileBean, and saves the root with viewModel.updateFile under a key string. An
 * observer on currentKey reacts when that key is reported back. Until the load result arrives, the
 * tree fields hold empty defaults, so edits depend on that lookup having run.
 */
package com.bravetra.detail

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.gartatix.mmddd.bbbbss.BaseVMActivity
import com.gartatix.mmddd.camera.ComicCameraActivity
import com.gartatix.mmddd.camera.PhotoPreviewActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ysgg.daddda.Photo
import com.model.bean.SelectablePhoto
import com.obmeren.photo.viewmodel.CameraViewModel
import com.ys.scan.smooth.R

import java.io.File

import app.network.util.ClickBinder
import app.network.util.util.SpUtil
import app.network.util.util.StatusBarUtil
import com.lib.common.utils.StorageUtil
import app.network.util.toast.showToast
import com.share.file.util.ShareUtils
import app.data.file.File as DocumentBean
import app.data.file.setFileDaoBeans
import app.data.file.setImages
import app.data.file.setTitle
import app.ui.dialog.ProgressDialog
import app.ui.dialog.PermissionDialog
import appkit.module.dialog.ShareDialog
import app.main.util.copyFile
import app.main.util.registerInGallery
import app.permission.request.PermissionRequester
import appkit.ui.adapter.PhotoAdapter
import appkit.ui.adapter.PhotoSelectAdapter

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Shows one photo entry's images and lets the user batch-delete, add, edit, share, export and
 * rename them. The entry lives in a tree stored in one root DocumentBean: nested levels are JSON
 * strings in fileDaoBeans, and each entry's image paths are a JSON string array in images.
 */
class PhotoDetailActivity :
    BaseVMActivity<CameraViewModel>() {

    /**
     * Index 0 is the write permission and index 1 is the read permission. requestStoragePermission
     * checks them by these indexes, and invokeStorageRequest passes the whole array to the
     * requester.
     */
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Comes from the intent extra "photos". Its paths list is what the grid shows and what every
     * edit mutates, and most methods dereference it with !!, so they assume the extra was present.
     */
    private var photo: Photo? = null
    /**
     * The root bean returned by queryFile, and the only bean ever passed to updateFile. It starts
     * as an empty DocumentBean and is replaced each time selectedPhoto emits a non-null value.
     */
    private var currentFileBean: DocumentBean = DocumentBean()
    /**
     * Used at levels 1 and 2. It is parsed from the root's fileDaoBeans JSON, and parentIndex
     * points into it. After any change it must be serialised back into the root before saving.
     */
    private var fileBeans: MutableList<DocumentBean> = ArrayList()
    /**
     * Used only at level 2. It is parsed from the fileDaoBeans of fileBeans[parentIndex], and
     * childIndex points into it.
     */
    private var childFileBeans: MutableList<DocumentBean> = ArrayList()
    /**
     * Holds one entry per path while batch mode is open, in the same order as photo.paths.
     */
    private var selectItems: MutableList<SelectablePhoto> = ArrayList()
    /**
     * Adapter for the checkbox list in ry_photo_choose. It is attached only when batch mode opens.
     */
    private val selectAdapter: PhotoSelectAdapter by lazy { PhotoSelectAdapter(this) }

    /**
     * Id of the root bean, read from the "id" extra with a default of 0, and passed to queryFile.
     */
    private var itemId = 0
    // 0: top-level file, 1: inside a folder, 2: inside a sub folder
    private var level = 0
    /**
     * Set by the lookup in initData. It stays 0 when no bean's id matches the photo.
     */
    private var parentIndex = 0
    private var childIndex = 0
    /**
     * The checkbox handler moves this up or down by one, and select-all sets it to the total.
     * Delete compares it with selectItems.size to decide between removing the whole entry and
     * removing only the chosen images.
     */
    private var selectedCount = 0

    /**
     * Grid adapter for ry_photo, fed photo.paths. It is refreshed with notifyDataSetChanged after
     * those paths change.
     */
    private val photoAdapter: PhotoAdapter by lazy { PhotoAdapter(this) }
    private var shareDialog: ShareDialog? = null
    private var loadingDialog: ProgressDialog? = null
    private var permissionDialog: PermissionDialog? = null
    private var settingsDialog: PermissionDialog? = null
    /**
     * contentType and cardType are copied from the matched bean when the load result arrives.
     * canAddPhoto and the intents for the camera and preview screens read them.
     */
    private var contentType = 0
    private var cardType: String? = null

    override fun getLayoutId() = R.layout.activity_photo_detail

    /**
     * Obtains the view model through Koin, with no qualifier, owner or parameters.
     */
    override fun createViewModel(): CameraViewModel = getViewModel(null, null, CameraViewModel::class, null)

    /**
     * Builds the UI state only: the toolbar, the batch-mode switch and the button handlers. The
     * stored tree is not read here; it arrives through initData.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        SpUtil.put("isFirst", true)
        SpUtil.put("isFirstDocument", true)
        StatusBarUtil.adjustTopBar(this, findCachedView<RelativeLayout>(R.id.rl_top))
        findCachedView<ImageView>(R.id.iv_back).setImageResource(R.mipmap.im_back)
        findCachedView<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findCachedView<TextView>(R.id.tv_right).text = "批量"
        findCachedView<RecyclerView>(R.id.ry_photo).adapter = photoAdapter
        // The entry's level comes from the passed Photo, not from the stored tree. If the Photo
        // has no paths, the grid is left without data.
        intent?.also {
            photo = it.getParcelableExtra<Photo>("photos")
            itemId = it.getIntExtra("id", 0)
            photo?.also { p ->
                this.level = p.level
                findCachedView<TextView>(R.id.tv_title).text = p.name
                if (p.paths != null && p.paths!!.size > 0) {
                    photoAdapter.setData(p.paths)
                }
            }
        }
        // tv_right has two roles, chosen by its current text. In normal mode it reads "批量" and
        // opens batch mode; once batch mode is open its text is changed, so the next tap takes the
        // select-all branch.
        findCachedView<TextView>(R.id.tv_right).setOnClickListener {
            if (findCachedView<TextView>(R.id.tv_right).text.toString().trim() == "批量") {
                // Batch mode swaps the layouts. The checkbox list replaces the grid, the bottom
                // button bar is hidden and the delete button is shown, while tv_left becomes the
                // cancel action in place of the back arrow.
                findCachedView<RecyclerView>(R.id.ry_photo_choose).visibility = View.VISIBLE
                findCachedView<RelativeLayout>(R.id.rly_photo).visibility = View.GONE
                findCachedView<TextView>(R.id.tv_left).text = "取消"
                findCachedView<TextView>(R.id.tv_left).visibility = View.VISIBLE
                findCachedView<ImageView>(R.id.iv_back).visibility = View.GONE
                findCachedView<TextView>(R.id.tv_title).text = "已选择0项"
                findCachedView<TextView>(R.id.tv_right).text = "全选"
                findCachedView<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
                findCachedView<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                findCachedView<RecyclerView>(R.id.ry_photo_choose).adapter = selectAdapter
                // The count restarts at zero because selectItems is rebuilt below with every item
                // unchecked.
                selectedCount = 0
                // Rebuilt from photo.paths in the same order, so selectItems[i] and
                // imageList[i] refer to the same image; the delete loops rely on this.
                selectItems = ArrayList()
                val imageList = photo!!.paths
                if (imageList != null) {
                    for (path in imageList) {
                        val selectItem = SelectablePhoto()
                        selectItem.path = path
                        selectItem.isChoose = false
                        selectItem.isShowChoose = false
                        selectItems.add(selectItem)
                    }
                }
                selectAdapter.setData(selectItems)
                // 设置CheckBox点击监听
                selectAdapter.setOnItemChildClick { adapter, view, position ->
                    if (view.id == R.id.checkbox_select) {
                        selectAdapter.toggle(position)
                        if (selectItems.get(position).isChoose) {
                            selectedCount++
                        }else {
                            selectedCount--
                        }
                        findCachedView<TextView>(R.id.tv_title).text = "已选择图片" + selectedCount + "张"
                    }
                }
            } else {
                // Select-all sets the count to the total whatever was checked before. Example:
                // with 5 images and 2 checked, the count becomes 5, which is what lets delete take
                // the whole-entry path.
                selectedCount = selectItems.size
                findCachedView<TextView>(R.id.tv_title).text = "已选择" + selectedCount + "项"
                selectAdapter.setSelectAll(true)
            }
        }
        // Cancel only restores the normal views. selectItems is left as it is and rebuilt the next
        // time batch mode opens.
        findCachedView<TextView>(R.id.tv_left).setOnClickListener {
            restoreNormalViews()
        }
        // Debounced delete, which acts only when a Photo was passed in.
        ClickBinder.bindClicks(findCachedView<TextView>(R.id.tv_delete), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                if (photo != null ) {
                    // When every image is selected, the whole entry is removed instead of its
                    // images; with nothing selected it never is.
                    if (selectedCount > 0 && selectedCount == selectItems.size) {
                        // At the top level the root bean itself is deleted, but only once the
                        // loaded root's id matches the photo; before the load result arrives its
                        // id comes from an empty DocumentBean.
                        if (level == 0 && currentFileBean.id == photo!!.id) {
                            viewModel.deleteFile(currentFileBean, "delete_all")
                            viewModel.currentKey.observe(this@PhotoDetailActivity) { key ->
                                if ("delete_all" == key) {
                                    SpUtil.put("isrefresh", true)
                                    finish()
                                }
                            }
                        } else if (level == 1) {
                            // At level 1 the whole entry is dropped from its parent list and the
                            // root is saved. The root bean itself stays, and the screen closes
                            // once the key comes back.
                            if (fileBeans.size > parentIndex) {
                                fileBeans.removeAt(parentIndex)
                                val gson = Gson()
                                currentFileBean.setFileDaoBeans(gson.toJson(fileBeans))
                                viewModel.updateFile(currentFileBean, "delete_iamge")
                                viewModel.currentKey.observe(this@PhotoDetailActivity) { key ->
                                    if ("delete_iamge" == key) {
                                        SpUtil.put("isrefresh", true)
                                        finish()
                                    }
                                }
                            }
                        } else if (level == 2) {
                            // Each level is a JSON string inside the one above. So the child list
                            // is written into its folder first, then the folder list into the
                            // root, and only then is the root saved.
                            if (childFileBeans.size > childIndex) {
                                val gson = Gson()
                                childFileBeans.removeAt(childIndex)
                                fileBeans.get(parentIndex).setFileDaoBeans(gson.toJson(childFileBeans))
                                currentFileBean.setFileDaoBeans(gson.toJson(fileBeans))
                                viewModel.updateFile(currentFileBean, "delete_iamge")
                                viewModel.currentKey.observe(this@PhotoDetailActivity) { key ->
                                    if ("delete_iamge" == key) {
                                        SpUtil.put("isrefresh", true)
                                        finish()
                                    }
                                }
                            }
                        }

                    } else {
                        // For a partial delete, the chosen images are removed both from the
                        // entry's stored images JSON and from photo.paths, and the list is then
                        // written back at the entry's level.
                        if (level == 0) {
                            if (!currentFileBean.images.isNullOrEmpty()) {
                                val type = object : TypeToken<MutableList<String>>() {}.type
                                val gson = Gson()
                                val imageList: MutableList<String> =
                                    gson.fromJson(currentFileBean.images, type)
                                // Both loops run from the last index to the first, so a removeAt
                                // never shifts an index that is still to be visited. Example:
                                // paths [a,b,c] with b and c chosen gives i=2 removing c and then
                                // i=1 removing b, leaving [a].
                                for (i in photo!!.paths!!.indices.reversed()) {
                                    if (selectItems.get(i).isChoose()) {
                                        // The stored list is matched by path value rather than by
                                        // position, because its order is not tied to photo.paths.
                                        for (j in imageList.indices.reversed()) {
                                            if (selectItems.get(i)
                                                    .getPath()!! == imageList.get(j)
                                            ) {
                                                imageList.removeAt(j)
                                                photo!!.paths!!.removeAt(i)
                                            }
                                        }
                                    }
                                }
                                // The stored images are written back as a JSON string array. If
                                // the root had no images JSON, this step is skipped and the root
                                // is saved unchanged.
                                currentFileBean.setImages(gson.toJson(imageList))
                            }
                        } else if (level == 1) {
                            if (fileBeans.size > parentIndex) {
                                // At level 1 the images belong to fileBeans[parentIndex]. Once
                                // edited, that list is reserialised into the root.
                                if (!fileBeans.get(parentIndex).images.isNullOrEmpty()) {
                                    val type = object : TypeToken<MutableList<String>>() {}.type
                                    val gson = Gson()
                                    val imageList: MutableList<String> =
                                        gson.fromJson(fileBeans.get(parentIndex).images, type)

                                    for (i in photo!!.paths!!.indices.reversed()) {
                                        if (selectItems.get(i).isChoose()) {
                                            for (j in imageList.indices.reversed()) {
                                                if (selectItems.get(i)
                                                        .getPath()!! == imageList.get(j)
                                                ) {
                                                    imageList.removeAt(j)
                                                    photo!!.paths!!.removeAt(i)
                                                }
                                            }
                                        }
                                    }
                                    // The edited entry's images are stored first, and then the
                                    // whole parent list is written into the root, so the save
                                    // carries the change.
                                    fileBeans.get(parentIndex)
                                        .setImages(Gson().toJson(imageList))
                                    currentFileBean.setFileDaoBeans(Gson().toJson(fileBeans))
                                }
                            }
                        } else if (level == 2) {
                            if (childFileBeans.size > childIndex) {
                                if (!childFileBeans.get(childIndex).images
                                        .isNullOrEmpty()
                                ) {
                                    // Same removal as the other levels, only with nullable element
                                    // types. A null stored path never equals a chosen path.
                                    val type = object : TypeToken<MutableList<String?>?>() {}.type
                                    val gson = Gson()
                                    val imageList: MutableList<String?> = gson.fromJson(
                                        childFileBeans.get(childIndex)
                                            .images, type
                                    )
                                    for (i in photo!!.paths!!.indices.reversed()) {
                                        if (selectItems.get(i).isChoose) {
                                            for (j in imageList.indices.reversed()) {
                                                if (selectItems.get(i)
                                                        .getPath()!! == imageList.get(j)
                                                ) {
                                                    imageList.removeAt(j)
                                                    photo!!.paths!!.removeAt(i)
                                                }
                                            }
                                        }
                                    }
                                    // The write-back goes child first, then folder, then root,
                                    // mirroring the three nested JSON levels.
                                    childFileBeans.get(childIndex)
                                        .setImages(Gson().toJson(imageList))
                                    fileBeans.get(parentIndex)
                                        .setFileDaoBeans(Gson().toJson(childFileBeans))
                                    currentFileBean.setFileDaoBeans(Gson().toJson(fileBeans))
                                }
                            }
                        }
                        // Every partial delete saves the root under the same key. When that key
                        // returns, batch mode closes and the grid is refreshed from the shortened
                        // photo.paths.
                        viewModel.updateFile(currentFileBean, "delete_iamge")
                        viewModel.currentKey.observe(this@PhotoDetailActivity) { key ->
                            if ("delete_iamge" == key) {
                                SpUtil.put("isrefresh", true)
                                restoreNormalViews()
                                photoAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

            }
        })
        // Opens the preview screen in edit mode with the current photo and its type values. The
        // result comes back under request 1008 with result 1009.
        ClickBinder.bindClicks(findCachedView<TextView>(R.id.tv_edit), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                Intent(this@PhotoDetailActivity, PhotoPreviewActivity::class.java)
                    .putExtra("photos", photo)
                    .putExtra("contentType", contentType)
                    .putExtra("cardType", cardType)
                    .putExtra("isEdit", true).also {
                        startActivityForResult(it, 1008)
                    }
            }
        })
        // The limit is 20 images, and the camera is told how many more it may take. Example: with
        // 14 images it is passed 6. Its result comes back under request 600 with result 601.
        ClickBinder.bindClicks(findCachedView<TextView>(R.id.tv_add), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                if (photo!!.paths!!.size < 20) {
                    Intent(this@PhotoDetailActivity, ComicCameraActivity::class.java)
                        .putExtra("contentType", contentType)
                        .putExtra("isagin", 2)
                        .putExtra("isSelectorqNumber", 20 - photo!!.paths!!.size)
                        .putExtra("cardType", cardType)
                        .also {
                            startActivityForResult(it, 600)
                        }
                } else {
                    "当前已有20张图片，不可继续添加".showToast()
                }


            }
        })
        // A new dialog is built on each tap, with the entry name passed in. The index the dialog
        // returns selects the action: 0 exports a PDF, 1 saves to the gallery, 2 uses system share
        // and 3 renames to the dialog's content.
        ClickBinder.bindClicks(findCachedView<TextView>(R.id.tv_share), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                shareDialog = ShareDialog(
                    this@PhotoDetailActivity,
                    photo!!.getName()
                )
                shareDialog!!.show(supportFragmentManager)
                shareDialog!!.setListener(object : ShareDialog.ShareTypeListener {
                    override fun onChosen(index: Int, content: String) {
                        when (index) {
                            0 -> {
                                requestStoragePermission(1)
                            }

                            1 -> {
                                requestStoragePermission(2)
                            }

                            2 -> {
                                // A single image goes through shareFile. Two or more are collected
                                // into a list of Files for shareFiles.
                                if (photo!!.paths!!.size == 1) {
                                    ShareUtils.shareFile(
                                        this@PhotoDetailActivity,
                                        File(photo!!.paths!![0])
                                    )
                                } else {
                                    val files = ArrayList<File>()
                                    for (i in 0 until photo!!.paths!!.size) {
                                        files.add(File(photo!!.paths!![i]))
                                    }
                                    ShareUtils.shareFiles(this@PhotoDetailActivity, files)
                                }
                            }

                            3 -> {
                                renameFromDialog(content)
                            }
                        }
                    }
                })
            }
        })
    }

    /**
     * Only calls through to the superclass; no dialogs or observers are released here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Shows the loading dialog, queries the root bean by itemId and handles each selectedPhoto
     * emission. A null emission means the root is gone, so the screen shows a toast and closes.
     */
    override fun initData() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(this, 1)
        }
        loadingDialog!!.show(supportFragmentManager)
        viewModel.also {
            it.queryFile(itemId)
            it.selectedPhoto.observe(this) { fileBean ->
                if (fileBean != null) {
                    currentFileBean = fileBean
                    // At level 0 the loaded root is the entry itself, so its type and cardType are
                    // used directly.
                    if (level == 0) {
                        contentType = fileBean.type
                        cardType = currentFileBean.cardType
                    } else if (level == 1) {
                        // At level 1 the root's children are parsed and searched for the first id
                        // equal to the photo's. Example: a match at index 2 sets parentIndex to 2
                        // and copies that bean's type values.
                        val listType = object : TypeToken<List<DocumentBean>>() {}.type
                        val gson = Gson()
                        if (!currentFileBean.fileDaoBeans.isNullOrEmpty()) {
                            fileBeans = gson.fromJson<MutableList<DocumentBean>>(currentFileBean.fileDaoBeans, listType)
                        } else {
                            fileBeans = ArrayList()
                        }
                        if (fileBeans.size > 0) {
                            for (i in 0 until fileBeans.size) {
                                if (fileBeans[i].id == photo!!.id) {
                                    parentIndex = i
                                    contentType = fileBeans[i].type
                                    cardType = fileBeans[i].cardType
                                    break
                                }
                            }
                        }
                    } else if (level == 2) {
                        // At level 2 every folder's children are parsed in turn until a child with
                        // the photo's id is found. The labelled break then leaves both loops with
                        // the indices set.
                        val gson = Gson()
                        val listType = object : TypeToken<List<DocumentBean>>() {}.type
                        if (!currentFileBean.fileDaoBeans.isNullOrEmpty()) {
                            fileBeans = gson.fromJson<MutableList<DocumentBean>>(currentFileBean.fileDaoBeans, listType)
                        } else {
                            fileBeans = ArrayList()
                        }
                        if (fileBeans.size > 0) {
                            outer@ for (i in 0 until fileBeans.size) {
                                if (!fileBeans[i].fileDaoBeans.isNullOrEmpty()) {
                                    // The search stops at the first id match: childFileBeans is
                                    // that folder's child list and parentIndex the folder.
                                    childFileBeans = gson.fromJson<MutableList<DocumentBean>>(fileBeans[i].fileDaoBeans, listType)
                                }
                                if (childFileBeans.size > 0) {
                                    for (j in 0 until childFileBeans.size) {
                                        if (childFileBeans[j].id == photo!!.id) {
                                            parentIndex = i
                                            childIndex = j
                                            contentType = childFileBeans[j].type
                                            cardType = childFileBeans[j].cardType
                                            break@outer
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The add button's visibility can only be decided here, because contentType
                    // and cardType become known only after the entry is located.
                    if (canAddPhoto()) {
                        findCachedView<TextView>(R.id.tv_add).visibility = View.VISIBLE
                    } else {
                        findCachedView<TextView>(R.id.tv_add).visibility = View.GONE
                    }
                    loadingDialog?.dismiss()
                } else {
                    loadingDialog?.dismiss()
                    "当前文件已被删除".showToast()
                    finish()
                }
            }
        }
    }

    override fun observeViewModel() {
    }

    /**
     * Handles results from the camera (600/601) and the editor (1008/1009). Any exception in these
     * branches is caught and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Add result: the returned paths are appended to photo.paths and the grid is
            // refreshed. A full copy of the list is then saved. Example: 14 existing plus 6 new
            // gives 20, which hides the add button.
            if (requestCode == 600 && resultCode == 601) {
                if (data != null) {
                    val returnedPhoto: Photo? = data.getParcelableExtra("photos")
                    photo!!.paths!!.addAll(returnedPhoto!!.paths!!)
                    photoAdapter.notifyDataSetChanged()

                    // A local copy of the field, so that the null checks below apply to a stable
                    // value.
                    val photo = this.photo
                    val paths = ArrayList<String>()
                    if (photo != null) {
                        showLoadingDialog()
                        for (i in photo.paths!!.indices) {
                            paths.add(photo.paths!![i])
                        }
                    }
                    if (photo != null) {
                        updatePhotoPaths(paths)

                        if (paths.size == 20) {
                            findCachedView<TextView>(R.id.tv_add).visibility = View.GONE
                        }
                    }
                }
            }
            // Edit result: photo.paths is replaced by the returned list rather than appended to.
            // The grid is then reset and the new list saved.
            if (requestCode == 1008 && resultCode == 1009) {
                if (data != null) {
                    val returnedPhoto: Photo? = data.getParcelableExtra("photos")
                    photo!!.paths = ArrayList()
                    photo!!.paths!!.addAll(returnedPhoto!!.paths!!)
                    photoAdapter.setData(photo!!.paths)
                    val photo = this.photo
                    val paths = ArrayList<String>()
                    if (photo != null) {
                        showLoadingDialog()
                        for (i in photo.paths!!.indices) {
                            paths.add(photo.paths!![i])
                        }
                    }
                    if (photo != null) {
                        updatePhotoPaths(paths)

                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reverses the batch-mode switch, restoring the back arrow, the "批量" label, the entry name as
     * title, the grid and the bottom bar.
     */
    private fun restoreNormalViews() {
        findCachedView<TextView>(R.id.tv_left).text = ""
        findCachedView<TextView>(R.id.tv_left).visibility = View.GONE
        findCachedView<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findCachedView<TextView>(R.id.tv_title).text = photo!!
            .getName()
        findCachedView<TextView>(R.id.tv_right).text = "批量"
        findCachedView<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findCachedView<TextView>(R.id.tv_delete).visibility = View.GONE
        findCachedView<RecyclerView>(R.id.ry_photo_choose).visibility = View.GONE
        findCachedView<RelativeLayout>(R.id.rly_photo).visibility = View.VISIBLE
    }

    /**
     * Sets the new title on the entry's bean at the current level and reserialises upward to the
     * root, the same way as the other edits. When the rename key returns, the photo name and the
     * screen title are updated.
     */
    private fun renameFromDialog(title: String) {
        if (level == 0) {
            currentFileBean.setTitle(title)
            viewModel.updateFile(currentFileBean, "complate_update_name")
            viewModel.currentKey.observe(this) { key ->
                if ("complate_update_name" == key) {
                    SpUtil.put("isrefresh", true)
                    photo!!.setName(title)
                    findCachedView<TextView>(R.id.tv_title).text = title
                }
            }
        } else if (level == 1) {
            if (fileBeans.size > parentIndex) {
                fileBeans.get(parentIndex).setTitle(title)
                val gson = Gson()
                currentFileBean.setFileDaoBeans(gson.toJson(fileBeans))
                viewModel.updateFile(currentFileBean, "complate_update_name")
                viewModel.currentKey.observe(this) { key ->
                    if ("complate_update_name" == key) {
                        SpUtil.put("isrefresh", true)
                        photo!!.setName(title)
                        findCachedView<TextView>(R.id.tv_title).text = title
                    }
                }
            }
        } else if (level == 2 && childFileBeans.size > childIndex && fileBeans.size > parentIndex) {
            childFileBeans.get(childIndex).setTitle(title)
            val gson = Gson()
            fileBeans.get(parentIndex).setFileDaoBeans(gson.toJson(childFileBeans))
            currentFileBean.setFileDaoBeans(gson.toJson(fileBeans))
            viewModel.updateFile(currentFileBean, "complate_update_name")
            viewModel.currentKey.observe(this) { key ->
                if ("complate_update_name" == key) {
                    SpUtil.put("isrefresh", true)
                    photo!!.setName(title)
                    findCachedView<TextView>(R.id.tv_title).text = title
                }
            }
        }
    }

    // Writes the image list into the bean of the current level and saves the whole tree
    private fun updatePhotoPaths(paths: List<String>) {
        // At level 0 the paths go straight into the root's images.
        if (level == 0) {
            val gson = Gson()
            currentFileBean.setImages(gson.toJson(paths))
            saveImages(currentFileBean)
        } else if (level == 1) {
            // Level 1 writes into the parent list and then into the root, skipping the save if
            // parentIndex is out of range.
            if (fileBeans.size > parentIndex) {
                val gson = Gson()
                fileBeans.get(parentIndex).setImages(gson.toJson(paths))
                currentFileBean.setFileDaoBeans(gson.toJson(fileBeans))
                saveImages(currentFileBean)
            }
        } else if (level == 2 && childFileBeans.size > childIndex && fileBeans.size > parentIndex) {
            val gson = Gson()
            // The child is written first, then the folder, then the root.
            childFileBeans.get(childIndex).setImages(gson.toJson(paths))
            fileBeans.get(parentIndex).setFileDaoBeans(gson.toJson(childFileBeans))
            currentFileBean.setFileDaoBeans(gson.toJson(fileBeans))
            saveImages(currentFileBean)
        }
    }

    /**
     * Saves the root under its own key. When that key returns, the loading dialog shown by
     * onActivityResult is dismissed and the selection list is refreshed.
     */
    private fun saveImages(fileBean: DocumentBean) {
        viewModel.updateFile(
            fileBean,
            "complate_update_images"
        )
        viewModel.currentKey.observe(this) { key ->
            if ("complate_update_images" == key) {
                SpUtil.put("isrefresh", true)
                loadingDialog?.dismiss()
                selectAdapter.notifyDataSetChanged()
            }
        }
    }

    // Adding is allowed for fewer than 20 images, for cards only for the listed card types
    private fun canAddPhoto(): Boolean {
        // contentType 0 depends only on the count. Type 1 also needs cardType to be one of the
        // listed values, and any other type returns false. Example: type 1 with an unlisted
        // cardType and 3 images gives false.
        if (contentType == 0) {
            return photo!!.paths!!.size < 20
        } else if (contentType == 1) {
            when (cardType) {
                "卡证", "护照", "户口本", "银行卡", "驾驶证" -> return photo!!.paths!!.size < 20
            }
        }
        return false
    }

    /**
     * Reuses one ProgressDialog instance for every load.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(this, 1)
        }
        loadingDialog!!.show(supportFragmentManager)
    }

    /**
     * The explanatory dialog is shown only when both permissions are missing; otherwise the
     * request starts at once. The exportMode value is carried through to invokeStorageRequest.
     */
    private fun requestStoragePermission(exportMode: Int) {
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                permissions[1]
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (permissionDialog == null) {
                permissionDialog = PermissionDialog(this)
            }
            // A fresh listener replaces any earlier one each time, so it carries the current
            // exportMode.
            permissionDialog!!.setListener(object : PermissionDialog.OnSettingListener {
                override fun onGranted() {
                    invokeStorageRequest(exportMode)
                }
            })
            permissionDialog!!.show()
        } else {
            invokeStorageRequest(exportMode)
        }
    }

    // 1: export all images into one PDF, 2: save all images to the gallery
    @SuppressLint("CheckResult")
    private fun invokeStorageRequest(exportMode: Int) {
        // Both permissions come back as one result, so the branch below runs once.
        PermissionRequester(this).request(*permissions).subscribe { permission ->
            if (permission.granted) {
                // One output name per export, taken from the current milliseconds, and imageToPdf
                // is called for every image with that same path. The success toast appears only
                // after the last image and only if the file exists.
                if (exportMode == 1) {
                    val dirPath = StorageUtil.getRootDir().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
                    val file = File(dirPath + "/" + System.currentTimeMillis() + ".pdf")
                    val imageList = photo!!.paths!!
                    for (i in 0 until imageList.size) {
                        ShareUtils.imageToPdf(photo!!.paths!![i], file.absolutePath)
                        if (i == photo!!.paths!!.size - 1 && file.exists()) {
                            "保存本地成功".showToast()
                        }
                    }
                } else if (exportMode == 2) {
                    // The export directory is the storage root plus the app name string, and it is
                    // created if missing before each copy.
                    val dirPath = StorageUtil.getRootDir().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
                    val imageList = photo!!.paths!!
                    for (i in 0 until imageList.size) {
                        if (!File(dirPath).exists()) {
                            File(dirPath).mkdirs()
                        }
                        // Each copy is named by the current millisecond and its page, and registered with
                        // MediaStore plus a scan broadcast so the gallery lists it.
                        val file = File(dirPath, System.currentTimeMillis().toString() + "_" + i + ".png")
                        copyFile(photo!!.paths!![i], file.absolutePath)
                        registerInGallery(file)
                    }
                    "保存成功".showToast()
                }
            } else if (permission.shouldShowRationale) {
                showSettingsDialog()
            } else {
                showSettingsDialog()
            }
        }
    }

    /**
     * Reuses one PermissionDialog. Here its confirm callback opens this app's system settings page
     * rather than requesting anything.
     */
    private fun showSettingsDialog() {
        if (settingsDialog == null) {
            settingsDialog = PermissionDialog(this)
        }
        settingsDialog!!.setListener(object : PermissionDialog.OnSettingListener {
            override fun onGranted() {
                settingsDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                // Only the 600 and 1008 branches of onActivityResult act on results, so nothing
                // runs when this screen returns.
                startActivityForResult(intent, 0x31f)
            }
        })
        settingsDialog!!.show()
    }

    /**
     * Maps view ids to views already looked up, filled lazily by findCachedView.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(resId: Int): T {
        var cachedView: View? = viewCache[resId]
        if (cachedView == null) {
            cachedView = findViewById(resId)
            if (cachedView != null) {
                viewCache[resId] = cachedView
            }
        }
        return cachedView as T
    }

}
