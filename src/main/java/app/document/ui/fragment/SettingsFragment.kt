/*
 * Builds a settings screen that ties each row to an analytics event, a web page, an activity or a
 * dialog, and keeps a checkbox in step with a stored preference. initView does all of the wiring
 * once the view exists. The update row starts a main-thread coroutine that fetches a remote config
 * entry, parses it with Gson, and then either opens an update dialog or shows a toast. Account
 * deletion, through a two-dialog chain, and withdrawing the privacy agreement both post the shared
 * finishRunnable on the main-looper handler, so the app logs out and calls popAllActivity three
 * seconds later. The coroutine job is cancelled in onDestroyView.
 */
package app.document.ui.fragment

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import app.common.util.helper.ChannelUtils
import app.network.util.ClickBinder
import app.network.util.util.StatusBarUtil
import app.network.util.HistoryCleaner
import app.network.util.toast.ToastUtil
import app.network.util.VersionInfo
import app.network.util.VersionUtils
import app.core.dialog.AccountDialog
import app.ui.dialog.PrivacyDialog
import app.core.dialog.UpdateDialog
import app.main.util.setOnClick
import app.core.util.AppUtils
import app.network.util.util.SpUtil
import app.login.core.core.LoginState
import app.document.ui.base.BaseFragment
import app.document.ui.web.WebHelper
import app.data.service.ServiceFactory
import com.androidx.utilcode.CoreAppActivityUtil
import com.google.gson.Gson
import com.badsmm.yybbb.ConfigListRequest
import com.badsmm.yybbb.VersionConfig
import com.gartatix.mmddd.LaunchActivity
import com.gartatix.mmddd.mmm.ABOUT
import com.ralrobex.module.feedback.FeedbackActivity
import com.umeng.analytics.MobclickAgent
import com.ys.scan.smooth.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.support.v4.startActivity

class SettingsFragment : BaseFragment() {

    /**
     * Each dialog is created on its first click and reused after that; its listener is set again
     * before every show, which replaces the previous listener.
     */
    private var accountDialog: AccountDialog? = null
    private var cancelledDialog: AccountDialog? = null
    private var privacyDialog: PrivacyDialog? = null
    private var updateDialog: UpdateDialog? = null

    /**
     * Bound to the main looper, so finishRunnable runs on the UI thread three seconds after
     * whichever confirm path posted it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Both exit paths share this runnable. It first removes every pending callback on this
     * handler, so a second posted copy, for example after confirming twice, does not run again. It
     * then marks the user logged out, clears history and pops all activities.
     */
    private val finishRunnable = Runnable {
        handler.removeCallbacksAndMessages(null)
        LoginState.isLoggedIn = false
        // Resets the same preference that the iv_check button is restored from in initView.
        AppUtils.getPrefs().setChecked(false)
        HistoryCleaner.clearHistory()
        CoreAppActivityUtil.getInstance().popAllActivity()
    }


    override fun getLayoutId(): Int = 2131427452


