package sms.mail;

import mail.PositionSender;

/**
 * Sends a status or a reply on its own thread: mode 0 after a short wait, so what the race has
 * just written is in the message, mode 1 at once.
 */
public final class SendTask implements Runnable
{
	private static final long DELAY_MS = 2000L;

	public final PositionSender sender;
	public final int mode;

	public SendTask(PositionSender sender, int mode)
	{
		this.sender = sender;
		this.mode = mode;
	}

	@Override public void run()
	{
		try
		{
			// Only mode 0 waits; any other mode sends at once.
			if (mode == 0) Thread.sleep(DELAY_MS);
		}
		catch (InterruptedException e)
		{
			// An interrupted wait returns without sending.
			return;
		}
		sender.send();
	}
}
