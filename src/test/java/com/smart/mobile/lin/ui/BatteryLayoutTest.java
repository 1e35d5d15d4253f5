package com.smart.mobile.lin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.smart.mobile.lin.keypad.lock.screen.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryLayoutTest {

    // R.drawable.battery: 48x24, its grey interior spans x 4..43, y 4..19; draws it after setLevel
    private Bitmap draw(int level, boolean charging) {
        BatteryLayout battery = new BatteryLayout(RuntimeEnvironment.getApplication());
        battery.setImageResource(R.drawable.battery);
        // measure(0, 0) is UNSPECIFIED on both axes, so the view takes the drawable's own 48x24
        // size.
        battery.measure(0, 0);
        battery.layout(0, 0, battery.getMeasuredWidth(), battery.getMeasuredHeight());
        battery.setLevel(level, charging);
        Bitmap bitmap = Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888);
        battery.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Counts the fill pixels in the middle row from x 4 on; the margin left of and above the interior stays clear
    private int fill(Bitmap bitmap, int color) {
        // Pixels just left of and above the interior must be fully transparent.
        assertEquals(0, bitmap.getPixel(3, 12));
        assertEquals(0, bitmap.getPixel(4, 3));
        int x = 4;
        while (bitmap.getPixel(x, 12) == color) x++;
        return x - 4;
    }

    // The fill starts at the interior's left edge and spans the level's share: 100 whole, 50 half
    @Test
    public void fillSpansLevelShareOfInterior() {
        // The interior is 40 px wide (x 4..43), so 100 fills 40 and 50 fills 20.
        assertEquals(40, fill(draw(100, true), 0xFF00FF00));
        assertEquals(20, fill(draw(50, true), 0xFF00FF00));
    }

    // Colour: green charging, white above 10, red up to 10; levels below 5 fill as 5
    @Test
    public void fillColourAndMinimumLevel() {
        // Level 1 is raised to 5, and 5% of 40 is 2 px. Level 11 gives 4.4, which draws as 4.
        assertEquals(2, fill(draw(1, true), 0xFF00FF00));
        assertEquals(4, fill(draw(11, false), 0xFFFFFFFF));
        Bitmap red = draw(10, false);
        // Level 10 fills x 4..7. The matching corner and middle pixels show the fill spans the
        // interior's height.
        assertEquals(red.getPixel(4, 4), red.getPixel(7, 12));
        int p = red.getPixel(4, 12);
        // Red is checked by channel ranges rather than one exact value.
        assertTrue((p >> 16 & 0xFF) > 200 && (p >> 8 & 0xFF) < 100);
        // At x 8 the grey interior shows, so the red fill ends after 4 px.
        assertEquals(0xFF8A8A8A, red.getPixel(8, 12));
    }
}
