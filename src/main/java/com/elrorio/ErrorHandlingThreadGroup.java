/*
 * Thread group that runs one TransferSyncThread and hands its failure back to the caller.
 * uncaughtException records the throwable and interrupts the group, and waitForWorker polls every
 * 10 ms until the worker dies, then rethrows any recorded error wrapped in a SyncException.
 */
package com.elrorio;

public class ErrorHandlingThreadGroup extends ThreadGroup {
	TransferSyncThread worker = null;
	Throwable error = null;

	private static final String groupName = decodeString(xorChars(""));

	public ErrorHandlingThreadGroup() {
		super(groupName);
	}

	public void setWorker(TransferSyncThread worker) {
		this.worker = worker;
	}

	/**
	 * setWorker must be called first. Interrupts during the poll are ignored, so the wait ends
	 * only when the worker thread ends.
	 */
	public void waitForWorker()
			throws SyncException {
		while (this.worker.isAlive())
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
			}
		if (this.error != null)
			throw new SyncException(this.error);
	}

	@Override
	public synchronized void uncaughtException(Thread t, Throwable e) {
		this.error = e;

		interrupt();
	}

	private static char[] xorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 4;
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			final int key;
			switch(i % 5) {
				case 0: key = 90; break;
				case 1: key = 61; break;
				case 2: key = 54; break;
				case 3: key = 7; break;
				default: key = 4; break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
