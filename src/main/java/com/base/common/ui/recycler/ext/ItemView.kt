/*
 * Inflates an item layout against this ViewGroup without attaching it, giving it the parent's
 * layout params.
 */
package com.base.common.ui.recycler.ext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.getItemView(layoutResId: Int): View {
    return LayoutInflater.from(this.context).inflate(layoutResId, this, false)
}
