/*
 * Binds a list of ImageBean into a multi-type list. Type 1 rows load the item URL with Glide,
 * using center crop and the same placeholder and error image, and draw a check icon from a map of
 * checked states keyed by adapter position. Type 2 rows are collapsed to zero height, and type 4
 * rows bind nothing. The mode passed in at construction picks which of two maps setChecked writes
 * and convert reads, and clearChecked empties both. setChecked does not refresh any row, so a new
 * state only shows once that row is bound again.
 */
package app.scan.ui.result.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.scan.smooth.R

import app.base.ui.adapter.multi.BaseMultiAdapter

class ImageAdapter(context: Context, list: MutableList<ImageBean>, fromStatus: Int) :
    BaseMultiAdapter<ImageBean, BaseViewHolder>(list) {

    /**
     * Read only when mode is 17; setChecked writes here instead of checkedMap in that mode.
     */
    private val checkedMapMode17: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Checked state for every mode other than 17, keyed by adapter position; a position missing
     * from the map shows as unchecked.
     */
    private val checkedMap: MutableMap<Int, Boolean> = mutableMapOf()

    /**
     * Starts at 3, but init always replaces it with fromStatus, and only the value 17 changes
     * behaviour in this class.
     */
    private var mode = 3

    init {
        // View types 1, 2 and 4 get their own layouts here, and convert switches on the same
        // numbers.
        addItemType(1, R.layout.item_image)
        addItemType(2, R.layout.item_image_select)
        addItemType(4, R.layout.item_image_select2)
        // Taps on the image and on the check icon are reported as child clicks.
        addChildClickViewIds(R.id.iv_image)
        addChildClickViewIds(R.id.iv_check_status)
        mode = fromStatus
    }


    @SuppressLint("ResourceType", "CheckResult")
    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        when (holder.itemViewType) {
            1 -> { //显示图片
                val options = RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.glide_error_img)
                    .error(R.mipmap.glide_error_img)

                Glide.with(context).load(item.getUrl()).apply(options)
                    .into(holder.getView(R.id.iv_image))

                // The check icon is redrawn on every bind because recycled rows would otherwise
                // keep the icon of the position they showed before.
                val ivCheckStatus = holder.getView<ImageView>(2131231001)
                // Mode 17 keeps its selection state in a separate map
                if (mode == 17) {
                    // An empty map means nothing has been checked yet, so the normal icon is shown
                    // without a lookup.
                    if (checkedMapMode17.size == 0){ //不选中
                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_bt_normal)).into(ivCheckStatus)
                    }else{
                        for (entry in checkedMapMode17.entries) {
                            // The icon depends only on holder.adapterPosition and never on entry,
                            // so every pass of the loop loads the same icon. For example, position
                            // 3 mapped to true shows the selected icon, and position 3 absent or
                            // mapped to false shows the normal one.
                            if (checkedMapMode17.containsKey(holder.adapterPosition)) {
                                if (checkedMapMode17[holder.adapterPosition]!!) { //选中
                                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_bt_selected)).into(ivCheckStatus)
                                } else {
                                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_bt_normal)).into(ivCheckStatus)
                                }
                            } else {
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_bt_normal)).into(ivCheckStatus)
                            }
                        }
                    }
                }else{
                    if (checkedMap.size == 0){ //不选中
                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_bt_normal)).into(ivCheckStatus)
                    }else{
                        for (entry in checkedMap.entries) {
                            if (checkedMap.containsKey(holder.adapterPosition)) {
                                if (checkedMap[holder.adapterPosition]!!) {
                                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_bt_selected)).into(ivCheckStatus)
                                } else {
                                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_bt_normal)).into(ivCheckStatus)
                                }
                            } else {
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_bt_normal)).into(ivCheckStatus)
                            }
                        }
                    }
                }
            }
            4 -> {

            }
            // Type 2 rows are kept in the list but take up no height.
            2 -> {
                val lp = (holder.getView<View>(R.id.llParentView) as FrameLayout).layoutParams
                lp.height=0
                (holder.getView<View>(R.id.llParentView) as FrameLayout).layoutParams=lp
            }
        }
    }

    /**
     * Writes the map that convert reads for the adapter's mode.
     */
    fun setChecked(position: Int, isChecked: Boolean) {
        // position must be the same adapter position that convert later reads back through
        // holder.adapterPosition.
        if (mode == 17) checkedMapMode17[position] = isChecked else checkedMap[position] = isChecked
    }

    /**
     * Empties both maps whatever the mode, so every row reads as unchecked on its next bind.
     */
    fun clearChecked() {
        checkedMap.clear()
        checkedMapMode17.clear()
    }
}
