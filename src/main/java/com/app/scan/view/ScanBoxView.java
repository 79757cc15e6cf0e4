/*
 * Draws a scanning overlay: the area outside a square frame is dimmed, the frame gets a white
 * outline, a hint string sits below it, and a bitmap band slides down inside it. onMeasure sizes
 * the view and builds frameRect, and onDraw does nothing until that has happened. Each draw moves
 * the band by 6 px through scanLineOffset and schedules a repaint of the frame area 10 ms later,
 * so the animation keeps itself running.
 */
package com.app.scan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class ScanBoxView extends View {

    public final int maskColor = Color.parseColor("#60000000");
    public final int strokeColor = Color.parseColor("#FFFFFF");
    public final int scanLineColor = Color.parseColor("#FFFFFF");
    public final int labelColor = Color.parseColor("#ffffff");


    /**
     * Field initializers run after the super constructor, so getContext() is already set when
     * dpToPx converts these sizes.
     */
    public final int strokeWidth = dpToPx(4);
    public final int textOffset = dpToPx(35);

    public Paint maskPaint;
    public Paint strokePaint;
    public Paint scanLinePaint;
    public Paint textPaint;


    public Rect frameRect;

    public int scanLineOffset = 0;
    public String hintText = "将二维码放入框内，即可自动扫描";

    public int measuredWidth, measuredHeight;

    public int defaultWidth = dpToPx(100);
    public int defaultHeight = defaultWidth;

    public ScanBoxView(Context context, AttributeSet attrs ) {
        super(context, attrs);

        int padding = dpToPx(10);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        scanLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scanLinePaint.setColor(scanLineColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(labelColor);
        textPaint.setTextSize(dpToPx(14));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (frameRect == null) return;
        // 绘制扫描框外的范围
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 上面, 框上方位置
        canvas.drawRect(0, 0, width, frameRect.top, maskPaint);

        // 左边
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom + 1, maskPaint);

        // 右边
        canvas.drawRect(frameRect.right + 1, frameRect.top, width, frameRect.bottom + 1, maskPaint);

        // 下边
        canvas.drawRect(0, frameRect.bottom + 1, width, height, maskPaint);

        // 绘制文字
        canvas.drawText(hintText, (width - textPaint.measureText(hintText)) / 2, frameRect.bottom + textOffset, textPaint);

        // 绘制外框
        Path path = new Path();
        // The outline starts half a stroke left of the corner and ends half a stroke below the
        // top, so the stroke ends overlap and fill the top-left corner; a 4dp stroke at density 2
        // gives 4 px.
        path.moveTo(frameRect.left - strokeWidth / 2, frameRect.top);
        path.lineTo(frameRect.right, frameRect.top);
        path.lineTo(frameRect.right, frameRect.bottom);
        path.lineTo(frameRect.left, frameRect.bottom);
        path.lineTo(frameRect.left, frameRect.bottom);
        path.lineTo(frameRect.left, frameRect.top + strokeWidth / 2);
        canvas.drawPath(path, strokePaint);

        // 绘制扫描线
        if (scanLineOffset > frameRect.bottom - frameRect.top - dpToPx(10)) {
            scanLineOffset = 0;
        } else {
            scanLineOffset += 6;
            Rect scanLineRect = new Rect();
            scanLineRect.left = frameRect.left;
            scanLineRect.top = frameRect.top + scanLineOffset;
            scanLineRect.right = frameRect.right;
            scanLineRect.bottom = frameRect.top + dpToPx(10) + scanLineOffset;
            // A null source rectangle stretches the whole bitmap into the frame-wide, 10dp-tall
            // band rectangle.
            Bitmap mScanLight = ((BitmapDrawable)getResources().getDrawable(2131493081)).getBitmap();
            canvas.drawBitmap(mScanLight, null, scanLineRect, scanLinePaint);
        }

        // 只重绘扫描框内的内容
        postInvalidateDelayed(10, frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int val = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY takes the spec size, AT_MOST caps the 100dp default at it, and UNSPECIFIED keeps
        // the default.
        if (modeWidth == MeasureSpec.EXACTLY) {
            measuredWidth = val;
        } else {
            measuredWidth = defaultWidth;
            if (modeWidth == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, val);
            }
        }

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        val = MeasureSpec.getSize(heightMeasureSpec);
        if (modeHeight == MeasureSpec.EXACTLY) {
            measuredHeight = val;
        } else {
            measuredHeight = defaultHeight;
            if (modeHeight == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, val);
            }
        }

        measuredHeight -= getPaddingBottom() + getPaddingTop();

        measuredWidth -= getPaddingLeft() + getPaddingRight();

        // 保存大小
        setMeasuredDimension(measuredWidth, measuredHeight);

        // 初始化扫描框
        int leftOffset = measuredWidth / 6;
        int topOffset = measuredHeight / 4;
        int cropWidth = measuredWidth / 6 * 4;
        int cropHeight = cropWidth;

        // When wider than tall the side comes from the height instead: 1920x1080 gives top 135,
        // side 810 - 135 = 675 and left (1920 - 675) / 2 = 622.
        if (measuredHeight < measuredWidth) {
            topOffset = measuredHeight / 8;
            cropHeight = measuredHeight / 8 * 6 - topOffset;
            cropWidth = cropHeight;
            leftOffset = (measuredWidth - cropWidth) / 2;
        }

        frameRect = new Rect(leftOffset, topOffset, leftOffset + cropWidth, topOffset + cropHeight);
    }

    /**
     * No redraw is requested here; the new text is used by whatever onDraw runs next.
     */
    public void setText(String text){
        hintText = text;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 35dp at density 1.5 gives 52.5
     * + 0.5 = 53.
     */
    public final int dpToPx(int dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

}
