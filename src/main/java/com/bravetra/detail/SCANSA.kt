/*
 * Shows one captured multi-page photo and lets the user rename it, choose a destination folder,
 * copy its pages to the gallery, share them as images or as a single PDF, and save it as a
 * document record through CameraViewModel. The intent supplies the photo, contentType and
 * cardType. The FileSelectDialog callback fills datas, saveType and the folder indices. The
 * complete button then builds a DocumentBean and either inserts it at the root or rewrites a
 * parent folder's JSON children and updates that folder. observeSaveResult waits on the view
 * model's LiveData before opening PhotoDetailActivity and finishing, while one shared
 * ProgressDialog is driven through updateProgress.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.network.util.ClickBinder
import app.network.util.util.SpUtil
import app.network.util.util.StatusBarUtil
import com.lib.common.utils.StorageUtil
import app.network.util.toast.ToastUtil
import com.obmeren.photo.viewmodel.CameraViewModel
import app.data.file.File as DocumentBean
import app.data.file.*
import com.obmeren.dialog.ConfirmDialog
import com.obmeren.dialog.FileSelectDialog
import app.ui.dialog.PermissionDialog
import app.ui.dialog.ProgressDialog
import com.obmeren.dialog.RenameDialog
import app.main.util.copyFile
import app.main.util.registerInGallery
import com.share.file.util.ShareUtils
import app.permission.request.PermissionRequester
import com.gartatix.mmddd.bbbbss.BaseVMActivity
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import java.io.File
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Koin supplies the view model through createViewModel, and the layout is given as a raw resource
 * id.
 */
class SCANSA : BaseVMActivity<CameraViewModel>() {

    /**
     * Index into datas of the folder chosen in FileSelectDialog; used when saveType is 1 or 2.
     */
    private var currentIndex = 0
    /**
     * Index into childDatas, which holds only the subfolders of datas[currentIndex]; used only
     * when saveType is 2.
     */
    private var childIndex = 0
    /**
     * Starts as the id chosen in FileSelectDialog and is replaced by the inserted row id after a
     * root save; it is sent as the "id" extra to PhotoDetailActivity.
     */
    private var savedId = 0
    /**
     * The complete button starts a save only while this is false.
     */
    private var isSaved = false
    /**
     * Guards navigation in observeSaveResult so results are acted on only after showSaveDialog has
     * issued its request.
     */
    private var saveRequested = false
    /**
     * Read from the intent, default 0, and copied into each saved bean; the value 5 makes a
     * finished save close this screen without opening PhotoDetailActivity.
     */
    private var contentType = 0
    private var cardType: String? = null
    /**
     * 0 saves at the root, 1 saves into datas[currentIndex], and 2 saves into
     * childDatas[childIndex]; it stays 0 until a folder is selected.
     */
    private var saveType = 0
    /**
     * Most code dereferences this and its path list with !!, so the screen expects the "photos"
     * extra to be present with a non-null path list.
     */
    private var photo: Photo? = null
    private var datas: MutableList<DocumentBean> = mutableListOf()
    private var childDatas: MutableList<DocumentBean> = mutableListOf()
    /**
     * The full children list of the chosen folder as given by the selection dialog; when non-null
     * it is the list written back as that folder's children for saveType 1.
     */
    private var childDatasAll: MutableList<DocumentBean>? = mutableListOf()
    private var childTwoDatasAll: MutableList<DocumentBean>? = arrayListOf()
    private var fileDialog: FileSelectDialog? = null
    private var progressDialog: ProgressDialog? = null
    private var exitDialog: ConfirmDialog? = null
    private var renameDialog: RenameDialog? = null
    private var settingsDialog: PermissionDialog? = null
    private var permissionDialog: PermissionDialog? = null

