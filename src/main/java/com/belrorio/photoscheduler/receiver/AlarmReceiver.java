package com.belrorio.photoscheduler.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.belrorio.photoscheduler.MainActivity;
import com.belrorio.photoscheduler.R;
import com.belrorio.photoscheduler.dao.DBHelper;
import com.belrorio.photoscheduler.dao.EmailDAO;
import com.belrorio.photoscheduler.dao.TemplateDAO;
import com.belrorio.photoscheduler.mailsender.EmailProcessingHelper;
import com.belrorio.photoscheduler.model.Template;
import com.belrorio.photoscheduler.util.DateHelper;
import com.belrorio.photoscheduler.util.Globals;
import com.belrorio.photoscheduler.util.SystemNotification;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sets and cancels the alarms, and runs them: a template's alarm takes its photo, the network-scan
 * alarm (request code 2, so template scheduling ids never take 2) refreshes the mail session, and
 * BOOT_COMPLETED sets the scheduled templates' alarms again.
 */
public class AlarmReceiver extends BroadcastReceiver {
	public static final String TAG = "AlarmReceiver";

	public static final int NETWORK_SCAN_ID = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			TemplateDAO templateDAO = new TemplateDAO(context);
			templateDAO.setAlarms(context);
			templateDAO.close();
		} else if (intent.getIntExtra("scheduling_id", 0) == NETWORK_SCAN_ID) {
			EmailDAO emailDAO = new EmailDAO(context);
			EmailProcessingHelper.refreshSession(context, emailDAO.getPendingEmailsCount());
			emailDAO.close();
		} else {
			TemplateDAO templateDAO = new TemplateDAO(context);
			Template template = templateDAO.getTemplate(intent.getLongExtra("template_id", -1));

			if (template != null) {
				// An end date of 0 means the repeating alarm has none.
				boolean pastEnd = template.getSchedulingRepeat() == 1 && template.getSchedulingDateEnd() > 0
						&& DateHelper.getCurrentDate() > template.getSchedulingDateEnd();

				if (!pastEnd) {
					takePhoto(context, template);
				}

				if (template.getSchedulingRepeat() == 0 || pastEnd) {
					cancelAlarm(context, template.getSchedulingId());
					templateDAO.updateTemplate(0, template.getId(), DBHelper.COLUMN_TEMPLATE_SCHEDULING_STATUS);
					context.sendBroadcast(new Intent("com.belrorio.photoscheduler.SERVICE_STATUS_CHANGED"));
				}
			}

			templateDAO.close();
		}
	}

	/**
	 * Camera id is the template's camera type (0 back, 1 front). The JPEG goes to the template's
	 * attachment path folder, or the app's files folder when that is empty.
	 */
	private static void takePhoto(final Context context, final Template template) {
		try {
			Camera camera = Camera.open(template.getCameraType());

			if (template.getCameraFlashEnabled() == 1) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				camera.setParameters(parameters);
			}

			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					camera.release();
					try {
						File folder = Globals.isValidValue(template.getEmailAttachmentPath()) ? new File(template.getEmailAttachmentPath()) : context.getFilesDir();
						folder.mkdirs();
						File photo = new File(folder, "photo_" + template.getId() + "_" + DateHelper.getCurrentDate() + ".jpg");
						FileOutputStream out = new FileOutputStream(photo);
						out.write(data);
						out.close();

						onPhotoSaved(context, template, photo);
					} catch (Exception e) {
						Log.e(TAG, "Saving the photo failed", e);
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Taking the photo failed", e);
		}
	}

	private static void onPhotoSaved(Context context, Template template, File photo) {
		if (template.getSendEmail() == 1) {
			if (template.getWifiEnabled() == 1) {
				WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(true);
			}

			EmailDAO emailDAO = new EmailDAO(context);
			emailDAO.createEmail(template.getEmailRecipient(), template.getEmailSubject(), template.getEmailText(), photo.getAbsolutePath(), 0, DateHelper.getCurrentDate());
			emailDAO.close();

			EmailProcessingHelper.startConnectionService(context);
		}

		if (template.getSchedulingConfirmTask() == 1) {
			new SystemNotification(Globals.getStringFromResources(R.string.app_name, context),
					Globals.getStringFromResources(R.string.photo_taken, context) + ": " + template.getName(),
					context, template.getSchedulingId(), new Intent(context, MainActivity.class)).show();
		}
	}

	/**
	 * A one-shot alarm at dateStart, or one repeating every interval x intervalMultiplier ms when
	 * repeat is 1. dateEnd and confirmTask are read from the template when the alarm fires.
	 */
	public static void setAlarm(Context context, long dateStart, long dateEnd, int interval, long intervalMultiplier,
								int confirmTask, int repeat, int schedulingId, long templateId) {
		PendingIntent pendingIntent = getPendingIntent(context, schedulingId, templateId);

		if (repeat == 1) {
			getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, dateStart, interval * intervalMultiplier, pendingIntent);
		} else {
			getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, dateStart, pendingIntent);
		}
	}

	/**
	 * type is an AlarmManager type (2 is ELAPSED_REALTIME_WAKEUP); the alarm repeats every time ms.
	 */
	public static void setRepeating(Context context, int type, long time, int schedulingId) {
		getAlarmManager(context).setRepeating(type, SystemClock.elapsedRealtime() + time, time, getPendingIntent(context, schedulingId, -1));
	}

	public static void cancelAlarm(Context context, int schedulingId) {
		getAlarmManager(context).cancel(getPendingIntent(context, schedulingId, -1));
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent getPendingIntent(Context context, int schedulingId, long templateId) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("scheduling_id", schedulingId);
		intent.putExtra("template_id", templateId);
		return PendingIntent.getBroadcast(context, schedulingId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
