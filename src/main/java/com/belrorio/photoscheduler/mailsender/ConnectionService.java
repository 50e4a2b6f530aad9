/*
 * Foreground service that keeps email sending tied to network changes. On creation it registers a
 * ConnectivityChangeReceiver for connectivity broadcasts and marks itself started through a static
 * flag, a saved preference and a SERVICE_STATUS_CHANGED broadcast. It also schedules a repeating
 * NETWORK_SCAN_ID alarm. It shares state with the receiver and EmailProcessingHelper through
 * static fields and the "email_processing_system_available" preference, which keeps a second
 * sending run from starting while one is active. The teardown in release() runs only when
 * EmailProcessingHelper.stopConnectionService requested the stop, because that method sets
 * isConnectionServiceStoppedFromUser first.
 */
package com.belrorio.photoscheduler.mailsender;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.belrorio.photoscheduler.R;
import com.belrorio.photoscheduler.ServiceDynamics;
import com.belrorio.photoscheduler.receiver.AlarmReceiver;
import com.belrorio.photoscheduler.util.Globals;
import com.belrorio.photoscheduler.util.SystemNotification;

public class ConnectionService extends Service implements ServiceDynamics{
	public static final String TAG ="ConnectionService";

	/**
	 * Mirrors the running state and is written through setFlagConnectionServiceStarted, so the
	 * preference and the broadcast stay in step with it.
	 */
	public static boolean flagConnectionServiceStarted = false;
	/**
	 * Set by EmailProcessingHelper.stopConnectionService before stopService is called; onDestroy
	 * runs release() only while this is true, and release() clears it again.
	 */
	public static boolean isConnectionServiceStoppedFromUser = false;

	public int flagForceEnablingConnectionService = 0;

	private Context mContext;
	private Resources res;

	private BroadcastReceiver mReceiver;
	private IntentFilter mIntentFilter;

	boolean isMailProcessingSystemAvailable;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static boolean isFlagConnectionServiceStarted() {
		return flagConnectionServiceStarted;
	}

	/**
	 * Updates the static flag, broadcasts the new state in a Bundle under "STATUS", and saves it
	 * under the given key in the given preferences store.
	 */
	public static void setFlagConnectionServiceStarted(boolean flagConnectionServiceStartedNew, String preferencesType, String key, Context context) {
		flagConnectionServiceStarted = flagConnectionServiceStartedNew;

		Bundle dynamicsBundle = new Bundle();
		dynamicsBundle.putBoolean("STATUS", flagConnectionServiceStartedNew);

		Globals.sendGenericBroadcast(context, "com.belrorio.photoscheduler.mailsender.SERVICE_STATUS_CHANGED", dynamicsBundle);
		
		Globals.savePreferences(key, flagConnectionServiceStartedNew, preferencesType, context);
	}
	
	/**
	 * Reads the shared lock preference, which is true when it was never saved.
	 */
	public boolean isMailProcessingSystemAvailable() {
		return Globals.loadBooleanPreferences("email_processing_system_available", "preferences", mContext, true);
	}

	public void setMailProcessingSystemAvailable(boolean isMailProcessingSystemAvailableNew) {
		isMailProcessingSystemAvailable = isMailProcessingSystemAvailableNew;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this.getBaseContext();
		res = mContext.getResources();
		
		try {
			mReceiver = new ConnectivityChangeReceiver();
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(mReceiver, mIntentFilter);
			setFlagConnectionServiceStarted(true, "preferences", "service_connection_started", mContext);
			// The interval preference is in minutes (default 2) and is converted to milliseconds,
			// so 2 * 60 * 1000 = 120000 ms between scans.
			int time = Globals.loadIntPreferences("network_scan_interval", "preferences", mContext, 2)*60*1000;
			AlarmReceiver.setRepeating(mContext, AlarmManager.ELAPSED_REALTIME_WAKEUP, time, AlarmReceiver.NETWORK_SCAN_ID);
		} catch (Exception e) {
			// Any failure during setup stops the service through the helper, so it does not keep
			// running without its receiver or alarm.
			EmailProcessingHelper.stopConnectionService(mContext);
			Log.e(TAG, "Register ConnectivityChangeReceiver failed");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// With the default return value of super.onStartCommand, a restart after the process is
		// killed delivers a null intent, so only an explicit start resets the lock to available.
		if (intent != null) {
			Globals.savePreferences("email_processing_system_available", true, "preferences", mContext);
		}

		// The same id 11 is used for startForeground and for the notification, which keeps the
		// service in the foreground while it runs.
		startForeground(11, SystemNotification.getNotification(mContext, res.getString(R.string.app_name), "ConnectionService running...", 11));
		
		return super.onStartCommand(intent, flags, startId);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(isConnectionServiceStoppedFromUser){
			release();
		}
		// The stopped state is saved and broadcast on every destroy, including when release() was
		// skipped.
		setFlagConnectionServiceStarted(false, "preferences", "service_connection_started", mContext);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}
	
	@Override
	public void release(){
		AlarmReceiver.cancelAlarm(mContext, AlarmReceiver.NETWORK_SCAN_ID);
		isConnectionServiceStoppedFromUser = false;
		try {
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		Globals.savePreferences("email_processing_system_available", true, "preferences", mContext);
		ConnectivityChangeReceiver.releaseTimer();
		ConnectivityChangeReceiver.isConnected = false;
	}
}
