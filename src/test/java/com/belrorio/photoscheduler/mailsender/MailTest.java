/*
 * Runs the email sending path against a local GreenMail SMTP server that the app finds through its
 * shared preferences, with a Google account added to the shadow AccountManager. runStartedServices
 * does the host's part: it builds each ConnectionService that was asked for, gives the account a
 * new token, broadcasts a connectivity change, advances the main looper, and waits for the service
 * to report it stopped. Tests cover a send with an attachment, no account, an unknown account, a
 * token the server refuses, and a network lost before sending.
 */
package com.belrorio.photoscheduler.mailsender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belrorio.photoscheduler.MainActivity;
import com.belrorio.photoscheduler.R;
import com.belrorio.photoscheduler.dao.EmailDAO;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

	static final String USER = "me@gmail.com";
	/**
	 * The token is stored under this exact scope, so only a request for this account and scope
	 * receives it.
	 */
	static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com";

	Application app = RuntimeEnvironment.getApplication();
	AccountManager accountManager = AccountManager.get(app);
	Account account = new Account(USER, "com.google");
	EmailDAO emails = new EmailDAO(app);
	/**
	 * Port 0 lets the server take any free port, which is read back after start.
	 */
	GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
	int cycles;

	@Before
	public void startServer() {
		greenMail.start();
		// The port is known only once the server has started, hence this order; commit writes
		// synchronously, so the service sees both values.
		app.getSharedPreferences("preferences", 0).edit().putString("smtp_host", "127.0.0.1")
				.putInt("smtp_port", greenMail.getSmtp().getPort()).commit();
		// The account exists but is not chosen; tests pick it either through MainActivity or with
		// AuthPreferences.setUser.
		shadowOf(accountManager).addAccount(account);
	}

	@After
	public void stopServer() {
		greenMail.stop();
	}

	void chooseAccountInMainActivity() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bAccount).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		// Answers the chooser as the system picker would, with RESULT_OK and the account name.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, USER));
	}

	/** The host's part: creates each service that startService asked for, with a fresh token and a network */
	void runStartedServices(String serverToken) throws Exception {
		Intent started;
		// The null check runs first, so cycles counts only services actually started and caps them
		// at five, which stops a service that keeps restarting itself; as a field it stays
		// readable by the test afterwards.
		while ((started = shadowOf(app).getNextStartedService()) != null && cycles++ < 5) {
			// startId is the current count, 1 on the first pass.
			ServiceController<ConnectionService> service = Robolectric.buildService(ConnectionService.class, started).create().startCommand(0, cycles);
			// Each pass gives a new token, token-1 then token-2 and so on.
			accountManager.setAuthToken(account, SCOPE, "token-" + cycles);
			// With serverToken null the server expects the same token as the password, so login
			// succeeds; a fixed serverToken makes every login fail.
			greenMail.setUser(USER, USER, serverToken != null ? serverToken : "token-" + cycles);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Eleven seconds lets delayed main-thread work scheduled by the broadcast, such as the
			// receiver's countdown, run out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			// Polls up to 200 times at 50 ms, about ten seconds, idling the looper each time so
			// callbacks posted back can run, until the service sets its stopped flag.
			for (int i = 0; i < 200 && !ConnectionService.isConnectionServiceStoppedFromUser; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Destroying the service before the next intent is taken lets a restart asked for in
			// this pass run as a new service.
			service.destroy();
		}
	}

	@Test
	public void queuedEmailsArriveFromTheChosenAccount() throws Exception {
		chooseAccountInMainActivity();
		File photo = new File(app.getFilesDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
		out.close();
		// Timestamps 1 and 2 set the queue order, so the photo email should arrive first.
		emails.createEmail("to@example.com", "With photo", "Look", photo.getAbsolutePath(), 0, 1);
		emails.createEmail("to@example.com", "Plain", "Text", "", 0, 2);

		// Goes through the app's own helper; the started intent waits in the shadow for
		// runStartedServices.
		EmailProcessingHelper.startConnectionService(app);
		runStartedServices(null);

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(2, received.length);
		// The sender is the account picked in MainActivity, so that choice was stored.
		assertEquals(USER, received[0].getFrom()[0].toString());
		assertEquals("With photo", received[0].getSubject());
		Multipart parts = (Multipart) received[0].getContent();
		// Body part 1 follows the text part at 0 and must hold the file's bytes unchanged.
		assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3}, parts.getBodyPart(1).getInputStream().readAllBytes());
		assertEquals("Plain", received[1].getSubject());
		// Sent rows are removed from the table, and the started flag is clear once the queue is
		// empty.
		assertEquals(0, emails.getEmailsCount());
		assertFalse(ConnectionService.isFlagConnectionServiceStarted());
	}

	@Test
	public void noAccountShowsNotificationTwoAndStartsNoService() {
		EmailProcessingHelper.startConnectionService(app);

		// With no user chosen, no service starts and notification 2 carries the account-not-set
		// text.
		assertNull(shadowOf(app).getNextStartedService());
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		assertEquals(app.getString(R.string.gmail_account_not_set), shadowOf(shadowOf(notifications).getNotification(2)).getContentText());
	}

	@Test
	public void unknownAccountShowsNotificationTwoAndStopsTheService() throws Exception {
		// This user is not in the AccountManager, so the service should stop itself and leave the
		// email pending.
		AuthPreferences.setUser("gone@gmail.com", app);
		emails.createEmail("to@example.com", "Unsent", "Text", "", 0, 1);

		EmailProcessingHelper.startConnectionService(app);
		runStartedServices(null);

		assertNotNull(shadowOf(app).getNextStoppedService());
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		assertEquals(app.getString(R.string.gmail_account_not_set), shadowOf(shadowOf(notifications).getNotification(2)).getContentText());
		assertEquals(1, emails.getPendingEmailsCount());
	}

	@Test
	public void refusedSendMarksTheRowAndIsNotRetried() throws Exception {
		AuthPreferences.setUser(USER, app);
		emails.createEmail("to@example.com", "Refused", "Text", "", 0, 1);

		EmailProcessingHelper.startConnectionService(app);
		// The server accepts only another-token, so every token the service presents is refused.
		runStartedServices("another-token");

		// A count of 1 shows the service was not started again after the refusal.
		assertEquals(1, cycles);
		assertEquals(0, greenMail.getReceivedMessages().length);
		// The row is kept with error 1, which takes it out of the pending count so it is not
		// retried.
		assertEquals(1, emails.getAllEmails().get(0).getError());
		assertEquals(0, emails.getPendingEmailsCount());
	}

	@Test
	public void losingTheNetworkCancelsTheTimer() {
		AuthPreferences.setUser(USER, app);
		emails.createEmail("to@example.com", "Later", "Text", "", 0, 1);
		// Built and started directly rather than through runStartedServices, so the looper is
		// advanced by hand.
		ServiceController<ConnectionService> service = Robolectric.buildService(ConnectionService.class).create().startCommand(0, 1);
		String channel = shadowOf(service.get()).getLastForegroundNotification().getChannelId();
		// The foreground notification's channel must have been created, since a notification
		// posted to an unknown channel is not shown on current Android.
		assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The first broadcast, with the shadow's default network present, leaves a countdown in
		// the receiver's static field.
		assertNotNull(ConnectivityChangeReceiver.countDownTimer);

		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// Clearing both wifi and mobile network info leaves no connection for the next broadcast.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Eleven seconds would let a running countdown finish; the null timer, no received message
		// and the still pending email show it was cancelled first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

		assertNull(ConnectivityChangeReceiver.countDownTimer);
		assertEquals(0, greenMail.getReceivedMessages().length);
		assertEquals(1, emails.getPendingEmailsCount());
		// Stops the service through the helper, then destroys it, ending what this test started by
		// hand.
		EmailProcessingHelper.stopConnectionService(app);
		service.destroy();
	}
}
