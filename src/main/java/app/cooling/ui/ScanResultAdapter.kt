/*
 * Binds ScanItem rows into item_scan. Each row shows its text, plus a progress spinner while
 * isComplate is false or a result image once it is true.
 */
package app.cooling.ui

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.scan.smooth.R

class ScanResultAdapter(mcontext: Context) :
    BaseQuickAdapter<ScanItem, BaseViewHolder>(R.layout.item_scan) {
    // Shows the caller's own list, so rows it changes later show after notifyItemChanged.
    fun submit(items: MutableList<ScanItem>) = setNewInstance(items)

    override fun convert(baseViewHolder: BaseViewHolder, scanItem: ScanItem) {
        baseViewHolder.setText(R.id.tv_item, scanItem.content)
        // Both branches set both views because recycled holders keep the previous row's
        // visibility; setting only one view would leave a stale spinner or image on screen.
        val isShowLoading = !scanItem.isComplate
        if (isShowLoading) {
            baseViewHolder.setVisible(R.id.progress_otem, true)
            //当显示loading时就不显示提示
            baseViewHolder.setGone(R.id.img_item, true)
        } else {
            baseViewHolder.setGone(R.id.progress_otem, true)
            baseViewHolder.setVisible(R.id.img_item, true)
        }

    }
}
