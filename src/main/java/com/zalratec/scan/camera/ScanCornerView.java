/*
 * Draws a scanning overlay: the outside of a square frame is dimmed, a fixed hint string is
 * printed below it, the four corners get short L-shaped accent-colored marks, and a bitmap band
 * sweeps downward inside. onMeasure fixes the view size and builds frameRect, and onDraw skips
 * everything until then. Each draw advances scanLineOffset by 6 px and asks for the frame area to
 * be repainted 10 ms later, which keeps the sweep going.
 */
package com.zalratec.scan.camera;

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

public class ScanCornerView extends View {

    public final int maskColor = Color.parseColor("#60000000");
    public final int cornerColor = Color.parseColor("#FFA802");
    public final int accentColor = Color.parseColor("#FFA802");
    public final int labelColor = Color.parseColor("#ffffff");

    public final int cornerLength = dpToPx(20);
    public final int cornerStroke = dpToPx(4);
    public final int textOffset = dpToPx(35);

    public Paint maskPaint;
    public Paint cornerPaint;
    public Paint scanLinePaint;
    public Paint textPaint;

    public Rect frameRect;

    public int scanLineOffset = 0;
    public int measuredWidth, measuredHeight;

    public int defaultWidth = dpToPx( 100);
    public int defaultHeight = defaultWidth;

    public ScanCornerView(Context context, AttributeSet attrs ) {
        super(context, attrs);

        int padding = dpToPx(10);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);

        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(cornerColor);
        cornerPaint.setStrokeWidth(cornerStroke);
        cornerPaint.setStyle(Paint.Style.STROKE);

        scanLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scanLinePaint.setColor(accentColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(labelColor);
        textPaint.setTextSize(dpToPx( 14));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (frameRect == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 预览框范围外的遮罩
        canvas.drawRect(0, 0, width, frameRect.top, maskPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom + 1, maskPaint);
        canvas.drawRect(frameRect.right + 1, frameRect.top, width, frameRect.bottom + 1, maskPaint);
        canvas.drawRect(0, frameRect.bottom + 1, width, height, maskPaint);
        // x centers the measured text across the canvas width; the baseline sits 35dp below the
        // frame's bottom edge.
        canvas.drawText("将二维码放入框内，即可自动扫描", (width - textPaint.measureText("将二维码放入框内，即可自动扫描")) / 2, frameRect.bottom + textOffset, textPaint);

        // 左上
        Path ul = new Path();
        // Each corner is an L with arms cornerLength long, drawn half a stroke inside the frame so
        // the stroke stays within it: with 20dp arms and a 4dp stroke at density 2, the top-left
        // mark runs (left+40, top+4) to (left+4, top+4) to (left+4, top+40).
        ul.moveTo(frameRect.left + cornerLength, frameRect.top + cornerStroke / 2);
        ul.lineTo(frameRect.left + cornerStroke / 2, frameRect.top + cornerStroke / 2);
        ul.lineTo(frameRect.left + cornerStroke / 2, frameRect.top + cornerLength);
        canvas.drawPath(ul, cornerPaint);

        // 右上
        Path ur = new Path();
        ur.moveTo(frameRect.right - cornerLength, frameRect.top + cornerStroke / 2);
        ur.lineTo(frameRect.right - cornerStroke / 2, frameRect.top + cornerStroke / 2);
        ur.lineTo(frameRect.right - cornerStroke / 2, frameRect.top + cornerLength);
        canvas.drawPath(ur, cornerPaint);

        // 左下
        Path bl = new Path();
        bl.moveTo(frameRect.left + cornerStroke / 2, frameRect.bottom - cornerLength);
        bl.lineTo(frameRect.left + cornerStroke / 2, frameRect.bottom - cornerStroke / 2);
        bl.lineTo(frameRect.left + cornerLength, frameRect.bottom - cornerStroke / 2);
        canvas.drawPath(bl, cornerPaint);

        // 右下
        Path br = new Path();
        br.moveTo(frameRect.right - cornerLength, frameRect.bottom - cornerStroke / 2);
        br.lineTo(frameRect.right - cornerStroke / 2, frameRect.bottom - cornerStroke / 2);
        br.lineTo(frameRect.right - cornerStroke / 2, frameRect.bottom - cornerLength);
        canvas.drawPath(br, cornerPaint);

        // 绘制扫描线
        if (scanLineOffset > frameRect.bottom - frameRect.top - dpToPx( 10)) {
            scanLineOffset = 0;
        } else {
            scanLineOffset += 6;
            Rect scanLineRect = new Rect();
            scanLineRect.left = frameRect.left;
            scanLineRect.top = frameRect.top + scanLineOffset;
            scanLineRect.right = frameRect.right;
            scanLineRect.bottom = frameRect.top + dpToPx( 10) + scanLineOffset;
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
        // Same rule as for the height below: EXACTLY uses the spec size, AT_MOST uses the smaller
        // of the 100dp default and the spec size, UNSPECIFIED keeps the default.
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

        // Padding is taken off the chosen size before setMeasuredDimension, so the frame math
        // below works on the reduced size.
        measuredHeight -= getPaddingBottom() + getPaddingTop();
        measuredWidth -= getPaddingLeft() + getPaddingRight();

        // save
        setMeasuredDimension(measuredWidth, measuredHeight);

        // init frame size
        int leftOffset = measuredWidth / 6;
        int topOffset = measuredHeight / 4;
        int cropWidth = measuredWidth / 6 * 4;
        int cropHeight = cropWidth;

        // Landscape sizes the square from the height: 1280x720 gives top 90, side 540 - 90 = 450,
        // left (1280 - 450) / 2 = 415, so Rect(415, 90, 865, 540).
        if (measuredHeight < measuredWidth) {
            topOffset = measuredHeight / 8;
            cropHeight = measuredHeight / 8 * 6 - topOffset;
            cropWidth = cropHeight;
            leftOffset = (measuredWidth - cropWidth) / 2;
        }

        frameRect = new Rect(leftOffset, topOffset, leftOffset + cropWidth, topOffset + cropHeight);
    }

    /**
     * Pixel conversion that rounds half up for positive input: 14dp at density 2.75 is 38.5, and
     * adding 0.5 truncates to 39.
     */
    public final int dpToPx(int dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

}
