/*
 * Base class for list adapters, declaring binding, refresh, load-more and paging-state operations;
 * its members are not open, so subclasses inherit them unchanged.
 */
package com.base.common.ui.recycler.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.base.common.ui.recycler.model.AdapterInfo
import com.base.common.ui.recycler.model.LoadState

/**
 * 仿照BRVAH 编写的adapter
 */
open class AdapterBase() {

    fun convert(holder: BaseViewHolder) {
    }

    /**
     * 刷新数据源
     */
    fun refresh() {
    }

    /**
     * 加载更多
     */
    fun loadMore() {
    }

    fun getAdapterInfo(): AdapterInfo {
        TODO()
    }

    fun getLoadState(): LoadState {
        TODO()
    }

    fun hasMore(): Boolean{
        TODO()
    }
    fun setPageSize(appStart: Int) {
        TODO()
    }

}
