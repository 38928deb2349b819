/*
 * Receives GPS fixes for GPSservice and decides whether a new fix replaces the stored one, judging
 * by time and accuracy. Every callback sets lastFixTime, which ActionRunnable mode 1 compares
 * against forceCheckMs. An accepted fix becomes lastLocation and is announced with state 0,
 * followed by state 2 when signalLost is set. Disabling the provider broadcasts state 1, and
 * enabling it broadcasts state 2.
 */
package app.nav;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

import com.lanrorix.inregata.GPSservice;

public final class GpsLocationListener implements LocationListener {
    public final GPSservice service;

    public GpsLocationListener(GPSservice gpsService) {
        this.service = gpsService;
    }

    @Override
    public final void onLocationChanged(Location location) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        GPSservice gpsService = this.service;
        // lastFixTime is set before any fix is rejected, so rejected fixes still count as activity
        // for the stall check.
        gpsService.lastFixTime = elapsedRealtime;
        Location previous = gpsService.lastLocation;
        if (previous != null) {
            long timeDelta = location.getTime() - previous.getTime();
            int deltaLocationMs = gpsService.deltaLocationMs;
            // With deltaLocationMs 120000, a fix 130 s newer is accepted without comparing
            // accuracy, while a fix 130 s older is dropped.
            boolean significantlyNewer = timeDelta > deltaLocationMs;
            boolean significantlyOlder = timeDelta < -deltaLocationMs;
            boolean newer = timeDelta > 0;
            if (!significantlyNewer) {
                if (significantlyOlder) {
                    return;
                }
                // Accuracy is a radius in metres, so a smaller value is better; the int cast
                // truncates, so 5.0 against 5.8 gives 0, which counts as neither more nor less
                // accurate.
                int accuracyDelta = (int) (location.getAccuracy() - previous.getAccuracy());
                boolean lessAccurate = accuracyDelta > 0;
                boolean moreAccurate = accuracyDelta < 0;
                boolean significantlyLessAccurate = accuracyDelta > gpsService.accuracyLimitMt;
                String provider = location.getProvider();
                String previousProvider = previous.getProvider();
                // Two null providers count as the same provider.
                boolean sameProvider = provider == null ? previousProvider == null : provider.equalsIgnoreCase(previousProvider);
                // Keep the previous fix unless the new one is better
                if (!moreAccurate && (!newer || lessAccurate) && (!newer || significantlyLessAccurate || !sameProvider)) {
                    return;
                }
            }
        }
        // A fix reaches this point when there is no previous fix, when it is significantly newer,
        // when it is more accurate, when it is newer and not less accurate, or when it is newer,
        // from the same provider and no more than accuracyLimitMt worse.
        gpsService.lastLocation = location;
        GPSservice.broadcastState(gpsService, 0);
        if (gpsService.signalLost) {
            GPSservice.broadcastState(gpsService, 2);
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        GPSservice gpsService = this.service;
        // Clearing signalLost here stops later accepted fixes from also broadcasting state 2.
        gpsService.signalLost = false;
        GPSservice.broadcastState(gpsService, 1);
    }

    @Override
    public final void onProviderEnabled(String provider) {
        GPSservice.broadcastState(this.service, 2);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
