/*
 * Shows selectable pages from a SelectablePhoto list. The adapter only reports check taps, and the
 * caller decides what they mean, for example by calling toggle. setSelectAll sets every row at
 * once.
 */
package appkit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.model.bean.SelectablePhoto
import com.ys.scan.smooth.R

/**
 * The detail screen's pages in selection mode: each row has a check mark (checkbox_select) whose
 * clicks go to the child-click listener.
 */
class PhotoSelectAdapter(private val context: Context) : RecyclerView.Adapter<PhotoSelectAdapter.Holder>() {

    private var data: MutableList<SelectablePhoto> = ArrayList()
    private var childClick: ((PhotoSelectAdapter, View, Int) -> Unit)? = null

    fun setData(list: MutableList<SelectablePhoto>) {
        data = list
        notifyDataSetChanged()
    }

    fun setOnItemChildClick(l: (PhotoSelectAdapter, View, Int) -> Unit) { childClick = l }

    /**
     * Flips one row and redraws only that row; position must be in range or the list access
     * throws.
     */
    fun toggle(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    fun setSelectAll(choose: Boolean) {
        data.forEach { it.isChoose = choose }
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_detail_photo_select, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(context).load(data[position].path).into(holder.image)
        // The check image follows isChoose on every bind, so a recycled row never keeps the
        // previous row's mark.
        holder.check.setImageResource(
            if (data[position].isChoose) R.mipmap.check_bt_selected else R.mipmap.check_bt_normal
        )
        // Reads bindingAdapterPosition at tap time, not the bound position, so the index stays
        // right after rows move; it is -1 (NO_POSITION) while the row is being removed.
        holder.check.setOnClickListener { childClick?.invoke(this, it, holder.bindingAdapterPosition) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_photo)
        val check: ImageView = view.findViewById(R.id.checkbox_select)
    }
}
