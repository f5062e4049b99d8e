/*
 * Polls every directory held by the watcher, once per pass, and prints a console line for each
 * plain file that appeared, disappeared or got a new last-modified time since the previous pass.
 * Per directory it keeps two snapshots keyed by file name: the files seen last pass and their
 * timestamps then. Each pass rebuilds the current listing, compares it against those snapshots,
 * then overwrites the snapshots with the current state, so every change is reported once. Between
 * passes it sleeps for the watcher's interval, and the loop has no exit condition.
 */
package com.elrorio;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DirectoryWatchThread extends Thread {

	/**
	 * Listing from the current pass, one map per watched directory, keyed by file name with the
	 * File as value; the arrays are sized at construction and filled in run.
	 */
	private Map[] currentFiles;
	
	/**
	 * Copy of the previous pass's listing for each directory; it starts empty, so on the first
	 * pass every existing file is reported as new.
	 */
	private Map[] previousFiles;
	
	/**
	 * Last-modified time, as a Long, recorded for each file name at the end of the previous pass.
	 */
	private Map[] previousModified;
	
	final DirectoryWatcher watcher;

	/**
	 * Constructor for DirectoryWatchThread.
	 * @param directoryWatcher
	 */
	DirectoryWatchThread(DirectoryWatcher directoryWatcher) {

		super();
		
		watcher = directoryWatcher;
		
		currentFiles = new HashMap[watcher.directories.length];
		
		previousFiles = new HashMap[watcher.directories.length];
		
		previousModified = new HashMap[watcher.directories.length];
	}


	@Override
	public void run() {

		// The running flag is set here but never read by this loop, so clearing it does not stop
		// the thread.
		watcher.running = true;

		for (int i = 0; i < watcher.directories.length; i++) {
			currentFiles[i] = new HashMap();
			previousFiles[i] = new HashMap();
			previousModified[i] = new HashMap();
		}

		while (true) {

			System.out.println(messages[1]);

			for (int i = 0; i < watcher.directories.length; i++) {

				File[] list = watcher.directories[i].listFiles();

				// The map is reused across passes, so it is emptied before refilling.
				currentFiles[i].clear();

				// listFiles returns null when the path is not a readable directory; the current
				// map then stays empty and every file from the previous pass is reported as
				// removed.
				if (list != null) {
					for (int j = 0; j < list.length; j++) {
						// Subdirectories are skipped, so only plain files are tracked.
						if (list[j].isFile()) {
							currentFiles[i].put(list[j].getName(), list[j]);
						}
					}
				}

				for (Iterator iter = currentFiles[i].keySet().iterator(); iter.hasNext();) {
					String next = (String) iter.next();

					if (!previousFiles[i].containsKey(next)) {
						System.out.println(messages[3]);
					}
				}

				for (Iterator iter = previousFiles[i].keySet().iterator(); 
					iter.hasNext();) {
						
					String next = (String) iter.next();
					if (!currentFiles[i].containsKey(next)) {
						// A removed name has no current File to compare, so the timestamp check is
						// skipped.
						System.out.println(messages[0]);
						continue;
					}
			
					File file = (File) currentFiles[i].get(next);
					Long lastModified = (Long) previousModified[i].get(next);
			
					// Compares the time stored last pass with the file's time now; for example
					// 1000 stored and 2000 now prints the change message.
					if (lastModified.longValue() != file.lastModified()) {
						System.out.println(messages[2]);				
					}
				}
				
				// The snapshot is replaced only after both comparisons, so additions, removals and
				// changes are all measured against the same earlier pass.
				previousFiles[i].clear();
				previousFiles[i].putAll(currentFiles[i]);

				previousModified[i].clear();
				for (Iterator iter = currentFiles[i].keySet().iterator(); 
					iter.hasNext();) {
						
					String next = (String) iter.next();
					File file = (File)currentFiles[i].get(next);			
					previousModified[i].put(next, new Long(file.lastModified()));
				}
			}

			try {
				Thread.sleep(watcher.interval);
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop goes on to the next pass.
				e.printStackTrace();
			}
		}
	}

	private static char[] toXorChars(String str) {
		char[] tab = str.toCharArray();
		if (tab.length < 2) { tab[0] = (char) (tab[0]^'\026'); }
		return tab;
	}	
	
	private static String fromXorChars(char[] xor) {
		xor = xor;
		for(int m=0,n=xor.length;m<n;m++) {
			switch(m % 5) {
				case 1: xor[m] = (char) (xor[m]^'\004'); break;
				case 2: xor[m] = (char) (xor[m]^'\023'); break;
				case 3: xor[m] = (char) (xor[m]^'~'); break;
				case 0: xor[m] = (char) (xor[m]^']'); break;
				default: xor[m] = (char) (xor[m]^'\026');
			}
		}
		return new String(xor).intern();
	}
	
	/**
	 * Console texts used by run: index 1 starts each pass, 3 marks a new file, 0 a removed one and
	 * 2 a changed one.
	 */
	private static final String[] messages = new String[]{
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};
}
