package app.ui.scan

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.badsmm.yybbb.TranslationPhotoItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.scan.smooth.R

/**
 * The translation picker's grid: each gallery image with a choose mark (iv_add_delete) that
 * reports a child click; toggleChoose flips the image's chosen state.
 */
class PhotoAlbumAdapter(context: Context) : BaseQuickAdapter<TranslationPhotoItem, BaseViewHolder>(R.layout.item_translation_photo) {

    init {
        addChildClickViewIds(R.id.iv_add_delete)
    }

    override fun convert(holder: BaseViewHolder, item: TranslationPhotoItem) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        // The selected state is set on every bind, true or false, so a recycled holder never keeps
        // another image's mark.
        holder.getView<ImageView>(R.id.iv_add_delete).isSelected = item.isChoose
    }

    /**
     * Only flips the flag and redraws the row. No limit on how many images are chosen is applied
     * here.
     */
    fun toggleChoose(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
}
