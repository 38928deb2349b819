/*
 * Runs on the given Looper and, for every message regardless of content, reports the mail
 * session's SMS outcome to the controller: send status 1 when smsSent is set, otherwise 2.
 */
package app.nav;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import sms.mail.MailSession;

public final class UpdateHandler extends Handler {

    public final QuavoviaController owner;
    public final MailSession mailController;

    public UpdateHandler(QuavoviaController owner, Looper looper, MailSession mailManager) {
        super(looper);
        this.owner = owner;
        this.mailController = mailManager;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (mailController.smsSent) {
            owner.setSendStatus(1);
        } else {
            owner.setSendStatus(2);
        }
    }
}
