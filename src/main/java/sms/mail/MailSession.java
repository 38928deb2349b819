package sms.mail;

import app.model.VrtlDatabase;

import com.lanrorix.inregata.Forker;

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
 * One mail to the race committee, sent with the account the registration server handed over
 * (email_user, email_pass, email_smtp as host or host:port, email_to): the subject is its kind,
 * the text its body, each attachment a text part. smsSent tells whether it went out.
 */
public final class MailSession
{
	public final Forker forker;
	public final VrtlDatabase db;
	public final String text;
	public final String kind;
	public final String[] attachments;
	public boolean smsSent = false;

	public MailSession(Forker forker, VrtlDatabase db, String text, String kind, String[] attachments)
	{
		this.forker = forker;
		this.db = db;
		this.text = text;
		this.kind = kind;
		this.attachments = attachments;
	}

	public void send()
	{
		String user = db.getXmlTst("email_user"), password = db.getXmlTst("email_pass");
		// An email_smtp of "host:587" gives port 587; "host" alone falls back to 25.
		String[] server = db.getXmlTst("email_smtp").split(":");
		Properties properties = new Properties();
		properties.put("mail.smtp.host", server[0]);
		properties.put("mail.smtp.port", server.length > 1 ? server[1] : "25");
		// An empty password turns authentication off, and the mail is then sent without
		// credentials.
		properties.put("mail.smtp.auth", String.valueOf(!password.isEmpty()));
		// Ten-second connect and read timeouts keep send from blocking its thread indefinitely.
		properties.put("mail.smtp.connectiontimeout", "10000");
		properties.put("mail.smtp.timeout", "10000");
		try
		{
			MimeMessage message = new MimeMessage(Session.getInstance(properties));
			message.setFrom(new InternetAddress(user));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(db.getXmlTst("email_to")));
			message.setSubject(kind);
			Multipart parts = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			body.setText(text, "UTF-8");
			parts.addBodyPart(body);
			for (int i = 0; i < attachments.length; i++)
			{
				MimeBodyPart attachment = new MimeBodyPart();
				attachment.setText(attachments[i], "UTF-8");
				// Attachments are named kind0.txt, kind1.txt and so on, so with kind "sta" the
				// first is sta0.txt.
				attachment.setFileName(kind + i + ".txt");
				parts.addBodyPart(attachment);
			}
			message.setContent(parts);
			if (password.isEmpty()) Transport.send(message);
			else Transport.send(message, user, password);
			smsSent = true;
		}
		catch (Exception e)
		{
			// Any failure inside the try, from address parsing to transport, only clears smsSent;
			// nothing is rethrown.
			smsSent = false;
		}
	}
}
