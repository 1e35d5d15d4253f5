/*
 * Long-running service that shows or hides the lock screen as the screen turns on or off and as
 * phone calls start and end. onCreate fetches the power and telephony managers, builds the
 * LockScreenController and registers ScreenStateReceiver; both onStartCommand and that receiver
 * route lock requests to LockManager with the telephony manager, the controller and the
 * supportsSecure flag. A call hides a showing lock and sets resumeOnIdle, which brings the lock
 * back once the call is idle. The static instance is set in onCreate and cleared in onDestroy, so
 * getInstance returns null while the service is not running.
 */
package com.smart.mobile.lin.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.common.lib.util.prefs.data.store.PrefUtils;
import com.edmodo.cropper.R;
import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.controller.LockScreenController;
import com.smart.mobile.lin.lock.LockManager;
import com.smart.mobile.lin.util.AppUtils;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class KeyguardManagerService extends Service {

	/**
	 * Build.VERSION.SDK is the API level as a string; below JELLY_BEAN_MR2 (API 18) this is 10000
	 * ms, otherwise 5000 ms, so API 17 gives 10000.
	 */
	private static final int checkInterval = (Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.JELLY_BEAN_MR2)? 10000 : 5000;
	private boolean running;
	private PowerManager powerManager;
	private TelephonyManager telephonyManager;
	private LockScreenController lockController;
	/**
	 * Set in onCreate: true below API 18 or from API 26; between them the foreground notification
	 * depends on AppUtils.isForegroundNotificationEnabled.
	 */
	private boolean useForeground;
	/**
	 * True from API 23 (M); passed to every lock request and showLock call.
	 */
	private boolean supportsSecure;
	private LockManager lockManager;
	private NotificationManager notificationManager;
	private ScreenStateReceiver screenReceiver;
	/**
	 * Set when a call arrives while the lock is showing, cleared when the call goes idle and the
	 * lock is shown again.
	 */
	private boolean resumeOnIdle;
	private static KeyguardManagerService instance = null;
	
	public KeyguardManagerService() {
		new Handler();
		lockManager = new LockManager();
		recentPackages = new ArrayList<String>();
		running = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new LocalBinder, through which a client in the same process gets this
		// service object.
		return new LocalBinder();
	}

	public final class LocalBinder extends Binder {
		
		private KeyguardManagerService service  = KeyguardManagerService.this;

		public final KeyguardManagerService getService() {
			return service;
		}

	}
	
	public static KeyguardManagerService getInstance() {
		return KeyguardManagerService.instance;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			// Either start extra requests the lock at once, as a preview when extra_start_preview
			// is present, even if extra_start_lock is also set; otherwise only extra_lock_cmd with
			// the screen off requests a normal lock. powerManager is ready here because onCreate
			// runs before onStartCommand.
			if (!intent.hasExtra("extra_start_lock") && !intent.hasExtra("extra_start_preview")) {
				if (intent.hasExtra("extra_lock_cmd") && !powerManager.isScreenOn()) {
					lockManager.requestLock(telephonyManager, false, this, lockController, supportsSecure);
				}
			} else {
				lockManager.requestLock(telephonyManager, intent.hasExtra("extra_start_preview"), this, lockController, supportsSecure);
			}
		}
		// Runs on every start command, so the foreground notification is posted or refreshed each
		// time; cmd_start repeats it below.
		showForegroundNotification();
		
		if (intent != null) {

			String action = intent.getAction();

			if (action != null) {
				if (cmd_start.equals(action)) {
					showForegroundNotification();
				} 
				else if (cmd_stop.equals(action)) {
					resetRunning();
				}

			}
		}
		else {
			// A null intent means the system restarted the service after START_STICKY; the lock is
			// shown directly only if enabled, the screen is off and no call is active.
			if (PrefUtils.PreferenceUtils.getBoolean(KeyguardManagerService.this, "key_enable_lockscreen", true)) {

				if(intent == null && !this.powerManager.isScreenOn() && 
						this.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {

						LockManager.showLock(this, lockController, supportsSecure);
				}
			}			
		}

		// START_STICKY makes the system recreate the service after it is killed and deliver a null
		// intent, handled above.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		// The telephony and power managers must be assigned before the receiver is registered,
		// since its onReceive reads them.
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		getSystemService(ACTIVITY_SERVICE);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		lockController = new LockScreenController(this);
		
		// Screen on and off broadcasts are delivered only to receivers registered at runtime,
		// which is why this receiver is registered here and unregistered in onDestroy.
		screenReceiver = new ScreenStateReceiver();
	        IntentFilter filter = new IntentFilter(); 
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); 
		filter.addAction(Intent.ACTION_SCREEN_ON); 
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(screenReceiver, filter);
        
		useForeground = (Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
		supportsSecure = (Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.M)? false : true;
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Integer.valueOf(Build.VERSION.SDK).intValue();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Wrapped so a failure in unregisterReceiver is printed instead of thrown out of
		// onDestroy.
		try {
			running = false;
			instance = null;
			resetRunning();
			unregisterReceiver(screenReceiver);

			PrefUtils.PreferenceUtils.getBoolean(this, "key_enable_lockscreen", true);		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	AlarmManager alarmManager = null;

	private void showForegroundNotification() {
		Notification notification;
		try {
			// Posts nothing unless the lock screen is enabled, foreground mode applies by API
			// level or user setting, and the notification manager exists.
			if (PrefUtils.PreferenceUtils.getBoolean(KeyguardManagerService.this, "key_enable_lockscreen", true)) {
				if (useForeground || AppUtils.isForegroundNotificationEnabled(this)) {
					if (this.notificationManager != null) {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// The channel id is the package name with minimum importance, no badge
							// and hidden on the lock screen; Android allows the same channel to be
							// created again on each call.
							String CHANNEL_ID =  this.getPackageName();
							String CHANNEL_NAME = this.getResources().getString(R.string.app_name);
							NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
									CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
							notificationChannel.setShowBadge(false);
							notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
							((NotificationManager)this.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
							Notification.Builder notificationBuilder = new Notification.Builder(this, CHANNEL_ID);
							Intent notiIntent = new Intent(this, MainActivity.class);
							// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent to
							// MainActivity across calls.
							PendingIntent intent = PendingIntent.getActivity(this, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							String contentText = "Touch to open";
							String contentTitle = this.getResources().getString(R.string.app_name);
							notificationBuilder.setContentIntent(intent);
							notificationBuilder.setColor(0x607D8B);
							notificationBuilder.setSmallIcon(com.smart.mobile.lin.keypad.lock.screen.emoji.R.drawable.ic_launcher);
							notificationBuilder.setWhen(System.currentTimeMillis());
							notificationBuilder.setAutoCancel(false);
							notificationBuilder.setContentTitle(contentTitle);
							notificationBuilder.setContentText(contentText);
							notification = notificationBuilder.build();
						}
						else {
							if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

								Intent notiIntent = new Intent(this, MainActivity.class);
								PendingIntent intent = PendingIntent.getActivity(this, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								String contentText = "Touch to open";
								String contentTitle = this.getResources().getString(R.string.app_name);
								NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
								notificationBuilder.setContentIntent(intent);
								notificationBuilder.setSmallIcon(com.smart.mobile.lin.keypad.lock.screen.emoji.R.drawable.ic_launcher);
								notificationBuilder.setWhen(System.currentTimeMillis());
								notificationBuilder.setAutoCancel(false);
								notificationBuilder.setContentTitle(contentTitle);
								notificationBuilder.setContentText(contentText);
								notificationBuilder.setPriority(Notification.PRIORITY_MIN);
								// Assigning rather than OR-ing replaces any flags the builder set
								// with just FLAG_FOREGROUND_SERVICE.
								notification = notificationBuilder.build();
								// FLAG_FOREGROUND_SERVICE marks the notification as ongoing.
								notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
							} else {
								// Below API 18 the notification carries only minimum priority,
								// with no title, text or icon.
								notification = new NotificationCompat.Builder(this)
										.setPriority(Notification.PRIORITY_MIN).build();
							}
						}
						// Both calls use the same resource integer as notification id, so each
						// call updates the one notification instead of adding another.
						startForeground(com.smart.mobile.lin.keypad.lock.screen.emoji.R.string.test, notification);
						notificationManager.notify(com.smart.mobile.lin.keypad.lock.screen.emoji.R.string.test, notification);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void resetRunning() {
		running = false;
	}
	
	private ArrayList<String> recentPackages;

	/**
	 * Intent actions checked in onStartCommand: cmd_start posts the notification again, cmd_stop
	 * clears running.
	 */
	static final String cmd_start = "cmd_start";
	static final String cmd_stop = "cmd_stop";
	
	public final void clearPackages() {
		this.recentPackages.clear();
	}

	public final LockScreenController getLockController() {
		return this.lockController;
	}
	
	/**
	 * Ignored when no controller exists yet, since lockController is built in onCreate.
	 */
	public final void setLockVisibility(int visibility) {
		if(lockController != null) {
			lockController.setLockVisibility(visibility);
		}
	}

	/**
	 * Reads and writes the enclosing service's fields directly, including resumeOnIdle, so call
	 * and screen handling share state with onStartCommand.
	 */
	final class ScreenStateReceiver extends BroadcastReceiver {

		private KeyguardManagerService service;
		
		private ScreenStateReceiver() {
			this.service = KeyguardManagerService.this;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// Screen on requests a lock only when the preference is enabled, while screen off
				// below requests one without checking it.
				if (PrefUtils.PreferenceUtils.getBoolean(context, "key_enable_lockscreen", true)) {					
					this.service.lockManager.requestLock(this.service.telephonyManager, false, context, this.service.lockController, this.service.supportsSecure);
				}
			} 
			else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
				// For an incoming call with the lock showing: a ringing state hides the lock and
				// sets resumeOnIdle; when the call ends the idle state shows the lock again and
				// clears the flag, so it is restored once.
				if (this.service.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
					if (this.service.resumeOnIdle) {
						this.service.resumeOnIdle = false;
						LockManager.showLock(this.service, this.service.lockController, 
								this.service.supportsSecure);
					}
				} 
				else if (this.service.lockController.isShowing()) {
					this.service.lockController.hide();
					this.service.resumeOnIdle = true;
				}
			}
			else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				this.service.lockManager.requestLock(this.service.telephonyManager, false, context, this.service.lockController, this.service.supportsSecure);
			}
			else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				
			}
		}
	}

}
