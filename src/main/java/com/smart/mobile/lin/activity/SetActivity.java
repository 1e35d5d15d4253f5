/*
 * Launches either the emergency dialer or the first resolvable still-image camera on top of the
 * app's own lock, with the lock hidden through KeyguardManagerService while the launched activity
 * runs. The "extra_et" extra picks the dialer; without it the camera path runs and lays a
 * TouchBlocker strip over the status bar first. A returned result, the back key or a system
 * close-dialogs broadcast all lead to dismissAndFinish, which removes the strip, shows the lock
 * again and finishes. onDestroy removes the strip if it is still attached and unregisters the
 * receiver.
 */
package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.wrap.Wrap;

import java.util.List;

public class SetActivity extends Activity {

    private BroadcastReceiver lockReceiver;
    private WindowManager windowManager;
    private TouchBlocker blockerView;


    public SetActivity() {
        // The receiver is built in the constructor so the field is non-null before either onCreate
        // branch registers it.
        lockReceiver = new BroadcastReceiver() {

            private String reasonKey = "reason";
            private String homeKeyValue = "homekey";

            public final void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(reasonKey);
                    homeKeyValue.equals(reason);
                    // Any close of the system dialogs ends this screen, whatever the reason
                    dismissAndFinish();
                }
            }
        };
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to take effect; no content view is ever set,
        // so the launched app shows through.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Only the presence of the extra counts; its value is never read.
        if (getIntent().hasExtra("extra_et")) {
            try {
                setKeyguardMode(View.GONE);
                registerReceiver(lockReceiver, new IntentFilter(
                        Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                // Request code 12. The result only matters as a signal: onActivityResult ends the
                // screen for any code.
                startActivityForResult(new Intent("com.android.phone.EmergencyDialer.DIAL"), 12);
            } catch (Exception e) {
                e.printStackTrace();
                // If the dialer can't be started, the lock is restored and the screen ends, since
                // nothing else would close it.
                dismissAndFinish();
            }
        } else {
            // If no camera resolves, nothing is hidden or launched and the activity stays until
            // back or a close-dialogs broadcast.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(new Intent(
                    MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), 0);
            if (list != null && list.size() > 0) {
                String cameraPackage = list.get(0).activityInfo.packageName;
                setKeyguardMode(View.GONE);
                // The blocker goes up before the camera starts so the status bar is covered from
                // the first frame of the camera.
                showBlocker();
                launchCameraInPackage(cameraPackage);
            }
            // Registered in both outcomes, after the camera launch.
            registerReceiver(lockReceiver, new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * Any request code and any result code, including cancel, ends the screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dismissAndFinish();
    }

    protected void onDestroy() {
        try {
            // The catch absorbs an unregister of a receiver that was never registered.
            unregisterReceiver(lockReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // However the screen ends, its blocker goes with it.
        if (blockerView != null && blockerView.isAttachedToWindow())
            windowManager.removeViewImmediate(blockerView);
        super.onDestroy();
    }

    // Covers the status bar with a view that swallows all touches
    private void showBlocker() {
        try {
            // Kept in a field so dismissAndFinish and onDestroy can take the same view out of the
            // window manager.
            blockerView = new TouchBlocker(this);
            // MATCH_PARENT width, so the blocker spans the full width at status bar height.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, getStatusBarHeight(this),
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            params.flags |= new Wrap().getStbf(this);
            // TOP gravity pins the strip to the top edge, where the status bar sits.
            params.gravity = Gravity.TOP;
            // If addView throws, the error is only logged and the camera still starts; blockerView
            // then holds a detached view, whose removal in dismissAndFinish fails inside that
            // method's catch.
            windowManager.addView(blockerView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the platform dimen "status_bar_height" by name. getIdentifier returns 0 for an
     * unknown name, and getDimensionPixelSize then throws outside this try; showBlocker's catch
     * absorbs it and no strip is added.
     */
    private static int getStatusBarHeight(Context context) {
        int heightResId = 24;
        try {
            heightResId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getResources().getDimensionPixelSize(heightResId);
    }

    /**
     * With no service instance the activity finishes instead, but the caller's remaining steps
     * still run.
     */
    private void setKeyguardMode(final int visibility) {
        try {
            if (KeyguardManagerService.getInstance() != null) {
                KeyguardManagerService.getInstance().setLockVisibility(visibility);
            } else
                finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchCameraInPackage(String packageName) {
        try {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            // The package is pinned to the one found by the query in onCreate, so the same camera
            // handles the launch; a null package leaves the choice to the system.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (packageName != null)
                intent.setPackage(packageName);
            startActivityForResult(intent, 200);
        } catch (Exception e) {
            e.printStackTrace();
            dismissAndFinish();
        }
    }

    /**
     * Order matters: the strip comes off before the lock is shown again, then the activity ends.
     * It can run more than once (broadcast and result), so a second removeView throws and is only
     * logged.
     */
    private void dismissAndFinish() {
        try {
            if (blockerView != null)
                windowManager.removeView(blockerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setKeyguardMode(View.VISIBLE);
        finish();
    }

    @Override public void onBackPressed() {
        dismissAndFinish();
    }

    /**
     * Holds no children, so onLayout has nothing to place; onInterceptTouchEvent returns true for
     * every event.
     */
    public final static class TouchBlocker extends ViewGroup {

        public TouchBlocker(Context context) {
            super(context);
        }

        @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        @Override public final boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }
    }

}
