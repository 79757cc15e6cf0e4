package app.ui.scan

import android.content.Context
import android.widget.ImageView
import app.R
import app.common.util.date.formatDate
import app.data.file.File
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Binds File rows of two kinds: header rows show a title and item count, non-header rows show
 * a scanned paper with thumbnail, metadata and a check mark.
 */
class DocumentAdapter(var mcontext: Context): BaseQuickAdapter<File,BaseViewHolder>(R.layout.item_paper_info) {

    /**
     * Registers both ids so taps on them reach the child click listener instead of the row click.
     */
    init {
        addChildClickViewIds(R.id.paper_more)
        addChildClickViewIds(R.id.paper_check)
    }

    /**
     * Each branch sets both detail and selected visibility, because a holder may be recycled
     * between header and paper rows.
     */
    override fun convert(holder: BaseViewHolder, item: File) {
        if (item.isFolder){
            holder.setVisible(R.id.paper_item_detail,true)
            holder.setGone(R.id.paper_item_selected,true)
            holder.setText(R.id.paper_item_date,item.title)

            // Only the list length is used, so entries are parsed just to be counted.
            val listType = object : TypeToken<List<File?>?>() {}.type
            val gson = Gson()
            // A null or empty childJson counts as zero items rather than being parsed.
            if (item.childJson.isNullOrEmpty()) holder.setText(R.id.paper_item_count,"0项")
            else{
                // Gson parses the whole JSON, so a malformed childJson throws here.
                val paperLists: List<File> = gson.fromJson(item.childJson,listType)
                holder.setText(R.id.paper_item_count, paperLists.size.toString()+"项")
            }
        }else{
            // A non-header row with null or empty imagesJson is bound as a paper with no pages, so
            // a recycled holder never keeps the previous paper's views.
            run {
                holder.setGone(R.id.paper_item_detail,true)
                holder.setVisible(R.id.paper_item_selected,true)
                val listType = object : TypeToken<List<String?>?>() {}.type
                val gson = Gson()
                // A malformed imagesJson throws here, just as childJson does for header rows.
                val paperLists: List<String> = if (item.imagesJson.isNullOrEmpty()) emptyList() else gson.fromJson(item.imagesJson, listType)
                val iv = holder.getView<ImageView>(R.id.paper_item_icon)
                // Only the first image is loaded as the thumbnail; an empty list loads nothing, which
                // clears the previous image.
                Glide.with(mcontext).load(paperLists.firstOrNull()).into(iv)
                holder.setText(R.id.paper_item_title,item.title)
                holder.setText(R.id.paper_item_size,paperLists.size.toString())
                holder.setText(R.id.paper_item_time, item.createTime.formatDate())
                holder.setText(R.id.paper_item_type,typeLabel(item.type))
                // Both states set an image, so a recycled holder always shows this row's own mark.
                if (item.isChecked) {
                    holder.setImageResource(R.id.paper_check,R.drawable.choose_normal_3x)
                }else{
                    holder.setImageResource(R.id.paper_check,R.drawable.check_l_3x)
                }
            }
        }
    }

    /**
     * Header rows never take the checked state.
     */
    fun setAllChecked(isChecked: Boolean) {
        for (i in 0 until this.data.size){
            if (!this.data[i].isFolder) this.data[i].isChecked = isChecked
        }
        // Redraws every row, since any paper row may have changed.
        notifyDataSetChanged()
    }

    /**
     * Unlike setAllChecked, this flips the flag on any row, header rows included.
     */
    fun toggleChecked(position: Int) {
        // position must lie within data. Only that row is redrawn.
        this.data[position].isChecked = !this.data[position].isChecked
        notifyItemChanged(position)
    }

    /**
     * Types 1, 3, 4 and 5 have their own labels. Any other value, 2 or 0 included, gets the last
     * label.
     */
    fun typeLabel(type: Int): String =
        when (type) {
            5 -> "拍照翻译"
            3 -> "拍图识字"
            4 -> "二维码扫描"
            1 -> "证件扫描"
            else -> "文档扫描"
        }

}