    /**
     * Uses requireView throughout, so it must run only after the fragment's view has been created.
     */
    override fun initView() {
        // The status bar takes a light font before the top layout is adjusted for this screen.
        StatusBarUtil.applyStatusBarStyle(requireActivity(), false)
        //调整顶部布局
        StatusBarUtil.adjustTopBar(requireActivity(), requireView().findViewById(R.id.rl_pro_top))

        requireView().findViewById<TextView>(R.id.tv_version).text = "V " + VersionInfo.getVersion()

        // The button's selected state is restored from the stored preference each time the view is
        // built.
        requireView().findViewById<ImageButton>(R.id.iv_check).isSelected = AppUtils.getPrefs().isChecked()
        requireView().findViewById<ImageButton>(R.id.iv_check).setOnClick { v ->
            v.isSelected = !requireView().findViewById<ImageButton>(R.id.iv_check).isSelected
            AppUtils.getPrefs().setChecked(requireView().findViewById<ImageButton>(R.id.iv_check).isSelected)
        }

        ClickBinder.bindClicks(requireView().findViewById(R.id.rl_update1), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(requireActivity(), "jcgx")
                val params = ConfigListRequest()
                params.appSource = "yrsm"
                params.channelName = ChannelUtils.getChannel(requireActivity())
                params.configKey = "version_message_info"

                // The job is kept in a field so onDestroyView can cancel the check if the view
                // goes away first.
                job=CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val result = ServiceFactory(1).create().fetchConfigList(params)
                        // Every outcome except opening the dialog ends in the same toast: a code
                        // other than 200, an empty configValue, a status other than 1, a local
                        // version that is not older, or any exception.
                        if (result.code==200){
                            if (result.data?.configValue.isNullOrEmpty()){
                                ToastUtil.showToast("您已是最新版本")
                                return@launch
                            }
                            val configItem = result.data
                            // configValue holds a JSON string that is parsed into VersionConfig;
                            // the empty case was already handled above.
                            val data=Gson().fromJson(configItem?.configValue,VersionConfig::class.java)
                            if (configItem?.status==1){
                                // A null config or a missing versionId returns silently, with no
                                // toast.
                                if (data==null || data.versionId==null)return@launch
                                val localVersion= VersionInfo.getVersion()
                                val serverVersion= data.versionId
                                // The local version goes first; the dialog opens only when
                                // isNewerVersion reports the server version as newer.
                                if (VersionUtils.VersionComparator.isNewerVersion(localVersion,serverVersion!!)){
                                    // The remaining fields are force-unwrapped, so a null among
                                    // them throws inside the try and the catch shows the toast
                                    // instead of the dialog.
                                    updateDialog= UpdateDialog(requireActivity(),data.versionId!!,data.versionBody!!,data.downloadUrl!!,data.mustUpdate!!)
                                    updateDialog!!.show()
                                }else{
                                    ToastUtil.showToast("您已是最新版本")
                                }
                            }else{
                                ToastUtil.showToast("您已是最新版本")
                            }
                        }else{
                            ToastUtil.showToast("您已是最新版本")
                        }

                    }catch (e:Exception){
                        ToastUtil.showToast("您已是最新版本")
                    }
                }
            }
        })

        ClickBinder.bindClicks(requireView().findViewById(R.id.rl_invite1), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(requireActivity(), "xhys")
                // The trailing 0 is also passed for the privacy page; the SDK and list rows below
                // leave it out and use the method's default.
                WebHelper.openWeb(requireActivity(),"user_agreement","用户协议", 0)
            }
        })

        ClickBinder.bindClicks(requireView().findViewById(R.id.rl_gywm), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(requireActivity(), "gywm")
                startActivity<ABOUT>()
            }
        })

        ClickBinder.bindClicks(requireView().findViewById(R.id.rl_yjfk), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(requireActivity(), "yjfk")
                startActivity(Intent(requireActivity(), FeedbackActivity::class.java)
                    .putExtra("title", "意见反馈"))
            }
        })
        ClickBinder.bindClicks(requireView().findViewById(R.id.rl_ys), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(requireActivity(), "ysxy")
                WebHelper.openWeb(requireActivity(),"privacy_agreement","隐私政策", 0)
            }
        })




        ClickBinder.bindClicks(requireView().findViewById(R.id.rl_delete), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                // Mode 0 is the first step of deletion; its action opens the second dialog through
                // showCancelledDialog.
                if (accountDialog == null)
                    accountDialog = AccountDialog(requireActivity(), 0)
                accountDialog!!.setActionListener(object : AccountDialog.OnActionListener {
                    override fun onAction() {
                        showCancelledDialog()
                    }

                })
                accountDialog!!.show()

            }
        })

        ClickBinder.bindClicks(requireView().findViewById(R.id.rl_delete_user), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {

                if (privacyDialog == null)
                    privacyDialog = PrivacyDialog(requireActivity())
                privacyDialog!!.setOnConfirmListener(object : PrivacyDialog.ConfirmListener {
                    override fun onConfirm() {
                        // After the toast, the agreement flag is cleared and the exit is scheduled
                        // for 3000 ms later.
                        Toast.makeText(requireActivity(), "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                        // The launcher asks for the agreement again on the next start.
                        SpUtil.put(LaunchActivity.AGREED, false)
                        handler.postDelayed(finishRunnable, 3000)
                    }
                })
                privacyDialog!!.show()

            }
        })

        ClickBinder.bindClicks(requireView().findViewById(R.id.rl_sdk), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                WebHelper.openWeb(requireActivity(),"sdk_list_agreement","第三方SDK列表")
            }
        })

        ClickBinder.bindClicks(requireView().findViewById(R.id.rl_detailed), object : ClickBinder.DebouncedClickListener {
            override fun onClick() {
                WebHelper.openWeb(requireActivity(),"detailed_list_agreement","收集个人信息明示清单")
            }
        })
    }




    /**
     * This is the second step of the deletion chain, reached only from accountDialog's action. It
     * uses its own cached dialog built with mode 1, and confirming it shows a toast and posts
     * finishRunnable after 3000 ms.
     */
    fun showCancelledDialog() {
        if (cancelledDialog == null) cancelledDialog = AccountDialog(requireActivity(), 1)
        cancelledDialog!!.setActionListener(object : AccountDialog.OnActionListener {
            override fun onAction() {
                Toast.makeText(requireActivity(), "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                handler.postDelayed(finishRunnable, 3000)
            }

        })
        cancelledDialog!!.show()
    }

    override fun initData() {

    }
    /**
     * Each update click overwrites this field, so it holds the most recently launched check.
     */
    private var job: Job?=null
    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops a pending update check from showing a dialog or toast once the view is
        // gone.
        job?.cancel()
    }

}
