/*
 * AsyncTask that sends the email EmailDAO returns as next to send, through GMailSender, using the
 * stored account and token. While sending, it sets "email_processing_system_available" to false so
 * no other run starts. Both completion and cancellation call restartSession, which counts pending
 * emails and lets EmailProcessingHelper restart or stop ConnectionService.
 */
package com.belrorio.photoscheduler.mailsender;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belrorio.photoscheduler.dao.EmailDAO;
import com.belrorio.photoscheduler.model.Email;
import com.belrorio.photoscheduler.util.Globals;

import java.io.File;

public class EmailSender extends AsyncTask<String, Integer, String> {
	public static final String TAG = "EmailSender";
	GMailSender sender;
	private Context mContext;
	private EmailDAO mEmailDAO = null;
	private Email mEmail;
	private int emailQueueSize = 0;
	boolean running;
	
	public EmailSender(Context context){
		mContext = context;
		
		mEmailDAO = new EmailDAO(mContext);
		// Loaded once, on the constructing thread; a null result makes doInBackground return at
		// once.
		mEmail = mEmailDAO.getEmailToSend();
	}
	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    running = true;
	}
	
	@Override
	protected String doInBackground(String... arg) {
		try {
			// With nothing to send, the lock is never taken, and onPostExecute still restarts the
			// session.
			if(mEmail == null) {
				return null;
			}
			// Now lock avoiding more instances Running
			Globals.savePreferences("email_processing_system_available", false, "preferences", mContext);
	
			// The loop body runs at most once, because running is cleared after the send or the
			// task returns on cancellation.
			while (running) {
				File attachmentFile = null;
				if(Globals.isValidValue(mEmail.getAttachmentFilePath())){
					attachmentFile = new File(mEmail.getAttachmentFilePath());
				}
				
				sender = new GMailSender(mContext, mEmail);
				sender.sendMail(
						mEmail.getSubject(),
						mEmail.getText(),
						mEmail.getEmail(),
						attachmentFile,
						AuthPreferences.getUser(mContext),
						AuthPreferences.getToken(mContext)
						);
	
				// After a cancel, onCancelled runs instead of onPostExecute, so restartSession is
				// still called once.
				if (isCancelled()){
					Log.e(TAG, "Task cancelled");
					return null;
				}
				running = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception doInBackground");
		}
	
		return null;
	}

	@Override
	protected void onCancelled() {
	    super.onCancelled();
	    running = false;
	    Log.e(TAG, "onCancelled");
	    restartSession();
	}


	@Override
    protected void onPostExecute(String s) {
		Log.v(TAG, "onPostExecute");
        restartSession();
    }

	public void restartSession(){
		// The pending count decides whether EmailProcessingHelper restarts the service or only
		// stops it.
		emailQueueSize = mEmailDAO.getPendingEmailsCount();
		EmailProcessingHelper.restartSession(mContext, emailQueueSize);
	}
}
