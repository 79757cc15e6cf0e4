/*
 * Draws a full ring and over it an arc that starts at the top and sweeps clockwise in proportion
 * to progress. setProgress clamps the value, then either redraws at once or animates from the
 * current value over 800 ms. The colour setters redraw immediately.
 */
package com.phone.cleaner.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring with a progress arc; progress runs from 0 to 100.
 */
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // A 12 dp stroke, converted to pixels with the screen density.
        strokeWidth = 12 * resources.displayMetrics.density
        color = Color.LTGRAY
    }
    /**
     * Copies the background paint's style and width when created, so both arcs line up and only
     * the colour differs.
     */
    private val progressPaint = Paint(backgroundPaint).apply { color = Color.RED }
    private val oval = RectF()

    private var progress = 0f

    fun setProgress(value: Float, animate: Boolean) {
        // Example: 150 becomes 100 and -5 becomes 0.
        val target = value.coerceIn(0f, 100f)
        if (!animate) {
            progress = target
            invalidate()
            return
        }
        ValueAnimator.ofFloat(progress, target).apply {
            duration = 800
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
        }.start()
    }

    fun setBackgroundCircleColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insets by half the stroke width, because the stroke is centred on the oval; this keeps
        // it inside the view's bounds.
        val inset = backgroundPaint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(oval, 0f, 360f, false, backgroundPaint)
        // -90 degrees is twelve o'clock, and each percent is 3.6 degrees, so 25 sweeps 90 degrees
        // to three o'clock.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, progressPaint)
    }
}
