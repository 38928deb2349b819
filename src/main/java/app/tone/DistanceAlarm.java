/*
 * Beeps faster as a measured distance nears a base distance. onDistance maps each reading to a
 * band. On a band change it stops the old countdown, creates a new ToneGenerator, sets the pattern
 * and starts a CountdownTone whose ticks each play one beep. state holds the current band, so
 * repeated readings in the same band do not restart the sound. inGuard makes onDistance ignore
 * readings while the below-base pattern plays.
 */
package app.tone;

import android.media.AudioManager;
import android.media.ToneGenerator;

public final class DistanceAlarm {
    /**
     * Distance above the base beyond which the alarm goes quiet.
     */
    public final int threshold;
    /**
     * Total duration of the below-base pattern, used as its countdown length.
     */
    public final int spare;
    public CountdownTone task;
    public int baseDistance;
    public final int volume;
    public ToneGenerator tone;
    /**
     * Current band: 0 for none, 1 to 4 for the 20-unit bands from farthest to nearest, and 5 for
     * below base.
     */
    public int state;
    public boolean inGuard;
    /**
     * ToneGenerator tone type played on each tick.
     */
    public int pattern;
    /**
     * Length of the whole countdown, passed as its duration; it is not a per-beep on time.
     */
    public long onMs;
    /**
     * Countdown tick interval, which is the gap between beeps.
     */
    public long offMs;
    public int durationMs;

    public DistanceAlarm(int volume, int threshold, int spare) {
        this.threshold = threshold;
        this.spare = spare;
        this.volume = volume;
        this.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
        this.baseDistance = 0;
        this.inGuard = false;
        this.state = 0;
    }

    public final void playTone() {
        if (this.pattern == 59) {
            // Set before the countdown starts, and cleared when that countdown finishes or is
            // cancelled silently.
            this.inGuard = true;
        }
        this.task = new CountdownTone(this, this.onMs, this.offMs, 1);
        this.task.start();
    }

    // picks a beep interval by 20-unit band above the base distance; shorter interval when closer
    public final void onDistance(double distance) {
        // While the below-base pattern runs, readings are ignored.
        if (!this.inGuard) {
            int base = this.baseDistance;
            // Checked first, so with a threshold below 80 the bands beyond it are never reached.
            if (distance > base + this.threshold) {
                this.stopTone();
            } else if (distance < (double) base) {
                if (this.state != 5) {
                    this.stopTone();
                    // stopTone released the old generator, so each band change builds a new one.
                    this.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, this.volume);
                    this.state = 5;
                    this.setPattern(this.spare, 200, 59);
                    this.playTone();
                }
            } else if (distance <= (double) (base + 20) && distance > (double) base) {
                if (this.state != 4) {
                    this.stopTone();
                    this.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, this.volume);
                    this.state = 4;
                    this.setPattern(1500000, 400, 8);
                    this.playTone();
                }
            } else if (distance <= (double) (base + 40) && distance > (double) (base + 20)) {
                // With base 100, a reading of 130 gives 120 < 130 ≤ 140, so state 3 and a beep
                // every 600 ms. The other bands use 400, 800 and 1000 ms.
                if (this.state != 3) {
                    this.stopTone();
                    this.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, this.volume);
                    this.state = 3;
                    this.setPattern(1500000, 600, 8);
                    this.playTone();
                }
            } else if (distance <= (double) (base + 60) && distance > (double) (base + 40)) {
                if (this.state != 2) {
                    this.stopTone();
                    this.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, this.volume);
                    this.state = 2;
                    this.setPattern(1500000, 800, 8);
                    this.playTone();
                }
            } else if (distance <= (double) (base + 80) && distance > (double) (base + 60) && this.state != 1) {
                this.stopTone();
                this.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, this.volume);
                this.state = 1;
                this.setPattern(1500000, 1000, 8);
                this.playTone();
            }
        }
    }

    public final void setPattern(long on, long off, int pattern) {
        this.onMs = on;
        this.offMs = off;
        this.pattern = pattern;
        // Every pattern uses 200 ms beeps.
        this.durationMs = 200;
    }

    public final void stopTone() {
        if (this.task != null) {
            // For the below-base pattern, this also clears inGuard through CountdownTone.
            this.task.cancelSilently();
        }
        this.state = 0;
        try {
            // Exceptions from release are ignored, so stopTone can be called again after a
            // release.
            this.tone.release();
        } catch (Exception exception) {
        }
    }
}
