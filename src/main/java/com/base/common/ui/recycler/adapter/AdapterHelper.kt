/*
 * Open helper with empty hooks for binding a RecyclerView and a BaseViewHolder.
 */
package com.base.common.ui.recycler.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 通用Adapter
 */
open class AdapterHelper() {

    fun bindRecyclerView(rvView: RecyclerView) {}
    fun bindHolder(holder: BaseViewHolder) {
    }
}
