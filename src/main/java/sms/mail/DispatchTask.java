package sms.mail;

import android.os.Handler;

/**
 * Sends a mail on its own thread, then tells the handler with a message of the given kind.
 */
public final class DispatchTask implements Runnable
{
	public final MailSession session;
	public final int kind;
	public final Handler handler;

	public DispatchTask(MailSession session, int kind, Handler handler)
	{
		this.session = session;
		this.kind = kind;
		this.handler = handler;
	}

	@Override public void run()
	{
		session.send();
		// The message is sent whether or not the mail went out; session.smsSent tells which.
		handler.sendEmptyMessage(kind);
	}
}
