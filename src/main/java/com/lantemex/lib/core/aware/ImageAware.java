package com.lantemex.lib.core.aware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An image target: its size, its scale type and the view an image is displayed in.
 */
public interface ImageAware {

    int getWidth();

    int getHeight();

    int getImageScaleType();

    View getWrappedView();

    /**
     * Each member here is left to the implementation; the interface fixes only the types.
     */
    boolean isCollected();

    int getViewHash();

    boolean setImageDrawable(Drawable drawable);

    boolean setImageBitmap(Bitmap bitmap);
}
