/*
 * Tests the lock's status bar and clock views: battery, charging, signal, operator, wifi, time,
 * date and AM/PM. Each test sets up system state, boots a lock through LockFixture and keeps its
 * view. It then changes state by broadcast or through Robolectric shadows, idles the main looper
 * so listeners run, and reads text and visibility by view id.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.smart.mobile.lin.keypad.lock.screen.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StatusBarClockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private View lock;

    private String text(int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return lock.findViewById(id).getVisibility();
    }

    private void battery(int status) {
        // Level 50 on a scale of 200 is expected to show "25%", so the view shows level times 100
        // over scale rather than the raw level.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200));
        ShadowLooper.idleMainLooper();
    }

    private void signal(String operator) {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // The operator name is set before the signal change, and the idle lets any callback posted
        // to the main looper run before the checks.
        shadowOf(tm).setNetworkOperatorName(operator);
        shadowOf(tm).setSignalStrength(Shadow.newInstanceOf(SignalStrength.class));
        ShadowLooper.idleMainLooper();
    }

    // Shows now, or a minute ago if the minute just turned.
    private void assertNow(String format, int id) {
        // The time is read once. The previous minute is also accepted, covering a minute that
        // rolled over between the lock writing its text and this read. For example, text written
        // at 10:59:59.9 and read at 11:00:00.1 is still "10:59", which matches now minus 60000 ms.
        long now = System.currentTimeMillis();
        String shown = text(id);
        assertTrue(shown, shown.equals(DateFormat.format(format, now).toString())
                || shown.equals(DateFormat.format(format, now - 60000).toString()));
    }

    // Battery level and charging icon, signal icon and operator name (hidden when none)
    @Test
    public void batteryAndSignalFollowTheirBroadcasts() {
        lock = LockFixture.lockView(LockFixture.boot());
        // With no connected wifi set up, the icon starts GONE.
        assertEquals(View.GONE, visibility(R.id.wifi_status));
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("25%", text(R.id.battery_value));
        assertEquals(View.VISIBLE, visibility(R.id.battery_charge));
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Discharging hides the charge icon again with GONE.
        assertEquals(View.GONE, visibility(R.id.battery_charge));

        signal("Carrier");
        assertEquals("Carrier", text(R.id.operator_name));
        assertEquals(View.VISIBLE, visibility(R.id.operator_name));
        assertEquals(View.VISIBLE, visibility(R.id.phone_status));
        signal("");
        // An empty operator hides the name and phone icons with INVISIBLE, which keeps their
        // space, not GONE.
        assertEquals(View.INVISIBLE, visibility(R.id.operator_name));
        assertEquals(View.INVISIBLE, visibility(R.id.phone_status));
    }

    // A connected wifi shows the wifi icon
    @Test
    public void connectedWifiShowsItsIcon() {
        // Set before boot and followed by no broadcast, so the icon shows the wifi state as read
        // when the lock is built.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        lock = LockFixture.lockView(LockFixture.boot());
        assertEquals(View.VISIBLE, visibility(R.id.wifi_status));
    }

    // 24-hour time without AM/PM by default; after key_24_hours_format goes off, the next
    // time tick shows 12-hour time with AM/PM
    @Test
    public void clockFollowsTheTwentyFourHourSettingOnTimeTick() {
        lock = LockFixture.lockView(LockFixture.boot());
        // The default is 24-hour time "HH:mm", the date as "EEEE, MMMM d" and no AM/PM view.
        assertNow("HH:mm", R.id.clock_time);
        assertNow("EEEE, MMMM d", R.id.display_date);
        assertEquals(View.GONE, visibility(R.id.clock_am));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_24_hours_format", false).commit();
        // The new setting is checked only after a time-tick broadcast has been delivered.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertNow("h:mm", R.id.clock_time);
        assertNow("a", R.id.clock_am);
        assertEquals(View.VISIBLE, visibility(R.id.clock_am));
    }
}
