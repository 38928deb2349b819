/*
 * Button handler that either starts the server scan (kind 0) or, for kind 1, stops the resend
 * countdown and the scan and moves on to the next screen; other kinds do nothing.
 */
package app.chat;

import android.view.View;

import com.lanrorix.inregata.Client.client_main;

public final class ButtonClickListener implements View.OnClickListener {
    public final client_main activity;
    public final int kind;
    public final ResendCountdown countdown;

    public ButtonClickListener(client_main activity, int kind, ResendCountdown countdown) {
        this.activity = activity;
        this.kind = kind;
        this.countdown = countdown;
    }

    @Override
    public final void onClick(View view) {
        client_main activity = this.activity;
        // Has no effect except raising NullPointerException if activity is null.
        activity.getClass();
        switch (this.kind) {
            case 0:
                activity.startScan();
                break;
            case 1:
                ResendCountdown timer = this.countdown;
                // The countdown may be null, in which case only the scan is cancelled before
                // changing screen.
                if (timer != null) {
                    timer.cancel();
                }
                activity.cancelScanTask();
                activity.goToRocker();
        }
    }
}
