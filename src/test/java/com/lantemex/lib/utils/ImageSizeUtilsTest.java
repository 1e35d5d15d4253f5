/*
 * Pins the numbers that computeTargetSize, computeSampleSize, computeMaxSampleSize and
 * computeScaleFactor give for fixed sizes, using ViewAwareTest's wrapper for the view-based case.
 */
package com.lantemex.lib.utils;

import static com.lantemex.lib.core.assist.ViewScaleType.CROP;
import static com.lantemex.lib.core.assist.ViewScaleType.FIT_INSIDE;
import static com.lantemex.lib.utils.ImageSizeUtils.*;
import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lantemex.lib.core.assist.ImageSize;
import com.lantemex.lib.core.assist.ViewScaleType;
import com.lantemex.lib.core.aware.ImageAware;
import com.lantemex.lib.core.aware.ViewAwareTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageSizeUtilsTest {

    // The README example: an unlaid view takes the default size, sampled by FIT_INSIDE power-of-2
    @Test
    public void readmeExample() {
        ImageAware imageAware = new ViewAwareTest.Aware(new ImageView(RuntimeEnvironment.getApplication()));
        // The new view is neither laid out nor given params, so the target is the whole 480 x 800
        // maximum.
        ImageSize target = ImageSizeUtils.computeTargetSize(imageAware, new ImageSize(480, 800));
        // The ratios are 4000/480 ≈ 8.3 and 3000/800 = 3.75, and the expected 8 is the larger
        // ratio taken down to a power of 2.
        int sample = ImageSizeUtils.computeSampleSize(new ImageSize(4000, 3000), target,
                ViewScaleType.FIT_INSIDE, true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        assertEquals(480, target.getWidth());
        assertEquals(800, target.getHeight());
        assertEquals(8, options.inSampleSize);
    }

    // Sample size: the comment's examples, FIT_INSIDE vs CROP, never below 1, grown until it fits 2048
    @Test
    public void sampleSizeRules() {
        ImageSize src = new ImageSize(4000, 3000), t = new ImageSize(500, 500), wide = new ImageSize(1500, 500);
        // The ratios are 4000/500 = 8 and 3000/500 = 6. Without power-of-2 mode, FIT_INSIDE
        // expects the larger (8) and CROP the smaller (6); with it, both expect 4.
        assertEquals(4, computeSampleSize(src, t, FIT_INSIDE, true));
        assertEquals(4, computeSampleSize(src, t, CROP, true));
        assertEquals(8, computeSampleSize(src, t, FIT_INSIDE, false));
        assertEquals(6, computeSampleSize(src, t, CROP, false));
        // Against 1500 x 500 the ratios are about 2.7 and 6, giving 4 for FIT_INSIDE and 2 for
        // CROP.
        assertEquals(4, computeSampleSize(src, wide, FIT_INSIDE, true));
        assertEquals(2, computeSampleSize(src, wide, CROP, true));
        assertEquals(1, computeSampleSize(new ImageSize(100, 100), t, CROP, false));
        ImageSize big = new ImageSize(10000, 10000);
        // Equal sizes give a ratio of 1, yet 10000/4 = 2500 exceeds 2048, while 10000/8 = 1250 and
        // 10000/5 = 2000 fit. Likewise 5000/3 ≈ 1667 fits where 5000/2 = 2500 does not.
        assertEquals(8, computeSampleSize(big, big, FIT_INSIDE, true));
        assertEquals(5, computeSampleSize(big, big, CROP, false));
        assertEquals(3, computeMaxSampleSize(new ImageSize(5000, 3000)));
    }

    // Scale factor: the comment's 0.2 example, CROP, and enlarging only in power-of-2 mode
    @Test
    public void scaleFactorRules() {
        ImageSize src = new ImageSize(1000, 500), t = new ImageSize(200, 200), small = new ImageSize(100, 50);
        // The scales are 200/1000 = 0.2 and 200/500 = 0.4; FIT_INSIDE expects the smaller and CROP
        // the larger.
        assertEquals(0.2f, computeScaleFactor(src, t, FIT_INSIDE, false), 1e-6);
        assertEquals(0.4f, computeScaleFactor(src, t, CROP, false), 1e-6);
        // For 100 x 50 the scales would be 2 and 4; without power-of-2 mode the result stays at 1,
        // and with it FIT_INSIDE takes 2.
        assertEquals(1f, computeScaleFactor(small, t, FIT_INSIDE, false), 1e-6);
        assertEquals(2f, computeScaleFactor(small, t, FIT_INSIDE, true), 1e-6);
    }
}
