/*
 * Timer task that dismisses the given dialog when it runs, then cancels the given timer so no
 * further tasks run on it.
 */
package app.dialog;

import android.app.AlertDialog;

import java.util.Timer;
import java.util.TimerTask;

public final class DismissTask extends TimerTask {
    public final AlertDialog dialog;
    public final Timer timer;

    public DismissTask(AlertDialog dialog, Timer timer) {
        this.dialog = dialog;
        this.timer = timer;
    }

    @Override
    public final void run() {
        dialog.dismiss();
        timer.cancel();
    }
}
