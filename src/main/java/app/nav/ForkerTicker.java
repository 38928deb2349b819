/*
 * Runs repeated jobs on forker.handler; each run posts itself again, so a job keeps going until it
 * is removed from the handler. Mode 0 samples the last location's speed once a second into two
 * SpeedHistory objects and derives knot figures. Mode 1 sends a "sta" request every
 * sendEmailIntervalMs. Every other mode pings the GPS service and starts a GpsStartTimer that
 * launches the service unless a reply arrives within 5 s, repeating every updateCheckMs.
 */
package app.nav;

import android.content.Intent;
import android.os.SystemClock;

import com.lanrorix.inregata.Forker;

import app.nav2.SpeedHistory;

public final class ForkerTicker implements Runnable {
    public final Forker forker;
    public final int mode;

    public ForkerTicker(Forker forker, int mode) {
        this.mode = mode;
        this.forker = forker;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Forker forker = this.forker;
                if (forker.lastLocation != null) {
                    // Locking forker makes both histories, speedValue and the derived fields
                    // change together.
                    synchronized (forker) {
                        float speed = forker.lastLocation.getSpeed();
                        forker.primarySpeeder.addSample(speed);
                        forker.secondarySpeeder.addSample(speed);
                        // 1.94384 converts m/s to knots
                        float round = FormatUtils.roundFloat(1, forker.primarySpeeder.stats[0] * 1.94384f);
                        float ceilingKnots = forker.primarySpeeder.stats[5] * 1.94384f;
                        // speedValue keeps the highest rounded average so far; if it held 6.2 and
                        // the new average is 5.8, it stays 6.2 and speedFloor is set to 6.2.
                        float max = Math.max(round, forker.speedValue);
                        forker.speedValue = max;
                        SpeedHistory speedHistory = forker.primarySpeeder;
                        speedHistory.speedFloor = max;
                        speedHistory.speedAverage = round;
                        speedHistory.speedCeiling = ceilingKnots;
                        long elapsedRealtime = SystemClock.elapsedRealtime() - forker.computeElapsed();
                        try {
                            if (elapsedRealtime > 0) {
                                long elapsed = elapsedRealtime - FormatUtils.parseTimeMillis(forker.session.raceInfo.startTime, 0L);
                                // Elapsed milliseconds since the parsed start time are converted
                                // to hours: 5400000 ms gives 1.5, so peakSpeed becomes
                                // ceilingKnots times 1.5.
                                float hours = ((float) elapsed) / 3.6E6f;
                                if (hours > 0.0f) {
                                    forker.primarySpeeder.peakSpeed = ceilingKnots * hours;
                                }
                            } else {
                                // When the first difference is not positive, peakSpeed is reset to
                                // 0, but a non-positive hours value leaves it unchanged, and so
                                // does a parse exception.
                                forker.primarySpeeder.peakSpeed = 0.0f;
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }
                // The next run is posted even when there is no location yet, so sampling starts
                // with the first fix.
                this.forker.handler.postDelayed(this, 1000L);
                break;
            }
            case 1: {
                Forker forker = this.forker;
                forker.sendRequest("sta", "", false);
                forker.handler.postDelayed(this, forker.sendEmailIntervalMs);
                break;
            }
            default: {
                Forker forker = this.forker;
                Intent intent = new Intent();
                intent.setAction("VRTL_CHECKSRV");
                intent.putExtra("ping", 1);
                forker.sendBroadcast(intent);
                // Five seconds gives ForkerEventReceiver mode 1 time to set warningShown from the
                // reply before the timer decides whether to start the service.
                new GpsStartTimer(forker, (long) 5000).start();
                forker.handler.postDelayed(this, forker.updateCheckMs);
                break;
            }
        }
    }
}
