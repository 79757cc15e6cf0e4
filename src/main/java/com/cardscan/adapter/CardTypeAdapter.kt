/*
 * Shows each card type's name in its row, coloured accent when selected and normal otherwise.
 * setSelected marks one item and redraws every row.
 */
package com.cardscan.adapter

import android.content.Context
import android.widget.TextView

import com.badsmm.yybbb.CardItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.scan.smooth.R

/** The card types of the card scan; the chosen one is highlighted. */
class CardTypeAdapter(private val ctx: Context) : BaseQuickAdapter<CardItem, BaseViewHolder>(R.layout.item_card_type) {

    init {
        // Clicks on a row's root go to the adapter's child-click listener, not its item-click
        // listener.
        addChildClickViewIds(R.id.fl_root)
    }

    override fun convert(holder: BaseViewHolder, item: CardItem) {
        holder.getView<TextView>(R.id.tv_card_type).apply {
            text = item.type
            setTextColor(ctx.resources.getColor(if (item.isSelect) R.color.colorAccent else R.color.camera_tab_normal))
        }
    }

    fun setSelected(position: Int) {
        // Clears every other flag in the same pass, so at most one item stays selected; an
        // out-of-range position selects none.
        data.forEachIndexed { i, item -> item.isSelect = i == position }
        notifyDataSetChanged()
    }
}
