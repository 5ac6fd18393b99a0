package com.lanverio.mao.device;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.lanverio.mao.strings.ObfuscatedConstants;

import java.io.File;
import java.security.Security;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * Authenticator for an SMTP session over implicit TLS on port 465. Holds the credentials and the
 * connectivity manager that SendMailTask uses.
 */
public final class MailSender extends Authenticator {

		final String tag;

		private String username, password;
		private String smtpHost = ObfuscatedConstants.mailHost != null ? ObfuscatedConstants.mailHost : "smtp.gmail.com";
		private String smtpPort = ObfuscatedConstants.mailPort != null ? ObfuscatedConstants.mailPort : "465";
		ConnectivityManager connectivityManager;
		Session session;

		static { // dynamically add a new security Security provider
			// Runs once per class load, before any session is built.
			Security.addProvider(new JsseProvider());
		}

		public MailSender(final Context context, final String username, final String password) {
			tag = "APMail@" + Integer.toHexString(this.hashCode());
			this.username = username;
			this.password = password;
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			final Properties props = new Properties();
			props.setProperty("mail.transport.protocol", "smtp");
			props.setProperty("mail.host", smtpHost);
			props.put("mail.smtp.auth", "true");
			props.put("mail.smtp.port", smtpPort);
			props.put("mail.smtp.socketFactory.port", smtpPort);
			props.put("mail.smtp.socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
			props.put("mail.smtp.socketFactory.fallback", "false");
			// Without this the mail library offers only TLSv1, which current TLS stacks refuse.
			props.setProperty("mail.smtp.ssl.protocols", "TLSv1.2");
			props.setProperty("mail.smtp.quitwait", "false");

			// getDefaultInstance returns one session per process. After the first call, the
			// properties and authenticator of later MailSender objects are not used.
			session = Session.getDefaultInstance(props, this);
		}

		@Override
		protected final PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}

		/**
		 * Returns at once. Sending and retries run on a new thread, and no result reaches the
		 * caller.
		 */
		public final void sendMail(final String subject, final String bodyText,
				final String fromEmail, final String toEmail, final File eventFile, final String memo) {
			
			new Thread(new SendMailTask(this, "APMail:sendMail",
					subject, bodyText,
						fromEmail, toEmail, eventFile, memo)).start();
		}

		/**
		 * Zips files into zip first. The archive is attached only if it exists and is non-empty. A
		 * null or empty to, a null subject and a null body are left out of the intent.
		 */
		public final static Intent createShareIntent(final String[] to, final String subject, final String body, 
			final String[] files, final String zip) {
			
			FileZipper.zipFiles(files, zip);
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("application/octet-stream");		
			if (to != null && to.length > 0) shareIntent.putExtra(Intent.EXTRA_EMAIL, to);
			if (subject != null) shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			if (body != null) shareIntent.putExtra(Intent.EXTRA_TEXT, body);
			
			final File filePath = new File(zip);
			if (filePath.exists() && 0 < filePath.length()) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));
			} else {
				final String notification = body + "\n" + "failed to attach " + Uri.fromFile(filePath);
			}
			
			return shareIntent;
			
		}
	}
