package com.belrorio.photoscheduler.mailsender;

import android.content.Context;
import android.util.Log;

import com.belrorio.photoscheduler.dao.DBHelper;
import com.belrorio.photoscheduler.dao.EmailDAO;
import com.belrorio.photoscheduler.model.Email;
import com.belrorio.photoscheduler.util.Globals;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one queued email through Gmail's SMTP server with the account's OAuth token. The host and
 * port are the "smtp_host" and "smtp_port" settings in "preferences" (Gmail's by default).
 */
public class GMailSender {
	public static final String TAG = "GMailSender";

	private Context mContext;
	private Email mEmail;

	public GMailSender(Context context, Email email) {
		mContext = context;
		mEmail = email;
	}

	/**
	 * Sends with STARTTLS and AUTH XOAUTH2 as user with token. A sent email's row is deleted; a
	 * failed one gets error 1, so that restartSession does not send it again and again.
	 */
	public synchronized void sendMail(String subject, String body, String recipients, File attachmentFile, String user, String token) {
		EmailDAO emailDAO = new EmailDAO(mContext);

		try {
			Properties props = new Properties();
			props.put("mail.smtp.starttls.enable", "true");
			props.put("mail.smtp.auth", "true");
			props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
			Session session = Session.getInstance(props);

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(user));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
			message.setSubject(subject);

			if (attachmentFile != null) {
				MimeBodyPart text = new MimeBodyPart();
				text.setText(body);
				MimeBodyPart attachment = new MimeBodyPart();
				attachment.attachFile(attachmentFile);
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(text);
				multipart.addBodyPart(attachment);
				message.setContent(multipart);
			} else {
				message.setText(body);
			}

			Transport transport = session.getTransport("smtp");
			transport.connect(Globals.loadStringPreferences("smtp_host", "preferences", mContext, "smtp.gmail.com"),
					Globals.loadIntPreferences("smtp_port", "preferences", mContext, 587), user, token);
			try {
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				transport.close();
			}

			emailDAO.deleteEmail(mEmail);
		} catch (Exception e) {
			Log.e(TAG, "Sending the email failed", e);
			emailDAO.updateEmail(1, mEmail.get_id(), DBHelper.COLUMN_EMAIL_ERROR);
		}

		emailDAO.close();
	}
}
