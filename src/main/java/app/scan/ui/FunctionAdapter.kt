package app.scan.ui

import androidx.fragment.app.FragmentActivity
import com.badsmm.yybbb.CardItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.scan.smooth.R

/**
 * The home tab's card types: one row per card, each with its scan button (tv_scan). A tap on the
 * button reaches the item click listener with the button as the clicked view.
 */
class FunctionAdapter(val activity: FragmentActivity) :
    BaseQuickAdapter<CardItem, BaseViewHolder>(R.layout.item_function) {

    init {
        addChildClickViewIds(R.id.tv_scan)
        // Sends scan-button clicks to the item click listener, so one listener handles both. The
        // view it receives is the button, not the row.
        setOnItemChildClickListener { adapter, view, position ->
            getOnItemClickListener()?.onItemClick(adapter, view, position)
        }
    }

    fun setItems(items: MutableList<CardItem>) = setList(items)

    override fun convert(holder: BaseViewHolder, item: CardItem) {
        holder.setText(R.id.tv_card_name, item.type)
    }
}
