/*
 * Copies, appends, moves and deletes files and directory trees, and tells registered FileListener
 * objects about each copy and each successful deletion. copyTo chooses the action from whether
 * source and target are files or directories; copyFile instead appends a file's bytes onto a
 * target file. moveAll copies all sources first and deletes them afterwards. Two settings shape
 * delete: when the age filter is on, files modified within maxAgeDays are kept and directories
 * that still hold entries are left in place. Listener changes and event dispatch share the
 * object's lock only for taking a snapshot of the listener list.
 */
package com.elrorio;

import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class FileUtil {

	/**
	 * Registered FileListener objects; guarded by this object's lock in addListener,
	 * removeListener and the notify methods.
	 */
	private Vector listeners;
	
	private boolean ageFilterEnabled;
	
	private int maxAgeDays;
	
	public FileUtil() {
		super();
		this.listeners = new Vector();
		this.ageFilterEnabled = false;
		this.maxAgeDays = 0;
	}
	
	/**
	 * Method copyFiles.
	 * @param f
	 * @param destDir
	 */
	public void copyFiles(File[] f, File destDir) throws IOException {
		// A null array is ignored, but each element goes to copyTo, and the first failure stops
		// the loop while earlier copies remain.
		if (f == null) {
			return;
		}

		for (int i = 0; i < f.length; i++) {
			copyTo(f[i], destDir);
		}
	}

	/**
	 * Method copyFiles.
	 * @param e
	 * @param destDir
	 */
	public void copyFiles(Enumeration e, File destDir) throws IOException {

		while (e.hasMoreElements()) {

			File next = (File) e.nextElement();

			copyTo(next, destDir);
		}
	}

	/** 
	 * Method copyTo.
	 * @param src
	 * @param destDir
	 */
	public void copyTo(File src, File destDir) throws IOException {
		if (src == null || !src.exists()) {
			throw new IOException(messages[0] + src.getAbsolutePath() + messages[3]);
		}

		// A file copied onto a path that is not a directory overwrites that path.
		if (src.isFile() && !destDir.isDirectory()) {
			copyFileContents(src, destDir);
			return;
		}

		if (src.isFile() && destDir.isDirectory()) {
			// A file copied into a directory keeps its own name there.
			copyIntoDirectory(src, destDir);
			return;
		}

		if (src.isDirectory() && destDir.isDirectory()) {
			// A directory copied into a directory becomes a new subdirectory named after the
			// source.
			copyRecursively(src, destDir);
			return;
		}

		// Reached, for example, when a directory is copied onto a path that is not a directory.
		throw new IOException(messages[2] + src.getAbsolutePath() + messages[1] +destDir.getAbsolutePath());
	}

	/**
	 * Method copyAll.
	 * @param files
	 * @param destDir
	 */
	public void copyAll(File[] files, File destDir) throws IOException {

		for (int i = 0; i < files.length; i++) {
			copyFile(files[i], destDir);
		}
	}
	
	public void copyAll(Enumeration files, File destDir) throws IOException {
		while (files.hasMoreElements()) {
			
			File next = (File) files.nextElement();
			
			copyFile(next, destDir);
		}
	}

	/**
	 * Unlike copyTo, a file target is extended rather than overwritten; a missing source that is
	 * not a directory, with a target that is not a directory, returns without doing anything.
	 */
	public void copyFile(File src, File destDir) throws IOException {

		if (src == null) {
			return;
		}

		// Appends the contents of src to the end of the target file
		if (src.isFile() && !destDir.isDirectory()) {
			byte[] buf = new byte[1024];
			BufferedInputStream in = openInput(src);
			int read;
			while ((read = in.read(buf)) != -1) {
				// Only the bytes actually read are passed on, so a final short chunk writes only
				// its filled part; each chunk reopens and closes the target.
				appendRange(buf, 0, read, destDir);
			}
			in.close();
			return;
		}

		if (src.isDirectory()) {
			throw new IOException(messages[5] + src.getAbsolutePath());
		}

		if (destDir.isDirectory()) {
			throw new IOException(messages[4] + destDir.getAbsolutePath());
		}
	}

	/**
	 * Method appendBytes.
	 * @param bytes
	 * @param outputFile
	 */
	public void appendBytes(byte[] bytes, File outputFile) throws IOException {
		appendRange(bytes, 0, bytes.length, outputFile);
	}

	public void appendRange(
		byte[] buf, 
		int fromIndex, 
		int toIndex, 
		File outputFile) throws IOException  {

		// The access mode comes from the messages table.
		RandomAccessFile ra = new RandomAccessFile(outputFile, messages[11]);

		// Moving to the current length makes the write append rather than overwrite.
		ra.seek(ra.length());
		ra.write(buf, fromIndex, toIndex);
		ra.close();

	}
	
	/**
	 * Method clearDirectory.
	 * @param dir
	 */
	public void clearDirectory(File dir) throws IOException  {
		// A null, missing or non-directory path is silently ignored.
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}

		String dname = dir.getAbsolutePath();
		String[] flist = dir.list();

		for (int i = 0; i < flist.length; i++) {
			String next = flist[i];

			File file = new File(dname + "" + next);

			delete(file);
		}
	}


	public void copyDirectory(File dirFile, File destDir, boolean build) throws IOException {

		if (dirFile != null && dirFile.exists() && dirFile.isDirectory()) {
			
			File currentDir = null;

			// With build true the copy goes into a new subdirectory of destDir named after
			// dirFile; with false the contents land directly in destDir.
			if (build) {
				currentDir = new File(destDir, dirFile.getName());
			} else {
				currentDir = destDir;
			}
		
			// The source timestamp is applied only to a directory created here; an existing target
			// keeps its own.
			if (!isExistingDirectory(currentDir)) {

				currentDir.mkdirs();
				copyTimestamp(dirFile, currentDir);
			}

			File[] files = dirFile.listFiles();

			if (files != null) {

				for (int i = 0; i < files.length; i++) {
					File next = files[i];

					if (next.isFile() && currentDir.isDirectory()) {
						// Files overwrite same-named files in the target; subdirectories recurse
						// with build true so the tree shape is kept.
						copyIntoDirectory(next, currentDir);
						continue;
					}

					if (next.isDirectory() && currentDir.isDirectory()) {
						copyDirectory(next, currentDir, true);
						continue;
					}

					// Any entry that is neither a file nor a directory aborts the copy, leaving
					// what was already copied.
					throw new IOException(
						messages[2] + dirFile.getAbsolutePath() + messages[1] +destDir.getAbsolutePath()
					);
				}
			}
		}
	}

	/**
	 * Method delete.
	 * @param file
	 */
	public void delete(File file) throws IOException {
		if (file == null) {
			return;
		}

		if (!file.exists()) {
			return;
		}

		// The path is taken before deletion because listeners are told about it afterwards.
		String path = file.getAbsolutePath();

		if (file.isFile()) {
			
			// With the filter on, a file modified within the last maxAgeDays days is quietly kept.
			if (ageFilterEnabled && !isOlderThan(file, maxAgeDays)) {
				return;
			}
			
			if (file.delete()) {
				notifyDeleted(path);
				return;
			}

			throw new IOException(messages[12] + path);
		}

		// Symbolic links are not followed; only the link itself is removed.
		File[] files = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				delete(files[i]);
			}
		}

		
		// With the filter on, a directory that still holds kept files stays and no error is
		// raised; without it, a failed delete throws.
		if (ageFilterEnabled && !(file.listFiles().length == 0)) {
			return;
		}
		
		if (file.delete()) {
			notifyDeleted(path);
			return;
		}

		throw new IOException(messages[12] + path);
	}

	/**
	 * Method deleteAll.
	 * @param files
	 */
	public void deleteAll(File[] files) throws IOException {

		// Stops at the first failure; earlier deletions are not undone.
		for (int i = 0; i < files.length; i++) {
			delete(files[i]);
		}
	}

	/**
	 * Method move.
	 * @param src
	 * @param destDir
	 */
	public void move(File src, File destDir) throws IOException {

		moveAll(new File[] { src }, destDir);
	}

	/**
	 * Method moveAll.
	 * @param inFiles
	 * @param destDir
	 */
	public void moveAll(File[] inFiles, File destDir) throws IOException {
		if (inFiles == null) {
			throw new IOException(messages[8]);
		}

		// All copies finish before any deletion starts, so a failed copy deletes nothing; with the
		// age filter on, recent sources survive the move.
		copyFiles(inFiles, destDir);
		deleteAll(inFiles);

	}

	public void moveAll(Enumeration elements, File destDir) throws IOException {
		
		// The enumeration is drained into an array so the array-based moveAll can copy everything
		// before deleting.
		Vector v = new Vector();
		
		while (elements.hasMoreElements()) {
			v.add(elements.nextElement());
		}
		
		File[] inFiles = new File[v.size()];
		
		for (int i = 0; i < v.size(); i++) {
			inFiles[i] = (File) v.get(i);
		}
		
		moveAll(inFiles, destDir);
	}

	/**
	 * Method readBytes.
	 * @param inputFile
	 * @return byte[]
	 */
	public byte[] readBytes(File inputFile) throws IOException {

		ByteArrayOutputStream bo = new ByteArrayOutputStream();

		BufferedInputStream bin = openInput(inputFile);

		// Reads one byte at a time; the buffered stream keeps this from hitting the disk on every
		// byte.
		int ocByte = bin.read();
		while (ocByte != -1) {

			bo.write(ocByte);
			ocByte = bin.read();
		}

		bin.close();

		return bo.toByteArray();
	}

	/**
	 * Method addListener.
	 * @param listener
	 */
	public synchronized void addListener(FileListener listener) {

		listeners.addElement(listener);
	}

	/**
	 * Method removeListener.
	 * @param listener
	 */
	public synchronized void removeListener(FileListener listener) {
		listeners.removeElement(listener);
	}

	public void deleteMatching(File dir, String match) throws Exception {

		boolean ignoreExceptions = false;
		Matcher m;
		if (dir == null) {
			dir = new File("");
		}

		match = normalizePattern(match);

		File[] files = dir.listFiles();
		// The matcher is built with case-insensitive matching.
		m = new JDKMatcherFactory().setCaseInsensitive().create(match);

		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			// Only plain files directly in dir are considered; subdirectories are neither matched
			// nor entered.
			if (!file.isFile() || !m.matches(file.getName())) {
				continue;
			}

			try {
				delete(file);
			} catch (IOException e) {
				// A failure is noted and the loop continues, so every matching file is attempted
				// before a single IOException is thrown.
				ignoreExceptions = true;
			}
		}

		if (ignoreExceptions) {
			throw new IOException(messages[7] + dir.getAbsolutePath());
		}
	}

	/**
	 * Method setMaxAgeDays.
	 * @param i
	 */
	public synchronized void setMaxAgeDays(int i) {
		maxAgeDays = i;
	}

	/**
	 * Method setAgeFilterEnabled.
	 * @param b
	 */
	public synchronized void setAgeFilterEnabled(boolean b) {
		ageFilterEnabled = b;
	}

	
	protected void notifyCopied(File src, File dest) {
		Vector l = null;

		FileCopiedEvent evt = new FileCopiedEvent(
			this,
			src.getAbsolutePath(),
			dest.getAbsolutePath());

		// The list is cloned under the lock so listener callbacks run outside it and changes made
		// during dispatch affect only later events.
		synchronized (this) {
			l = (Vector) listeners.clone();
		}

		for (int i = 0; i < l.size(); i++) {
			((FileListener) l.elementAt(i)).fileCopied(evt);
		}
	}
	
	/**
	 * Method notifyDeleted.
	 * @param path
	 */
	protected void notifyDeleted(String path) {

		Vector l = null;

		FileDeletedEvent evt = new FileDeletedEvent(this, path);

		synchronized (this) {
			l = (Vector) listeners.clone();
		}

		for (int i = 0; i < l.size(); i++) {
			((FileListener) l.elementAt(i)).fileDeleted(evt);
		}
	}

	/**
	 * Method notifyRenamed.
	 * @param fromPath
	 * @param toPath
	 */
	protected void notifyRenamed(String fromPath, String toPath) {

		Vector l = null;

		FileRenamedEvent evt = new FileRenamedEvent(this, fromPath, toPath);

		synchronized (this) {
			l = (Vector) listeners.clone();
		}

		for (int i = 0; i < l.size(); i++) {
			((FileListener) l.elementAt(i)).fileRenamed(evt);
		}
	}

	private BufferedInputStream openInput(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		BufferedInputStream buf = new BufferedInputStream(in);

		return buf;
	}

	private BufferedOutputStream openOutput(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		BufferedOutputStream buf = new BufferedOutputStream(out);
		return buf;
	}

	/**
	 * Method replaceEmptyTokensSecondPass.
	 * @param input
	 * @return String
	 */
	private static String replaceEmptyTokensSecondPass(String input) {

		// With an empty delimiter set the tokenizer returns any non-empty input as one single
		// token; empty input is returned at once.
		StringTokenizer t = new StringTokenizer(input, "", true);

		if (!t.hasMoreElements()) {
			return input;
		}

		StringBuffer out = new StringBuffer();

		while (t.hasMoreTokens()) {
			String next = t.nextToken();

			if (next.equals("")) {
				out.append(messages[9]);
				out.append(next);
			} else {
				out.append(next);
			}
		}

		return out.toString();
	}

	/**
	 * Method replaceEmptyTokensFirstPass.
	 * @param input
	 * @return String
	 */
	private static String replaceEmptyTokensFirstPass(String input) {

		StringTokenizer t = new StringTokenizer(input, "", true);

		if (!t.hasMoreElements()) {
			return input;
		}

		StringBuffer out = new StringBuffer();

		while (t.hasMoreTokens()) {
			String next = t.nextToken();

			if (next.equals("")) {
				out.append(messages[6]);
				out.append(next);
			} else {
				out.append(next);
			}
		}

		return out.toString();
	}

	/**
	 * Method normalizePattern.
	 * @param match
	 * @return String
	 */
	private static String normalizePattern(String match) {
		// The first pass runs before the second, and its output becomes the second pass's input.
		return replaceEmptyTokensSecondPass(replaceEmptyTokensFirstPass(match));
	}

	private void copyRecursively(File dirFile, File destDir) throws IOException {
		copyDirectory(dirFile, destDir, true);
	}

	/**
	 * Method copyTimestamp.
	 * @param src
	 * @param dest
	 */
	private void copyTimestamp(File src, File dest) throws IOException {
		dest.setLastModified(src.lastModified());
	}

	/**
	 * Method copyIntoDirectory.
	 * @param file
	 * @param destDir
	 */
	private void copyIntoDirectory(File file, File destDir) throws IOException {

		copyFileContents(file, new File(destDir, file.getName()));
	}

	private void copyFileContents(File src, File dest) throws IOException {
		// An existing target that cannot be written is refused before it is opened, so its
		// contents are left untouched.
		if (dest.exists() && !dest.canWrite()) {
			throw new IOException(messages[10] + dest.getAbsolutePath());
		}

		BufferedInputStream in = openInput(src);
		BufferedOutputStream out = openOutput(dest);

		int b = in.read();
		while (b != -1) {
			out.write(b);
			b = in.read();
		}

		out.flush();
		out.close();
		in.close();
		
		// The timestamp is set after the streams are closed, so no later write changes it;
		// listeners hear about the copy only after that.
		copyTimestamp(src, dest);
		
		notifyCopied(src, dest);
		
	}

	/**
	 * Method isExistingDirectory.
	 * @param dir
	 * @return boolean
	 */
	private boolean isExistingDirectory(File dir) {
		return (dir.exists() && dir.isDirectory());
	}
	
	private boolean isOlderThan(File file, int days) {
		
		long timestamp = file.lastModified();
		
		Calendar fileDate = Calendar.getInstance();
		
		fileDate.setTime(new Date(timestamp));
		
		Calendar comparisonDate = Calendar.getInstance();
		
		comparisonDate.add(Calendar.DAY_OF_YEAR, -days);
		
		
		// The cutoff is now minus days; for days 7, a file modified 10 days ago is at or before
		// the cutoff and counts as older, while one modified 3 days ago does not.
		return !comparisonDate.before(fileDate);
	}

	private static char[] toXorChars(String str) {
		char[] tab = str.toCharArray();
		if (tab.length < 2) { tab[0] = (char) (tab[0]^'e'); }
		return tab;
	}	
	
	private static String fromXorChars(char[] xor) {
		xor = xor;
		for(int m=0,n=xor.length;m<n;m++) {
			switch(m % 5) {
				case 1: xor[m] = (char) (xor[m]^'\\'); break;
				case 2: xor[m] = (char) (xor[m]^'\b'); break;
				case 3: xor[m] = (char) (xor[m]^'\f'); break;
				case 0: xor[m] = (char) (xor[m]^']'); break;
				default: xor[m] = (char) (xor[m]^'e');
			}
		}
		return new String(xor).intern();
	}
	
	public static int guard;
	static {
		guard = 0;
	}

	/**
	 * Message texts used to build exception messages; entry 11 is the RandomAccessFile mode used
	 * by appendRange.
	 */
	private static final String[] messages = new String[]{
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};
}
