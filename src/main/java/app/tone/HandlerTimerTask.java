/*
 * Timer task that does no work on the timer thread itself. Instead it posts an ActionRunnable to
 * its target's handler: action 3 for a TonePlayer with kind 0, action 8 for a Chronometer
 * otherwise.
 */
package app.tone;

import core.Chronometer;

import app.nav.ActionRunnable;

import java.util.TimerTask;

public final class HandlerTimerTask extends TimerTask {
    public final int kind;
    /**
     * Has to be a TonePlayer for kind 0 and a Chronometer otherwise.
     */
    public final Object target;

    public HandlerTimerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((TonePlayer) target).handler.post(new ActionRunnable(3, this));
                break;
            default:
                ((Chronometer) target).handler.post(new ActionRunnable(8, this));
        }
    }
}
