/*
 * Renders a ZXing-style viewfinder over scanFrame: everything outside it is masked, a string
 * resource is printed beneath it, and inside it either resultBitmap is shown or, while scanning, a
 * blinking outline and fading result points are drawn. Nothing in this class assigns scanFrame,
 * frameRect or resultBitmap; onDraw only reads them, and while no bitmap is set it repaints itself
 * every 100 ms.
 */
package com.zalratec.scan.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ys.scan.smooth.R;
import com.google.zxing.ResultPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lib.ui.base.common.ScreenUtils;

public class ViewfinderView extends View {

    public final int maskColor;
    public final int resultColor;


    public final Paint maskPaint;
    public final Paint labelPaint;
    public final Paint framePaint;
    public final Paint resultPointPaint;

    public Bitmap resultBitmap;

    public Rect scanFrame;
    public Rect frameRect;

    /**
     * Values are compared with System.currentTimeMillis() in onDraw, so they act as millisecond
     * timestamps; entries 500 ms or older are dropped there.
     */
    public final Map<ResultPoint, Long> resultPoints = new HashMap<>(16);

    public ViewfinderView(Context context, AttributeSet attrs ) {
        super(context, attrs);

        Resources resources = getResources();
        maskColor = resources.getColor(2131034362);
        resultColor = resources.getColor(2131034363);
        int frameColor = resources.getColor(R.color.colorAccent);
        int resultPointColor = resources.getColor(R.color.colorAccent);

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        labelPaint.setColor(Color.parseColor("#FFFFFF"));
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(ScreenUtils.sp2px(context, 16.0F));

        int strokeWidth = ScreenUtils.dp2px(context, 3.0F);

        framePaint = new Paint();
        framePaint.setColor(frameColor);
        framePaint.setStrokeWidth(strokeWidth);
        framePaint.setStyle(Paint.Style.STROKE);

        resultPointPaint = new Paint();
        resultPointPaint.setColor(resultPointColor);
        // 0xA0 is 160 of 255; onDraw overwrites this alpha for each point anyway.
        resultPointPaint.setAlpha(0xA0);
        resultPointPaint.setStyle(Paint.Style.STROKE);
        resultPointPaint.setStrokeWidth(strokeWidth);
        resultPointPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (scanFrame == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 预览框范围外的遮罩
        maskPaint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, scanFrame.top, maskPaint);
        canvas.drawRect(0, scanFrame.top, scanFrame.left, scanFrame.bottom + 1, maskPaint);
        canvas.drawRect(scanFrame.right + 1, scanFrame.top, width, scanFrame.bottom + 1, maskPaint);
        canvas.drawRect(0, scanFrame.bottom + 1, width, height, maskPaint);

        // 绘制文字
        Rect bounds = new Rect();
        labelPaint.getTextBounds(getResources().getString(2131689596), 0, getResources().getString(2131689596).length(), bounds);
        // labelPaint is center-aligned, so x is the screen's horizontal middle, not the view's;
        // the baseline sits the text height plus 7dp below the frame.
        canvas.drawText(getResources().getString(2131689596), ScreenUtils.getScreenWidth() / 2,
                scanFrame.bottom + bounds.height() + ScreenUtils.dip2px(getContext(), 7.0F), labelPaint);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            canvas.drawBitmap(resultBitmap, null, scanFrame, maskPaint);
        } else {

            // The outline toggles alpha every 600 ms: at t = 1200 ms the quotient 2 is even and
            // gives 0xA0, at 1800 ms the quotient 3 gives 0xFF.
            boolean blinkStatus = currentTime / 600 % 2 == 0;
            framePaint.setAlpha(blinkStatus ? 0xA0 : 0xFF);
            canvas.drawRect(scanFrame, framePaint);

            int frameLeft = scanFrame.left;
            int frameTop = scanFrame.top;
            // Points are scaled from frameRect's coordinates into scanFrame's, so frameRect must
            // be non-null here: a 480 px frameRect in a 720 px scanFrame gives 1.5, and x = 100
            // lands 150 px right of frameLeft.
            float scaleX = scanFrame.width() / (float) frameRect.width();
            float scaleY = scanFrame.height() / (float) frameRect.height();
            Iterator<Map.Entry<ResultPoint, Long>> iterator = resultPoints.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<ResultPoint, Long> entry = iterator.next();
                long living = currentTime - entry.getValue();
                if (living < 500) {
                    // Opacity falls linearly with age: a point 250 ms old gets 256 * 250 / 500 =
                    // 128.
                    resultPointPaint.setAlpha((int) (256 * (500 - living) / 500));
                    ResultPoint point = entry.getKey();
                    canvas.drawPoint(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), resultPointPaint);
                } else {
                    // Removing through the iterator lets expired points be dropped mid-loop
                    // without ConcurrentModificationException.
                    iterator.remove();
                }
            }

            // Only the scanning branch reschedules a repaint; once a result bitmap is shown,
            // drawing stops until something else invalidates the view.
            postInvalidateDelayed(100);
        }
    }
}
