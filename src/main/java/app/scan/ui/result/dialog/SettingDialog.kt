/*
 * Centered dialog with the dialog_setting layout, a 0.8 dim and no header or footer. The setting
 * button calls the ConfirmListener, if one is set, and then closes the dialog, while cancel only
 * closes it.
 */
package app.scan.ui.result.dialog

import android.content.Context
import android.widget.TextView

import com.ys.scan.smooth.R

import app.ui.dialog.BaseCenterDialog

class SettingDialog(context: Context) : BaseCenterDialog(context) {

    private val layoutId= R.layout.dialog_setting

    interface ConfirmListener {
        fun onConfirm()
    }

   private var listener:SettingDialog.ConfirmListener?=null

    /**
     * Passing null removes the listener, so confirming then only closes the dialog.
     */
    fun setListener(l: ConfirmListener?) { listener = l }

    override fun getLayoutId(): Int = layoutId


    override fun initListeners(){
        findViewById<TextView>(R.id.bt_setting).setOnClickListener {
                listener?.onConfirm()
             dismiss()
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
    }


    override fun getHeaderView(): Nothing? = null


    override fun getFooterView(): Nothing? = null


    override fun getDimAmount(): Float =0.8f



}
