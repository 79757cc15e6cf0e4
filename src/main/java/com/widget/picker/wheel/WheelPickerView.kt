package com.widget.picker.wheel

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.picker.model.WheelItem

/**
 * A vertical wheel of three visible rows; the middle row is the selected one. The item list is
 * shown as given, so callers pad it with a blank first and last row to let every real row reach
 * the middle. Scrolling snaps to the nearest row; tapping a row scrolls it to the middle. The
 * listener gets the index (in the given list) of the row in the middle, and that row.
 */
class WheelPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var items: List<WheelItem> = emptyList()
    private var listener: ((Int, WheelItem) -> Unit)? = null
    private var selectedTextColor = Color.BLACK
    /**
     * 44 dp is converted to pixels once, and all scroll arithmetic uses this value.
     */
    private val rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics).toInt()
    /**
     * Index 1 is the first real row when the list has its blank first row.
     */
    var selectedIndex = 1
        private set

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addView(rows)
    }

    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
        paintRows()
    }

    fun setItems(list: List<WheelItem>) {
        items = list
        rows.removeAllViews()
        list.forEachIndexed { index, item ->
            rows.addView(TextView(context).apply {
                text = item.content
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setOnClickListener { select(index) }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight))
        }
        // 1 normally, 0 for a single item, and -1 for an empty list, which highlights no row.
        selectedIndex = 1.coerceAtMost(list.size - 1)
        paintRows()
    }

    fun setOnWheelViewListener(l: (Int, WheelItem) -> Unit) {
        listener = l
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced to exactly three rows, whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * 3, MeasureSpec.EXACTLY))
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Debounce: the snap runs 100 ms after the last scroll change.
        removeCallbacks(snap)
        postDelayed(snap, 100)
    }

    /**
     * The top visible row is scrollY / rowHeight rounded, and the middle row is one below it. With
     * rowHeight 132 and scrollY 200, (200+66)/132 = 2, so row 3 is selected.
     */
    private val snap = Runnable { select(((scrollY + rowHeight / 2) / rowHeight) + 1) }

    private fun select(index: Int) {
        if (items.isEmpty()) return
        // Keeps the padding rows at both ends out of selection: with 5 items, only 1 to 3 can be
        // chosen.
        val i = index.coerceIn(1.coerceAtMost(items.size - 1), (items.size - 2).coerceAtLeast(0))
        // Row i is centred at scrollY = (i−1)·rowHeight. Skipping the scroll when already there
        // avoids triggering another snap.
        if (scrollY != (i - 1) * rowHeight) smoothScrollTo(0, (i - 1) * rowHeight)
        // The listener fires only when the selection changes, not on repeated snaps to the same
        // row.
        if (i != selectedIndex) {
            selectedIndex = i
            paintRows()
            listener?.invoke(i, items[i])
        }
    }

    private fun paintRows() {
        for (i in 0 until rows.childCount) {
            (rows.getChildAt(i) as TextView).setTextColor(if (i == selectedIndex) selectedTextColor else Color.GRAY)
        }
    }
}
