/*
 * Checks, under Robolectric, how a ViewAware over an ImageView reports its size, where it places
 * images, and what it reports once its view reference is cleared.
 */
package com.lantemex.lib.core.aware;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.lantemex.lib.core.assist.ImageSize;
import com.lantemex.lib.utils.ImageSizeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewAwareTest {

    /**
     * A minimal concrete subclass that puts images straight into the ImageView; ImageSizeUtilsTest
     * reuses it.
     */
    public static class Aware extends ViewAware {
        public Aware(View view) { super(view); }
        protected void displayDrawable(Drawable d, View v) { ((ImageView) v).setImageDrawable(d); }
        protected void displayBitmap(Bitmap b, View v) { ((ImageView) v).setImageBitmap(b); }
    }

    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
    private final Aware aware = new Aware(view);

    // The target size comes from the laid-out size, else the layout params; WRAP_CONTENT reads the param
    @Test
    public void sizeFollowsViewThenParams() {
        // Before layout the view's width is 0, so the 100 from the params is what gets reported.
        view.setLayoutParams(new LayoutParams(100, LayoutParams.WRAP_CONTENT));
        assertEquals(100, aware.getWidth());
        view.layout(0, 0, 300, 200);
        assertEquals(300, aware.getWidth());
        // WRAP_CONTENT is the negative constant -2 and comes back unchanged, so computeTargetSize
        // ends up with the 800 of the maximum size it is given.
        assertEquals(LayoutParams.WRAP_CONTENT, aware.getHeight());
        ImageSize size = ImageSizeUtils.computeTargetSize(aware, new ImageSize(480, 800));
        assertEquals(300, size.getWidth());
        assertEquals(800, size.getHeight());
    }

    // Images display only on the main thread and while the view lives; a collected view reads 0 and its own hash
    @Test
    public void displaysOnMainThreadWhileViewLives() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        boolean[] off = {true};
        // A one-element array lets the lambda hand its result back from the worker thread, and
        // join makes that result visible before the assert.
        Thread thread = new Thread(() -> off[0] = aware.setImageBitmap(bitmap));
        thread.start();
        thread.join();
        assertFalse(off[0]);
        assertNull(view.getDrawable());
        assertTrue(aware.setImageBitmap(bitmap));
        assertNotNull(view.getDrawable());
        assertEquals(view.hashCode(), aware.getViewHash());

        view.setLayoutParams(new LayoutParams(100, 100));
        view.setImageDrawable(null);
        // Clearing the reference by hand makes the wrapper act as if its view were gone, so the
        // params of 100 set above are no longer read.
        aware.viewRef.clear();
        assertTrue(aware.isCollected());
        assertEquals(0, aware.getWidth());
        assertEquals(0, aware.getHeight());
        assertEquals(System.identityHashCode(aware), aware.getViewHash());
        assertFalse(aware.setImageBitmap(bitmap));
        assertNull(view.getDrawable());
    }
}
