/*
 * Centered dialog with the ad_success layout, a 0.8 dim and no header or footer. Its confirm
 * button finishes the activity the dialog was built with and then dismisses the dialog.
 */
package app.scan.ui.result.dialog

import android.app.Activity
import android.widget.TextView

import com.ys.scan.smooth.R

import app.ui.dialog.BaseCenterDialog

class SuccessDialog(activity: Activity) : BaseCenterDialog(activity) {

  /**
   * Kept so the confirm button can finish this activity.
   */
  private  var activity: Activity=activity

    private val layoutId= R.layout.ad_success

    override fun getLayoutId(): Int = layoutId


    override fun initListeners(){
        findViewById<TextView>(R.id.tv_successfully_saved_sure).setOnClickListener {
            activity.finish()
            dismiss()
        }
    }


    override fun getHeaderView(): Nothing? = null


    override fun getFooterView(): Nothing? = null


    override fun getDimAmount(): Float =0.8f




}
