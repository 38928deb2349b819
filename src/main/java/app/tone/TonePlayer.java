/*
 * State holder for a timer-driven tone player. Its handler runs posted work on the main thread,
 * and HandlerTimerTask sends the timer's ticks there.
 */
package app.tone;

import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

public final class TonePlayer {
    public final int volume;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ToneGenerator tone;
    public Timer timer;
    public int step;
    public long startMillis;
    public long endMillis;
    public double level = 0.0;
    public int repeats = 0;
    public boolean playing = false;
    public boolean stopped = false;
    public int toneType;
    public boolean running = false;
    public long delay;
    public long period;
    public int toneLength;

    public TonePlayer(int volume) {
        this.volume = volume;
    }

    public final void stop() {
        // Nothing is reset when no timer was created. A cancelled Timer cannot schedule again, so
        // a new one is needed to restart.
        if (this.timer != null) {
            this.timer.cancel();
            this.repeats = 0;
            this.playing = false;
            this.stopped = false;
        }
    }
}
