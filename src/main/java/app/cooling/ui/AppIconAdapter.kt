/*
 * Binds a list of Drawable icons into item_image rows, loading each one through Glide into the
 * row's imageView using the context passed at construction.
 */
package app.cooling.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.scan.smooth.R

class AppIconAdapter(private val mcontext: Context) :
    BaseQuickAdapter<Drawable, BaseViewHolder>(R.layout.item_image) {
    override fun convert(helper: BaseViewHolder, item: Drawable) {
        // Each bind starts a new Glide load into a reused ImageView, which replaces any load still
        // pending on that view.
        Glide.with(mcontext).load(item).into(helper.getView<ImageView>(R.id.imageView))
    }

    // Shows the caller's own list, so icons it adds later show after notifyDataSetChanged.
    fun submit(icons: MutableList<Drawable>) = setNewInstance(icons)
}
