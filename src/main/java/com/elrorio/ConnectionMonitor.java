/*
 * Keeps one transfer worker's connection alive while the worker thread runs. Each cycle waits one
 * check interval in short sleeps, then checks the worker's FileTransfer and reconnects it,
 * retrying up to the worker's maxRetries. Running out of retries reports a SyncException to the
 * thread group and ends the monitor. A successful check fires a WorkerIdMessage progress event
 * carrying the worker's index. Any other exception in a cycle is swallowed, and the loop goes on
 * while the worker lives.
 */
package com.elrorio;

public class ConnectionMonitor extends CancellableThread {
	FileTransferWorker transferThread = null;

	public static int checkIntervalMillis = 60000;

	/**
	 * Number of sleep slices per check, so an interrupt is noticed within one slice rather than
	 * after the whole interval.
	 */
	private int checkCount = checkIntervalMillis / defaultPriority;

	private static final String[] messages = {
			decodeXor(toXorChars("")),
			decodeXor(toXorChars("")),
	};

	public ConnectionMonitor(FileTransferWorker transferThread) {
		super(transferThread.getThreadGroup(), messages[0]
				+ transferThread.index);
		this.transferThread = transferThread;
	}

	@Override
	public void run() {
		while ((this.transferThread != null)
				&& (this.transferThread.isAlive()))
			try {
				checkInterrupted();

				for (int i = 0; i < this.checkCount; i++) {
					sleep(defaultPriority);
					checkInterrupted();
				}

				int attempts = 1;
				boolean success = false;

				// Leaves only once isConnected returns true, so a connect that returns without
				// error is confirmed on the next pass. Each exception counts one attempt: attempts
				// starts at 1, so with maxRetries 3 the third exception reports the error and
				// returns.
				while (!success) {
					try {
						success = this.transferThread.transfer.isConnected();
						if (!success) {
							this.transferThread.transfer.connect();

						}

					} catch (Exception ex) {
						if (attempts >= this.transferThread.maxRetries) {
							SyncException ex1 = new SyncException(
									messages[1] + attempts);
							this.getThreadGroup().uncaughtException(this, ex1);
							return;
						} else {
							attempts++;
						}
					}
				}

				this.transferThread.settings
						.fireProgressEvent(new WorkerIdMessage(
								this.transferThread.index));
			} catch (Exception ex) {
			}
	}

	@Override
	public void interrupt() {
		super.interrupt();
	}

	private static char[] toXorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 58;
		return chars;
	}

	/**
	 * XORs each character with one of five keys chosen by position mod 5, changing the array in
	 * place, and returns the interned result.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			final int key;
			switch(i % 5) {
				case 0: key = 86; break;
				case 1: key = 34; break;
				case 2: key = 59; break;
				case 3: key = 37; break;
				default: key = 58; break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
