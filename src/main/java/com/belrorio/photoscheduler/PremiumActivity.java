/*
 * Shows a premium upsell screen and runs an in-app billing purchase of the premium item. The
 * screen's title and message come from the launching intent's extras. On creation it starts
 * billing setup, and only a successful setup triggers an inventory query, whose listener stores
 * whether the premium item is owned. Tapping the premium view launches the purchase flow with
 * request code 10002 unless the user is already premium; the result returns through
 * onActivityResult to the helper, which calls the purchase listener. Each billing listener returns
 * early once releaseResources has disposed of the helper and set it to null.
 */
package com.belrorio.photoscheduler;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrorio.photoscheduler.inappbilling.util.IabHelper;
import com.belrorio.photoscheduler.inappbilling.util.IabResult;
import com.belrorio.photoscheduler.inappbilling.util.Inventory;
import com.belrorio.photoscheduler.inappbilling.util.Purchase;
import com.belrorio.photoscheduler.util.Globals;

public class PremiumActivity extends Activity implements View.OnClickListener, ActivityDynamics {

	public static final String TAG = "PremiumActivity";

	Resources res;
	
	private Activity activity;

	TextView tPremiumTitle;
	TextView tPremiumDetail;
	TextView tPremiumMessage;

	View vPremium;

	String premiumTitle;
	String premiumMessage;
	
	IabHelper mHelper;

	
	/**
	 * Runs after the query started in setup; a successful query overwrites the stored premium flag
	 * with whether the inventory holds the premium item, so it can also set the flag back to
	 * false.
	 */
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// mHelper is null after releaseResources, so a callback arriving after onDestroy does
			// nothing.
			if (mHelper == null)
			{
				return;
			}

			if (result.isFailure())
			{
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			/* Save premium here */
			Globals.savePreferences("com.belrorio.photoscheduler.inapp.premium", inventory.hasPurchase("com.belrorio.photoscheduler.inapp.premium"), "inapp", activity);

		}
	};

	/**
	 * Receives the outcome of launchPurchaseFlow; failed or cancelled purchases return before any
	 * preference or toast.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
			{
				return;
			}

			if (result.isFailure())
			{
				return;
			}

			if (purchase.getSku().equals("com.belrorio.photoscheduler.inapp.premium"))
			{
				/* Save premium product key here */
				Globals.savePreferences("com.belrorio.photoscheduler.inapp.premium", true, "inapp", activity);
			}

			// The thanks toast follows any successful purchase, whichever item was bought.
			Globals.showToastMessage(Globals.getStringFromResources(R.string.inapp_thanks, activity), activity);
			
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (mHelper == null)
			{
				return;
			}

			// On success this only logs; no preference is written.
			if (result.isSuccess())
			{

				Log.d(TAG, "Consumption successful. Provisioning.");

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_premium);
		
		activity = this;

		res = getResources();

		initViews();

		Intent intent = getIntent();

		if (intent != null)
		{
			Bundle bundle = intent.getExtras();

			if (bundle != null)
			{

				premiumTitle = bundle.getString("PREMIUM_TITLE");
				premiumMessage = bundle.getString("PREMIUM_MESSAGE");

				// Fills the #APP_NAME# token of the detail text with the app name; without extras
				// none of the three texts are set.
				tPremiumDetail.setText(res.getString(R.string.go_premium_detail).replace("#APP_NAME#", res.getString(R.string.app_name)));
				tPremiumTitle.setText(premiumTitle);
				tPremiumMessage.setText(premiumMessage);

			}

		}
		
		/* google play api */
		
		/* base64EncodedPublicKey should be YOUR APPLICATION PUBLIC KEY */

		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

		// Setup completes asynchronously, so the inventory query can only be started from this
		// callback.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess())
				{

					return;

				}

				if (mHelper == null)
				{
					return;
				}

				// An exception while starting the query is caught and ignored, leaving the stored
				// premium flag as it was.
				try {
					
					mHelper.queryInventoryAsync(mReceivedInventoryListener);
					
				} catch (Exception e) {
					
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request code 10002, the code used by onClick, is handed to
		// the helper; other results go only to the super call.
		if (resultCode == RESULT_OK && requestCode == 10002)
		{

			if (!mHelper.handleActivityResult(requestCode, resultCode, data))
			{
				super.onActivityResult(requestCode, resultCode, data);
			}

		}

	}

	public void onPurchaseButtonClicked(String sku, int requestCode) {
	
		try {
			
			// Ends any asynchronous operation the helper still has flagged, so the launch is not
			// rejected while an earlier query counts as in progress.
			mHelper.flagEndAsync();
			// The last argument is the developer payload string sent with the purchase request.
			mHelper.launchPurchaseFlow(activity, sku, requestCode, mPurchaseFinishedListener, "mypurchasetoken");
			
		} catch (Exception e) {
			e.printStackTrace();		
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		releaseResources();
	}

	@Override
	public void releaseResources() {
		if (mHelper != null)
		{
			mHelper.dispose();
		}

		// Setting the field to null is what the billing listeners test to detect disposal.
		mHelper = null;
	}

	private void initViews() {

		vPremium = findViewById(R.id.vPremium);
		vPremium.setOnClickListener(this);

		tPremiumTitle = (TextView) findViewById(R.id.tPremiumTitle);
		tPremiumDetail = (TextView) findViewById(R.id.tPremiumDetail);
		tPremiumMessage = (TextView) findViewById(R.id.tPremiumMessage);

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.vPremium)
		{
			
			// Already-premium users get a toast instead of a second purchase attempt.
			if (!Globals.isPremiumUser(activity))
			{
				
				onPurchaseButtonClicked("com.belrorio.photoscheduler.inapp.premium", 10002);
			}
			else
			{
				Globals.showToastMessage(Globals.getStringFromResources(R.string.you_are_already_a_premium_user, activity), activity);
			}
			
		}

	}		
	
}
