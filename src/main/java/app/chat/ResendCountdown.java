/*
 * Rewrites the button text once per tick with the whole seconds left. When it finishes, it cancels
 * the scan task and opens the next screen, the same steps kind 1 of ButtonClickListener takes.
 */
package app.chat;

import android.widget.Button;

import com.lanrorix.inregata.Client.client_main;

import app.quavovia.StoppableCountdown;

// 10 second countdown shown on the button, then moves on by itself
public final class ResendCountdown extends StoppableCountdown {
    public final client_main activity;
    public final Button button;

    public ResendCountdown(client_main activity, Button button) {
        // Runs for 10000 ms with a tick every 1000 ms.
        super(10000L, 1000L);
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onFinished() {
        client_main activity = this.activity;
        activity.cancelScanTask();
        activity.goToRocker();
    }

    @Override
    public final void onRemainingTime(long millis) {
        // Integer division drops the fraction, so 9400 ms left shows "Continua 9".
        String text = String.format("Continua %d", millis / 1000);
        this.button.setText(text);
    }
}
