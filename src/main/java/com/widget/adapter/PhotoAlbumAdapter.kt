/*
 * Binds gallery images to album rows through BaseQuickAdapter: convert fills each row, setPhotos
 * replaces the whole list, and setOnItemClick passes row taps on to a plain Kotlin function.
 */
package com.widget.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.bean.PhotoItem
import com.ys.scan.smooth.R

/**
 * The album list: one row per gallery image, with its thumbnail and file name.
 */
class PhotoAlbumAdapter(context: Context) : BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_photo_album) {

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        holder.setText(R.id.tv_name, item.name)
        // Glide loads the thumbnail from the item's path off the main thread and sets it on the
        // row's image view when it is ready.
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
    }

    fun setOnItemClick(listener: (BaseQuickAdapter<*, *>, View, Int) -> Unit) {
        setOnItemClickListener { adapter, view, position -> listener(adapter, view, position) }
    }

    fun setPhotos(list: MutableList<PhotoItem>) {
        setList(list)
    }
}
