package mail;

import app.model.VrtlDatabase;

import com.lanrorix.inregata.Forker;

import sms.mail.MailSession;

/**
 * The boat's status ("sta") or a reply to the committee ("rpy"), sent as a mail of that kind.
 */
public final class PositionSender
{
	public final MailSession mail;

	public PositionSender(Forker forker, VrtlDatabase db, String payload, String kind)
	{
		// No attachments: the mail holds only the payload as its body and the kind as its subject.
		mail = new MailSession(forker, db, payload, kind, new String[0]);
	}

	public void send()
	{
		mail.send();
	}
}
