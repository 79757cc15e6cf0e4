/*
 * Shows recognized text from one or more images in an editable field, where the user can page
 * through the list, copy or share the current text, and toggle a photo-check mode. currentIndex is
 * the shared state: each paging handler changes it, then refreshes the counter label, the field
 * text and the arrow states through updateButtons. A TextWatcher writes every edit back into the
 * matching list entry, so edits survive paging and are visible to whoever holds the same list.
 * Actions go to the listener as integer codes, and completion dismisses the dialog only when a
 * listener is set.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.badsmm.yybbb.WordsResultBean
import com.ys.scan.smooth.R

import app.network.util.toast.ToastUtil
import com.share.file.util.ShareUtils
import app.main.util.hideKeyboard

class WordsResultDialog(private val mContext: Context,val words: MutableList<WordsResultBean>?): BaseDialogFragment() {
    interface OnActionListener {
        fun onAction(type: Int) // 0: 返回, 1: 完成, 3: 上一张, 4: 下一张
    }
    var listener: OnActionListener? = null

    override fun layoutId(): Int {
        return 2131427422
    }

    /**
     * One-based position into words, and every lookup subtracts one, so index 1 reads words[0].
     */
    private var currentIndex = 1  // 当前显示的图片索引

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here rather than earlier because every lookup below depends on requireView(),
        // which needs the created view.
        initView()
    }

    @SuppressLint("SuspiciousIndentation")
    fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            listener?.onAction(0)
        }
        if (words != null)
        {
            // Filled before the TextWatcher is attached further down, so this first setText writes
            // nothing back into the list.
            requireView().findViewById<EditText>(R.id.et_content).setText(words.get(currentIndex-1).words)


            // The counter and arrows are shown only for more than one entry. For example, with 3
            // entries the label starts as "1/3", with back disabled and next enabled.
            if (words.size>1)
            {
                requireView().findViewById<LinearLayout>(R.id.ly_selector_index).visibility=View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_photo_number).text=currentIndex.toString()+"/"+words.size
                updateButtons()
            }
            requireView().findViewById<TextView>(R.id.tv_photo_number).isSelected=false
            requireView().findViewById<TextView>(R.id.tv_check_photo).setOnClickListener {
                requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected=!requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected


               // The new selected state picks the mode. Selected swaps the end drawable and label,
               // hides ly_content and closes the keyboard, while unselected restores the other
               // drawable, the label and the content.
               if ( requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected)
               {
                   requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(2131492970),null)
                   requireView().findViewById<TextView>(R.id.tv_check_photo).text="隐藏图片"
                   requireView().findViewById<LinearLayout>(R.id.ly_content).visibility= View.GONE
                   val view=requireView().findViewById<TextView>(R.id.tv_check_photo)
                   view.hideKeyboard();
               }else{
                   requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(2131492917),null)
                   requireView().findViewById<TextView>(R.id.tv_check_photo).text="校验图片"
                   requireView().findViewById<LinearLayout>(R.id.ly_content).visibility= View.VISIBLE
               }
            }
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
                currentIndex--
                requireView().findViewById<TextView>(R.id.tv_photo_number).text="$currentIndex"+"/"+words.size
                // The index is changed before setText, so the watcher's write-back lands on the
                // newly shown entry and stores its trimmed text.
                requireView().findViewById<EditText>(R.id.et_content).setText(words.get(currentIndex-1).words)
                updateButtons()
                listener?.onAction(3)
            }

            requireView().findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
                currentIndex++
                requireView().findViewById<TextView>(R.id.tv_photo_number).text="$currentIndex"+"/"+words.size
                requireView().findViewById<EditText>(R.id.et_content).setText(words.get(currentIndex-1).words)
                updateButtons()
                listener?.onAction(4)
            }
        }



        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the field's current trimmed text, which matches what the watcher has stored
            // for the current entry.
            val clip = ClipData.newPlainText("拍图识字", requireView().findViewById<EditText>(R.id.et_content).text.toString().trim())
            clipboard.setPrimaryClip(clip)
            ToastUtil.showToast("复制成功")
        }
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener {
            ShareUtils.share(mContext, requireView().findViewById<EditText>(R.id.et_content).text.toString().trim())
        }
        requireView().findViewById<LinearLayout>(R.id.ly_complte).setOnClickListener {
            // Completion works only with a listener. Without one, the tap does nothing and the
            // dialog stays open.
            listener?.let {
                it.onAction(1)
                dismiss()
            }



        }

        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object :  TextWatcher {
            // 输入框输入后调用
            override fun afterTextChanged(s: Editable?) {
                // Fires on user edits and on every paging setText, keeping words in step with the
                // field.
                words!!.get(currentIndex-1).words=    s.toString().trim()
            }

            // 文本改变前调用
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // 文本改变过程中调用
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, after: Int) {
              }
        })
    }
    /**
     * Sets the arrows from the position. At 1 only next is enabled, at words.size only back is
     * enabled, and any other position enables both. For example, with size 3 and index 2, both
     * arrows are enabled with their active images.
     */
    fun updateButtons() {
        if (currentIndex == 1) {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(2131492881)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(2131492951)
        } else if (currentIndex == words!!.size) {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(2131492880)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(2131492952)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(2131492880)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(2131492951)
        }
    }


    override fun widthRatio() = 1f
    override fun usesCustomWindow() = false
    /**
     * Left empty, because all view wiring happens in the no-argument initView called from
     * onViewCreated.
     */
    override fun initView(contentView: View?, state: Bundle?) {}
    override fun enterAnimationId() = 0

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
