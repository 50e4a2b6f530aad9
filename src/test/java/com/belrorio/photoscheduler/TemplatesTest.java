/*
 * Drives the template screens from the user's side: MainActivity's add button and row buttons open
 * AddTemplateActivity through intents captured by the shadow, the form is filled and saved, then
 * MainActivity is paused and resumed before its list is read. Assertions read the list adapter,
 * the AlarmManager's shadow and the latest toast. FUTURE keeps scheduled starts in the future, so
 * only the refusal cases fail on the date.
 */
package com.belrorio.photoscheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorio.photoscheduler.dao.TemplateDAO;
import com.belrorio.photoscheduler.model.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

	/**
	 * One day, 86400000 ms, after class loading, in the pattern the form's start field is filled
	 * with.
	 */
	static final String FUTURE = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));

	/**
	 * JUnit builds a new instance per test, so each test gets its own resumed MainActivity.
	 */
	ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

	AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);

	/** Opens the activity that MainActivity (or its list) asked for */
	AddTemplateActivity opened() {
		// Reads the application's queue of started activities and consumes one intent per call;
		// the assertion fails if anything other than the form was started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AddTemplateActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddTemplateActivity.class, intent).setup().get();
	}

	void type(AddTemplateActivity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	ListView list() {
		ListView list = main.get().findViewById(R.id.lTemplates);
		list.measure(0, 0);
		// Gives the list real bounds before rows are built from it.
		list.layout(0, 0, 1000, 2000);
		return list;
	}

	View row() {
		// Builds the first row anew on each call, so its texts reflect the adapter's current data;
		// row(int) repeats this for every lookup.
		return list().getAdapter().getView(0, null, list());
	}

	String row(int id) {
		return ((TextView) row().findViewById(id)).getText().toString();
	}

	/**
	 * Only name, recipient and start are typed; send-email is ticked and scheduling set as asked.
	 */
	AddTemplateActivity addThroughForm(String name, boolean scheduled) {
		main.get().findViewById(R.id.bAdd).performClick();
		AddTemplateActivity form = opened();
		type(form, R.id.eName, name);
		type(form, R.id.eEmailRecipient, "to@example.com");
		type(form, R.id.eDateStart, FUTURE);
		((CheckBox) form.findViewById(R.id.cSendEmail)).setChecked(true);
		((CheckBox) form.findViewById(R.id.cScheduling)).setChecked(scheduled);
		form.findViewById(R.id.bSave).performClick();
		// The pause and resume after saving run MainActivity's onPause and onResume, after which
		// the tests expect the list to show the change.
		main.pause().resume();
		return form;
	}

	@Test
	public void addedTemplateShowsInTheList() {
		AddTemplateActivity form = addThroughForm("Garden", true);

		// A successful save finishes the form.
		assertTrue(form.isFinishing());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Garden", row(R.id.tName));
		assertEquals("to@example.com", row(R.id.tEmailRecipient));
		// Saving with scheduling on already sets an alarm.
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void editButtonOpensTheTemplateAndSavesTheChange() {
		addThroughForm("Garden", true);
		// The row's edit button opens the form filled with the stored template.
		row().findViewById(R.id.bEdit).performClick();
		AddTemplateActivity form = opened();

		assertEquals("Garden", ((EditText) form.findViewById(R.id.eName)).getText().toString());
		assertTrue(((CheckBox) form.findViewById(R.id.cSendEmail)).isChecked());
		type(form, R.id.eName, "Porch");
		type(form, R.id.eDescription, "front door");
		((CheckBox) form.findViewById(R.id.cScheduling)).setChecked(false);
		form.findViewById(R.id.bSave).performClick();
		main.pause().resume();

		assertEquals("Porch", row(R.id.tName));
		assertEquals("front door", row(R.id.tDescription));
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void deleteRemovesTheTemplateAndItsAlarm() {
		addThroughForm("Garden", true);
		row().findViewById(R.id.bEdit).performClick();
		// Delete is pressed inside the edit form and must remove both the row and its alarm.
		opened().findViewById(R.id.bDelete).performClick();
		main.pause().resume();

		assertEquals(0, list().getAdapter().getCount());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void scheduleButtonSwitchesTheAlarmAndTheListFollows() {
		addThroughForm("Garden", false);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		row().findViewById(R.id.bScheduling).performClick();
		// Idling runs the work the toggle posted to the main looper before the adapter and alarm
		// are checked.
		ShadowLooper.idleMainLooper();
		// The item comes from the adapter, so status 1 shows the list itself was updated, not only
		// the database.
		assertEquals(1, ((Template) list().getAdapter().getItem(0)).getSchedulingStatus());
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertEquals(main.get().getString(R.string.scheduling_on), ShadowToast.getTextOfLatestToast());

		// A second press switches back to 0 and cancels the alarm.
		row().findViewById(R.id.bScheduling).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((Template) list().getAdapter().getItem(0)).getSchedulingStatus());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void saveRefusesEmptyDuplicateAndPastStart() {
		addThroughForm("Garden", false);
		assertRefused("", FUTURE, R.string.name_empty);
		assertRefused("Garden", FUTURE, R.string.name_exists);
		assertRefused("Porch", "2000-01-01 10:00", R.string.invalid_date);
		// Still one template: none of the three refused saves wrote a row.
		assertEquals(1, new TemplateDAO(main.get()).getAllTemplates().size());
	}

	void assertRefused(String name, String start, int message) {
		main.get().findViewById(R.id.bAdd).performClick();
		AddTemplateActivity form = opened();
		type(form, R.id.eName, name);
		type(form, R.id.eDateStart, start);
		((CheckBox) form.findViewById(R.id.cScheduling)).setChecked(true);
		// Scheduling is ticked so the start date is checked; the recipient and send-email are left
		// as they are.
		form.findViewById(R.id.bSave).performClick();

		// A refused save keeps the form open and shows the reason as a toast, compared with the
		// resource text.
		assertFalse(form.isFinishing());
		assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
	}
}
