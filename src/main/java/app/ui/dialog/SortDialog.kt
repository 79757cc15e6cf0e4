/*
 * Bottom dialog offering six sort options as radio buttons. With a listener set, a click on any of
 * them passes that button's view id to the listener and closes the dialog. initView wires the
 * buttons through bindClickListeners, and views come from a cache that onDestroyView clears.
 */
package app.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.ys.scan.smooth.R

class SortDialog(mContext: Context? = null) : BaseBottomDialog() {

    interface OnSortListener {
        fun onSortSelected(buttonId: Int)
    }

    /**
     * With no listener set, a sort click does nothing and the dialog stays open; only cancel
     * closes it.
     */
    var listener: OnSortListener? = null

    // Views looked up by id, kept until the view is destroyed
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle is called in onCreate because a DialogFragment's style must be set before its
        // dialog is created.
        setStyle(STYLE_NO_TITLE, 2131755734)
    }

    /**
     * Only ever checks the creation-sort button. Passing false leaves the buttons as they are, and
     * before the view exists the safe cast makes this a no-op.
     */
    fun setDefaultSortChecked(checked: Boolean) {
        if (checked)
            (findCachedViewById(R.id.rv_sort_creat) as RadioButton?)?.isChecked = true
    }

    override fun getLayoutResId() = 2131427430

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindClickListeners()
    }

    fun onCreateSortClick(v: View) {
        listener?.let {
            // The id sent is the button's own view id, the same R.id value used to find it, so
            // listeners compare it against those constants.
            it.onSortSelected((findCachedViewById(R.id.rv_sort_creat) as RadioButton).id)
            dismiss()
        }
    }

    fun onSortAClick(v: View) {
        listener?.let {
            it.onSortSelected((findCachedViewById(R.id.rb_sort_a) as RadioButton).id)
            dismiss()
        }
    }

    fun onCreateUSortClick(v: View) {
        listener?.let {
            it.onSortSelected((findCachedViewById(R.id.rv_sort_creat_u) as RadioButton).id)
            dismiss()
        }
    }

    fun onUpdateUSortClick(v: View) {
        listener?.let {
            it.onSortSelected((findCachedViewById(R.id.rv_sort_update_u) as RadioButton).id)
            dismiss()
        }
    }

    fun onCancelClick(v: View) {
        dismiss()
    }

    fun onUpdateSortClick(v: View) {
        listener?.let {
            it.onSortSelected((findCachedViewById(R.id.rv_sort_update) as RadioButton).id)
            dismiss()
        }
    }

    fun onSortZClick(v: View) {
        listener?.let {
            it.onSortSelected((findCachedViewById(R.id.rb_sort_z) as RadioButton).id)
            dismiss()
        }
    }

    fun bindClickListeners() {
        (findCachedViewById(R.id.tv_cancel) as TextView).setOnClickListener { onCancelClick(it) }
        (findCachedViewById(R.id.rv_sort_creat) as RadioButton).setOnClickListener { onCreateSortClick(it) }
        (findCachedViewById(R.id.rv_sort_creat_u) as RadioButton).setOnClickListener { onCreateUSortClick(it) }
        (findCachedViewById(R.id.rv_sort_update_u) as RadioButton).setOnClickListener { onUpdateUSortClick(it) }
        (findCachedViewById(R.id.rv_sort_update) as RadioButton).setOnClickListener { onUpdateSortClick(it) }
        (findCachedViewById(R.id.rb_sort_a) as RadioButton).setOnClickListener { onSortAClick(it) }
        (findCachedViewById(R.id.rb_sort_z) as RadioButton).setOnClickListener { onSortZClick(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps views from a destroyed hierarchy out of later lookups.
        clearFindViewByIdCache()
    }

    /**
     * Cached lookup: a hit returns at once, while a miss searches the current view and stores the
     * result. A null result is not cached, so it is retried on the next call.
     */
    fun findCachedViewById(id: Int): View? {
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    override fun clearFindViewByIdCache() {
        viewCache.clear()
    }
}
