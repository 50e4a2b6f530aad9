/*
 * Checks the scheduled photo path: templates are stored with TemplateDAO, their alarms are set
 * through MainActivity's scheduling button or a boot broadcast, and the test fires the next alarm
 * from the AlarmManager shadow and idles the main looper. Assertions look at the photo files
 * written, the email queued, the camera opened, the service started and whether the template stays
 * scheduled. The last test fires the alarm a freshly created ConnectionService sets and checks
 * when that restarts the service.
 */
package com.belrorio.photoscheduler.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.belrorio.photoscheduler.MainActivity;
import com.belrorio.photoscheduler.R;
import com.belrorio.photoscheduler.dao.EmailDAO;
import com.belrorio.photoscheduler.dao.TemplateDAO;
import com.belrorio.photoscheduler.mailsender.AuthPreferences;
import com.belrorio.photoscheduler.mailsender.ConnectionService;
import com.belrorio.photoscheduler.model.Email;
import com.belrorio.photoscheduler.model.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	Application app = RuntimeEnvironment.getApplication();
	ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	TemplateDAO templates = new TemplateDAO(app);
	EmailDAO emails = new EmailDAO(app);
	/**
	 * Read once per test instance; starts and ends are set a minute or a second around it.
	 */
	long now = System.currentTimeMillis();

	Template add(String name, int sendEmail, int status, int repeat, long start, long end) {
		// The last argument differs with sendEmail, 100 or 101.
		return templates.createTemplate(name, "", 1, 1, sendEmail, 0, "to@example.com", "Hello", "Photo", "",
				status, start, end, repeat, 5, 60000L, 0, 100 + sendEmail);
	}

	/** Switches the template's schedule on with its button in MainActivity's list */
	void switchOnFromTheList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.lTemplates);
		// Uses row 0, so callers store exactly one template first.
		list.getAdapter().getView(0, null, list).findViewById(R.id.bScheduling).performClick();
	}

	void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper lets the broadcast reach the receivers.
		ShadowLooper.idleMainLooper();
	}

	void fire() {
		// Fires only the alarm due next.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void firedAlarmTakesThePhotoAndQueuesItsEmail() {
		AuthPreferences.setUser("me@gmail.com", app);
		// A minute ahead so the alarm is still in the future when set; repeat 0 makes it a single
		// shot.
		Template template = add("Garden", 1, 0, 0, now + 60000, 0);
		switchOnFromTheList();
		fire();

		Email email = emails.getEmailToSend();
		assertEquals(1, emails.getEmailsCount());
		assertEquals("to@example.com", email.getEmail());
		assertTrue(email.getAttachmentFilePath().endsWith(".jpg"));
		assertTrue(new File(email.getAttachmentFilePath()).exists());
		// The photo was taken with camera id 1.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// With an account set and an email queued, ConnectionService is started to send it.
		assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// one-shot: done
		assertEquals(0, templates.getTemplate(template.getId()).getSchedulingStatus());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void repeatingAlarmWithoutEmailStaysScheduledAndQueuesNothing() {
		Template template = add("Garden", 0, 0, 1, now + 60000, 0);
		switchOnFromTheList();
		// Repeat 1 gives a repeating alarm with the 300000 ms interval.
		assertEquals(5 * 60000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		fire();

		// One photo is taken even though sendEmail is 0, and nothing is queued.
		assertEquals(1, app.getFilesDir().list((dir, name) -> name.endsWith(".jpg")).length);
		assertEquals(0, emails.getEmailsCount());
		assertEquals(1, templates.getTemplate(template.getId()).getSchedulingStatus());
		assertNotNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void bootSetsTheAlarmsOfScheduledTemplatesOnly() {
		// Only the template at status 1 counts as scheduled; the status 0 one must get no alarm at
		// boot.
		Template scheduled = add("Garden", 1, 1, 0, now + 60000, 0);
		add("Porch", 0, 0, 0, now + 60000, 0);
		boot();

		assertEquals(1, alarms.getScheduledAlarms().size());
		Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		// The -1 default would fail the check if the template_id extra were missing.
		assertEquals(scheduled.getId(), intent.getLongExtra("template_id", -1));
	}

	@Test
	public void repeatingAlarmPastItsEndStopsWithoutAPhoto() {
		// Started a minute ago and ended a second ago, so the repeating window is already over
		// when the alarm fires.
		Template template = add("Garden", 1, 1, 1, now - 60000, now - 1000);
		boot();
		fire();

		// No photo and status back at 0 show the end time is checked before the camera is used.
		assertEquals(0, app.getFilesDir().list((dir, name) -> name.endsWith(".jpg")).length);
		assertEquals(0, templates.getTemplate(template.getId()).getSchedulingStatus());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void networkScanRestartsTheServiceOnlyWithPendingEmails() {
		AuthPreferences.setUser("me@gmail.com", app);
		// Created but not started; no template exists here, so the alarm fired next is the one the
		// service set on creation.
		ServiceController<ConnectionService> service = Robolectric.buildService(ConnectionService.class).create();
		fire();
		// With nothing pending, the firing stops no service.
		assertNull(shadowOf(app).getNextStoppedService());

		emails.createEmail("to@example.com", "s", "t", "", 0, now);
		fire();
		assertNotNull(shadowOf(app).getNextStoppedService());
		// With one email pending, the same firing stops the service and starts it again.
		assertNotNull(shadowOf(app).getNextStartedService());
		service.destroy();
	}
}
