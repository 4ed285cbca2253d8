/*
 * Light handler for the sysfs and hardware-service LEDs that switches the light off after 15
 * minutes and shows an ongoing notification counting down the minutes. Turning the light on
 * through setFlashLight replaces any existing Timer with a new one that posts the notification
 * every minute and schedules a task to switch the light off after LIGHT_OFF_TIMER. Timer tasks run
 * on the timer's thread, so toasts and screen updates are posted to mHandler. mLightOn holds the
 * intended state, while updateScreen shows the state the controller reports.
 */
package com.motorola.dlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class DroidLightOld implements ILightHandler {
	private boolean mLightOn = false;

	private Timer timer;
	/* max length of use light! */
	private int MAX_MINUTES = 15;
	/* 15min timer */
	private final int LIGHT_OFF_TIMER = MAX_MINUTES * 60 * 1000;

	/**
	 * Static and replaced on every turn-on, so only the newest task posts notifications; an older
	 * task that finds a different instance here cancels itself.
	 */
	private static NotifyTimerTask currentNotifyTimerTask = null;

	private Context mContext = null;
	private ILedController mLed = null;
	private IUiInterface mUi = null;
	/**
	 * Created on the thread that constructs this object, which is the activity's thread, so
	 * runnables posted from timer tasks run there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The minute count shown in the next notification; it is decremented after each post and reset
	 * to MAX_MINUTES.
	 */
	private int time_left = MAX_MINUTES;

	// Unique Identification Number for the Notification.
	// We use it on Notification start, and to cancel it.
	static final int NOTIFICATION_ID = 2800;

	// Use this notifyManager instance to update notification message
	private NotificationManager mNotificationManager;
	private PendingIntent mContentIntent;
	private static CharSequence mFrom;
	private static CharSequence mMessage;
	private Notification mNotif;

	public class LightTimerTask extends TimerTask {
		@Override
		public void run() {
			Log.i(Common.TAG, "close light, timer is out.");
			mLightOn = false;
			setFlashLight(mLightOn);
			removeNotification();
			// Cancels the timer from inside its own task, which also stops the repeating notify
			// task.
			discardTimer();

			// The toast and the view update have to run on the handler's thread, not on the timer
			// thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					showTimeoutWarning();
					updateScreen();
				}
			});
		}
	}

	public class NotifyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (this == currentNotifyTimerTask) {
				Log
						.e(Common.TAG,
								"NotifyTimerTask run(), this is current notify task."
										+ this);
				// Checks the LED's real state, so no notification is posted if the light was
				// switched off some other way.
				if (getFlashLight()) {
					showNotification();
				}
			} else {
				this.cancel();
				Log
						.e(Common.TAG,
								"there is new notify task, this task will be canceled."
										+ this);
			}
		}
	}

	public DroidLightOld(Context context, ILedController cntr, IUiInterface ui) {
		mContext = context;
		mLed = cntr;
		mUi = ui;

		initNotifData();
	}

	@Override
	public void onResume() {
		// Brings mLightOn in line with the real LED state and switches the light on if it is off;
		// if it is already on, the timers are not restarted.
		mLightOn = getFlashLight();
		if (mLightOn == false) {
			mLightOn = true;
			setFlashLight(mLightOn);
		}
		updateScreen();
	}

	@Override
	public void onPause() {
	}

	private void discardTimer() {
		if (timer != null) {
			// A cancelled Timer cannot be used again, so the field is cleared and setFlashLight
			// creates a new one.
			timer.purge();
			timer.cancel();
			timer = null;
		}
		time_left = MAX_MINUTES;
	}

	private void removeNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
		time_left = MAX_MINUTES;
	}

	private void showNotification() {
		Log.e(Common.TAG, "showNotification, time_left=" + time_left);

		// notif_message is used as a format string with time_left as its argument.
		mNotif.setLatestEventInfo(mContext, mFrom, String.format(mMessage
				.toString(), time_left), mContentIntent);

		mNotificationManager.notify(NOTIFICATION_ID, mNotif);
		// The post at start shows 15 and the post at minute 14 shows 1; after that the counter
		// drops to 0 and is reset to 15.
		time_left--;
		if (time_left <= 0) {
			time_left = MAX_MINUTES;
		}
	}

	private void initNotifData() {
		Context context = mContext;

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mMessage = context.getText(R.string.notif_message);

		mFrom = context.getText(R.string.notif_title);

		mNotif = new Notification(android.R.drawable.stat_sys_warning, mFrom,
				System.currentTimeMillis());
		// The notification is ongoing and cannot be cleared by the user; only removeNotification
		// cancels it.
		mNotif.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;

		Intent intent = new Intent(context, DroidLight.class);
		// Tapping the notification opens the main activity again.
		mContentIntent = PendingIntent.getActivity(context, 0, intent, 0);
	}

	public void setFlashLight(boolean light_on) {
		if (mLed != null) {
			if (light_on == false) {
				mLed.turnOff();
			} else {
				mLed.turnOn();

				// Dropping the previous timer means turning on again restarts the full 15 minutes,
				// and two timers are never left running together.
				discardTimer();

				/* start notify timer */
				timer = new Timer();
				/* allways create a new NotifyTimerTask */
				currentNotifyTimerTask = new NotifyTimerTask();
				// A delay of 0 and a period of 60000 ms, so the first notification appears
				// immediately.
				timer.schedule(currentNotifyTimerTask, 0, 1000 * 60);

				// A one-shot task that runs after LIGHT_OFF_TIMER milliseconds.
				timer.schedule(new LightTimerTask(), LIGHT_OFF_TIMER);
				Log.i(Common.TAG, "open light, start timer.");
			}
		}
	}


	/**
	 * Shows the state the controller reports, not the value of mLightOn.
	 */
	private void updateScreen() {
		if ((mUi != null) && (mLed != null)) {
			mUi.updateScreen(mLed.isTurnedOn());
		}
	}

	private void showTimeoutWarning() {
		Toast t = Toast.makeText(mContext, mContext.getResources().getString(
				R.string.flash_light_warning2), Toast.LENGTH_LONG);
		t.show();
	}

	public boolean getFlashLight() {
		boolean ret = false;
		if (mLed != null) {
			ret = mLed.isTurnedOn();
		}
		return ret;
	}

	/**
	 * Changes only the field; it does not touch the LED or the timers.
	 */
	public void setLightStatus(boolean lightOn) {
		mLightOn = lightOn;
	}

	@Override
	public void onConfigurationChanged() {
		updateScreen();
	}

	@Override
	public void toggleLightStatus() {
		if (mLightOn) {
			mLightOn = false;
			// The notification and timers are cleared here because setFlashLight(false) only turns
			// the LED off.
			removeNotification();
			discardTimer();
		} else {
			mLightOn = true;
		}
		setFlashLight(mLightOn);
		updateScreen();
	}

	@Override
	public void checkDevice() {
		// No hardware test is made; the check always reports success, so the license dialog
		// follows.
		if (mUi != null) {
			mUi.deviceCheckDone(true);
		}
	}

}
