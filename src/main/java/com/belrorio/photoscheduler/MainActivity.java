package com.belrorio.photoscheduler;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrorio.photoscheduler.adapter.ListTemplatesAdapter;
import com.belrorio.photoscheduler.dao.TemplateDAO;
import com.belrorio.photoscheduler.mailsender.AuthPreferences;
import com.belrorio.photoscheduler.util.Globals;

public class MainActivity extends Activity implements View.OnClickListener, ActivityDynamics
{

	public static final String TAG = "MainActivity";

	public static final int REQUEST_ACCOUNT = 1001;
	public static final int REQUEST_CAMERA = 1002;

	Resources res;

	TemplateDAO mTemplateDao;

	ListView lTemplates;

	/** ListTemplatesAdapter sends this when a schedule is switched on or off */
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			loadTemplates();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		res = getResources();

		mTemplateDao = new TemplateDAO(this);

		lTemplates = (ListView) findViewById(R.id.lTemplates);
		findViewById(R.id.bAdd).setOnClickListener(this);
		findViewById(R.id.bAccount).setOnClickListener(this);
		findViewById(R.id.bPremium).setOnClickListener(this);

		registerReceiver(mReceiver, new IntentFilter("com.belrorio.photoscheduler.SERVICE_STATUS_CHANGED"));

		if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		loadTemplates();
	}

	private void loadTemplates()
	{
		lTemplates.setAdapter(new ListTemplatesAdapter(this, mTemplateDao.getAllTemplates(), mTemplateDao));
	}

	@Override
	public void onClick(View v)
	{

		if (v.getId() == R.id.bAdd)
		{
			startActivity(new Intent(this, AddTemplateActivity.class));
		}
		else if (v.getId() == R.id.bAccount)
		{
			startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), REQUEST_ACCOUNT);
		}
		else if (v.getId() == R.id.bPremium)
		{
			Bundle extras = new Bundle();
			extras.putString("PREMIUM_TITLE", res.getString(R.string.premium_title));
			extras.putString("PREMIUM_MESSAGE", res.getString(R.string.premium_message));

			Globals.startGenericActivity(this, extras, 0, PremiumActivity.class);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK && data != null)
		{
			AuthPreferences.setUser(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), this);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		releaseResources();
	}

	@Override
	public void releaseResources()
	{
		unregisterReceiver(mReceiver);

		mTemplateDao.close();
	}

}
