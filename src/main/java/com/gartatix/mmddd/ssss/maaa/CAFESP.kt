/*
 * Shows the device's photos in a four-column grid where one photo can be picked, either from the
 * MediaStore or from a new camera shot, and passes the chosen path on. initViews builds the grid
 * and its click handling, then calls initGallery, which goes through the storage permission check
 * to reach loadImages. loadImages rebuilds imageItems with a camera placeholder at index 0 and any
 * selected path first. A tap on the camera cell checks the camera permission and opens CAFTC;
 * onActivityResult then selects the returned path at index 1 and reloads the grid a second later.
 * checkedPositions, selectedPaths and the adapter's checked state are always cleared and set
 * together, so at most one photo is selected, and the confirm button reads selectedPaths.
 */
package com.gartatix.mmddd.ssss.maaa

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.gartatix.mmddd.ssss.picture.PictureComposeActivity
import com.ys.scan.smooth.R
import org.greenrobot.eventbus.EventBus
import java.io.File
import app.scan.ui.result.adapter.ImageAdapter
import app.scan.ui.result.adapter.ImageBean
import app.scan.ui.result.dialog.SettingDialog
import app.ui.dialog.PermissionDialog
import app.common.base.util.PermissionChecker
import app.network.util.ClickBinder
import app.network.util.util.StatusBarUtil
import app.network.util.util.SpUtil
import app.network.util.toast.ToastUtil
import app.permission.request.PermissionRequester
import app.permission.request.PermissionResult
import com.chad.library.adapter.base.listener.GridSpanSizeLookup

class CAFESP : BaseActivity() {
    private var permissionSettingDialog: SettingDialog? = null
    /**
     * Request code passed by openCameraActivity and checked in onActivityResult; results with any
     * other request code are ignored there.
     */
    private val cameraRequestCode = 1
    var adapter: ImageAdapter?=null
    /**
     * Read from the "from_statu" extra in initViews, with a default of 1, and handed to
     * ImageAdapter; only the value 8 lets the confirm button move on.
     */
    private var fromStatus=1
    /**
     * When true, the string event "111" is posted on the default EventBus both when the camera
     * cell is tapped and when a selection is confirmed.
     */
    var cameraToGallery=false
    private val imageItems = ArrayList<ImageBean>()

    // 选中位置索引
    var checkedPositions: MutableMap<Int, Boolean> = LinkedHashMap()

