/*
 * Runs a batch of transfers in parallel. The constructor creates settings.getParallelism()
 * FileTransferWorker threads, each paired with a ConnectionMonitor, all sharing one task queue.
 * startAll starts them, workers pull tasks through the synchronized nextTask, and
 * waitForCompletion blocks until every worker has set its interrupted flag. An uncaught failure or
 * abort records the error and interrupts the whole group, and waitForCompletion rethrows it as a
 * SyncException.
 */
package com.elrorio;

import com.elrorio.filetransfer.FileTransferException;

import java.io.File;
import java.util.Vector;

public class TransferThreadGroup extends ThreadGroup {
	Vector transferThreads = new Vector(10);
	Vector monitorThreads = new Vector(10);
	Throwable error = null;
	Vector taskQueue = null;

	private static final String interruptMessage = decodeString(xorChars(""));

	public TransferThreadGroup(ThreadGroup parent, String name,
							   ConnectionSettings session, File localDir, Vector taskQueue,
							   int direction, TransferManager settings)
			throws FileTransferException {
		super(parent, name);
		this.taskQueue = taskQueue;

		for (int i = 0; i < settings.getParallelism(); i++) {

			FileTransferWorker thread = new FileTransferWorker(this, i,
					direction, settings, session, localDir);
			// Replaces the transfer the worker's constructor already created with a new one, set
			// up and listened to the same way.
			thread.transfer = session.createTransfer();
			thread.transfer.setPassive(settings.isAutoRetry());
			thread.transfer.addFileTransferListener(thread);

			this.transferThreads.add(thread);
			this.monitorThreads.add(new ConnectionMonitor(thread));
		}
	}

	public synchronized Object nextTask() {
		if ((this.taskQueue != null) && (this.taskQueue.size() > 0)) {
			// Takes from the end, so tasks are served last-in first-out; null means no work left.
			return this.taskQueue.remove(this.taskQueue.size() - 1);
		}
		return null;
	}

	public void startAll() {
		for (int i = 0; i < this.transferThreads.size(); i++) {
			((Thread) this.transferThreads.elementAt(i)).start();
		}

		for (int i = 0; i < this.monitorThreads.size(); i++) {
			((Thread) this.monitorThreads.elementAt(i)).start();
		}
	}

	private void interruptMonitors() {
		for (int i = 0; i < this.monitorThreads.size(); i++) {
			((ConnectionMonitor) this.monitorThreads.elementAt(i)).interrupt();
		}
	}

	@Override
	public synchronized void uncaughtException(Thread t, Throwable e) {
		interruptMonitors();

		// Only the latest error is kept when several threads fail.
		this.error = e;

		interrupt();
	}

	public void waitForCompletion()
			throws SyncException {
		// Starting above zero makes the loop run at least once. The count is rebuilt every 100 ms
		// from the workers' flags, so with no workers the wait ends after one sleep.
		int activeThreadCount = 100;
		while (activeThreadCount > 0) {
			try {
				Thread.sleep(100L);
				activeThreadCount = 0;
				for (int i = 0; i < this.transferThreads.size(); i++) {
					boolean finished = ((FileTransferWorker) this.transferThreads
							.elementAt(i)).interrupted;
					if (!finished) {
						activeThreadCount++;
					}
				}
			} catch (InterruptedException e) {
			}
		}
		interruptMonitors();

		if (this.error != null)
			throw new SyncException(this.error);
	}

	public synchronized void abort() {
		Thread thread = null;
		// A null thread is accepted because uncaughtException never reads it. The
		// InterruptedException becomes the error waitForCompletion rethrows.
		uncaughtException(thread, new InterruptedException(interruptMessage));
	}

	private static char[] xorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 60;
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			final int key;
			switch(i % 5) {
				case 0: key = 125; break;
				case 1: key = 22; break;
				case 2: key = 75; break;
				case 3: key = 123; break;
				default: key = 60; break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
