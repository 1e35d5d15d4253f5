package com.smart.mobile.lin.effect;

import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.smart.mobile.lin.text.libView;

/**
 * Draws the moving highlight of the "slide to unlock" text and applies its colour and style.
 */
public class TextRenderer {

    private static final int HIGHLIGHT = 0xFFFFFFFF;

    private final Matrix matrix = new Matrix();
    private LinearGradient shader;
    private int shaderColor;
    private Integer textColor;
    /**
     * Read once when the object is created, so later rotation or resizing does not change it.
     */
    private final float span = Resources.getSystem().getDisplayMetrics().widthPixels;

    /**
     * A white band a third of the screen wide crosses the text as render goes from 0 to 1; with
     * drawing off the text is plain.
     */
    public final void updatePaint(Paint paint, boolean drawEnabled, float render) {
        if (!drawEnabled) {
            paint.setShader(null);
            return;
        }
        float band = span / 3f;
        // The paint gets the view's colour only inside TextView.onDraw, after this call.
        int color = textColor != null ? textColor : paint.getColor();
        // The gradient is rebuilt only when the colour changes; otherwise the same one is just
        // moved.
        if (shader == null || shaderColor != color) {
            shaderColor = color;
            shader = new LinearGradient(0, 0, band, 0, new int[]{color, HIGHLIGHT, color},
                    null, Shader.TileMode.CLAMP);
        }
        // With span 1080 the band is 360: render 0 shifts it to -360, just left of the text, and
        // render 1 to 1080, the right edge. CLAMP keeps the text colour outside the band.
        matrix.setTranslate(render * (span + band) - band, 0);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    /**
     * The style is a Typeface style (0 normal, 1 bold, 2 italic, 3 both); -1 leaves it.
     */
    public final void applyStyle(libView view, int color, int style) {
        textColor = color;
        view.setTextColor(color);
        if (style >= 0) {
            Typeface typeface = view.getTypeface();
            // Derives the new style from the current typeface, keeping its family.
            view.setTypeface(Typeface.create(typeface, style));
        }
    }
}
