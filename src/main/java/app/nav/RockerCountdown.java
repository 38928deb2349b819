/*
 * Countdown used by the Rocker screen in two modes. In mode 0 a short countdown starts the GPS
 * service when it finishes. In mode 1 a long one checks rocker.started on each tick, which
 * GpsReceiver sets, and leaves the screen for Forker as soon as it is true.
 */
package app.nav;

import android.content.Intent;

import app.quavovia.StoppableCountdown;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;
import com.lanrorix.inregata.Rocker;

public final class RockerCountdown extends StoppableCountdown {
    public final int mode;
    public final Rocker rocker;

    public RockerCountdown(Rocker rocker, int mode) {
        // Mode 1 passes 3600000 ms and any other mode passes 2000 ms, each with 500 ms as the
        // second argument.
        super(mode == 1 ? 3600000L : 2000L, 500L);
        this.mode = mode;
        this.rocker = rocker;
    }

    private final void applyDelay(long delay) {
    }

    @Override
    public void cancelSilently() {
        // Mode 1 stops the rotation animation and resets the spinner. It then closes the Rocker
        // database, starts the Forker activity and finishes Rocker, so nothing may use that
        // database afterwards.
        switch (this.mode) {
            case 1:
                super.cancelSilently();
                if (this.rocker.rotationAnimator != null) {
                    this.rocker.rotationAnimator.cancel();
                    this.rocker.findViewById(R.id.spinner).setRotationY(0.0f);
                }
                if (this.rocker.rotationAnimator != null) {
                    this.rocker.rotationAnimator.cancel();
                    this.rocker.findViewById(R.id.spinner).setRotationY(0.0f);
                }
                this.rocker.database.close();
                this.rocker.startActivity(new Intent(this.rocker, Forker.class));
                this.rocker.finish();
                return;
            default:
                super.cancelSilently();
                return;
        }
    }

    @Override
    public final void onFinished() {
        switch (this.mode) {
            case 0:
                Rocker.startGpsService(this.rocker);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onRemainingTime(long ms) {
        switch (this.mode) {
            case 0:
                break;
            default:
                // A GPS fix ends the waiting early
                if (this.rocker.started) {
                    cancelSilently();
                }
                break;
        }
    }

    private final void resetPhase() {
    }
}
