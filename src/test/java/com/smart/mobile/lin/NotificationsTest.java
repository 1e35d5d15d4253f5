/*
 * Tests the notification rows on the lock view's msgView list. boot creates the
 * NotificationService listener and then the lock, and must run before post, which hands a
 * StatusBarNotification for this app straight to the listener's onNotificationPosted and idles so
 * the row appears. row reads a text from the first row only, tap clicks that row, and assertOpened
 * takes the next started activity from the shadow application and checks whether it is
 * MainActivity.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.notification.NotificationService;
import com.smart.mobile.lin.service.KeyguardManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * A fixed timestamp makes the row's time label predictable.
     */
    private static final long WHEN = 1700000000000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationService listener;
    private KeyguardManagerService service;
    private ListView list;

    private void boot() {
        // The listener is created before the lock boots, so the lock view can show what it
        // receives.
        listener = Robolectric.buildService(NotificationService.class).create().get();
        service = LockFixture.boot();
        list = LockFixture.lockView(service).findViewById(R.id.msgView);
    }

    // A notification of this app, id 7, without a title.
    private void post(String text, boolean withIntent) {
        // An id of 7 and a null title leave the row's title to the app's label.
        post(7, null, text, withIntent);
    }

    private void post(int id, CharSequence title, String text, boolean withIntent) {
        // A null content title leaves the notification without a title; the content intent opens
        // MainActivity only when withIntent is true.
        Notification n = new Notification.Builder(app, "c").setContentTitle(title).setContentText(text).setWhen(WHEN)
                .setContentIntent(withIntent ? PendingIntent.getActivity(app, 0,
                        new Intent(app, MainActivity.class), PendingIntent.FLAG_IMMUTABLE) : null)
                .build();
        // Package, id and tag (null here) identify the notification, so a repost with the same id
        // refers to the same row.
        listener.onNotificationPosted(new StatusBarNotification(app.getPackageName(),
                app.getPackageName(), id, null, Process.myUid(), 0, n, Process.myUserHandle(), null, 0));
        ShadowLooper.idleMainLooper();
    }

    private String row(int id) {
        // Reads only list child 0, so it sees the first row.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private void tap() {
        // Clicks the row at position 0, as a tap on it would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    private void assertOpened(boolean opened) {
        // getNextStartedActivity removes the intent it returns and gives null when none was
        // started, so each call sees only new starts.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(opened ? MainActivity.class.getName() : null,
                started == null ? null : started.getComponent().getClassName());
    }

    // A posted notification is a row (title from the app's label), a new text updates it,
    // a tap opens its intent and unlocks; the service's foreground notification is posted
    @Test
    public void rowShowsUpdatesAndOpensOnTap() {
        // The app gets an icon here so the row's msg_icon has a drawable to show.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable());
        boot();
        post("hello", true);
        assertEquals(app.getString(R.string.app_name), row(R.id.msg_title));
        assertEquals("hello", row(R.id.msg_subTitle));
        // The expected time is WHEN formatted as HH:mm in the default time zone.
        assertEquals(DateFormat.format("HH:mm", WHEN).toString(), row(R.id.msg_time));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.msg_icon)).getDrawable());
        // The same id 7 posted again replaces the text in place rather than adding a second row.
        post("again", true);
        assertEquals(1, list.getChildCount());
        assertEquals("again", row(R.id.msg_subTitle));

        tap();
        assertOpened(true);
        assertFalse(service.getLockController().isShowing());

        // The lock service's foreground notification must be among those the NotificationManager
        // shadow holds.
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(nm).getAllNotifications().contains(foreground));
    }

    // Another id of the same app gets its own row; a repost of an id updates its row
    @Test
    public void eachIdOfAnAppHasItsRow() {
        boot();
        post(3, null, "Lunch at 1?", false);
        post(4, null, "Game tonight?", false);
        // Reposting id 3 updates its row, leaves two rows and keeps id 3 at position 0, ahead of
        // id 4.
        post(3, null, "Lunch at 2?", false);
        assertEquals(2, list.getChildCount());
        assertEquals("Lunch at 2?", row(R.id.msg_subTitle));
        assertEquals("Game tonight?", ((TextView) list.getChildAt(1).findViewById(R.id.msg_subTitle)).getText());
    }

    // A styled title is the row's title, not the app's label
    @Test
    public void styledTitleIsShown() {
        boot();
        SpannableString title = new SpannableString("Ann");
        // Bold across all three characters makes the title a span, not a plain String.
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        post(7, title, "hi", false);
        assertEquals("Ann", row(R.id.msg_title));
    }

    // With a PIN, a swiped row waits for the PIN before its intent opens
    @Test
    public void swipeOpensTheIntentAfterThePin() {
        // The PIN is stored before boot, since the lock reads it when it is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_pin", "1234").commit();
        boot();
        post("hello", true);
        // The list's root view is the lock window's root, which receives the swipe.
        View lock = list.getRootView();
        int[] at = new int[2];
        list.getChildAt(0).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Six events starting 20 px inside the first row's corner, moving 60 px right per
            // step, from x + 20 to x + 320.
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, at[0] + 20 + 60 * i, at[1] + 20, 0));
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Nothing has opened yet: the swipe waits for the PIN.
        assertOpened(false);
        // Item 0 of the pager is the PIN page, so the swipe brought the PIN up.
        assertEquals(0, ((ViewPager) lock.findViewById(R.id.viewpager)).getCurrentItem());

        for (int id : new int[] {R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4}) {
            lock.findViewById(id).performClick();
        }
        // 300 ms passes the delay after the correct PIN, and only then does the held intent start.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertOpened(true);
    }

    // A tap on a row without an intent still unlocks
    @Test
    public void rowWithoutIntentStillUnlocks() {
        boot();
        post("hello", false);
        tap();
        // The row has no intent, so no activity starts, but the tap still takes the lock down.
        assertOpened(false);
        assertFalse(service.getLockController().isShowing());
    }
}