    /**
     * Requested together by checkPermissions.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun getLayoutId(): Int = 2131427402

    /**
     * Back presses go through the confirmation dialog instead of closing directly.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun createViewModel(): CameraViewModel {
        return getViewModel<CameraViewModel>()
    }

    override fun initData() {}

    override fun initViews(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtil.adjustTopBar(this, rlTop)

        findViewById<ImageView>(R.id.iv_back).setImageResource(2131492931)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showExitDialog()
        }

        // The title and preview use the first path, so the path list must hold at least one entry;
        // the page count shows the size of that list.
        intent?.let { it ->
            photo = it.getParcelableExtra("photos")
            contentType = it.getIntExtra("contentType", 0)
            cardType = it.getStringExtra("cardType")


            photo?.let {
                findViewById<TextView>(R.id.tv_title).text = it.getName()
                findViewById<ImageView>(R.id.iv_photo).let { imageView ->
                    Glide.with(this)
                        .load(it.getPaths()!![0])
                        .into(imageView)
                }
                findViewById<TextView>(R.id.tv_photo_number).text = it.getPaths()!!.size.toString()
            }
        }

        // The rename dialog is built once, with the name the photo has at that moment, and its
        // listener is set again on every click; empty input leaves the name unchanged.
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            if (renameDialog == null) {
                renameDialog = RenameDialog(
                    this,
                    "重命名",
                    "重命名",
                    photo!!.getName()
                )
            }
            renameDialog?.setOnConfirmListener(object : RenameDialog.OnConfirmListener {
                override fun onConfirm(content: String) {
                    if (content.isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_title).text = content
                        photo?.setName(content)
                    }
                }
            })
            renameDialog?.show()
        }

        // A new dialog is created on each click; showNow displays it before the select listener is
        // attached.
        findViewById<TextView>(R.id.tv_save_index).setOnClickListener {
            fileDialog = FileSelectDialog(this, viewModel)
            fileDialog!!.showNow(supportFragmentManager, "fileButtomDialog")
            fileDialog!!.setOnSelectListener(object : FileSelectDialog.OnSelectListener {
                override fun onSelect(
                    id: Int,
                    mdatas: MutableList<DocumentBean>,
                    mSaveType: Int,
                    mCurrentIndex: Int,
                    mChildIndex: Int,
                    mchildDatasAll: MutableList<DocumentBean>,
                    mchildTwoDatasAll: MutableList<DocumentBean>
                ) {
                    // The whole selection is copied into fields, and showSaveDialog later reads
                    // these fields.
                    savedId = id
                    datas = mdatas
                    saveType = mSaveType
                    currentIndex = mCurrentIndex
                    childIndex = mChildIndex
                    childDatasAll = mchildDatasAll
                    childTwoDatasAll = mchildTwoDatasAll
                    // The label shows the destination: the fixed root label for 0, the folder name
                    // for 1, or the subfolder name for 2.
                    if (saveType == 0) {
                        findViewById<TextView>(R.id.tv_save_index).text =
                            "文档首页"
                    } else if (saveType == 1) {
                        findViewById<TextView>(R.id.tv_save_index).text =
                            mdatas[currentIndex].getName().toString()
                    } else {
                        // The chosen folder's children are parsed from JSON and only folders are
                        // kept, so childIndex counts folders only. For example, children [doc A,
                        // folder B, folder C] give childDatas [B, C], and childIndex 1 labels C.
                        if (!mdatas[currentIndex].getChildren().isNullOrEmpty()) {
                            val listType = object : TypeToken<List<DocumentBean>>() {}.type
                            val list =
                                Gson().fromJson<List<DocumentBean>>(
                                    datas[currentIndex].getChildren(),
                                    listType
                                )
                            // childDatas is cleared first, so choosing again does not add the
                            // same subfolders once more.
                            childDatas.clear()
                            if (list.size > 0) {
                                for (i in list.indices) {
                                    if (list[i].isFolder()) {
                                        childDatas.add(list[i])
                                    }
                                }
                            }
                            findViewById<TextView>(R.id.tv_save_index).text =
                                childDatas[childIndex].getName().toString()
                        }
                    }
                }
            })
        }

        initListener()
    }

    /**
     * When both storage permissions are missing, an explanation dialog is shown first and its
     * granted callback requests them. Otherwise the request runs at once, and either way
     * checkPermissions(1) leads to the gallery copy.
     */
    private fun requestStoragePermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            if (permissionDialog == null) {
                permissionDialog = PermissionDialog(this)
            }
            permissionDialog!!.setListener(object : PermissionDialog.OnSettingListener {
                override fun onGranted() {
                    checkPermissions(1)
                }
            })
            permissionDialog!!.show()
        } else {
            checkPermissions(1)
        }
    }
    /**
     * The dialog is created once and its confirm listener calls finish; the content text is set
     * again after show.
     */
    private fun showExitDialog() {
        if (exitDialog == null) {
            exitDialog = ConfirmDialog(
                this,
                "提示",
                "返回将放弃已拍摄页面，确认返回吗？"
            )
        }
        exitDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        exitDialog!!.show()
        exitDialog!!.setContent("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * All buttons are bound through ClickBinder's debounced listener.
     */
    private fun initListener() {
        ClickBinder.bindClicks(findViewById<TextView>(R.id.tv_save_album), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                requestStoragePermission()
            }
        })

        // A single page is shared as one file and several pages as a list, in path order.
        ClickBinder.bindClicks(findViewById<TextView>(R.id.tv_share_photo), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                photo?.let {
                    if (it.getPaths()!!.size == 1) {
                        ShareUtils.shareFile(this@SCANSA, File(it.getPaths()!![0]))
                    } else {
                        val files = mutableListOf<File>()
                        for (i in 0 until it.getPaths()!!.size) {
                            files.add(File(it.getPaths()!![i]))
                        }
                        ShareUtils.shareFiles(this@SCANSA, files)
                    }
                }
            }
        })

        // Every page is appended with imageToPdf into one PDF named by the current time in
        // milliseconds, under the app-named folder in the storage root. The work runs inside the
        // click handler, and the file is shared only if it exists afterwards.
        ClickBinder.bindClicks(findViewById<TextView>(R.id.tv_share_pdf), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                photo?.let {
                    val dirPath = StorageUtil.getRootDir().path + "/" +
                            resources.getString(com.umeng.umzid.R.string.app_name)
                    val pdfFile = File(dirPath + "/" + System.currentTimeMillis() + ".pdf")
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog(this@SCANSA)
                    }
                    progressDialog!!.show(supportFragmentManager)
                    updateProgress(0)
                    var count = 0
                    // The progress count goes up before each page is converted, so three pages
                    // report 1, 2 and 3.
                    for (i in 0 until it.getPaths()!!.size) {
                        count++
                        updateProgress(count)
                        ShareUtils.imageToPdf(it.getPaths()!![i], pdfFile.absolutePath)
                    }
                    if (count == it.getPaths()!!.size) {
                        progressDialog?.dismiss()
                        if (pdfFile.exists()) {
                            ShareUtils.shareFile(this@SCANSA, pdfFile)
                        }
                    }
                }
            }
        })

        ClickBinder.bindClicks(findViewById<TextView>(R.id.tv_complate), object : ClickBinder.DebouncedClickListener {
            @SuppressLint("SuspiciousIndentation")
            override fun onClick() {
                if (!isSaved) {
                    showSaveDialog()
                }
            }
        })
    }

    override fun observeViewModel() {}


    /**
     * Each call adds new observers tied to this activity's lifecycle, one on currentKey and one on
     * insertedId.
     */
    private fun observeSaveResult(type: String) {
        // Both observers act on the event name passed in, not on the emitted value
        viewModel.currentKey.observe(this) {
            if (type == "save_update") {
                SpUtil.put("isrefresh", true)
                progressDialog?.dismiss()
                // saveRequested is set at the end of showSaveDialog, after the save request was
                // issued, so navigation and finish happen only for results that arrive once that
                // flag is true.
                if (saveRequested) {
                    // Before finishing, every contentType except 5 opens the detail screen with
                    // the saved id and the photo.
                    if (contentType != 5) {
                        startActivity(
                            Intent(this, PhotoDetailActivity::class.java).putExtra(
                                "id",
                                savedId
                            ).putExtra("photos", photo)
                        )
                    }
                    finish()
                }
            }
        }

        // The emitted id is narrowed to Int and stored as savedId before navigation.
        viewModel.insertedId.observe(this) {
            if (type == "save_id_insert") {
                savedId = it.toInt()
                SpUtil.put("isrefresh", true)
                progressDialog?.dismiss()
                if (saveRequested) {
                    if (contentType != 5) {
                        startActivity(
                            Intent(this, PhotoDetailActivity::class.java).putExtra(
                                "id",
                                savedId
                            ).putExtra("photos", photo)
                        )
                    }
                    finish()
                }
            }
        }
    }

    /**
     * The update is requested first and the result is observed afterwards, tagged with the same
     * event name.
     */
    private fun updateFileBean(bean: DocumentBean) {
        viewModel.updateFile(bean, "save_update")
        observeSaveResult("save_update")
    }

    /**
     * Confirming opens this app's system settings page with request code 799.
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
                startActivityForResult(intent, 799)
            }
        })
        settingsDialog!!.show()
    }

    /**
     * An empty datas list, meaning no folder was ever selected, always saves at the root;
     * otherwise saveType picks the target.
     */
    private fun showSaveDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
        }
        progressDialog!!.show(supportFragmentManager)
        updateProgress(0)
        if (datas.size > 0) {
            if (saveType == 0) {
                saveNewPhoto()
            } else if (saveType == 1) {
                // A level-1 document; the photo takes the same create time and level as the bean.
                val bean = DocumentBean().apply {
                    setFolder(false)
                    setName(photo!!.getName())
                    setCreateTime(System.currentTimeMillis())
                    photo!!.setCreateTime(getCreateTime()!!)
                    setLevel(1)
                    photo!!.setLevel(1)
                    setContentType(this@SCANSA.contentType)
                    setCardType(this@SCANSA.cardType ?: "")
                }

                // Paths are copied in order, progress is reported per page, and the list is stored
                // on the bean as a JSON string array.
                val images = mutableListOf<String>()
                for (i in photo!!.getPaths()!!.indices) {
                    images.add(photo!!.getPaths()!![i])
                    updateProgress(i + 1)
                }
                bean.setImages(Gson().toJson(images))

                // The bean is added to both lists, and the parent folder's children become the
                // JSON of childDatasAll, or of childDatas when that list is null.
                childDatas.add(bean)
                childDatasAll?.add(bean)
                datas[currentIndex].setChildren(
                    Gson().toJson(
                        if (childDatasAll == null) {
                            childDatas
                        } else {
                            childDatasAll!!
                        }
                    )
                )
                updateFileBean(datas[currentIndex])
            } else if (saveType == 2) {
                // A level-2 document, built the same way as the level-1 case.
                val bean = DocumentBean().apply {
                    setFolder(false)
                    setName(photo!!.getName())
                    setCreateTime(System.currentTimeMillis())
                    photo!!.setCreateTime(getCreateTime()!!)
                    setLevel(2)
                    photo!!.setLevel(2)
                    setContentType(this@SCANSA.contentType)
                    setCardType(this@SCANSA.cardType ?: "")
                }

                val images = mutableListOf<String>()
                for (i in photo!!.getPaths()!!.indices) {
                    images.add(photo!!.getPaths()!![i])
                    updateProgress(i + 1)
                }
                bean.setImages(Gson().toJson(images))

                // The subfolder's existing children are parsed, or an empty list is used when it
                // has none; the new bean is appended and the list is written back to the
                // subfolder.
                val listType = object : TypeToken<List<DocumentBean>>() {}.type
                var list: MutableList<DocumentBean> = arrayListOf()
                if (!childDatas[childIndex].getChildren().isNullOrEmpty()) {
                    list = Gson().fromJson(childDatas[childIndex].getChildren(), listType)
                }
                list.add(bean)
                childDatas[childIndex].setChildren(Gson().toJson(list))

                // The non-folder entries of childDatasAll are appended to childDatas, and that
                // combined list becomes the parent's children. For example, childDatas [B, C] and
                // childDatasAll [doc A, B, C] give [B, C, A].
                if (childDatasAll != null) {
                    for (i in childDatasAll!!.indices) {
                        if (!childDatasAll!![i].isFolder()) {
                            childDatas.add(childDatasAll!![i])
                        }
                    }
                }
                datas[currentIndex].setChildren(Gson().toJson(childDatas))
                updateFileBean(datas[currentIndex])
            }
        } else {
            saveNewPhoto()
        }
        // This is set only after the save request has been issued.
        saveRequested = true
    }

    /**
     * Builds a level-0 document at the root, with its image paths as JSON, and inserts it.
     */
    private fun saveNewPhoto() {
        val bean = DocumentBean().apply {
            setFolder(false)
            setName(photo!!.getName())
            setCreateTime(System.currentTimeMillis())
            photo!!.setCreateTime(getCreateTime()!!)
            photo!!.setLevel(0)
            setLevel(0)
            setContentType(this@SCANSA.contentType)
            setCardType(this@SCANSA.cardType ?: "")
        }

        val images = mutableListOf<String>()
        for (i in photo!!.getPaths()!!.indices) {
            images.add(photo!!.getPaths()!![i])
            updateProgress(i + 1)
        }
        bean.setImages(Gson().toJson(images))
        saveAlbumEntry(bean)
    }

    /**
     * With type 1 a grant copies the pages to the gallery; both denial branches open the settings
     * dialog.
     */
    @SuppressLint("CheckResult")
    fun checkPermissions(type: Int) {
        // Both permissions come back as one result, so the gallery save runs once.
        PermissionRequester(this)
            .request(*permissions)
            .subscribe { permission ->
                if (permission.granted) {
                    if (type == 1) {
                        saveImagesToGallery()
                    }
                } else if (permission.shouldShowRationale) {
                    showSettingsDialog()
                } else {
                    showSettingsDialog()
                }
            }
    }

    /**
     * Each page is copied into the app-named folder under the storage root and registered with the
     * gallery, and a success toast is shown at the end.
     */
    private fun saveImagesToGallery() {
        if (photo == null) return
        val dirPath =
            "${StorageUtil.getRootDir().path}/${resources.getString(com.umeng.umzid.R.string.app_name)}"
        var counter = 0
        updateProgress(counter)

        photo!!.getPaths()!!.forEach { imgPath ->
            updateProgress(++counter)
            val directory = File(dirPath)
            // The folder is created on first use.
            if (!directory.exists()) directory.mkdirs()
            // Output files are named by the current time in milliseconds and the page number.
            val outputFile = File(dirPath, "${System.currentTimeMillis()}_$counter.png")
            copyFile(photo!!.getPaths()!![counter - 1], outputFile.absolutePath)

            registerInGallery(outputFile)
        }

        ToastUtil.showToast("保存成功")
    }

    /**
     * Progress is posted to the UI thread and applied only while the dialog is showing; the total
     * is always the photo's page count.
     */
    private fun updateProgress(num: Int) {
        runOnUiThread {
            if (progressDialog != null) {
                if (progressDialog!!.dialog != null && progressDialog!!.dialog!!.isShowing) {
                    progressDialog!!.updateProgress(num, photo!!.getPaths()!!.size)
                }
            }
        }
    }

    /**
     * The insert is requested first, and its result then arrives through insertedId.
     */
    private fun saveAlbumEntry(bean: DocumentBean) {
        viewModel.insertFile(bean, "save_id_insert")
        observeSaveResult("save_id_insert")
    }
}
