/*
 * A camera screen built on CameraX that takes single or multiple photos, captures ID-style cards
 * with a per-type photo limit, and scans QR codes, with the mode chosen by contentType.
 * setupCamera reads the launch extras and binds the camera when permission is held, and the view
 * model's tab list then builds the mode tabs through onTabsLoaded. takePhoto saves each shot on
 * cameraExecutor and adds its path to photoPaths on the UI thread, and openPreview hands the
 * collected Photo either to PhotoPreviewActivity or back to the caller when isAgain is nonzero.
 * Mode changes go through confirmSwitch, which asks for confirmation while photos are pending, and
 * onActivityResult routes what the preview, picker and settings screens send back. Views are
 * looked up through the findCachedView cache, and onPause and onResume unbind and rebind the
 * camera.
 */
package com.gartatix.mmddd.cccaaa

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.badsmm.yybbb.CardItem
import com.bumptech.glide.Glide
import com.cardscan.adapter.CardTypeAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.gartatix.mmddd.tttrr.TARNLIAITOT
import com.app.scan.view.ScanBoxView
import com.google.android.material.tabs.TabLayout
import com.brilerel.qqee.vvvmm.ComicCameraViewModel
import com.obmeren.app.camera.BarcodeAnalyzer
import app.main.util.FileUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import app.network.util.ClickBinder
import com.tools.common.util.DateUtil
import app.network.util.util.SpUtil
import app.network.util.util.StatusBarUtil
import app.network.util.toast.ToastUtil
import com.gartatix.mmddd.bbbbss.BaseVMActivity
import com.gartatix.mmddd.camera.LightIconObserver
import com.gartatix.mmddd.camera.ModeSwitchAction
import com.gartatix.mmddd.camera.OrientationListener
import com.gartatix.mmddd.camera.PhotoPreviewActivity
import com.gartatix.mmddd.camera.PhotoSelectActivity
import com.gartatix.mmddd.camera.PermissionHintAction
import com.gartatix.mmddd.camera.TabSelectAction
import com.bravetra.detail.SCANSA
import app.ui.dialog.PermissionDialog
import app.scan.ui.result.dialog.SettingDialog
import common.ui.dialog.ModeSwitchDialog
import com.ys.scan.smooth.R.id
import com.ysgg.daddda.Photo

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates

/**
 * 相机页面
 */
class CCCNNWW : BaseVMActivity<ComicCameraViewModel>() {

    /**
     * Stays null until the startCamera listener has built and bound the use cases. takePhoto
     * throws if it is still null, and the display listener and flash toggle update it only when it
     * exists.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Assigned in setupCamera before startCamera can run, and shut down in onDestroy. Image-saved
     * callbacks and analyzer frames run on it, so they are off the main thread.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Created on the first confirmSwitch that finds photos pending, then reused. Its listeners and
     * message are set again on every show.
     */
    private var switchTipDialog: ModeSwitchDialog? = null
    private var preview: Preview? = null
    /**
     * Set by the startCamera listener. onPause uses its presence to decide whether the camera must
     * be rebound on resume.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Stays 0 until the posted lookup in setupCamera runs after the preview view is attached.
     * displayListener reacts only to changes on this display.
     */
    private var displayId: Int = 0
    /**
     * True when the last bind used BarcodeAnalyzer. In QR mode, updateFunctionUi uses a false
     * value to start the permission and bind sequence again.
     */
    private var qrAnalyzerBound = false
    /**
     * The current mode, which is also the tab position. Value 1 loads card types and 4 binds the
     * QR analyzer. openPreview, onActivityResult and updateFunctionUi branch on this value.
     */
    private var contentType = 0
    /**
     * Set only when onPause unbinds an existing provider, and cleared by the next onResume whether
     * or not the camera restarts.
     */
    private var needRestartCamera = false
    private var permissionSettingDialog: SettingDialog? = null
    /**
     * Read from the launch extra. It becomes maxCount whenever isAgain is nonzero, and it is
     * forwarded to the photo picker.
     */
    private var selectorNumber = 0
    /**
     * Copied from contentType in setupCamera. Only the companion accessors read or write it.
     */
    private var lastContentType = 0
    /**
     * True from onResume until onStop, and also cleared by openPreview. onResult drops QR results
     * while it is false, so a second result cannot open a second preview.
     */
    private var isForeground = false
    /**
     * Read from the "isagin" extra. When nonzero, openPreview and onActivityResult return photos
     * to the caller through setResult instead of opening a preview. Value 1 also forces
     * single-shot mode and hides the mode switcher.
     */
    private var isAgain = 0
    private var permissionHintDialog: PermissionDialog? = null
    /**
     * Comes from the launch intent or from a tap in the card list. applyCardType derives maxCount
     * from it, and takePhoto dereferences it with !! in mode 1, so that mode needs a card type
     * before the first capture.
     */
    private var cardType: String? = null
    /**
     * Absolute file paths of the captured photos, in the order they were taken. resetCapture
     * replaces the list rather than clearing it, and its size drives the counter, the capture
     * limit and the confirmation prompt in confirmSwitch.
     */
    private var photoPaths: MutableList<String> = ArrayList()
    private val cardTypeAdapter by lazy { CardTypeAdapter(this) }
    /**
     * Capture limit in multi-shot mode. It is 20 by default and 2 for the card types that
     * applyCardType matches. It becomes selectorNumber when isAgain is nonzero. Other code can
     * read it but not set it.
     */
    var maxCount = 20
        private set

    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    /**
     * Requested together by requestStoragePermission, so the picker opens once even though two
     * permissions are involved.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )

    /**
     * The tab text views in the order createTabView made them. Index i corresponds to tab position
     * i, which updateFunctionUi relies on when it colours the tabs.
     */
    private var tabViews: MutableList<TextView> = ArrayList()

    // Only the first QR result after binding the analyzer is handled
    private var qrResultEnabled = true

    /**
     * Lazy so the system service is looked up only when setupCamera registers the listener, or
     * when onDestroy unregisters it.
     */
    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * The initial FLASH_MODE_OFF is also reapplied in setupCamera. The light icon shows as selected
     * only in FLASH_MODE_ON. The observer looks the icon up again, so it does nothing before the layout
     * exists.
     */
    var flashMode: Int by LightIconObserver(ImageCapture.FLASH_MODE_OFF, this)

