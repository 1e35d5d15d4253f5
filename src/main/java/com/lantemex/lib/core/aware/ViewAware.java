/*
 * Adapts an Android View to the ImageAware contract through a weak reference, so an image loader
 * can size, identify and fill the view without keeping it alive. The size getters read the
 * laid-out size or the layout params. The hash and collected checks follow the reference. The two
 * setters pass the image to the subclass's displayDrawable or displayBitmap, and only on the main
 * thread while the view still exists. Subclasses decide how a drawable or bitmap is applied to
 * their own view type.
 */
package com.lantemex.lib.core.aware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lantemex.lib.core.assist.ViewScaleType;
import com.lantemex.lib.utils.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ViewAware implements ImageAware {
    /**
     * Weak, so a pending load does not keep a detached view in memory; every accessor rereads it
     * and must handle null.
     */
    protected Reference<View> viewRef;
    /**
     * When false, the size getters skip the measured size and go straight to the layout params.
     */
    private boolean sizeFromView;

    public ViewAware(View view) {
        this(view, true);
    }

    private ViewAware(View view, boolean sizeFromView) {
        if(view == null) {
            throw new IllegalArgumentException("view must not be null");
        } else {
            this.viewRef = new WeakReference<>(view);

            this.sizeFromView = true;
        }
    }

    @Override
    public int getWidth() {
        // Measured width wins, but only when the layout is not WRAP_CONTENT and the view has
        // been laid out. Before layout, or for a cleared view, the value falls back to the layout
        // param. That can be -1 or -2, and ImageSizeUtils.computeTargetSize treats it as missing.
        // It returns 0 once the view is collected.
        View view = this.viewRef.get();
        if(view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int width = 0;
            if(this.sizeFromView && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = view.getWidth();
            }

            if(width <= 0 && params != null) {
                width = params.width;
            }
            return width;
        } else {
            return 0;
        }
    }

    @Override
    public int getHeight() {
        // Same rules as getWidth, applied to the height and its layout param.
        View view = this.viewRef.get();
        if(view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int height = 0;
            if(this.sizeFromView && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = view.getHeight();
            }

            if(height <= 0 && params != null) {
                height = params.height;
            }

            return height;
        } else {
            return 0;
        }
    }

    @Override
    public int getImageScaleType() {
        // Fixed at CROP here; a subclass can override it.
        return ViewScaleType.CROP;
    }

    @Override
    public View getWrappedView() {
        return this.viewRef.get();
    }

    @Override
    public final boolean isCollected() {
        return this.viewRef.get() == null;
    }

    @Override
    public final int getViewHash() {
        View view = this.viewRef.get();
        // Once the view is gone, this falls back to the wrapper's own hash, so a collected wrapper
        // no longer matches the view's former hash.
        return view == null?super.hashCode():view.hashCode();
    }

    @Override
    public final boolean setImageDrawable(Drawable drawable) {
        // Views may only be touched on the UI thread; off it, or when the view is collected,
        // nothing is displayed and false is returned.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            View view = this.viewRef.get();
            if(view != null) {
                this.displayDrawable(drawable, view);
                return true;
            }
        } else {
            Logger.warn("Can't set a drawable into view. You should call ImageLoader on UI thread for it.");
        }

        return false;
    }

    @Override
    public final boolean setImageBitmap(Bitmap bitmap) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            View view = this.viewRef.get();
            if(view != null) {
                this.displayBitmap(bitmap, view);
                return true;
            }
        } else {
            Logger.warn("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");
        }

        return false;
    }

    protected abstract void displayDrawable(Drawable drawable, View view);

    protected abstract void displayBitmap(Bitmap bitmap, View view);
}
