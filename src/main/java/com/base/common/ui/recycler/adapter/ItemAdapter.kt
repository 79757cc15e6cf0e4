/*
 * Open adapter class whose only member takes a layout id.
 */
package com.base.common.ui.recycler.adapter

/**
 * 普通adapter
 */
open class ItemAdapter() {
    fun setLayoutId(appStart: Int) {
        TODO()
    }

}
