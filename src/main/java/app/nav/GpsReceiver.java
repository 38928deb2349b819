/*
 * Receives location broadcasts for the Rocker screen. onReceive reads a Bundle extra named
 * Location and then a Location inside that bundle. Only when both are present does it set
 * rocker.started, which RockerCountdown in mode 1 checks to end its wait.
 */
package app.nav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.lanrorix.inregata.Rocker;

/**
 * kind 0 expects a Rocker target; no other kind is created.
 */
public final class GpsReceiver extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive; with any value other than 0 the receiver ignores every
     * broadcast.
     */
    public final int kind;
    public final Object target;

    public GpsReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                Bundle bundle = (Bundle) intent.getParcelableExtra("Location");
                if (bundle != null) {
                    Location location = (Location) bundle.getParcelable("Location");
                    if (location != null) {
                        Rocker rocker = (Rocker) target;
                        if (!rocker.started) {
                            rocker.started = true;
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }
}
