/*
 * Static helpers that start, stop and cycle ConnectionService and post error notifications.
 * EmailSender calls restartSession after each send, so the service is restarted while emails
 * remain queued and stopped once the queue is empty.
 */
package com.belrorio.photoscheduler.mailsender;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.belrorio.photoscheduler.MainActivity;
import com.belrorio.photoscheduler.R;
import com.belrorio.photoscheduler.util.Globals;
import com.belrorio.photoscheduler.util.SystemNotification;

public class EmailProcessingHelper {

	/**
	 * Sets the user-stop flag before stopService, so ConnectionService.onDestroy runs its full
	 * release.
	 */
	public static void stopConnectionService(Context context){
		ConnectionService.isConnectionServiceStoppedFromUser = true;
		Intent intent = new Intent(context, ConnectionService.class);
		context.stopService(intent);
	}

	public static void startConnectionService(Context context){
		Resources res = context.getResources();

		// Without a stored account, the service is not started and only the error notification is
		// shown.
		if (!Globals.isValidValue(AuthPreferences.getUser(context))){
			showNotificationError(context, res.getString(R.string.app_name), res.getString(R.string.gmail_account_not_set), 2);
		}else{
			Intent intent = new Intent(context, ConnectionService.class);
			context.startService(intent);
		}
	}


	public static void restartSession(Context context, int emailQueueSize){
		try {
			// Frees the lock first, so the restarted service is able to send again.
			Globals.savePreferences("email_processing_system_available", true, "preferences", context);

			// For example, with 3 pending emails the service is stopped and started again, which
			// registers a new connectivity receiver for the next email; with 0 pending emails it
			// is only stopped.
			if(emailQueueSize > 0) {
				Log.i("EMailProcessing", "restartSession");
				stopConnectionService(context);
				startConnectionService(context);
				
			}else{
				Log.i("EMailProcessing", "Completed");
				stopConnectionService(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopConnectionService(context);
		}
	}

	/**
	 * Same as restartSession, except that an empty queue leaves the service running.
	 */
	public static void refreshSession(Context context, int emailQueueSize){
		try {
			Globals.savePreferences("email_processing_system_available", true, "preferences", context);

			if(emailQueueSize > 0) {
				Log.i("EMailProcessing", "refreshSession");
				stopConnectionService(context);
				startConnectionService(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any error while building or showing the notification is swallowed.
	 */
	public static void showNotificationError(Context context, String appName, String iconText, int id) {
		try {
			Intent notifyIntent = new Intent(context, MainActivity.class);
			SystemNotification systemNotification = new SystemNotification(appName, iconText, "ic_error_white_18dp", context, id, notifyIntent);
			systemNotification.show();
		} catch (Exception e) {
		}
	}
}
