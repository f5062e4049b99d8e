/*
 * Polls the service context for ServerStatistics on a daemon Timer and reports each result or
 * failure to a Listener. actualStart creates the timer and schedules requestServer one period
 * after start, then once per period. actualStop cancels the timer and clears the field, so stop
 * relies on a prior start because it dereferences timer. The context used for polling is inherited
 * from AbstractService<Manager>. Listener callbacks run on the timer thread.
 */
package com.elrorio.inet.mft.subsystems.management.service;

import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.util.Assert;
import com.elrorio.util.service.AbstractService;

import java.util.Timer;
import java.util.TimerTask;

public class HeartBeat extends AbstractService<Manager> {

	/**
	 * Both the initial delay and the interval, in milliseconds as Timer.schedule takes them, and
	 * asserted to be above zero.
	 */
	private final long period;
	private final Listener listener;

	/**
	 * Non-null only between actualStart and actualStop.
	 */
	private Timer timer;


    /**
     * The first entry is the message for the period assertion, and the second is the timer thread
     * name.
     */
    private static final String[] labels = new String[]{xorDecode(toXorChars("")),
                                                        xorDecode(toXorChars(""))};


	public HeartBeat(long period, Listener listener) {
		Assert.greater(period, 0L, labels[0]);
		this.period = period;

		Assert.notNull(listener);
		this.listener = listener;
	}
	
	@Override
	protected void actualStart() throws Exception {
		// true makes the timer thread a daemon, so it does not keep the JVM alive.
		timer = new Timer(labels[1], true);
		// This Timer.schedule overload runs with fixed delay, so each run is timed from the start
		// of the previous one, and a slow poll pushes later ones back.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				HeartBeat.this.requestServer();
			}
		}, period, period);
	}

	@Override
	protected void actualStop() {
		// Cancelling drops pending runs, and a run already executing is allowed to finish.
		timer.cancel();
		timer = null;
	}

	/**
	 * Catching Exception routes failures to onError and keeps an exception from ending the timer
	 * thread, which would stop all later polls.
	 */
	private void requestServer() {
		try {
			ServerStatistics statistics = context.getServerStatistics();
			listener.onHeartBeat(this, statistics);
		} catch (Exception e) {
			listener.onError(this, e);
		}
	}

	/**
	 * No-op listener for callers that want no notifications.
	 */
	public static class NullListener implements Listener {

		@Override
		public void onHeartBeat(HeartBeat heartBeat, ServerStatistics statistics) {

		}

		@Override
		public void onError(HeartBeat heartBeat, Exception e) {

		}

	}

	public interface Listener {

		void onHeartBeat(HeartBeat heartBeat, ServerStatistics statistics);

		void onError(HeartBeat heartBeat, Exception e);

	}

    /**
     * Returns a new array from toCharArray for xorDecode to change in place.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // single characters get an extra XOR mask
        if (chars.length < 2) {
            chars[0] ^= 0x45;
        }
        return chars;
    }


    /**
     * Each char is XORed with a key chosen by index modulo 5. For example, index 2 uses 21 and
     * index 4 uses 69. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 55 : i % 5 == 1 ? 122 : i % 5 == 2 ? 21 : i % 5 == 3 ? 7 : 69));
        }
        return new String(chars).intern();
    }
}