    val pendingPaths: MutableList<String> = ArrayList()
    /**
     * Holds at most one path, because every selection clears it first; loadImages also puts these
     * paths at the head of the grid.
     */
    val selectedPaths: MutableList<String> = ArrayList()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful CAFTC result that carries data is handled; a cancelled shot leaves the
        // grid and the selection as they were.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK && data != null)
        {
            val path = data.getStringExtra("imageUri")
            if (path != null)
            {
                try {
                    // Android 10+ on OPPO and XIAOMI: no MediaStore insert
                    if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){}
                    else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){}
                    else{
                        val values = ContentValues()
                        values.put(MediaStore.Images.Media.DATA, path)
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    }
                } catch (e: Exception) {
                }
                // The scan broadcast is sent on every device, including the two where the insert
                // is skipped, and asks the media scanner to index the new file.
                sendBroadcast(
                    Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$path")
                ))
                // The reload runs one second later, after the selection below has already been
                // set, so until then index 1 marks whichever photo the old list had there.
                Handler().postDelayed({ initGallery() }, 1000)
                val targetIndex = 1  // 第2个项目，索引是1
                // 同步状态变量
                adapter!!.clearChecked()
                checkedPositions.clear()
                pendingPaths.clear()
                selectedPaths.clear()
                // Index 1 is chosen because loadImages always puts a placeholder bean of type 4 at
                // index 0, so the first photo sits at index 1; the reload keeps the selected photo
                // first.
                checkedPositions[targetIndex] = true
                selectedPaths.add(path)
                adapter!!.setChecked(targetIndex,true)
                findViewById<TextView>(R.id.tv_sure).text="下一步"
                adapter?.notifyItemChanged(targetIndex)
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtil.adjustTopBar(this,findViewById<RelativeLayout>(R.id.rl))
        StatusBarUtil.applyStatusBarStyle(this, true)
        fromStatus=intent.getIntExtra("from_statu",1)
        cameraToGallery=intent.getBooleanExtra("isCameraToGallery",false)
        // Four spans per row; the span lookup below gives view type 2 three spans and every other
        // type one.
        val gridLayoutManager=GridLayoutManager(this,4)
        gridLayoutManager.orientation=GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager=gridLayoutManager
        // With no item animator, the notifyItemChanged and notifyDataSetChanged calls made on
        // selection redraw rows without change animations.
        findViewById<RecyclerView>(R.id.rv).itemAnimator=null
        adapter= ImageAdapter(this, imageItems,  fromStatus)
        findViewById<RecyclerView>(R.id.rv).adapter=adapter
        // Runs the storage permission check first, so the grid may stay empty until a dialog is
        // confirmed.
        initGallery()

        adapter!!.setSpanSizeLookup(object : GridSpanSizeLookup{
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                if (viewType == 1) {
                    return 1
                } else if (viewType == 2) {
                    return 3
                }
                return 1
            }

        })



        adapter!!.setOnItemClickListener { baseAdapter, view, position ->
            val bean: ImageBean = baseAdapter.items[position] as ImageBean
            // Only the check box and the camera cell layout are handled; taps on any other child
            // id do nothing.
            when(view!!.id){
                R.id.iv_check->{
                    // Positions refer to the current list, which loadImages shuffles on every
                    // reload, so a stored position is only meaningful until the next reload.
                    if ((checkedPositions.containsKey(position))) {
                        // 再次点击已选中项，取消选中
                        checkedPositions.clear()
                        adapter!!.clearChecked()
                        selectedPaths.clear()
                        baseAdapter.notifyItemChanged(position)
                    } else {
                        // 清除旧状态
                        checkedPositions.clear()
                        adapter!!.clearChecked()
                        selectedPaths.clear()
                        // 设置当前项为选中
                        checkedPositions[position] = true
                        val path: String = bean.getUrl()
                        selectedPaths.add(path)
                        adapter!!.setChecked(position, true)
                        // The whole list is redrawn because the row checked before, whose position
                        // is not tracked here, must lose its mark too.
                        baseAdapter.notifyDataSetChanged()
                    }
                }
                R.id.rl->{
                    // The event is posted before the permission check, so it goes out even if the
                    // camera is then not opened.
                    if (cameraToGallery){
                        EventBus.getDefault().post("111")
                    }
                    // Even when the permission is already granted, openCamera runs its own
                    // first-call request path based on the stored flag.
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                        )
                        ==
                        PackageManager.PERMISSION_GRANTED){
                        openCamera()
                    }
                    else{
                        val dialog=PermissionDialog(this@CAFESP)
                        dialog.setListener(object :PermissionDialog.OnSettingListener{
                            override fun onGranted() {
                                openCamera()
                            }

                        })
                        dialog.setContentText(1)
                        dialog.show()
                    }
                }
            }
        }
    }

    fun checkStoragePermissions() {
        // Both storage permissions must be granted. If either is missing, the explanatory dialog
        // is shown and the system request starts only once it is confirmed.
        if (PermissionRequester(this).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
            PermissionRequester(this).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            // If already granted, load images
            loadImages(this)
        } else {
            // If not granted, request the permissions after the dialog is confirmed
            if (permissionDialog == null) permissionDialog = SettingDialog(this)
            // The dialog is created once and reused, and its listener is set again on every call.
            permissionDialog!!.setListener(object : SettingDialog.ConfirmListener {
                override fun onConfirm() {
                    PermissionRequester(this@CAFESP).request(*storagePermissions)
                        .subscribe { result: PermissionResult ->
                            if (result.granted) {
                                loadImages(this@CAFESP)
                            } else if (result.shouldShowRationale) {
                                // Confirming type 1 calls initGallery, which reruns this whole
                                // check; confirming type 2 opens the app settings instead.
                                showPermissionDeniedDialog(1) // Should show rationale
                            } else {
                                showPermissionDeniedDialog(2) // Permanently denied
                            }
                        }
                }
            })
            permissionDialog!!.show()
        }
    }
    var permissionDialog: SettingDialog? = null
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )
    fun showRationaleDialog() {
        // Each call puts a new SettingDialog into permissionSettingDialog, while
        // showPermissionDeniedDialog reuses whichever dialog is stored there.
        permissionSettingDialog = SettingDialog(this).apply {
            setListener(object : SettingDialog.ConfirmListener {
                override fun onConfirm() {
                    PermissionChecker.openSettings(this@CAFESP)
                }
            })
            show()
        }
    }
    @SuppressLint("CheckResult")
    fun openCamera(){
            // The flag is written before the request, so the system camera prompt appears only on
            // a call made while the stored flag is false. Later calls only check the permission
            // and otherwise send the user to settings.
            if (!SpUtil.getBoolean("isHomeFragmentReqPer2")){
                SpUtil.put("isHomeFragmentReqPer2",true)
                PermissionRequester(this)
                    .request(*cameraPermissions)
                    .subscribe { result: PermissionResult ->
                        if (result.granted) {
                            openCameraActivity()
                        } else if (result.shouldShowRationale) {
                            // 拒绝一次 → 引导到设置
                            showRationaleDialog()
                        } else {
                            // 不再询问 → 引导到设置
                            showRationaleDialog()
                        }
                    }
            }else{
                if (PermissionChecker.hasPermissions(cameraPermissions,this)){
                    openCameraActivity()
                }else{
                    showRationaleDialog()
                }
            }

    }
    @SuppressLint("CheckResult")
    fun initGallery() {
        // Every reload, including the delayed one after a camera shot, goes through the storage
        // permission check and may show its dialog again instead of loading.
        checkStoragePermissions()
    }
    fun openCameraActivity() {
        val intent = Intent(this, CAFTC::class.java)
        intent.putExtra("isTake", true)
        // The result comes back to onActivityResult, which accepts only cameraRequestCode and
        // RESULT_OK with a non-null "imageUri" extra.
        startActivityForResult(intent, cameraRequestCode)
    }
    override fun initData() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        ClickBinder.bindClicks(findViewById<TextView>(R.id.tv_sure), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                if (selectedPaths.isNotEmpty()){
                    // Only fromStatus 8 moves on to PictureComposeActivity; for any other value a tap with a
                    // selected photo does nothing.
                    if (fromStatus == 8){
                        val intent= Intent(this@CAFESP, PictureComposeActivity::class.java)
                        intent.putExtra("from_statu",fromStatus)
                        // Index 0 is the only selected path, since selection is single.
                        intent.putExtra("imageUri",selectedPaths[0])
                        startActivity(intent)
                        finish()
                        // finish does not end this method, so the event is still posted after the
                        // activity is told to close.
                        if (cameraToGallery){
                            EventBus.getDefault().post("111")
                        }
                    }
                }
                else{
                    ToastUtil.showToast("未选择照片")
                }
            }
        })
    }
    fun loadImages(context: Context): List<String>? {
        // Items are cleared first, so a reload never appends to the old list.
        imageItems.clear()
        val imagePaths = ArrayList<String>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cr = context.contentResolver
        // A null projection fetches every column, though only the DATA column is read below.
        val cursor = cr.query(uri, null, null, null, null)
        // When the query returns null, imageItems stays cleared with no placeholder and null is
        // returned; with no rows the grid still gets its camera placeholder.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // The suffix is taken from the file name after its last dot, so a dot in a folder
                // name does not matter. For example "/a.b/c.jpg" gives "jpg".
                val suffix = File(path).name.substringAfterLast('.')
                // The check ignores case, so "IMG.JPG" passes. A name with no dot yields the whole
                // name, so a file named just "png" also passes.
                when (suffix.lowercase()) {
                    "jpg", "png", "jpeg", "bmp" -> {
                        val file = File(path)
                        // Rows whose file is no longer on disk are dropped, so stale MediaStore
                        // entries are not shown.
                        if (file.exists()) {
                            imagePaths.add(path)
                        }
                    }
                }
            }
            cursor.close()

            // The paths are shuffled, so the order of the grid changes on every reload; the
            // selected paths come first, even a camera shot the MediaStore does not list yet.
            (selectedPaths + imagePaths.shuffled().filter { it !in selectedPaths }).forEach {
                // Example: selectedPaths ["/d/new.jpg"] with imagePaths ["/d/a.jpg", "/d/new.jpg"]
                // gives beans for new.jpg then a.jpg, because the filter drops the duplicate.
                imageItems.add(ImageBean(it, 1))
            }
            // The placeholder is inserted after the photos and shifts each of them one place; with
            // no photos it is the only item.
            imageItems.add(0, ImageBean("", 4))
            adapter?.notifyDataSetChanged()

            // The returned list holds the filtered paths in query order, not in the shuffled grid
            // order, and leaves out selected paths the MediaStore does not list.
            return imagePaths
        }
        return null
    }

    fun showPermissionDeniedDialog(type: Int) {
        // The dialog is reused once created; each call sets a listener for the given type before
        // showing it.
        if (permissionSettingDialog == null) permissionSettingDialog = SettingDialog(this)
        permissionSettingDialog!!.setListener(object : SettingDialog.ConfirmListener {
            override fun onConfirm() {
                if (type == 1) {
                    initGallery()
                } else {
                    PermissionChecker.openSettings(this@CAFESP)
                }
            }
        })
        permissionSettingDialog!!.show()
    }

    override fun getLayoutId(): Int {
        return 2131427365
    }
}
