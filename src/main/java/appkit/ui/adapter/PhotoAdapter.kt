/*
 * Binds a list of image sources into rows and loads each one with Glide; setData swaps the whole
 * list and redraws.
 */
package appkit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ys.scan.smooth.R

/**
 * The detail screen's pages, one image per row.
 */
class PhotoAdapter(private val context: Context) : RecyclerView.Adapter<PhotoAdapter.Holder>() {

    private var data: MutableList<String>? = null

    fun setData(list: MutableList<String>?) {
        // Keeps the caller's list itself rather than a copy; a null list shows no rows.
        data = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_detail_photo, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // data is non-null here because the row count is zero while it is null.
        Glide.with(context).load(data!![position]).into(holder.image)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_photo)
    }
}
