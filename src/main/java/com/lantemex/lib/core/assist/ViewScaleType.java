package com.lantemex.lib.core.assist;

/**
 * How an image fills its view: whole inside it, or cropped to cover it.
 */
public final class ViewScaleType {

    /**
     * These are plain ints, so any other int can reach code that expects one of them.
     */
    public static final int FIT_INSIDE = 1;
    public static final int CROP = 2;
}
