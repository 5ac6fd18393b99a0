package com.lanverio.mao.device;

import android.net.NetworkInfo;
import android.os.SystemClock;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.Logger;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail with retries, on the thread started by MailSender.sendMail.
 */
final class SendMailTask extends NamedRunnable {
	
	final String subject, body;
	final String from, to;
	final File attachment;
	final String note;
	final MailSender owner;
	
	SendMailTask(final MailSender owner, final String name, final String subject, final String body, 
		final String from, final String to, final File attachment, final String note) {
		
		super(name);
		this.owner = owner;
		this.subject = subject;
		this.body = body;
		this.from = from;
		this.to = to;
		this.attachment = attachment;
		this.note = note;
	}
	@Override
	public final void execute() {
		
		Logger.logDebug("PROJX", owner.tag, "send");

		// Up to 6 rounds. Each waits up to 60 s for a network, tries one send, then sleeps 10 s. A
		// failing send therefore gives up after about 6×(60+10)=420 s, while a success leaves at
		// once.
		int trial = 0;
		final int outerMaxTrial = 6;
		while (true) {
			if (outerMaxTrial <= trial) {
				break;
			}
			++trial;
			boolean isOnline = false;
			int timeDown = 0;
			final int maxTimeDown = 60;
			// wait up to a minute for an available network
			while (true) {

				if (maxTimeDown <= timeDown) {
					break;
				}

				final NetworkInfo info = this.owner.connectivityManager
						.getActiveNetworkInfo();

				if (info != null && info.isAvailable()) {

					isOnline = true;
					Logger.logDebug("PROJX", owner.tag, "" + info);
					break;

				}

				SystemClock.sleep(1000);
				++timeDown;

			}
			// Offline rounds skip the send but still count toward the 6.
			if (isOnline) {
				try {

					final MimeMessage message = new MimeMessage(
							owner.session);
					// body must not be null. getBytes uses the platform default charset.
					final DataHandler handler = new DataHandler(
							new BytesDataSource(
									body.getBytes(),
									"text/plain"));
					message.setSender(new InternetAddress(from));
					message.setFrom(new InternetAddress(from));
					message.setSubject(subject);
					message.setDataHandler(handler);
					
					Multipart multipart = null;
					// A null or unreadable attachment leaves a plain text mail.
					if (attachment != null && attachment.canRead()) {

						multipart = new MimeMultipart();
						
						final BodyPart messageBodyPart = new MimeBodyPart();

						final FileDataSource source = new FileDataSource(attachment);
						messageBodyPart.setDataHandler(new DataHandler(source));
						messageBodyPart.setFileName(attachment.getName());
						multipart.addBodyPart(messageBodyPart);
						
						if (note != null) {
							final BodyPart messageTextPart = new MimeBodyPart();
							messageTextPart.setText(note);
							multipart.addBodyPart(messageTextPart);
						}
						
					}

					// With an attachment the multipart replaces the text body set above, so only
					// the file and the note are sent.
					if (multipart != null) message.setContent(multipart);
					
					// A comma after the first character is read as an address list. A comma in
					// position 0 takes the single-address path.
					if (to.indexOf(',') > 0) {
						message.setRecipients(Message.RecipientType.TO,
								InternetAddress.parse(to));
					} else {
						message.setRecipient(Message.RecipientType.TO,
								new InternetAddress(to));
					}

					Transport.send(message);
					Logger.logDebug("PROJX", owner.tag, "done");
					break;

				} catch (AddressException e) {
					Logger.logError("PROJX", owner.tag, e.toString());
				} catch (MessagingException e) {
					Logger.logError("PROJX", owner.tag, e.toString());
				} catch (Throwable e) {
					Logger.logError("PROJX", owner.tag, e.toString());
				}
			}

			SystemClock.sleep(10000);
		}
	}
}
