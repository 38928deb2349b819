/*
 * Plays a tone for a fixed time through a kind 0 CountdownTone, which stops the tone and clears
 * playing when it ends.
 */
package app.tone;

import android.media.ToneGenerator;

public final class ToneSession {
    public ToneGenerator tone;
    public CountdownTone task;
    public final int volume;
    public int level = 0;
    public long durationMs;
    public long intervalMs;
    public boolean playing = false;
    public boolean stopped = false;
    public boolean repeating = false;

    public ToneSession(int volume) {
        this.volume = volume;
    }

    public final void start() {
        this.playing = true;
        // durationMs, intervalMs and tone have to be set before start, since the countdown reads
        // the first two and stops tone when it ends.
        this.task = new CountdownTone(this, this.durationMs, this.intervalMs, 0);
        this.task.start();
    }

    public final void stop() {
        if (this.task != null) {
            // The silent cancel already stops the tone and clears playing. The generator is then
            // released, with any errors ignored.
            this.task.cancelSilently();
            this.playing = false;
            this.stopped = false;
            try {
                this.tone.release();
            } catch (Exception exception) {
            }
        }
    }
}