    /**
     * Registered in setupCamera with a null handler and removed in onDestroy. It keeps the capture
     * target rotation in step with the display, because the builders only read rotation once, in
     * startCamera.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(changedDisplayId: Int) {}
        override fun onDisplayRemoved(changedDisplayId: Int) {}
        override fun onDisplayChanged(changedDisplayId: Int) {
            val updatedView: PreviewView? = findCachedView(id.camera_view)
            if (updatedView != null) {
                // Acts only when the changed display is the one holding the preview and the view
                // is attached, since display is null before attachment.
                if (changedDisplayId == displayId && updatedView.display != null) {
                    imageCapture?.targetRotation = updatedView.display.rotation
                }
            }
        }
    }

    /**
     * Lazy, so the listener is built on first enable in onStart. onDestroy disables it.
     */
    private val orientationEventListener by lazy { OrientationListener(this) }

    /**
     * Holds each view id after its first successful lookup. It is never cleared, so entries live
     * as long as the activity.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Public entry points so code outside the class can reach the view cache and resetCapture
     * without the generic or default parameter.
     */
    fun findCachedViewById(viewId: Int): View? = findCachedView<View>(viewId)

    fun resetCaptureState() = resetCapture()

    /**
     * Static-style accessors that expose private fields and methods to code outside the class,
     * given the activity instance.
     */
    companion object {
        fun getContentType(activity: CCCNNWW) = activity.contentType
        fun setContentType(activity: CCCNNWW, type: Int) { activity.contentType = type }
        fun getLastContentType(activity: CCCNNWW) = activity.lastContentType
        fun setLastContentType(activity: CCCNNWW, type: Int) { activity.lastContentType = type }
        fun updateFunctionUi(activity: CCCNNWW, position: Int) = activity.updateFunctionUi(position)
        fun getImageCapture(activity: CCCNNWW) = activity.imageCapture
        fun requestCameraPermission(activity: CCCNNWW) = activity.requestCameraPermission()
        fun requestStoragePermission(activity: CCCNNWW) = activity.requestStoragePermission()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(viewId: Int): T {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view as T
    }

    /**
     * Routes returns from the screens this activity starts. The request code selects the screen,
     * and resultCode 999 and 0x257 are handled whatever the request code was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // 0x031F is 799, the request code showPermissionSettingDialog uses. Coming back from
            // the app settings screen therefore asks for camera permission again, even when the
            // dialog was raised for storage.
            if (requestCode == 0x031F) {
                this.requestCameraPermission()
            }
            // 0x2BC is 700, the code both album buttons use to open PhotoSelectActivity, and 0x2BD
            // is 701. A missing Photo extra makes the cast throw, and the catch below handles it.
            if (requestCode == 0x2BC && resultCode == 0x2BD && data != null) {
                val photo = data.getParcelableExtra<Parcelable>("photos") as Photo
                // When this screen was opened to return photos, the picked Photo is relayed to the
                // caller with 0x259, which is 601, the same code openPreview uses, and the
                // activity closes.
                if (isAgain != 0) {
                    Intent().putExtra("photos", photo).also {
                        setResult(0x259, it)
                        finish()
                    }
                } else {
                    // Otherwise the picked photo goes to the preview under request code 998, the
                    // same code openPreview uses, and the capture state is reset.
                    startActivityForResult(
                        Intent(this, PhotoPreviewActivity::class.java)
                            .putExtra("photos", photo)
                            .putExtra("contentType", contentType)
                            .putExtra("cardType", cardType),
                        998
                    )
                    this.resetCapture()
                    if (contentType == 2) {
                        findCachedView<TabLayout>(id.tab_function).visibility = View.GONE
                    }
                }
            }
            // 999 comes back from a preview. Modes 0, 1 and 9 forward the photo to SCANSA and
            // close; modes 2, 3, 4, 5, 7 and 8 just close; any other mode, 6 for example, stays
            // open.
            if (resultCode == 999) {
                when (contentType) {
                    in listOf(0, 1, 9) -> {
                        // This return leaves onActivityResult completely, so the 0x257 check below
                        // is skipped when no data came back.
                        if (data == null) return
                        val photo = data.getParcelableExtra<Parcelable>("photos") as Photo
                        Intent(this, SCANSA::class.java)
                            .putExtra("photos", photo)
                            .putExtra("contentType", contentType)
                            .also {
                                if (contentType == 1) {
                                    it.putExtra("cardType", cardType)
                                }
                                startActivity(it)
                                finish()
                            }
                    }
                    in listOf(2, 3, 4, 5, 7, 8) -> finish()
                    else -> {}
                }
            }
            // 0x257 is 599. It closes this screen whatever the request code was.
            if (resultCode == 0x257) {
                finish()
            }
        } catch (e: Exception) {
            // Any exception in the routing above, such as a failed Photo cast, is logged and not
            // rethrown.
            Log.e("ComicCameraActivity", "Failed to handle result $requestCode/$resultCode", e)
        }
    }

    override fun onBackPressed() {
        // Back goes through the same confirmation path as the back icon. With no photos pending,
        // type 4 just finishes.
        confirmSwitch(4)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the executor, so no further capture callbacks or analyzer frames run after
        // destruction.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationEventListener.disable()
    }

    override fun onPause() {
        super.onPause()
        // The local copy lets the null check and unbindAll use one value. Without a provider
        // nothing was bound, so no restart is flagged.
        val provider = cameraProvider
        if (provider != null) {
            needRestartCamera = true
            provider.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
        if (needRestartCamera) {
            // If the permission was revoked while paused, the flag is still cleared and the camera
            // stays off.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // startCamera rebuilds every use case, so the current flashMode and contentType
                // take effect again after a pause.
                startCamera()
            }
            needRestartCamera = false
        }
    }

    override fun onStart() {
        super.onStart()
        orientationEventListener.enable()
    }

    override fun onStop() {
        super.onStop()
        isForeground = false
    }

    /**
     * Layout resource id given as a raw integer.
     */
    override fun getLayoutId(): Int = 2131427390

    /**
     * Koin lookup with no qualifier, owner or parameters.
     */
    override fun createViewModel(): ComicCameraViewModel = getViewModel(null, null, ComicCameraViewModel::class, null)

    override fun observeViewModel() {
        // Both observers use this activity as lifecycle owner, so callbacks stop when it is
        // destroyed.
        with(getViewModel()) {
            tabs.observe(this@CCCNNWW, ::onTabsLoaded)
            cardTypes.observe(this@CCCNNWW, ::onCardTypesChanged)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        SpUtil.put("isFirst", true)
        SpUtil.put("isFirstHome", true)
        StatusBarUtil.adjustTopBar(this, findCachedView(id.ly_top_title))
        // Must run before loadTabs, because it reads contentType and isAgain from the intent and
        // both are passed to the view model.
        this.setupCamera()
        getViewModel().loadTabs(isAgain, contentType)
        findCachedView<ImageView>(id.iv_back).setOnClickListener { confirmSwitch(4) }
        findCachedView<ImageView>(id.iv_cameta_gril).isSelected = false
        // The icon's selected flag records whether the grid is showing. It is read first to choose
        // the icon and visibility, then flipped.
        findCachedView<ImageView>(id.iv_cameta_gril).setOnClickListener {
            if (findCachedView<ImageView>(id.iv_cameta_gril).isSelected) {
                findCachedView<ImageView>(id.iv_cameta_gril).setImageResource(2131492889)
                findCachedView<TARNLIAITOT>(id.gridview).visibility = View.GONE
            } else {
                findCachedView<ImageView>(id.iv_cameta_gril).setImageResource(2131492888)
                findCachedView<TARNLIAITOT>(id.gridview).visibility = View.VISIBLE
            }
            findCachedView<ImageView>(id.iv_cameta_gril).isSelected =
                !findCachedView<ImageView>(id.iv_cameta_gril).isSelected
        }
        findCachedView<ImageView>(id.iv_cameta_light).setOnClickListener {
            // Toggles between FLASH_MODE_OFF and FLASH_MODE_ON. The new value is also pushed to the
            // live ImageCapture, because the builder only read flashMode when startCamera ran.
            if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                flashMode = ImageCapture.FLASH_MODE_ON
            } else {
                flashMode = ImageCapture.FLASH_MODE_OFF
            }
            imageCapture?.flashMode = flashMode
        }
        // Single and multi go through confirmSwitch so pending photos trigger the discard prompt,
        // while an empty capture just switches mode.
        findCachedView<TextView>(id.rb_take_single).setOnClickListener { confirmSwitch(1) }
        findCachedView<RadioButton>(id.rb_take_more).setOnClickListener { confirmSwitch(2) }
        // The hint dialog appears only when both storage permissions are missing. If either is
        // held, the request runs and opens the picker once granted.
        ClickBinder.bindClicks(findCachedView<TextView>(id.album_button), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                if (ContextCompat.checkSelfPermission(this@CCCNNWW, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this@CCCNNWW, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    showPermissionHintDialog(0)
                } else {
                    requestStoragePermission()
                }
            }
        })
        // The card-mode album button opens the picker without a permission check and also passes
        // cardType. It uses request code 700, the same as the other album button.
        ClickBinder.bindClicks(findCachedView<TextView>(id.album_button_one), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                startActivityForResult(
                    Intent(this@CCCNNWW, PhotoSelectActivity::class.java)
                        .putExtra("isagin", isAgain)
                        .putExtra("cardType", cardType)
                        .putExtra("contentType", contentType)
                        .putExtra("isSelectorqNumber", selectorNumber),
                    700
                )
            }
        })
        // Ends a multi-shot session early with whatever photos were taken so far.
        ClickBinder.bindClicks(findCachedView<TextView>(id.tv_more_next), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                openPreview()
                findCachedView<TabLayout>(id.tab_function).visibility = View.GONE
            }
        })
        ClickBinder.bindClicks(findCachedView<TextView>(id.tv_card_back), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                confirmSwitch(3)
            }
        })
        ClickBinder.bindClicks(findCachedView<ImageView>(id.take_photo_button), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                // With no camera permission, the hint dialog is shown in type 1 instead of
                // capturing.
                if (ContextCompat.checkSelfPermission(this@CCCNNWW, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    onTakePhotoClick()
                } else {
                    showPermissionHintDialog(1)
                }
            }
        })
        // Card selection is ignored in return mode (isAgain nonzero). A list item whose type is
        // null makes the !! throw.
        cardTypeAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == id.fl_root && isAgain == 0) {
                    cardTypeAdapter.setSelected(position)
                    cardType = cardTypeAdapter.data[position].type!!
                    // Reset runs after cardType is assigned, so resetCapture's mode-1 branch
                    // applies the new card's limit and marker image.
                    resetCapture()
                    findCachedView<LinearLayout>(id.ly_camera).visibility = View.VISIBLE
                    findCachedView<TextView>(id.tv_card_back).visibility = View.INVISIBLE
                    findCachedView<TabLayout>(id.tab_function).visibility = View.GONE
                }
            }
        })
    }

    override fun initData() {
    }

    /**
     * The counter shows the list size, and the newest path is loaded into the top thumbnail. On an
     * empty list only the counter changes, and the image keeps its previous content.
     */
    private fun refreshThumbnail() {
        findCachedView<TextView>(id.tv_phone_number).text = photoPaths.size.toString()
        if (photoPaths.size > 0) {
            Glide.with(this).load(photoPaths[photoPaths.size - 1]).into(findCachedView<ImageView>(id.iv_top_phone))
        }
    }

    /**
     * Called by BarcodeAnalyzer with each decoded value. qrResultEnabled is cleared before
     * posting, so later frames are dropped even before the preview opens.
     */
    private fun onResult(result: String?) {
        // The result is ignored unless it is non-empty, the activity is in the foreground, content
        // type is 4 and no result has been taken since the analyzer was bound. The analyzer calls
        // this from cameraExecutor, so the preview is opened on the UI thread.
        if (result != null && result.isNotEmpty() && isForeground && contentType == 4 && qrResultEnabled) {
            qrResultEnabled = false
            runOnUiThread { openPreview(result) }
        }
    }

    /**
     * Tabs are added in list order, so tab position equals the contentType value that
     * confirmSwitch assigns. The listener is attached after the tabs are added and the initial
     * updateFunctionUi(-1), so the automatic first selection and the initial select() do not reach
     * confirmSwitch.
     */
    private fun onTabsLoaded(tabList: List<String>?) {
        if (tabList != null) {
            for (i in 0 until tabList.size) {
                addTab(tabList[i])
            }
            updateFunctionUi(-1)
            findCachedView<TabLayout>(id.tab_function).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A tab selection that differs from the current mode asks confirmSwitch to
                    // switch, passing the tab position as the new contentType. Reselecting the
                    // current tab does nothing.
                    if (tab!!.position != contentType) confirmSwitch(0, tab.position)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
            })
        }
    }

    private fun onCardTypesChanged(cardList: List<CardItem>?) {
        if (cardList != null) {
            // The adapter is attached on the first emission rather than in initViews, so the list
            // appears only once card types arrive.
            findCachedView<RecyclerView>(id.ry_child_function).adapter = cardTypeAdapter
            cardTypeAdapter.setList(cardList)
            val type = cardType
            if (type != null) {
                // Maps a preset cardType string to an adapter index. The nine listed strings map
                // to 0 through 8 in the order shown, and any other value selects index 0.
                val position = when (type) {
                    "\u94f6\u884c\u5361" -> 0
                    "\u8eab\u4efd\u8bc1" -> 1
                    "\u6237\u53e3\u672c" -> 2
                    "\u6237\u53e3\u672c(\u53cc\u62fc)" -> 3
                    "\u62a4\u7167" -> 4
                    "\u9a7e\u9a76\u8bc1" -> 5
                    "\u884c\u9a76\u8bc1" -> 6
                    "\u5361\u8bc1" -> 7
                    "\u5361\u8bc1(\u53cc\u62fc)" -> 8
                    else -> 0
                }
                cardTypeAdapter.setSelected(position)
                // Runs only when a card type came from the intent. It enters card capture right
                // away and hides the tabs, so the user cannot switch modes.
                showCardTypeUi(type, false)
                findCachedView<TabLayout>(id.tab_function).visibility = View.GONE
                findCachedView<TextView>(id.tv_card_back).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The dialog is created once and reused, and its confirm listener is set again on each call.
     * Confirm opens this app's details page in system settings under request code 799, and
     * onActivityResult answers that code by asking for camera permission.
     */
    private fun showPermissionSettingDialog() {
        if (permissionSettingDialog == null) {
            permissionSettingDialog = SettingDialog(this)
        }
        permissionSettingDialog!!.setListener(object : SettingDialog.ConfirmListener {
            override fun onConfirm() {
                permissionSettingDialog!!.dismiss()
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.data = Uri.fromParts("package", packageName, null)
                startActivityForResult(intent, 799)
            }
        })
        permissionSettingDialog!!.show()
    }

    @SuppressLint("MissingInflatedId")
    fun createTabView(text: String): View {
        val view = LayoutInflater.from(this).inflate(2131427444, null)
        val textView = view.findViewById<TextView>(2131231554)
        tabViews.add(textView)
        textView.text = text
        return view
    }

    /**
     * Mode 1 selects single shot and any other value selects multi shot. The selected flags are
     * what takePhoto and onTakePhotoClick read; the colours and backgrounds only mirror them.
     */
    fun setTakeMode(mode: Int) {
        if (mode == 1) {
            findCachedView<TextView>(id.rb_take_single).isSelected = true
            findCachedView<RadioButton>(id.rb_take_more).isSelected = false
            findCachedView<TextView>(id.rb_take_single).setTextColor(resources.getColor(2131034159))
            findCachedView<TextView>(id.rb_take_single).setBackgroundResource(2131165408)
            findCachedView<RadioButton>(id.rb_take_more).setTextColor(resources.getColor(2131034198))
            findCachedView<RadioButton>(id.rb_take_more).setBackgroundResource(2131034379)
        } else {
            findCachedView<RadioButton>(id.rb_take_more).isSelected = true
            findCachedView<TextView>(id.rb_take_single).isSelected = false
            findCachedView<RadioButton>(id.rb_take_more).setTextColor(resources.getColor(2131034159))
            findCachedView<RadioButton>(id.rb_take_more).setBackgroundResource(2131165408)
            findCachedView<TextView>(id.rb_take_single).setTextColor(resources.getColor(2131034198))
            findCachedView<TextView>(id.rb_take_single).setBackgroundResource(2131034379)
        }
    }

    /**
     * Discards the pending photos by assigning a new list and returns the switcher to single shot.
     * Modes 1 and 4 then put multi shot back: mode 1 through showCardTypeUi, which also sets
     * maxCount from the card type, and mode 4 directly.
     */
    private fun resetCapture(refresh: Boolean = false) {
        photoPaths = ArrayList()
        // Checked before the flags are reset below, so when multi shot was active the counter is
        // refreshed to 0 while the old selection still holds.
        if (findCachedView<RadioButton>(id.rb_take_more).isSelected) {
            findCachedView<FrameLayout>(id.fy_more).visibility = View.INVISIBLE
            refreshThumbnail()
        }
        findCachedView<TextView>(id.tv_take_more_tip).visibility = View.GONE
        findCachedView<FrameLayout>(id.fy_more).visibility = View.INVISIBLE
        findCachedView<TextView>(id.rb_take_single).isSelected = true
        findCachedView<RadioButton>(id.rb_take_more).isSelected = false
        findCachedView<TextView>(id.rb_take_single).setTextColor(resources.getColor(2131034159))
        findCachedView<TextView>(id.rb_take_single).setBackgroundResource(2131165408)
        findCachedView<RadioButton>(id.rb_take_more).setTextColor(resources.getColor(2131034198))
        findCachedView<RadioButton>(id.rb_take_more).setBackgroundResource(2131034379)
        findCachedView<TextView>(id.rb_take_single).visibility = View.VISIBLE
        findCachedView<RadioButton>(id.rb_take_more).visibility = View.VISIBLE
        // Card mode: the switcher is hidden and the card list and camera are shown. A known card
        // type has its layout and limit applied again.
        if (contentType == 1) {
            findCachedView<TextView>(id.tv_number).text = "0/2"
            findCachedView<TextView>(id.tv_number).visibility = View.GONE
            val currentCardType = cardType
            if (currentCardType != null) {
                showCardTypeUi(currentCardType, refresh)
            }
            findCachedView<FrameLayout>(id.fy_more).visibility = View.GONE
            findCachedView<RecyclerView>(id.ry_child_function).visibility = View.VISIBLE
            findCachedView<LinearLayout>(id.ly_camera).visibility = View.VISIBLE
            findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
        } else if (contentType == 4) {
            findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
            findCachedView<TextView>(id.rb_take_single).isSelected = false
            findCachedView<RadioButton>(id.rb_take_more).isSelected = true
        }
    }

    /**
     * A position of -1 is the first call from onTabsLoaded: it hides the tabs and, in card mode,
     * highlights and selects a tab. Any other position recolours the tabs so only that index shows
     * the accent colour. The layout for the current contentType is then applied, so callers must
     * set contentType first, as confirmSwitch does.
     */
    private fun updateFunctionUi(position: Int) {
        if (position == -1) {
            findCachedView<TabLayout>(id.tab_function).visibility = View.GONE
            if (contentType == 1) {
                // The index is 0 when isAgain is nonzero and contentType otherwise. For example,
                // contentType 1 with isAgain 2 colours tabViews[0], and with isAgain 0 it colours
                // tabViews[1]. Either index must exist in tabViews.
                tabViews[if (contentType == 1 && isAgain != 0) 0 else contentType]
                    .setTextColor(resources.getColor(com.ys.scan.smooth.R.color.colorAccent))
                // This select() happens before onTabsLoaded attaches its listener, so it does not
                // reach confirmSwitch.
                findCachedView<TabLayout>(id.tab_function).getTabAt(contentType)?.select()
            } else {
                findCachedView<TabLayout>(id.tab_function).visibility = View.GONE
            }
        } else {
            for (index in 0 until tabViews.size) {
                if (position == index) {
                    tabViews[index].setTextColor(resources.getColor(com.ys.scan.smooth.R.color.colorAccent))
                } else {
                    tabViews[index].setTextColor(resources.getColor(2131034173))
                }
            }
        }
        when (contentType) {
            0 -> {
                findCachedView<ImageView>(id.iv_cameta_light).visibility = View.VISIBLE
                findCachedView<ImageView>(id.iv_cameta_gril).visibility = View.VISIBLE
                findCachedView<FrameLayout>(id.fy_more).visibility = View.INVISIBLE
                findCachedView<LinearLayout>(id.ly_camera).visibility = View.VISIBLE
                findCachedView<RecyclerView>(id.ry_child_function).visibility = View.GONE
                findCachedView<TextView>(id.tv_card_back).visibility = View.GONE
                findCachedView<TextView>(id.album_button).visibility = View.VISIBLE
                findCachedView<TextView>(id.album_button_one).visibility = View.GONE
                findCachedView<RelativeLayout>(id.layout_card_market).visibility = View.GONE
                findCachedView<LinearLayout>(id.ry_bottom_function).setBackgroundColor(resources.getColor(2131034198))
                // Without isAgain the limit is 20. In return mode the caller's selectorNumber
                // applies, and isAgain 1 also locks single shot.
                if (isAgain == 0) {
                    maxCount = 20
                    findCachedView<LinearLayout>(id.rg_single_more).visibility = View.VISIBLE
                } else {
                    maxCount = selectorNumber
                    if (isAgain == 1) {
                        findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
                        findCachedView<TextView>(id.rb_take_single).isSelected = true
                        findCachedView<RadioButton>(id.rb_take_more).isSelected = false
                    } else {
                        findCachedView<LinearLayout>(id.rg_single_more).visibility = View.VISIBLE
                    }
                }
            }
            1 -> {
                findCachedView<ImageView>(id.iv_cameta_light).visibility = View.VISIBLE
                findCachedView<ImageView>(id.iv_cameta_gril).visibility = View.VISIBLE
                findCachedView<FrameLayout>(id.fy_more).visibility = View.INVISIBLE
                findCachedView<RecyclerView>(id.ry_child_function).visibility = View.VISIBLE
                findCachedView<LinearLayout>(id.ly_camera).visibility = View.VISIBLE
                findCachedView<TextView>(id.tv_card_back).visibility = View.GONE
                findCachedView<TextView>(id.album_button).visibility = View.VISIBLE
                findCachedView<TextView>(id.album_button_one).visibility = View.GONE
                findCachedView<RelativeLayout>(id.layout_card_market).visibility = View.VISIBLE
                findCachedView<LinearLayout>(id.ry_bottom_function).setBackgroundColor(resources.getColor(2131034204))
                // The result comes back through the cardTypes observer into onCardTypesChanged,
                // which fills the card list.
                getViewModel().loadCardTypes()
            }
            3 -> {
                findCachedView<ImageView>(id.iv_cameta_light).visibility = View.VISIBLE
                findCachedView<ImageView>(id.iv_cameta_gril).visibility = View.VISIBLE
                findCachedView<FrameLayout>(id.fy_more).visibility = View.INVISIBLE
                findCachedView<LinearLayout>(id.ly_camera).visibility = View.VISIBLE
                findCachedView<RecyclerView>(id.ry_child_function).visibility = View.GONE
                findCachedView<TextView>(id.tv_card_back).visibility = View.GONE
                findCachedView<TextView>(id.album_button).visibility = View.VISIBLE
                findCachedView<TextView>(id.album_button_one).visibility = View.GONE
                findCachedView<RelativeLayout>(id.layout_card_market).visibility = View.GONE
                findCachedView<LinearLayout>(id.ry_bottom_function).setBackgroundColor(resources.getColor(2131034198))
                // Same layout as mode 0, but only isAgain 1 switches to the caller's limit here.
                // isAgain 2, for example, keeps 20 and shows the switcher.
                if (isAgain != 1) {
                    maxCount = 20
                    findCachedView<LinearLayout>(id.rg_single_more).visibility = View.VISIBLE
                } else {
                    maxCount = selectorNumber
                    findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
                    findCachedView<TextView>(id.rb_take_single).isSelected = true
                    findCachedView<RadioButton>(id.rb_take_more).isSelected = false
                }
            }
            4 -> {
                // If the camera was bound without the QR analyzer, it has to be bound again. When
                // permission is held, requestCameraPermission resolves to startCamera, which binds
                // BarcodeAnalyzer now that contentType is 4. Without permission, the hint dialog
                // is shown.
                if (!qrAnalyzerBound) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission()
                    } else {
                        showPermissionHintDialog(1)
                    }
                }
                findCachedView<ImageView>(id.iv_cameta_light).visibility = View.GONE
                findCachedView<ImageView>(id.iv_cameta_gril).visibility = View.GONE
                findCachedView<FrameLayout>(id.fy_more).visibility = View.INVISIBLE
                findCachedView<LinearLayout>(id.ly_camera).visibility = View.GONE
                findCachedView<RecyclerView>(id.ry_child_function).visibility = View.GONE
                findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
                findCachedView<ScanBoxView>(id.scanner_view).visibility = View.VISIBLE
                findCachedView<TextView>(id.tv_card_back).visibility = View.GONE
                findCachedView<TextView>(id.album_button).visibility = View.VISIBLE
                findCachedView<TextView>(id.album_button_one).visibility = View.GONE
                findCachedView<RelativeLayout>(id.layout_card_market).visibility = View.GONE
                findCachedView<LinearLayout>(id.ry_bottom_function).setBackgroundColor(resources.getColor(2131034198))
            }
            else -> {
                findCachedView<ImageView>(id.iv_cameta_light).visibility = View.VISIBLE
                findCachedView<ImageView>(id.iv_cameta_gril).visibility = View.VISIBLE
                findCachedView<FrameLayout>(id.fy_more).visibility = View.INVISIBLE
                findCachedView<LinearLayout>(id.ly_camera).visibility = View.VISIBLE
                findCachedView<RecyclerView>(id.ry_child_function).visibility = View.GONE
                findCachedView<TextView>(id.tv_card_back).visibility = View.GONE
                findCachedView<TextView>(id.album_button).visibility = View.VISIBLE
                findCachedView<TextView>(id.album_button_one).visibility = View.GONE
                findCachedView<RelativeLayout>(id.layout_card_market).visibility = View.GONE
                findCachedView<LinearLayout>(id.ry_bottom_function).setBackgroundColor(resources.getColor(2131034198))
                if (isAgain != 1) {
                    maxCount = 20
                    findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
                } else {
                    maxCount = selectorNumber
                    findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
                    findCachedView<TextView>(id.rb_take_single).isSelected = true
                    findCachedView<RadioButton>(id.rb_take_more).isSelected = false
                }
            }
        }
    }

    private fun takePhoto() {
        // Throws when the camera has not finished binding, for example if the shutter is pressed
        // before permission is granted.
        val capture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val metadata = ImageCapture.Metadata()
        metadata.isReversedHorizontal = false
        // The file is named after the current time in milliseconds, so two captures in the same
        // millisecond would share a name.
        val file = FileUtils.createFile(this, System.currentTimeMillis().toString() + ".png")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()
        // The callback runs on cameraExecutor, so every change to photoPaths and to the views is
        // posted to the UI thread.
        capture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                runOnUiThread {
                    photoPaths.add(file.absolutePath)
                    // The session ends when the limit is reached or single shot is active. For
                    // example, single shot opens the preview after 1 photo, and a card type with
                    // maxCount 2 in multi shot opens it after the second.
                    if (photoPaths.size == maxCount || findCachedView<TextView>(id.rb_take_single).isSelected) {
                        // Without a card type (document scanning) no two-sided card is matched.
                        if (cardType?.contains("\u8eab\u4efd\u8bc1") != true
                            && cardType?.contains("\u6237\u53e3\u672c(\u53cc\u62fc)") != true
                            && cardType?.contains("\u5361\u8bc1(\u53cc\u62fc)") != true
                            || photoPaths.size != 2
                        ) {
                            openPreview()
                        } else {
                            openPreview()
                        }
                        // In card mode the switcher and tabs stay hidden behind the preview.
                        if (contentType == 1) {
                            findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
                            findCachedView<TabLayout>(id.tab_function).visibility = View.GONE
                        }
                    } else {
                        // More photos are allowed: the mode buttons are hidden so the mode cannot
                        // change mid-session, and the more-photos panel is shown.
                        findCachedView<TextView>(id.tv_take_more_tip).visibility = View.VISIBLE
                        findCachedView<TextView>(id.rb_take_single).visibility = View.GONE
                        findCachedView<RadioButton>(id.rb_take_more).visibility = View.GONE
                        findCachedView<FrameLayout>(id.fy_more).visibility = View.VISIBLE
                        if (contentType == 1) {
                            findCachedView<TextView>(id.album_button_one).visibility = View.GONE
                            findCachedView<LinearLayout>(id.rg_single_more).visibility = View.VISIBLE
                            findCachedView<TextView>(id.tv_number).text = "0/2"
                            findCachedView<TextView>(id.tv_number).visibility = View.GONE
                            // The !! calls require a card type in mode 1. After the first photo of
                            // one of the matched types, the marker image changes or the counter
                            // shows "1/2"; a second photo of a matched type opens the preview.
                            if (!cardType!!.contains("\u8eab\u4efd\u8bc1")
                                && !cardType!!.contains("\u6237\u53e3\u672c(\u53cc\u62fc)")
                                && !cardType!!.contains("\u5361\u8bc1(\u53cc\u62fc)")
                                || photoPaths.size != 2
                            ) {
                                if (cardType!!.contains("\u8eab\u4efd\u8bc1") && photoPaths.size == 1) {
                                    findCachedView<ImageView>(id.iv_market).setImageResource(2131492900)
                                } else if (cardType!!.contains("\u6237\u53e3\u672c(\u53cc\u62fc)") && photoPaths.size == 1) {
                                    findCachedView<ImageView>(id.iv_market).setImageResource(2131492935)
                                } else if (cardType!!.contains("\u5361\u8bc1(\u53cc\u62fc)") && photoPaths.size == 1) {
                                    findCachedView<TextView>(id.tv_number).visibility = View.VISIBLE
                                    findCachedView<TextView>(id.tv_number).text = "1/2"
                                }
                            } else {
                                openPreview()
                            }
                        }
                        refreshThumbnail()
                    }
                }
            }

            // A failed capture is only logged. photoPaths and the views stay unchanged, so the
            // user can simply try again.
            override fun onError(exception: ImageCaptureException) {
                Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                exception.printStackTrace()
            }
        })
    }

    private fun onTakePhotoClick() {
        // In multi shot at the limit, the switcher is hidden and a toast shows maxCount instead of
        // capturing. Single shot always captures.
        if (findCachedView<RadioButton>(id.rb_take_more).isSelected) {
            if (photoPaths.size == maxCount) {
                findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
                ToastUtil.showToast("\u6700\u591a\u652f\u6301\u62cd\u6444" + maxCount + "\u5f20")
                return
            }
        }
        takePhoto()
    }

    /**
     * Puts the screen into card capture: multi shot is selected, the card-mode album button
     * replaces the general one, and the tabs and switcher are hidden before the type-specific
     * limit and marker are applied.
     */
    private fun showCardTypeUi(value: String, refresh: Boolean) {
        findCachedView<TextView>(id.rb_take_single).isSelected = false
        findCachedView<RadioButton>(id.rb_take_more).isSelected = true
        findCachedView<TextView>(id.tv_card_back).visibility = View.INVISIBLE
        findCachedView<TextView>(id.album_button).visibility = View.GONE
        findCachedView<TextView>(id.album_button_one).visibility = View.VISIBLE
        findCachedView<FrameLayout>(id.fy_more).visibility = View.GONE
        findCachedView<RecyclerView>(id.ry_child_function).visibility = View.VISIBLE
        findCachedView<TabLayout>(id.tab_function).visibility = View.GONE
        findCachedView<LinearLayout>(id.ly_camera).visibility = View.VISIBLE
        findCachedView<TextView>(id.tv_take_more_tip).visibility = View.GONE
        findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
        applyCardType(value)
    }

    /**
     * Sets maxCount and the marker image from the card type string. An unknown string leaves both
     * unchanged. The isAgain checks run last and override the type's limit: for example, isAgain 2
     * with selectorNumber 5 turns a type limit of 2 into 5.
     */
    private fun applyCardType(value: String) {
        when (value) {
            "\u5361\u8bc1(\u53cc\u62fc)" -> {
                maxCount = 2
                findCachedView<TextView>(id.tv_number).visibility = View.VISIBLE
                findCachedView<ImageView>(id.iv_market).setImageResource(2131492939)
            }
            "\u5361\u8bc1" -> {
                maxCount = 20
                findCachedView<TextView>(id.tv_number).visibility = View.GONE
                findCachedView<ImageView>(id.iv_market).setImageResource(2131492939)
            }
            "\u62a4\u7167" -> {
                maxCount = 20
                findCachedView<TextView>(id.tv_number).visibility = View.GONE
                findCachedView<ImageView>(id.iv_market).setImageResource(2131492932)
            }
            "\u6237\u53e3\u672c" -> {
                maxCount = 20
                findCachedView<TextView>(id.tv_number).visibility = View.GONE
                findCachedView<ImageView>(id.iv_market).setImageResource(2131492939)
            }
            "\u884c\u9a76\u8bc1" -> {
                maxCount = 20
                findCachedView<TextView>(id.tv_number).visibility = View.GONE
                findCachedView<ImageView>(id.iv_market).setImageResource(2131492944)
            }
            "\u8eab\u4efd\u8bc1" -> {
                maxCount = 2
                findCachedView<TextView>(id.tv_number).visibility = View.GONE
                findCachedView<ImageView>(id.iv_market).setImageResource(2131492899)
            }
            "\u94f6\u884c\u5361" -> {
                maxCount = 20
                findCachedView<TextView>(id.tv_number).visibility = View.GONE
                findCachedView<ImageView>(id.iv_market).setImageResource(2131492882)
            }
            "\u9a7e\u9a76\u8bc1" -> {
                maxCount = 20
                findCachedView<TextView>(id.tv_number).visibility = View.GONE
                findCachedView<ImageView>(id.iv_market).setImageResource(2131492944)
            }
            "\u6237\u53e3\u672c(\u53cc\u62fc)" -> {
                maxCount = 2
                findCachedView<TextView>(id.tv_number).visibility = View.GONE
                findCachedView<ImageView>(id.iv_market).setImageResource(2131492938)
            }
            else -> {}
        }
        // isAgain 1 forces single shot even for card types that selected multi shot above.
        if (isAgain == 1) {
            findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
            findCachedView<TextView>(id.rb_take_single).isSelected = true
            findCachedView<RadioButton>(id.rb_take_more).isSelected = false
        }
        if (isAgain != 0) {
            maxCount = selectorNumber
        }
    }

    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        // Both permissions are reported together, so the picker opens once.
        RxPermissions(this).requestEachCombined(*storagePermissions).subscribe { permission ->
            if (permission.granted) {
                startActivityForResult(
                    Intent(this, PhotoSelectActivity::class.java)
                        .putExtra("isagin", isAgain)
                        .putExtra("isSelectorqNumber", selectorNumber)
                        .putExtra("contentType", contentType),
                    700
                )
            } else if (permission.shouldShowRequestPermissionRationale) {
                showPermissionSettingDialog()
            } else {
                showPermissionSettingDialog()
            }
        }
    }

    private fun openPreview(qrContent: String? = null) {
        // Clearing the flag makes onResult ignore further QR values until onResume sets it again.
        isForeground = false
        // In return mode the paths go back to the caller with result 601 and the screen closes,
        // without building a title or timestamp.
        if (isAgain != 0) {
            val photo = Photo(photoPaths)
            val intent = Intent()
            intent.putExtra("photos", photo)
            setResult(601, intent)
            finish()
        } else {
            val currentTimeMillis = System.currentTimeMillis()
            val title: String
            var content: String? = null
            // The title depends on the mode, and modes without an entry, such as 6 and 7, get an
            // empty title. Only QR mode carries the scanned text as content.
            when (contentType) {
                0 -> title = "\u6587\u6863\u626b\u63cf"
                1 -> title = "\u8bc1\u4ef6\u626b\u63cf"
                2 -> title = "\u7ea2\u9152\u8bc6\u522b"
                3 -> title = "\u6587\u5b57\u63d0\u53d6"
                4 -> {
                    title = "\u4e8c\u7ef4\u7801\u626b\u63cf"
                    content = qrContent
                }
                5 -> title = "\u8425\u4e1a\u6267\u7167\u6838\u9a8c"
                8 -> title = "\u5730\u6807\u8bc6\u522b"
                9 -> title = "\u6dfb\u52a0\u6c34\u5370"
                else -> title = ""
            }
            // The name is the title followed by the formatted capture time, and that same time is
            // stored in the Photo.
            val name = title + DateUtil.format(currentTimeMillis)
            val type = cardType ?: ""
            // An empty QR string is stored as null.
            val result = if (content.isNullOrEmpty()) null else content
            val photo = Photo(photoPaths, title, name, type, 0, currentTimeMillis, null, result)
            // resetCapture assigns a new list rather than clearing the old one, so the list
            // already passed to Photo keeps its entries.
            resetCapture()
            startActivityForResult(
                Intent(this, PhotoPreviewActivity::class.java)
                    .putExtra("photos", photo)
                    .putExtra("contentType", contentType)
                    .putExtra("cardType", cardType),
                998
            )
        }
    }

    /**
     * type is 0 for a tab switch to position, 1 for single shot, 2 for multi shot, 3 for card
     * back, and 4 for leaving the screen. With photos pending, a dialog asks first and
     * ModeSwitchAction carries out the choice on confirm. With no photos pending, the action runs
     * at once.
     */
    private fun confirmSwitch(type: Int, position: Int = 0) {
        if (photoPaths.size > 0) {
            val switchMessage = "\u5207\u6362\u5c06\u653e\u5f03\u5df2\u62cd\u6444\u9875\u9762\uff0c\u786e\u5b9a\u5207\u6362\u5417\uff1f"
            if (switchTipDialog == null) {
                // The dialog is built once, with a message chosen by the first type. The message
                // is set again after each show, so later calls with a different type still show
                // the right text.
                switchTipDialog = ModeSwitchDialog(
                    this,
                    "\u63d0\u793a",
                    if (type == 0) {
                        "\u5207\u6362\u5c06\u653e\u5f03\u5df2\u62cd\u6444\u9875\u9762\uff0c\u786e\u5b9a\u5207\u6362\u5417\uff1f"
                    } else {
                        "\u8fd4\u56de\u5c06\u653e\u5f03\u5df2\u62cd\u6444\u9875\u9762\uff0c\u786e\u8ba4\u8fd4\u56de\u5417\uff1f"
                    }
                )
            }
            switchTipDialog!!.setOnConfirmClickListener(ModeSwitchAction(type, this, position))
            // Cancelling a tab switch selects the last confirmed tab again.
            switchTipDialog!!.setOnCancelClickListener(TabSelectAction(type, this))
            switchTipDialog!!.show()
            // The message is set after show(), so it overwrites the text the dialog was built
            // with.
            switchTipDialog!!.setMessage(
                if (type != 0) {
                    "\u8fd4\u56de\u5c06\u653e\u5f03\u5df2\u62cd\u6444\u9875\u9762\uff0c\u786e\u8ba4\u8fd4\u56de\u5417\uff1f"
                } else {
                    switchMessage
                }
            )
        } else if (type != 1 && type != 2) {
            // Card back with no photos pending resets the capture, marks multi shot, and hides the
            // camera and tabs so only the card list remains.
            if (type == 3) {
                resetCapture()
                findCachedView<RadioButton>(id.rb_take_more).isSelected = true
                findCachedView<LinearLayout>(id.ly_camera).visibility = View.GONE
                findCachedView<TabLayout>(id.tab_function).visibility = View.GONE
            } else if (type == 0) {
                // contentType must change before resetCapture and updateFunctionUi, because both
                // branch on it.
                contentType = position
                resetCapture()
                updateFunctionUi(position)
            } else {
                // Reached by type 4, and by any type other than 0 through 3.
                finish()
            }
        } else {
            // Type 1 selects single shot and type 2 multi shot, each followed by a toast.
            setTakeMode(type)
            ToastUtil.showToast(if (type == 1) "\u542f\u7528\u5355\u5f20\u62cd\u6444" else "\u542f\u7528\u591a\u5f20\u62cd\u6444")
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                // If getting the provider fails, a toast is shown and nothing is bound.
                // cameraProvider keeps its earlier value, if any.
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "\u542f\u52a8\u76f8\u673a\u5931\u8d25", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "\u542f\u52a8\u76f8\u673a\u5931\u8d25", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            // The view's display is null until the view is attached to a window, so rotation falls
            // back to ROTATION_0 in that case.
            val rotation = if (findCachedView<PreviewView>(id.camera_view).display != null) {
                findCachedView<PreviewView>(id.camera_view).display.rotation
            } else {
                Surface.ROTATION_0
            }
            // cameraProvider was just assigned above, so this throw would need the future to yield
            // null.
            val provider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
            val previewBuilder = Preview.Builder()
            previewBuilder.setTargetRotation(rotation)
            previewBuilder.setTargetResolution(Size(1080, 1920))
            preview = previewBuilder.build()
            val captureBuilder = ImageCapture.Builder()
            captureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            // Flash is read once here. Later toggles reach the live use case through
            // imageCapture.flashMode.
            captureBuilder.setFlashMode(flashMode)
            captureBuilder.setTargetRotation(rotation)
            captureBuilder.setTargetResolution(Size(1080, 1920))
            imageCapture = captureBuilder.build()
            val analysisBuilder = ImageAnalysis.Builder()
            analysisBuilder.setTargetResolution(Size(1080, 1920))
            analysisBuilder.setTargetRotation(rotation)
            val imageAnalyzer = analysisBuilder.build()
            // Re-enabling qrResultEnabled on every bind allows exactly one result per bind in QR
            // mode.
            if (contentType == 4) {
                qrResultEnabled = true
                imageAnalyzer.setAnalyzer(cameraExecutor, BarcodeAnalyzer(::onResult))
                qrAnalyzerBound = true
            } else {
                // When not scanning QR codes, each frame is closed at once. ImageAnalysis
                // delivers no further frames until the current one is closed, so this keeps the
                // pipeline moving without doing any work.
                imageAnalyzer.setAnalyzer(cameraExecutor) { image -> image.close() }
                qrAnalyzerBound = false
            }
            // Unbinding first keeps repeated calls from stacking use cases on the lifecycle.
            provider.unbindAll()
            try {
                // Binds to this activity's lifecycle, so CameraX also stops the camera when the
                // activity stops. The surface provider is attached only after binding succeeds.
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, imageAnalyzer)
                preview?.setSurfaceProvider(findCachedView<PreviewView>(id.camera_view).surfaceProvider)
            } catch (e: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Called once from initViews. It applies the launch extras, creates the executor and display
     * listener that startCamera and takePhoto rely on, and binds the camera only when permission
     * is already held. Otherwise binding waits for a permission request.
     */
    private fun setupCamera() {
        findCachedView<TextView>(id.rb_take_single).isSelected = true
        findCachedView<RadioButton>(id.rb_take_more).isSelected = false
        val launchIntent = intent
        if (launchIntent != null) {
            // Missing extras default to 0, and to null for cardType, which gives general capture
            // with no return to a caller.
            contentType = launchIntent.getIntExtra("contentType", 0)
            isAgain = launchIntent.getIntExtra("isagin", 0)
            selectorNumber = launchIntent.getIntExtra("isSelectorqNumber", 0)
            cardType = launchIntent.getStringExtra("cardType")
            lastContentType = contentType
        }
        // QR mode hides the whole bottom bar and shows the scan frame, and it marks multi shot so
        // single-shot completion cannot trigger.
        if (contentType == 4) {
            findCachedView<LinearLayout>(id.rg_single_more).visibility = View.GONE
            findCachedView<TextView>(id.rb_take_single).isSelected = false
            findCachedView<RadioButton>(id.rb_take_more).isSelected = true
            findCachedView<ScanBoxView>(id.scanner_view).visibility = View.VISIBLE
            findCachedView<LinearLayout>(id.ry_bottom_function).visibility = View.GONE
        }
        // Created before startCamera, because the capture callback and analyzer are given this
        // executor.
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        // Resets the flash icon through the observer now that the layout exists.
        flashMode = ImageCapture.FLASH_MODE_OFF
        // The display is only available once the view is attached, so the lookup is posted until
        // after layout.
        findCachedView<PreviewView>(id.camera_view).post {
            displayId = findCachedView<PreviewView>(id.camera_view).display.displayId
        }
        // Return mode takes the caller's limit from the start. updateFunctionUi and applyCardType
        // apply it again later.
        if (isAgain != 0) {
            maxCount = selectorNumber
        }
        if (contentType == 0) {
            findCachedView<LinearLayout>(id.rg_single_more).visibility = View.VISIBLE
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestCameraPermission() {
        RxPermissions(this).requestEach(*cameraPermissions).subscribe { permission ->
            if (permission.granted) {
                startCamera()
            } else if (permission.shouldShowRequestPermissionRationale) {
                showPermissionSettingDialog()
            } else {
                showPermissionSettingDialog()
            }
        }
    }

    fun addTab(tab: String) {
        // The custom view has to be created through createTabView so that tabViews stays aligned
        // with tab positions.
        val view = createTabView(tab)
        findCachedView<TabLayout>(id.tab_function)
            .addTab(findCachedView<TabLayout>(id.tab_function).newTab().setCustomView(view))
    }

    /**
     * The dialog is built once. Its action and text are set again on every call from type: callers
     * pass 0 when storage permission is missing and 1 when camera permission is missing.
     */
    private fun showPermissionHintDialog(type: Int) {
        if (permissionHintDialog == null) {
            permissionHintDialog = PermissionDialog(this)
        }
        permissionHintDialog!!.setListener(PermissionHintAction(type, this))
        permissionHintDialog!!.setContentText(type)
        permissionHintDialog!!.show()
    }
}
