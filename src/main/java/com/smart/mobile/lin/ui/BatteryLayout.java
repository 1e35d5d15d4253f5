/*
 * An ImageView that draws a battery image and paints a colored bar over its empty interior to show
 * a charge level. onSizeChanged scans the bitmap outward from its center pixel until the color
 * changes, which finds the interior's edges. setLevel stores the level, picks the bar color and
 * sizes the bar's width from those edges. onDraw paints the bar over the image. The bar gets a
 * width only after the right inner edge has been found.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BatteryLayout extends ImageView {

    private Paint fillPaint = new Paint();
    private RectF bounds = new RectF();

    private float innerRight;
    private int level;

    public BatteryLayout(Context context) {
        super(context);
    }

    public BatteryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setLevel(int level, boolean charging) {

        // A nearly empty battery still gets a sliver of bar: a level of 2 is stored as 5.
        if (level < 5) {
            level = 5;
        }
        this.level = level;

        int color = 0;
        if (charging) {
            // Green
            color = Color.GREEN;
        } else {
            // When not charging, levels above 10 draw white, and 10 or below draws red. A level of
            // 3 is raised to 5 and so draws red.
            if (level > 10) {
                // White
                color = Color.WHITE;
            } else {
                // Red
                color = 0xDFFF2D18;
            }
        }
        fillPaint.setColor(color);
        updateFillBounds();

        postInvalidate();
    }

    private void updateFillBounds() {
        if (innerRight > 0) {
            // The fill starts at the left edge and spans the level's share of the interior: level
            // 50 with left 10 and innerRight 90 gives right 50.
            bounds.right = bounds.left + (level / 100f) * (innerRight - bounds.left);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The drawable must be a BitmapDrawable. The center pixel's color is taken as the color of
        // the empty interior.
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        int targetX = bitmap.getWidth() / 2;
        int targetY = bitmap.getHeight() / 2;
        int backColor = bitmap.getPixel(targetX, targetY);

        int halfW= bitmap.getWidth() / 2;
        int halfH= bitmap.getHeight() / 2;
        // Each scan stops at the first pixel that differs. If no pixel differs within half the
        // size, that edge keeps its previous value.
        for (int i = 1; i < halfW+1; i++) {
            if (bitmap.getPixel(targetX + i, targetY) != backColor) {
                innerRight = targetX + i;
                break;
            }
        }
        bounds.right = 0;
        for (int i = 1; i < halfW+1; i++) {
            if (bitmap.getPixel(targetX - i, targetY) != backColor) {
                // Adding 1 makes left and top the first interior pixel, while innerRight and
                // bottom sit on the border pixel itself.
                bounds.left = targetX - i + 1;
                break;
            }
        }
        for (int i = 1; i < halfH+1; i++) {
            if (bitmap.getPixel(targetX, targetY + i) != backColor) {
                bounds.bottom = targetY + i;
                break;
            }
        }
        for (int i = 1; i < halfH+1; i++) {
            if (bitmap.getPixel(targetX, targetY - i) != backColor) {
                bounds.top = targetY - i + 1;
                break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // If the bar has no width yet, for example because setLevel ran before the size scan, it
        // is recomputed from the stored level before drawing.
        if ((bounds.right <= 0) || (bounds.right <= bounds.left)) { // check right
            updateFillBounds();
        }
        canvas.drawRect(bounds, fillPaint);
    }
}
