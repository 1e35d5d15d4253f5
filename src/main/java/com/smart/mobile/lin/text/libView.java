/*
 * A TextView that draws only once it has text and passes its Paint through a TextRenderer. onDraw
 * hands the paint, the drawEnabled flag and the render value to the renderer's updatePaint just
 * before the normal text draw. applyTextEffect hands the renderer the stored style and text color.
 * setRender redraws at once, while setDrawEnabled and setStyle only store values that the next
 * draw or applyTextEffect call reads.
 */
package com.smart.mobile.lin.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.smart.mobile.lin.effect.TextRenderer;

public class libView extends TextView {

    private boolean textReady = false;
    private TextRenderer renderer = new TextRenderer();
    private Paint paint = getPaint();
    private boolean drawEnabled;
    private float render;
    private int style = -1;
    private int textColor;

    public libView(Context context) {
        super(context);
    }

    public libView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRender() {
        return render;
    }

    public void setRender(float render) {
        this.render = render;
        invalidate();
    }

    public final void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Stores the color resolved for the view's current state, the value applyTextEffect passes
        // on.
        textColor = getCurrentTextColor();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        textColor = getCurrentTextColor();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The flag stays set once text has been seen. Until then the superclass does not draw
        // either.
        if (!textReady && getText() != null) {
            textReady = true;
        }
        if (textReady) {
            renderer.updatePaint(paint, drawEnabled, render);
            super.onDraw(canvas);
        }
    }

    public final void applyTextEffect() {
        if (paint == null) {
            paint = getPaint();
        }
        renderer.applyStyle(this, textColor, style);
    }

    public final void setStyle(int style) {
        this.style = style;
    }
}
