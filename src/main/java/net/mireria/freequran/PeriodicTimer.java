/*
 * Wraps the runnable in a tick that runs it and then reschedules itself on a main-looper handler.
 * The timer repeats until stop() removes the pending tick.
 */
package net.mireria.freequran;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread every PERIOD_MILLIS between start() and stop(); the screens
 * blink the current time with it while paused.
 */
public class PeriodicTimer
{
	private static final long PERIOD_MILLIS = 500;

	/**
	 * The main looper makes ticks run on the UI thread, whatever thread created the timer.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;

	public PeriodicTimer(final Runnable runnable)
	{
		tick = new Runnable()
		{
			@Override
			public void run()
			{
				runnable.run();
				// Rescheduling after each run measures the period from the end of a run, so slow
				// runs stretch the interval.
				handler.postDelayed(this, PERIOD_MILLIS);
			}
		};
	}

	/**
	 * The first run comes one period from now; starting again restarts the period.
	 */
	public void start()
	{
		// Removing first ensures that calling start twice never leaves two ticks chained.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, PERIOD_MILLIS);
	}

	public void stop()
	{
		handler.removeCallbacks(tick);
	}
}
