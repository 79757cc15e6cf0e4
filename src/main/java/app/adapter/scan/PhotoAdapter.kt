/*
 * Binds each ImageItem of the album grid to a picture cell, loading item.path with Glide and
 * dimming chosen ones. selectSingle and toggle change isChoose on the adapter's own data and then
 * redraw, so convert shows the new choice.
 */
package app.adapter.scan

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.media.bean.ImageItem
import com.ys.scan.smooth.R

/** The album grid: each picture, marked when chosen. */
class PhotoAdapter(private val ctx: Context) : BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.item_photo_select) {

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        val image = holder.getView<ImageView>(R.id.iv_always)
        Glide.with(ctx).load(item.path).into(image)
        image.isSelected = item.isChoose
        // Chosen pictures are shown at half opacity.
        image.alpha = if (item.isChoose) 0.5f else 1f
    }

    fun setData(list: MutableList<ImageItem>) = setList(list)

    fun selectSingle(position: Int) {
        // One pass clears every other item; a position outside the list leaves none chosen.
        data.forEachIndexed { i, item -> item.isChoose = i == position }
        notifyDataSetChanged()
    }

    fun toggle(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
}
