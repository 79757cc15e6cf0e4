package com.gartatix.mmddd.tttrr

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.ys.scan.smooth.R

/**
 * Draws a thirds grid over its bounds: two horizontal lines and two vertical lines.
 */
class TARNLIAITOT : View {

    var paint: Paint? = null

    constructor(context: Context) : super(context) {
        initPaint(context)
    }

    /**
     * Every constructor creates paint, which onDraw dereferences with !!.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaint(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint(context)
    }

    fun initPaint(context: Context) {
        paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 1f
            color = context.resources.getColor(R.color.white_alpha_60)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // height and width are read on every draw, so the grid follows the current size after a
        // resize.
        // Draw horizontal and vertical lines to create a grid
        for (i in 1..2) {
            // Horizontal lines
            canvas.drawLine(
                0f, 
                height * (i / 3f), 
                width * 1f, 
                height * (i / 3f), 
                paint!!
            )
            
            // Vertical lines
            canvas.drawLine(
                width * (i / 3f), 
                0f, 
                width * (i / 3f), 
                height * 1f, 
                paint!!
            )
        }
    }
}
