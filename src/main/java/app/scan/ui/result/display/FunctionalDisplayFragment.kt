/*
 * Shows a feature-introduction screen with an animation and a message, and opens the CAFESP
 * activity once storage read and write permissions are held. A tap on the use button runs
 * checkStoragePermissions, then launchScan if both permissions are granted, otherwise a
 * PermissionDialog whose confirm calls requestStoragePermission. That method asks the system only
 * while the "isHomeFragmentReqPer" preference key is absent, and falls back to a SettingDialog
 * that opens the app's settings. The PermissionDialog is created once and reused, while a new
 * SettingDialog is built each time.
 */
package app.scan.ui.result.display

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import app.network.util.util.SpUtil
import com.ralrobex.module.feedback.FeedbackActivity
import com.gartatix.mmddd.ssss.maaa.CAFESP
import com.ys.scan.smooth.R
import app.scan.ui.result.dialog.SettingDialog
import app.ui.dialog.PermissionDialog
import app.permission.request.PermissionRequester
import com.obmeren.app.fragment.BaseFragment
import app.network.util.ClickBinder
import app.network.util.util.StatusBarUtil
import app.common.base.util.PermissionChecker

class FunctionalDisplayFragment : BaseFragment() {
    /**
     * Assigned only in showPermissionDialog, which runs before any use of this field.
     */
    private lateinit var settingDialog: SettingDialog
    /**
     * Passed as varargs to the runtime request and as an array to
     * PermissionChecker.hasPermissions, so both paths check the same pair.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Forwards to the permission check, which looks at storage permissions only.
     */
    @SuppressLint("CheckResult")
    fun onStoragePermissionsRequested() {
        checkStoragePermissions()
    }

    /**
     * Opens CAFESP with the fixed extras "from_statu" = 8 and "isCameraToGallery" = false.
     */
    private fun launchScan() {
        val intent = Intent(requireActivity(), CAFESP::class.java)
        intent.putExtra("from_statu", 8)
        intent.putExtra("isCameraToGallery", false)
        startActivity(intent)
    }

    /**
     * 检查存储权限,未授予则弹出权限说明弹窗
     */
    private fun checkStoragePermissions() {
        // Both permissions must report granted; if either is missing, the explanation dialog is
        // shown instead.
        if (PermissionRequester(this).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && PermissionRequester(this).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            launchScan()
        }else{

            // Created on the first denied tap and reused afterwards; setListener runs on every
            // tap, so the dialog keeps only the most recent listener.
            if(permissionDialog == null){
                permissionDialog = PermissionDialog(requireActivity());
            }
            permissionDialog?.setListener(object : PermissionDialog.OnSettingListener{
                override fun onGranted() {
                    requestStoragePermission();
                }
            })
            permissionDialog?.show();

        }
    }


    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        // Only the key's presence counts, not its stored value, so the system prompt is shown once
        // and every later call goes to the else branch.
        val isHomeFragmentReqPer = SpUtil.contains("isHomeFragmentReqPer")
        if (!isHomeFragmentReqPer) {
            SpUtil.put("isHomeFragmentReqPer", true)
            // The key is written before the request, so it stays set even if the prompt is
            // dismissed; any result other than granted leads to the settings dialog.
            PermissionRequester(this).request(
                *storagePermissions
            ).subscribe { it ->
                if (it.granted) {
                    launchScan()
                } else if (it.permanentlyDenied) {
                    showPermissionDialog()
                } else {
                    showPermissionDialog()
                }
            }
        } else {
            // After the first request, permissions are only checked again, and a denial sends the
            // user to the app settings rather than a new system prompt.
            if (PermissionChecker.hasPermissions(storagePermissions, requireActivity())) {
                launchScan()
            } else {
                showPermissionDialog()
            }
        }
    }
    private fun showPermissionDialog() {
        // A new dialog is built on each call, and the field holds only the latest one.
        this.settingDialog = SettingDialog(requireActivity())
        this.settingDialog.setListener(object : SettingDialog.ConfirmListener{
            override fun onConfirm() {
                PermissionChecker.openSettings(requireActivity())
            }
        });
        this.settingDialog.show()
    }

    private var permissionDialog: PermissionDialog? = null


    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun layoutId(): Int {
        return R.layout.activity_functional_display
    }

    override fun initView() {

        // These two flags are set to true every time the view is initialized.
        SpUtil.put("isFirst",true)
        SpUtil.put("showFunNa",true)
        StatusBarUtil.adjustTopBar(requireActivity(),requireView().findViewById<LinearLayout>(R.id.ll_functional_display_all))
        requireView().findViewById<TextView>(R.id.functional_display_message).text = "百变造型，超多发型随心换！"
        // The image folder is set before the JSON is loaded so that the animation's image layers
        // are found in that folder.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_bbfx/images"
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_bbfx/data.json")
        requireView().findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
        //立即使用
        ClickBinder.bindClicks(requireView().findViewById<TextView>(R.id.tv_functional_display_immediate_use), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                onStoragePermissionsRequested();
            }

        })
        //投诉举报
        ClickBinder.bindClicks(requireView().findViewById<TextView>(R.id.tv_report), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                startActivity(Intent(
                    requireActivity(),
                    FeedbackActivity::class.java
                ).putExtra("title", "投诉举报"))
            }

        })
    }


    override fun loadData() {
    }
}
