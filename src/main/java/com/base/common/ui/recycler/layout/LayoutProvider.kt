/*
 * Lets an implementer report a layout resource id through one method.
 */
package com.base.common.ui.recycler.layout

interface LayoutProvider {
    /**
     * 返回布局 ID
     */
    fun getLayoutId(): Int
}
