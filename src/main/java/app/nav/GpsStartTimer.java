/*
 * Counts down and, when time runs out, starts GPSservice unless forker.warningShown has been set
 * by the service's ping reply. The countdown ticks once a second, and a tick that sees the flag
 * cancels it, so onFinish does not run. onFinish checks the flag again in case the reply arrived
 * after the last tick.
 */
package app.nav;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.GPSservice;

import androidx.core.content.ContextCompat;

public final class GpsStartTimer extends CountDownTimer {
    public final Forker forker;

    public GpsStartTimer(Forker forker, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.forker = forker;
    }

    @Override
    public final void onFinish() {
        Forker forker = this.forker;
        if (!forker.warningShown) {
            // From Android O on, a service started from the background must be started as a
            // foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(forker, new Intent(forker, GPSservice.class));
            } else {
                forker.startService(new Intent(forker, GPSservice.class));
            }
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (forker.warningShown) {
            cancel();
        }
    }
}
