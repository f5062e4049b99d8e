/*
 * Polls the watcher's file every watcher interval and prints a line whenever its last-modified
 * time differs from the one last seen. The first timestamp is taken before the loop, so only
 * changes after start are reported. If the file disappears, it prints a notice, clears the
 * watcher's running flag and returns; another thread clearing that flag also stops the loop after
 * the current sleep.
 */
package com.elrorio;

class FileWatchThread extends Thread {

	final FileWatcher watcher;

	/**
	 * Constructor for FileWatchThread.
	 * @param fileWatcher
	 */
	FileWatchThread(FileWatcher fileWatcher) {

		super();
		watcher = fileWatcher;
	}

	@Override
	public void run() {

		watcher.running = true;
		
		long previousTimeStamp = watcher.file.lastModified();
		
		while (watcher.running) {

			System.out.println(messages[1]);


			try {
				
				if (!watcher.file.exists()) {
					System.out.println(messages[2]);
					watcher.running = false;
					return;
				}
				
				long currentTimeStamp = watcher.file.lastModified();
				
				if (currentTimeStamp != previousTimeStamp) { 
					previousTimeStamp = currentTimeStamp;
					System.out.println(messages[0]);
				}

				Thread.sleep(watcher.interval);
			} catch (InterruptedException e) {
				// An interrupt is only printed; polling goes on while running stays set.
				e.printStackTrace();
			}
		}
	}

	private static char[] toXorChars(String str) {
		char[] tab = str.toCharArray();
		if (tab.length < 2) { tab[0] = (char) (tab[0]^'\016'); }
		return tab;
	}	
	
	private static String fromXorChars(char[] xor) {
		xor = xor;
		for(int m=0,n=xor.length;m<n;m++) {
			switch(m % 5) {
				case 1: xor[m] = (char) (xor[m]^'\036'); break;
				case 2: xor[m] = (char) (xor[m]^'t'); break;
				case 3: xor[m] = (char) (xor[m]^'J'); break;
				case 0: xor[m] = (char) (xor[m]^'?'); break;
				default: xor[m] = (char) (xor[m]^'\016');
			}
		}
		return new String(xor).intern();
	}
	
	/**
	 * Console texts: index 1 per poll, 2 when the file is gone, 0 on a change.
	 */
	private static final String[] messages = new String[]{
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};
}
