/*
 * Size arithmetic for decoding images: it picks the target size for a view, the decode sample size
 * and the post-decode scale factor. Sample-size results are also capped so the decoded bitmap fits
 * within maxBitmapSize, a square limit read once from OpenGL when the class loads.
 */
package com.lantemex.lib.utils;

import android.opengl.GLES10;

import com.lantemex.lib.core.assist.ImageSize;
import com.lantemex.lib.core.assist.ViewScaleType;
import com.lantemex.lib.core.aware.ImageAware;

public final class ImageSizeUtils {
    /**
     * Square limit set once in the static block; both sample-size methods read it.
     */
    private static ImageSize maxBitmapSize;

    public static ImageSize computeTargetSize(ImageAware imageAware, ImageSize defaultSize) {
        int width = imageAware.getWidth();
        // Zero or negative covers unmeasured views and the -1/-2 layout-param markers, which fall
        // back to the default size.
        if(width <= 0) {
            width = defaultSize.getWidth();
        }

        int height = imageAware.getHeight();
        if(height <= 0) {
            height = defaultSize.getHeight();
        }

        return new ImageSize(width, height);
    }

    /**
     * Example with src 4000x3000 and target 500x500. In powerOf2 mode, halves are 2000x1500, and
     * FIT_INSIDE doubles while either half exceeds the target, giving 4. CROP doubles only while
     * both exceed. Otherwise FIT_INSIDE takes max(8,6)=8 and CROP takes min(8,6)=6.
     */
    public static int computeSampleSize(ImageSize srcSize, ImageSize targetSize, int viewScaleType, boolean powerOf2Scale) {
        int scale = 1;
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        int maxWidth;
        int maxHeight;
        switch(viewScaleType) {
        case ViewScaleType.FIT_INSIDE:
            if(powerOf2Scale) {
                maxWidth = srcWidth / 2;
                maxHeight = srcHeight / 2;

                while(maxWidth / scale > targetWidth || maxHeight / scale > targetHeight) {
                    scale <<= 1;
                }
            } else {
                scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
            }
            break;
        case ViewScaleType.CROP:
            if(powerOf2Scale) {
                maxWidth = srcWidth / 2;
                maxHeight = srcHeight / 2;

                while(maxWidth / scale > targetWidth && maxHeight / scale > targetHeight) {
                    scale <<= 1;
                }
            } else {
                scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
            }
        }

        // In non-power-of-2 mode a target larger than the source gives 0 by integer division, e.g.
        // 400/500; a scale type other than FIT_INSIDE and CROP leaves scale at 1.
        if(scale <= 0) {
            scale = 1;
        }

        maxWidth = maxBitmapSize.getWidth();
        maxHeight = maxBitmapSize.getHeight();

        // Raises the scale until the decoded size fits the limit, e.g. width 5000 against 2048
        // goes 1, 2, 4 in powerOf2 mode (2500 still too big, 1250 fits) and 1, 2, 3 otherwise
        // (1666 fits).
        while(srcWidth / scale > maxWidth || srcHeight / scale > maxHeight) {
            if(powerOf2Scale) {
                scale <<= 1;
            } else {
                ++scale;
            }
        }

        return scale;
    }

    public static int computeMaxSampleSize(ImageSize srcSize) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = maxBitmapSize.getWidth();
        int targetHeight = maxBitmapSize.getHeight();
        // Rounds up so the result always fits: 5000x3000 against 2048 gives ceil(2.44)=3 and
        // ceil(1.46)=2, so 3.
        int widthScale = (int)Math.ceil((float)srcWidth / (float)targetWidth);
        int heightScale = (int)Math.ceil((float)srcHeight / (float)targetHeight);
        return Math.max(widthScale, heightScale);
    }

    public static float computeScaleFactor(ImageSize srcSize, ImageSize targetSize, int viewScaleType, boolean powerOf2Scale) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        float widthScale = (float)srcWidth / (float)targetWidth;
        float heightScale = (float)srcHeight / (float)targetHeight;
        int destWidth = targetWidth;
        int destHeight = targetHeight;
        // The target edge is kept on the limiting side, which is the larger ratio for FIT_INSIDE
        // and the smaller for CROP, and the other edge follows the source aspect. Example:
        // 4000x3000 to 500x500 in FIT_INSIDE has ratios 8 and 6, so width stays 500 and height
        // becomes 3000/8=375.
        if(viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale || viewScaleType == ViewScaleType.CROP && widthScale < heightScale) {
            destHeight = (int)(srcHeight / widthScale);
        } else {
            destWidth = (int)(srcWidth / heightScale);
        }

        float scale;
        // Without powerOf2 both edges must shrink for a factor to apply, giving 500/4000=0.125 in
        // the example above; with powerOf2 any change in both edges, enlargement included, yields
        // a factor. Otherwise the factor is 1.
        if(!powerOf2Scale && destWidth < srcWidth && destHeight < srcHeight || powerOf2Scale && destWidth != srcWidth && destHeight != srcHeight) {
            scale = (float)destWidth / (float)srcWidth;
        } else {
            scale = 1.0F;
        }

        return scale;
    }

    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // The floor of 2048 keeps the limit usable when the query reports a smaller value or 0.
        int maxBitmapDimension = Math.max(maxTextureSize[0], 2048);
        maxBitmapSize = new ImageSize(maxBitmapDimension, maxBitmapDimension);
    }
}
