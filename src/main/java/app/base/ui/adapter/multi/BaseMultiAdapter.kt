package app.base.ui.adapter.multi

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Multi-type list adapter base (BRVAH's multi-item adapter). A row click reports the row's root
 * view, so a listener tells row kinds apart by the root view's id.
 */
abstract class BaseMultiAdapter<T : MultiItemEntity, VH : BaseViewHolder>(list: MutableList<T>) :
    BaseMultiItemQuickAdapter<T, VH>(list) {

    /**
     * The adapter's own list, not a copy, so changes to it show only after a notify call.
     */
    val items: MutableList<T> get() = data

    /**
     * Lets a grid give each row kind its own span width.
     */
    fun setSpanSizeLookup(lookup: GridSpanSizeLookup?) = setGridSpanSizeLookup(lookup)

    /**
     * Wraps the lambda as BRVAH's listener and hands it this adapter, typed, in place of the base
     * adapter.
     */
    fun setOnItemClickListener(listener: (BaseMultiAdapter<T, VH>, View?, Int) -> Unit) {
        setOnItemClickListener(OnItemClickListener { _, view, position -> listener(this, view, position) })
    }
}
