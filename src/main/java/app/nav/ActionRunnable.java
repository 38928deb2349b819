/*
 * Runs one of several actions on a target object, chosen by the integer mode fixed at
 * construction; the target is cast to whatever type that mode expects. Mode 0 sends a "sta"
 * request through a Forker, mode 1 re-requests GPS updates when fixes have stalled, mode 2 stores
 * a key, stops the beeper and builds a report, mode 3 starts a tone, and mode 8 finishes a running
 * chronometer and notifies its listener. Any other mode does nothing, and a target of the wrong
 * type throws ClassCastException.
 */
package app.nav;

import android.os.SystemClock;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.GPSservice;

import app.navigation.NavigationUpdater;
import app.tone.HandlerTimerTask;
import app.tone.TonePlayer;

import core.Chronometer;

public final class ActionRunnable implements Runnable {
    public final Object target;
    public final int mode;

    public ActionRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ((Forker) target).sendRequest("sta", "", false);
                break;
            }
            case 1: {
                // ServiceTimerTask posts this runnable with itself as the target, so this check
                // runs on the service handler's thread rather than on the Timer thread.
                ServiceTimerTask task = (ServiceTimerTask) target;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                GPSservice service = task.service;
                // Re-request GPS updates when no fix arrived within the timeout
                if (elapsedRealtime - service.lastFixTime > service.forceCheckMs) {
                    // Resetting the timestamp makes the next re-request wait a full interval: with
                    // forceCheckMs 30000 and no fixes, a request at 31000 ms is followed by the
                    // next one after 61000 ms.
                    service.lastFixTime = SystemClock.elapsedRealtime();
                    GPSservice.broadcastState(service, 1);
                    service.locationManager.requestLocationUpdates("gps", service.gpsFrequency, service.minDistance, service.locationListener);
                }
                break;
            }
            case 2: {
                QuavoviaController quavoviaController = (QuavoviaController) target;
                quavoviaController.mapPanel.database.saveXmlKey("sumsound", 1, 0);
                quavoviaController.beeper.stopTone();
                quavoviaController.beeper.release();
                // The beeper is already stopped and released here, so an exception from either
                // call only skips what remains of this step.
                try {
                    quavoviaController.setSendStatus(0);
                    quavoviaController.buildReport();
                } catch (Exception ignored) {

                }
                break;
            }
            case 3: {
                TonePlayer tonePlayer = (TonePlayer) ((HandlerTimerTask) target).target;
                tonePlayer.playing = true;
                tonePlayer.tone.startTone(tonePlayer.toneType, tonePlayer.toneLength);
                break;
            }
            case 8: {
                Chronometer chronometer = (Chronometer) ((HandlerTimerTask) target).target;
                // Only a running chronometer is finished and reported, and its listener must be a
                // NavigationUpdater.
                if (chronometer.running) {
                    chronometer.finish();
                    NavigationUpdater listener = (NavigationUpdater) chronometer.listener;
                    if (listener != null) {
                        listener.dispatchTick(chronometer);
                    }
                }
                break;
            }
        }
    }
}
