package core;

import app.nav.FormatUtils;
import app.tone.HandlerTimerTask;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Timer;

/**
 * The screens' race clock on elapsedRealtime: it counts down to its base (the start) and on from
 * it, and every period its listener (a NavigationUpdater) is told, on the main thread.
 */
public final class Chronometer
{
	/**
	 * Slot indexes into values.
	 */
	private static final int BASE = 0, ELAPSED = 1, HOURS = 2, MINUTES = 3, SECONDS = 4, MILLIS = 5, SIGN = 6, PERIOD = 7, NOW = 8;

	public final Handler handler = new Handler(Looper.getMainLooper());
	public Object listener;
	public boolean running;
	// base, elapsed, hours, minutes, seconds, millis, sign, period, time of the last tick
	public final long[] values = {0, 0, 0, 0, 0, 0, 1, 1000, 0};
	private Timer timer;

	public void setListener(Object listener)
	{
		this.listener = listener;
	}

	public void setPeriod(long period)
	{
		values[PERIOD] = period;
		if (running) schedule();
	}

	public void start(long base, boolean run)
	{
		values[BASE] = base;
		// finish runs after the base is set, so the parts reflect the new base before the first
		// tick.
		finish();
		running = run;
		if (run) schedule();
	}

	public void stop()
	{
		running = false;
		if (timer != null) timer.cancel();
		timer = null;
	}

	public boolean isRunning()
	{
		return running;
	}

	public long getTime()
	{
		return SystemClock.elapsedRealtime();
	}

	public long getElapsed()
	{
		return values[ELAPSED];
	}

	// hours, minutes, seconds, millis of the elapsed time and its sign: -1 before the base, 1 from it
	public long[] getParts()
	{
		return new long[]{values[HOURS], values[MINUTES], values[SECONDS], values[MILLIS], values[SIGN]};
	}

	public String getLabel()
	{
		return FormatUtils.formatElapsed(Math.abs(values[ELAPSED]), (int) values[SIGN]);
	}

	// one tick: the time is read again and split into its parts
	public void finish()
	{
		long now = getTime();
		long elapsed = now - values[BASE];
		long rest = Math.abs(elapsed);
		values[NOW] = now;
		values[ELAPSED] = elapsed;
		// rest 3725042 ms gives 1 h, 2 min, 5 s and 42 ms.
		values[HOURS] = rest / 3600000L;
		values[MINUTES] = rest / 60000L % 60;
		values[SECONDS] = rest / 1000L % 60;
		values[MILLIS] = rest % 1000L;
		// At exactly the base, elapsed is 0 and the sign is 1.
		values[SIGN] = elapsed < 0 ? -1 : 1;
	}

	private void schedule()
	{
		if (timer != null) timer.cancel();
		timer = new Timer();
		// The first tick comes at once (delay 0), then one every period ms. A fresh Timer is made
		// each time because a cancelled Timer cannot be reused.
		timer.scheduleAtFixedRate(new HandlerTimerTask(1, this), 0, values[PERIOD]);
	}
}
