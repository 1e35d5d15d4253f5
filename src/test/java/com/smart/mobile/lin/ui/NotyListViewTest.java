package com.smart.mobile.lin.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotyListViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit creates a new instance per test, so each test starts with its own list and empty
     * dismissed record.
     */
    private final NotyListView list = new NotyListView(activity);
    private final List<Integer> dismissed = new ArrayList<>();

    // Swipes row 1 by share of its width over ms milliseconds in 10 moves; returns the row once animations end
    private View swipe(float share, int ms) {
        View row = drag(share, ms);
        // 500 ms is taken as long enough for any dismiss or spring-back animation to end.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return row;
    }

    // The same swipe, returning while the row's animation still runs
    private View drag(float share, int ms) {
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        // Positions are recorded in the order rows are dismissed.
        list.setDismissListener(dismissed::add);
        activity.setContentView(list);
        // Idling runs layout, so the rows exist and have sizes before getChildAt.
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(1);
        float dx = share * row.getWidth();
        float y = row.getTop() + row.getHeight() / 2f;
        // Event 0 is DOWN, 1..10 are MOVEs, and 11 is UP at the last move's point. With share .6
        // and ms 2000, moves are 200 ms and 0.06 of the width apart.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int step = Math.min(i, 10);
            // All x values start at 50. The time uses integer division, so 50 ms gives 5 ms steps.
            list.dispatchTouchEvent(MotionEvent.obtain(0, step * ms / 10, action, 50 + step * dx / 10f, y, 0));
        }
        return row;
    }

    // A slow swipe past half the row width dismisses the row and reports its position
    @Test
    public void swipePastHalfDismissesRow() {
        list.setSwipeEnabled(true);
        swipe(.6f, 2000);
        assertEquals(List.of(1), dismissed);
    }

    // A touch on another row while the dismiss animates leaves the dismissed row and its position as they were
    @Test
    public void touchDuringTheDismissKeepsItsRow() {
        list.setSwipeEnabled(true);
        View row = drag(.6f, 2000);
        // y 5 lands in row 0, not the row being dismissed.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of(1), dismissed);
        // Once the dismiss ends, the row view's translation is back to 0.
        assertEquals(0f, row.getTranslationX(), 0f);
    }

    // A fast short fling dismisses too; a slow short swipe springs back; nothing swipes before setSwipeEnabled
    @Test
    public void flingDismissesShortSwipeSpringsBack() {
        // Swipe is still disabled here, so even a long swipe leaves the row in place.
        View row = swipe(.6f, 2000);
        assertEquals(0f, row.getTranslationX(), 0f);
        list.setSwipeEnabled(true);
        row = swipe(.25f, 2000);
        assertEquals(0f, row.getTranslationX(), 0f);
        assertEquals(1f, row.getAlpha(), 0f);
        assertEquals(List.of(), dismissed);
        // A quarter width in 50 ms to the left counts as a fling, although the same distance
        // slowly springs back.
        swipe(-.25f, 50);
        assertEquals(List.of(1), dismissed);
    }
}
