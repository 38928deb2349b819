/*
 * CountDownTimer whose finish callback is suppressed once cancelSilently clears running, while
 * every tick is still forwarded to onRemainingTime.
 */
package app.quavovia;

import android.os.CountDownTimer;

public abstract class StoppableCountdown extends CountDownTimer {

    public boolean running;

    public StoppableCountdown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.running = true;
    }

    public void cancelSilently() {
        this.running = false;
        this.cancel();
    }

    public abstract void onFinished();

    public abstract void onRemainingTime(long millisUntilFinished);

    @Override
    public final void onFinish() {
        // A finish that arrives after cancelSilently skips onFinished.
        if (this.running) {
            onFinished();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        onRemainingTime(millisUntilFinished);
    }
}
