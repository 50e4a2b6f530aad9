/*
 * Reacts to connectivity broadcasts by waiting a configurable delay and then starting one email
 * send with a fresh OAuth token. When neither Wi-Fi nor mobile is connected, it cancels the
 * pending countdown, and if a send holds the lock it cancels that send and frees the lock. When a
 * network is connected, it starts a single static CountDownTimer. When the timer finishes, it
 * checks the "email_processing_system_available" lock and the stored account, invalidates the old
 * token and requests a new one for the Gmail scopes through AccountManager. The callback then
 * stores the token and runs an EmailSender. Timer and connection state are static so
 * ConnectionService can clear them.
 */
package com.belrorio.photoscheduler.mailsender;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.belrorio.photoscheduler.R;
import com.belrorio.photoscheduler.util.Globals;
import com.belrorio.photoscheduler.util.TaskHelper;

public class ConnectivityChangeReceiver extends BroadcastReceiver{
	public static final String TAG = "ConnectivityCR";
	
	/**
	 * Static so ConnectionService.release() can reset it; it is set again on each broadcast.
	 */
	public static boolean isConnected = false;
	/**
	 * One timer shared across receiver instances; a non-null value means a countdown exists, so
	 * further broadcasts do not start another one.
	 */
	public static CountDownTimer countDownTimer;
	public static int countdown;
	
	private AccountManager accountManager;
	Context mContext;
	EmailSender emailSender;
	Resources res;
	
	public boolean isCountDownTimerRunning = false;

	int currentapiVersion, mailProcessingDelay;
	boolean isMailProcessingSystemAvailable;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.mContext = context;
		res = mContext.getResources();
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// The delay is in seconds (default 10) and sets the countdown length.
		mailProcessingDelay = Globals.loadIntPreferences("email_processing_delay", "preferences", mContext, 10);
		
		// Devices without a given radio return null for that network type
		if ((wifiInfo == null || !wifiInfo.isConnected()) && (mobileInfo == null || !mobileInfo.isConnected())) {
			isConnected = false;
			Log.e(TAG, "onReceive:connectionNotAvailable");
			// Cancels the countdown and frees a held lock, so the next connection can start a
			// fresh send.
			release();

		} else {
			isConnected = true;
			startTimer();
		}
		countdown = mailProcessingDelay;

	}

	public void startTimer(){
		try {
			// The static timer is not cleared in onFinish, so after one run a new countdown starts
			// only once releaseTimer() has run.
			if(countDownTimer != null)
				return;

			// The total length is the delay times 1000 ms, ticking every second; with the default
			// of 10 this gives 10000 ms.
			countDownTimer = new CountDownTimer(mailProcessingDelay * 1000, 1000) {
				public void onTick(long millisUntilFinished) {
					isCountDownTimerRunning = true;
				}

				public void onFinish() {

					isCountDownTimerRunning = false;

					// Read when the timer finishes (default true); false means an EmailSender
					// currently holds the lock, so nothing is started.
					isMailProcessingSystemAvailable = Globals.loadBooleanPreferences("email_processing_system_available", "preferences", mContext, true);

					if (isMailProcessingSystemAvailable) {
						final String username = AuthPreferences.getUser(mContext);
						if (Globals.isValidValue(username)){
							accountManager = AccountManager.get(mContext);
							requestNewToken();
						}else{
							// Without a stored account, the user gets notification id 2 and the
							// service is stopped.
							EmailProcessingHelper.showNotificationError(mContext, res.getString(R.string.app_name), res.getString(R.string.gmail_account_not_set), 2);
							EmailProcessingHelper.stopConnectionService(mContext);
						}
					}
			     }

			 };
			 countDownTimer.start();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception onReceive:isConnected");
		}
	}

	/**
	 * Static so ConnectionService.release() can call it; setting the field to null lets startTimer
	 * create a new countdown.
	 */
	public static void releaseTimer(){
		try {
			if(countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release(){
		try {
			releaseTimer();

			// Only while the lock is held (false) is the running sender cancelled and the lock
			// reset to true.
			if (!Globals.loadBooleanPreferences("email_processing_system_available", "preferences", mContext, true)) {
				if (emailSender != null){
					emailSender.cancel(true);
					emailSender = null;
				}
				Globals.savePreferences("email_processing_system_available", true, "preferences", mContext);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception onReceive:connectionNotAvailable");
		}
	}

	private void requestNewToken() {
		// Invalidates the cached token first, so AccountManager issues a fresh token instead of
		// returning the stale one.
		invalidateToken();
		requestToken();
		Log.v(TAG, "requestNewToken");
	}

	@SuppressLint("NewApi")
	private void requestToken() {
		try{
			String user = AuthPreferences.getUser(mContext);

			Account userAccount = null;
			// Matches the stored user against Google-type accounts by name; if none matches,
			// userAccount stays null.
			for (Account account : accountManager.getAccountsByType("com.google")) {
				if (account.name.equals(user)) {
					userAccount = account;
					break;
				}
			}

			currentapiVersion = Build.VERSION.SDK_INT;
			// Older API levels use the overload without an options Bundle. Both calls pass
			// notifyAuthFailure false and a null handler, so OnTokenAcquired runs on the main
			// thread.
			if (currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				accountManager.getAuthToken(userAccount, "oauth2:https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com", false, new OnTokenAcquired(), null);
			} else {
				accountManager.getAuthToken(userAccount, "oauth2:https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com", null, false, new OnTokenAcquired(), null);
			}
		} catch (Exception e) {
			// No account on the device matches the stored user: as when none is set, the user is
			// notified and the service stops.
			EmailProcessingHelper.showNotificationError(mContext, res.getString(R.string.app_name), res.getString(R.string.gmail_account_not_set), 2);
			EmailProcessingHelper.stopConnectionService(mContext);
		}
	}


	private void invalidateToken() {
		try {
			AccountManager accountManager = AccountManager.get(mContext);

			accountManager.invalidateAuthToken("com.google", AuthPreferences.getToken(mContext));

			Log.v(TAG, "Invalidating token...");

			// Clears the stored token after invalidation; a new one is saved only by
			// OnTokenAcquired.
			AuthPreferences.setToken(null, mContext);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Exception Invalidating token...");
		}
	}

	/**
	 * Runs when AccountManager completes the request. A non-null token starts an EmailSender on
	 * the thread pool, while a null token or any exception from getResult repeats the
	 * invalidate-and-request cycle.
	 */
	private class OnTokenAcquired implements AccountManagerCallback<Bundle> {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
		public void run(AccountManagerFuture<Bundle> result) {

			try {
				Bundle bundle = result.getResult();
				
				// The token is a named value in the bundle. The name of the value
				// is stored in the constant AccountManager.KEY_AUTHTOKEN.
				String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);

				if (token != null) {
					// Success
					AuthPreferences.setToken(token, mContext);

					// Kept in a field so release() can cancel it when the connection drops.
					emailSender = new EmailSender(mContext);
					TaskHelper.execute(emailSender, "THREAD_POOL_EXECUTOR");
				} else{
					requestNewToken();
				}
			} catch (Exception e) {
				requestNewToken();
			}
		}
	}
	


}
