/*
 * Bottom dialog with two wheels for picking a source language and a target language, which passes
 * the chosen pair to a listener on confirm. initView calls initViews, which fills fromList and
 * toList from createLanguages. Each wheel's callback stores its reported position in fromIndex or
 * toIndex. The confirm button reads both lists at those indices and passes the codes and names to
 * the listener. The lists and indices can be read from outside but are only set inside the class.
 * initViews needs the dialog's view, since every lookup goes through requireView.
 */
package app.ui.privacy.picker

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.picker.model.WheelItem
import com.widget.picker.wheel.WheelPickerView
import com.ys.scan.smooth.R

import app.network.util.ThemeColorReader

import app.ui.dialog.BaseBottomDialog

class LanguagePickerDialog(val mContext: FragmentActivity) : BaseBottomDialog() {

    interface OnLanguageSelectedListener {
        fun onLanguageSelected(fromCode: String, toCode: String, fromName: String, toName: String)
    }

    private var listener: OnLanguageSelectedListener? = null

    var fromList: MutableList<WheelItem> = mutableListOf()
        private set
    var toList: MutableList<WheelItem> = mutableListOf()
        private set
    /**
     * Both indices start at 1 and stay there until a wheel reports a position. In fromList that is
     * "自动检测"; in toList, after its removal, it is "英语".
     */
    var fromIndex = 1
        private set
    var toIndex = 1
        private set

    override fun getLayoutResId(): Int = 2131427432

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    fun setOnLanguageSelectedListener(listener: OnLanguageSelectedListener?) {
        this.listener = listener
    }

    /**
     * 22 entries: 20 languages between an empty first entry and an empty last entry.
     */
    fun createLanguages(): List<WheelItem> = listOf(
        WheelItem("", ""),
        WheelItem("自动检测", "auto"),
        WheelItem("英语", "en"),
        WheelItem("中文", "zh"),
        WheelItem("日语", "jp"),
        WheelItem("韩语", "kor"),
        WheelItem("葡萄牙语", "pt"),
        WheelItem("法语", "fra"),
        WheelItem("德语", "de"),
        WheelItem("意大利语", "it"),
        WheelItem("西班牙", "spa"),
        WheelItem("俄语", "ru"),
        WheelItem("荷兰语", "nl"),
        WheelItem("马来语", "may"),
        WheelItem("瑞典语", "swe"),
        WheelItem("印尼语", "id"),
        WheelItem("波兰语", "pl"),
        WheelItem("罗马尼亚语", "rom"),
        WheelItem("土耳其语", "tr"),
        WheelItem("希腊语", "el"),
        WheelItem("匈牙利语", "hu"),
        WheelItem("", "")
    )

    fun initViews() {
        // The lists are rebuilt on each call, so running initViews again does not duplicate
        // entries.
        fromList = mutableListOf()
        toList = mutableListOf()
        val languages = createLanguages()

        requireView().findViewById<WheelPickerView>(R.id.ry_form).apply {
            setSelectedTextColor(ThemeColorReader.getAccentColor(mContext))
            // fromList keeps all 22 entries in createLanguages order.
            fromList.addAll(languages)
            setItems(fromList)
            setOnWheelViewListener { i, _ -> fromIndex = i }
        }

        requireView().findViewById<WheelPickerView>(R.id.ry_to).apply {
            setSelectedTextColor(ThemeColorReader.getAccentColor(mContext))
            toList.addAll(languages)
            // 目标语言去掉“自动检测”
            toList.removeAt(1)
            // toList has 21 entries, so from every index past 0 it is shifted by one against
            // fromList. An index is only valid for its own wheel's list.
            setItems(toList)
            setOnWheelViewListener { i, _ -> toIndex = i }
        }

        requireView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.iv_down).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            listener?.let {
                // A wheel left on a padding row passes an empty code and name to the listener;
                // the size check only guards empty lists.
                if (fromList.size > 0 && toList.size > 0) {
                    it.onLanguageSelected(
                        fromList[fromIndex].value,
                        toList[toIndex].value,
                        fromList[fromIndex].content,
                        toList[toIndex].content
                    )
                }
            }
            // The dialog closes on confirm whether or not a listener is set.
            dismiss()
        }
    }
}
