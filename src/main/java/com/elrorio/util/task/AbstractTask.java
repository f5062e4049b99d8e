/*
 * Splits the run of a unit of work into a fixed lifecycle. run marks the task in progress, calls
 * onStart, notifies the listener, then runs the subclass's execute. On any Throwable it logs it,
 * calls onError and notifies the listener. It then always calls onDone, clears the in-progress
 * flag and sends the done notification. Two BooleanLock objects hold the shared state: inProgress,
 * which the isStarted, isDone and waitUntil methods read or wait on, and canceled, which cancel
 * and resetCancel set. All listener callbacks run on the thread that calls run.
 */
package com.elrorio.util.task;

import com.elrorio.util.BooleanLock;
import com.elrorio.util.event.AbstractEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractTask implements Task {

	/**
	 * Thrown by waitUntilDoneOrCanceled when the canceled flag is set at the time its wait ends.
	 */
	public static class TaskCanceledException extends Exception {
	}

	public interface Listener {
		void taskStarted(AbstractTask task);

		void taskError(AbstractTask task, Throwable throwable);

		void taskDone(AbstractTask task);
	}

	protected final String name;
	protected final BooleanLock inProgress;
	protected final BooleanLock canceled;
	protected final Logger logger;
	/**
	 * Volatile so a listener set on one thread is seen by the thread in run; each fire method
	 * copies it into a local first, so a concurrent setListener(null) between the null check and
	 * the call cannot reach the call.
	 */
	protected volatile Listener listener;
	public static int flowCounter;
	// XOR-encoded string constants, decoded when the class loads
	private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

	/**
	 * Every task gets its logger from the same constant name, so all tasks share one logger;
	 * flowCounter is incremented only when AbstractEvent.toggleFlag is set.
	 */
	protected AbstractTask(String name) {
		int counter = flowCounter;
		this.name = name;

		inProgress = new BooleanLock(false);
		canceled = new BooleanLock(false);
		logger = Logger.getLogger(STRINGS[1]);
		if (AbstractEvent.toggleFlag) {
			counter++;
			flowCounter = counter;
		}
	}

	protected AbstractTask() {
		this("");
	}

	public String getName() {
		return name;
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener aListener) {
		listener = aListener;
	}

	public boolean isStarted() {
		return inProgress.isTrue();
	}

	public boolean waitUntilStarted(long aTimeoutMs) {
		return inProgress.waitUntilTrue(aTimeoutMs);
	}

	public void waitUntilStarted() {
		inProgress.waitUntilTrue();
	}

	/**
	 * Done means not in progress, so a task that has never been run also reports done.
	 */
	public boolean isDone() {
		return inProgress.isFalse();
	}

	public boolean waitUntilDone(long aTimeoutMs) {
		return inProgress.waitUntilFalse(aTimeoutMs);
	}

	public void waitUntilDone() {
		inProgress.waitUntilFalse();
	}

	/**
	 * Holds the inProgress monitor and waits at most 100 ms per pass, so both flags are re-checked
	 * at least that often even if no notification arrives. If the task is both done and canceled
	 * when the loop ends, cancellation wins and the exception is thrown.
	 */
	public void waitUntilDoneOrCanceled() throws TaskCanceledException {
		int counter = flowCounter;
		synchronized (inProgress) {
			while ((!isDone()) && (!isCanceled())) {
				try {
					inProgress.wait(100);
				} catch (Exception e) {
					// An exception from wait, such as an interrupt, ends the loop only when
					// flowCounter was non-zero on entry; otherwise the loop keeps waiting.
					if (counter != 0) {
						break;
					}
				}
			}

			if (isCanceled()) {
				throw new TaskCanceledException();
			}
		}
	}

	public void cancel() {
		canceled.setValue(true);
	}

	public boolean isCanceled() {
		return canceled.isTrue();
	}

	public void resetCancel() {
		canceled.setValue(false);
	}

	/**
	 * Synchronized on the task, so two threads calling run on the same instance run it one after
	 * another rather than overlapping.
	 */
	public synchronized void run() {
		inProgress.setValue(true);
		try {
			onStart();
			fireStarted();
			execute();
		} catch (Throwable throwable) {
			logError(throwable);

			onError(throwable);
			fireError(throwable);
		} finally {
			// onDone finishes before inProgress is cleared, so it has completed by the time
			// waitUntilDone returns; fireDone comes after, so a listener already sees isDone as
			// true.
			onDone();
			inProgress.setValue(false);

			fireDone();
		}

	}

	protected abstract void execute() throws Exception;

	protected void onStart() {
		// do nothing
	}

	protected void onError(Throwable throwable) {
		// do nothing
	}

	protected void onDone() {
		// do nothing
	}

	protected void fireStarted() {
		Listener currListener = listener;
		if (currListener != null) {
			currListener.taskStarted(this);
		}

	}

	protected void fireError(Throwable throwable) {
		Listener currListener = listener;
		if (currListener != null) {
			currListener.taskError(this, throwable);
		}

	}

	protected void fireDone() {
		Listener currListener = listener;
		if (currListener != null) {
			currListener.taskDone(this);
		}
	}

	/**
	 * Skips building the log record when FINE is disabled.
	 */
	protected void logError(Throwable throwable) {
		if (!logger.isLoggable(Level.FINE)) {
			return;
		}
		logger.log(Level.FINE, STRINGS[0], throwable);
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x49;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 12;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 84;
					break;
				default:
					key = 73;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
