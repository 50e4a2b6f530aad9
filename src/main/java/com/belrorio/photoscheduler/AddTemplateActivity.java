package com.belrorio.photoscheduler;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrorio.photoscheduler.dao.TemplateDAO;
import com.belrorio.photoscheduler.model.Template;
import com.belrorio.photoscheduler.receiver.AlarmReceiver;
import com.belrorio.photoscheduler.util.DateHelper;
import com.belrorio.photoscheduler.util.Globals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adds a template, or with the extra "template" edits or deletes that one.
 */
public class AddTemplateActivity extends Activity implements View.OnClickListener
{

	public static final String TAG = "AddTemplateActivity";

	/** The interval units of R.array.interval_units (minutes, hours, days) in ms */
	private static final long[] INTERVAL_MULTIPLIERS = {60000L, 3600000L, 86400000L};

	Resources res;

	TemplateDAO mTemplateDao;

	Template mTemplate;

	EditText eName, eDescription, eEmailRecipient, eEmailSubject, eEmailText, eAttachmentPath, eDateStart, eDateEnd, eInterval;
	CheckBox cFrontCamera, cFlash, cSendEmail, cWifi, cScheduling, cRepeat, cConfirmTask;
	Spinner sIntervalUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_template);

		res = getResources();

		mTemplateDao = new TemplateDAO(this);

		initViews();

		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
			mTemplate = (Template) bundle.getSerializable("template");
		}

		if (mTemplate != null)
		{
			showTemplate();
		}
		else
		{
			findViewById(R.id.bDelete).setVisibility(View.GONE);
		}
	}

	private void initViews()
	{
		eName = (EditText) findViewById(R.id.eName);
		eDescription = (EditText) findViewById(R.id.eDescription);
		eEmailRecipient = (EditText) findViewById(R.id.eEmailRecipient);
		eEmailSubject = (EditText) findViewById(R.id.eEmailSubject);
		eEmailText = (EditText) findViewById(R.id.eEmailText);
		eAttachmentPath = (EditText) findViewById(R.id.eAttachmentPath);
		eDateStart = (EditText) findViewById(R.id.eDateStart);
		eDateEnd = (EditText) findViewById(R.id.eDateEnd);
		eInterval = (EditText) findViewById(R.id.eInterval);

		cFrontCamera = (CheckBox) findViewById(R.id.cFrontCamera);
		cFlash = (CheckBox) findViewById(R.id.cFlash);
		cSendEmail = (CheckBox) findViewById(R.id.cSendEmail);
		cWifi = (CheckBox) findViewById(R.id.cWifi);
		cScheduling = (CheckBox) findViewById(R.id.cScheduling);
		cRepeat = (CheckBox) findViewById(R.id.cRepeat);
		cConfirmTask = (CheckBox) findViewById(R.id.cConfirmTask);

		sIntervalUnit = (Spinner) findViewById(R.id.sIntervalUnit);

		findViewById(R.id.bSave).setOnClickListener(this);
		findViewById(R.id.bDelete).setOnClickListener(this);
	}

	private void showTemplate()
	{
		eName.setText(mTemplate.getName());
		eDescription.setText(mTemplate.getDescription());
		eEmailRecipient.setText(mTemplate.getEmailRecipient());
		eEmailSubject.setText(mTemplate.getEmailSubject());
		eEmailText.setText(mTemplate.getEmailText());
		eAttachmentPath.setText(mTemplate.getEmailAttachmentPath());
		eDateStart.setText(formatDate(mTemplate.getSchedulingDateStart()));
		eDateEnd.setText(formatDate(mTemplate.getSchedulingDateEnd()));
		eInterval.setText(String.valueOf(mTemplate.getSchedulingInterval()));

		cFrontCamera.setChecked(mTemplate.getCameraType() == 1);
		cFlash.setChecked(mTemplate.getCameraFlashEnabled() == 1);
		cSendEmail.setChecked(mTemplate.getSendEmail() == 1);
		cWifi.setChecked(mTemplate.getWifiEnabled() == 1);
		cScheduling.setChecked(mTemplate.getSchedulingStatus() == 1);
		cRepeat.setChecked(mTemplate.getSchedulingRepeat() == 1);
		cConfirmTask.setChecked(mTemplate.getSchedulingConfirmTask() == 1);

		for (int i = 0; i < INTERVAL_MULTIPLIERS.length; i++)
		{
			if (INTERVAL_MULTIPLIERS[i] == mTemplate.getSchedulingIntervalMultiplier())
			{
				sIntervalUnit.setSelection(i);
			}
		}
	}

	private String formatDate(long date)
	{
		if (date <= 0)
		{
			return "";
		}

		String time[] = Globals.getTime(date, this, null, null);
		return time[0] + " " + time[1];
	}

	/** 0 when the text is no date */
	private long parseDate(EditText editText)
	{
		try {
			return new SimpleDateFormat(Globals.DATE_PATTERN + " " + Globals.TIME_PATTERN, Locale.getDefault()).parse(editText.getText().toString().trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Ids from 100 on stay clear of the network-scan alarm (2) and of the notification ids */
	private int newSchedulingId()
	{
		ArrayList<Integer> ids = mTemplateDao.getSchedulingIds();

		int schedulingId = 100;

		while (ids.contains(schedulingId))
		{
			schedulingId++;
		}

		return schedulingId;
	}

	private void save()
	{
		String name = eName.getText().toString().trim();

		if (!Globals.isValidValue(name))
		{
			Globals.showToastMessage(res.getString(R.string.name_empty), this);
			return;
		}

		long existingId = mTemplateDao.templateExists(name);

		if (existingId != -1 && (mTemplate == null || existingId != mTemplate.getId()))
		{
			Globals.showToastMessage(res.getString(R.string.name_exists), this);
			return;
		}

		int status = cScheduling.isChecked() ? 1 : 0;
		long dateStart = parseDate(eDateStart);

		if (status == 1 && !DateHelper.isValidSchedulingDateStart(DateHelper.getCurrentDate(), dateStart))
		{
			Globals.showToastMessage(res.getString(R.string.invalid_date), this);
			return;
		}

		long dateEnd = parseDate(eDateEnd);
		int interval = eInterval.getText().length() > 0 ? Integer.parseInt(eInterval.getText().toString()) : 0;
		long intervalMultiplier = INTERVAL_MULTIPLIERS[sIntervalUnit.getSelectedItemPosition()];
		int repeat = cRepeat.isChecked() ? 1 : 0;
		int confirmTask = cConfirmTask.isChecked() ? 1 : 0;
		String description = eDescription.getText().toString();
		int cameraType = cFrontCamera.isChecked() ? 1 : 0;
		int cameraFlashEnabled = cFlash.isChecked() ? 1 : 0;
		int sendEmail = cSendEmail.isChecked() ? 1 : 0;
		int wifiEnabled = cWifi.isChecked() ? 1 : 0;
		String emailRecipient = eEmailRecipient.getText().toString();
		String emailSubject = eEmailSubject.getText().toString();
		String emailText = eEmailText.getText().toString();
		String emailAttachmentPath = eAttachmentPath.getText().toString();

		long id;
		int schedulingId;

		if (mTemplate == null)
		{
			schedulingId = newSchedulingId();
			id = mTemplateDao.createTemplate(name, description, cameraType, cameraFlashEnabled, sendEmail, wifiEnabled,
					emailRecipient, emailSubject, emailText, emailAttachmentPath, status, dateStart, dateEnd, repeat, interval, intervalMultiplier, confirmTask, schedulingId).getId();
		}
		else
		{
			id = mTemplate.getId();
			schedulingId = mTemplate.getSchedulingId();
			mTemplateDao.updateTemplate(id, name, description, cameraType, cameraFlashEnabled, sendEmail, wifiEnabled,
					emailRecipient, emailSubject, emailText, emailAttachmentPath, status, dateStart, dateEnd, repeat, interval, intervalMultiplier, confirmTask, schedulingId);
		}

		if (status == 1)
		{
			AlarmReceiver.setAlarm(this, dateStart, dateEnd, interval, intervalMultiplier, confirmTask, repeat, schedulingId, id);
		}
		else
		{
			AlarmReceiver.cancelAlarm(this, schedulingId);
		}

		finish();
	}

	@Override
	public void onClick(View v)
	{

		if (v.getId() == R.id.bSave)
		{
			save();
		}
		else if (v.getId() == R.id.bDelete)
		{
			mTemplateDao.deleteTemplate(mTemplate);
			finish();
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		mTemplateDao.close();
	}

}
