/*
 * Runs one sync job and passes its events on to registered listeners. download and upload both go
 * through startTransfer, which makes a new ErrorHandlingThreadGroup and TransferSyncThread, starts
 * the thread and blocks in waitForWorker, so the calling thread waits for the run to finish.
 * cancel can interrupt that group from another thread. The worker receives this manager, and the
 * fire methods, all synchronized except fireProgressEvent, write a log line when logging is on and
 * then call each TransferListener. The other fields are settings, and the ones with fixed ranges
 * are checked in their setters.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.event.EventListenerList;

public class TransferManager {
    public static final int LOG_LEVEL_DEBUG = 2;
    public static final int LOG_LEVEL_INFO = 1;
    public static final int LOG_LEVEL_OFF = 0;

    public static final int MODE_BINARY = 0;
    public static final int MODE_ASCII = 1;
    public static final int MODE_AUTO = 2;

    private String localDir = null;
    private String remoteDir = null;
    private String fileFilter = null;
    boolean logging = false;
    PrintStream logStream = System.out;
    private boolean timestamps = true;
    private boolean quiet = false;
    /**
     * Default of three retries; setRetryCount accepts any value without checking it.
     */
    private int retryCount = 3;
    private int transferMode = MODE_AUTO;
    /**
     * Starts at 1, and setParallelism keeps it between 1 and 10.
     */
    private int parallelism = 1;
    private int logLevel = LOG_LEVEL_OFF;
    /**
     * getListeners returns a new array, so a listener added or removed during a dispatch does not
     * change that dispatch.
     */
    private EventListenerList listeners = new EventListenerList();
    private boolean autoRetry = true;
    /**
     * worker and monitor are replaced at each startTransfer; both are null before the first run,
     * and then cancel does nothing.
     */
    private TransferSyncThread worker = null;
    private ErrorHandlingThreadGroup monitor = null;
    public static boolean loopFlag;

    /**
     * The group is given its worker before the thread starts, and waitForWorker blocks until the
     * run ends; direction is 0 for download and 1 for upload.
     */
    private void startTransfer(ConnectionSettings connectionSettings, File src, int direction) throws SyncException {
        monitor = new ErrorHandlingThreadGroup();
        worker = new TransferSyncThread(monitor, this, connectionSettings, src, direction);
        monitor.setWorker(worker);
        worker.start();
        monitor.waitForWorker();
    }
    
    public void download(File localDirectory, ConnectionSettings connectionSettings) throws SyncException {
        startTransfer(connectionSettings, localDirectory, 0);
    }

    public void upload(ConnectionSettings connectionSettings, File localDirectory) throws SyncException {
        startTransfer(connectionSettings, localDirectory, 1);
    }

    public synchronized void fireStatusEvent(PathPair localRemotePaths) {
        boolean flip = loopFlag;
        log(decode(toKeyChars("")));
        TransferListener[] listeners = this.listeners.getListeners(TransferListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onStatus(localRemotePaths);
            if ( flip ) break;
        }
    }

    /**
     * Picks one of two log formats by task type, then passes the same task object to each
     * listener.
     */
    public synchronized void fireTransferEvent(TransferTask task) {
        boolean flip = loopFlag;
        if (task.getType() == TransferTask.TYPE_DIRECTORY)
            log(decode(toKeyChars("")) + task.getRemotePath() + decode(toKeyChars("")) + task.getLocalPath());
        else
            log(decode(toKeyChars("")) + task.getRemotePath() + decode(toKeyChars("")) + task.getLocalPath());
        TransferListener[] listeners = this.listeners.getListeners(TransferListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].transfer(task);
            if ( flip ) break;
        }
    }

    /**
     * Only writes a log line and notifies no listener; mode 0 and other modes put the file name
     * and the absolute path in opposite order.
     */
    public synchronized void fireCompletionEvent(TransferProgress progress) {
        if (progress.getMode() == 0) {
            log(decode(toKeyChars("")) + progress.getBytes() + decode(toKeyChars("")) + progress.getTotalBytes() + decode(toKeyChars("")) + progress.getAbsolutePath() + decode(toKeyChars("")) + progress.getFilename());
        } else {
            log(decode(toKeyChars("")) + progress.getBytes() + decode(toKeyChars("")) + progress.getTotalBytes() + decode(toKeyChars("")) + progress.getFilename() + decode(toKeyChars("")) + progress.getAbsolutePath());
        }
    }

    public synchronized void fireConnectionEvent(PathRemovedEvent pathRemovedEvent){
        boolean flip = loopFlag;
        log(decode(toKeyChars("")) + pathRemovedEvent.getPath());
        TransferListener[] listeners = this.listeners.getListeners(TransferListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onConnection(pathRemovedEvent);
            if ( flip ) break;
        }
    }

    public synchronized void fireTimingEvent(TransferCompletedEvent transferCompletedEvent){
        boolean flip = loopFlag;
        // Integer division splits the elapsed time: for 3,725,000 ms, hours = 3725000/60000/60 =
        // 1, minutes = 62 - 60 = 2, and seconds = 3725 - 120 - 3600 = 5.
        long hours = transferCompletedEvent.getElapsedMillis() / (1000* 60) / 60;
        long minutes = (transferCompletedEvent.getElapsedMillis() / (1000 * 60)) - hours * (long)60;
        long seconds = (transferCompletedEvent.getElapsedMillis() / 1000) - minutes * (long)60 - hours * (long)60 * (long)60;
        log(decode(toKeyChars("")) + hours + decode(toKeyChars("")) + minutes + decode(toKeyChars("")) + seconds + decode(toKeyChars("")));
        TransferListener[] listeners = this.listeners.getListeners(TransferListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onTiming(transferCompletedEvent);
            if ( flip ) {
                AbstractEvent.flipped = !AbstractEvent.flipped;
                break;
            }
        }
    }

    /**
     * Unlike the other fire methods this one is not synchronized, so it neither logs nor waits for
     * the manager's lock.
     */
    public void fireProgressEvent(WorkerIdMessage message) {
        boolean flip = loopFlag;
        TransferListener[] listeners = this.listeners.getListeners(TransferListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onProgress(message);
            if ( flip ) break;
        }
    }

    /**
     * Writes a date-time in the default locale's format, a space, and the message; nothing is
     * written when logging is off or the stream is null, and neither timestamps nor logLevel is
     * read here.
     */
    public synchronized void log(String message) {
        if(isLogging() && logStream != null) {
            logStream.print(SimpleDateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));
            logStream.print(" ");
            logStream.println(message);
        }
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public String getLocalDir() {
        return localDir;
    }

    public void setRemoteDir(String remoteDir) {
        this.remoteDir = remoteDir;
    }

    public String getRemoteDir() {
        return remoteDir;
    }

    public void setLogging(boolean log) {
        logging = log;
    }

    public boolean isLogging() {
        return logging;
    }

    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public void setTimestamps(boolean timestamps) {
        this.timestamps = timestamps;
    }

    public boolean isTimestamps() {
        return timestamps;
    }
    
    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }
    
    public boolean isQuiet() {
        return quiet;
    }
    
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
    
    public int getRetryCount() {
        return retryCount;
    }

    public void setFileFilter(String fileFilter) {
        this.fileFilter = fileFilter;
    }

    public String getFileFilter() {
        return fileFilter;
    }

    /**
     * Accepts only MODE_BINARY, MODE_ASCII and MODE_AUTO; any other value throws
     * InvalidSettingException, which needs no throws clause, so it is unchecked.
     */
    public void setTransferMode(int transferMode) {
        if(transferMode != MODE_AUTO && transferMode != MODE_ASCII && transferMode != MODE_BINARY)
            throw new InvalidSettingException(this, decode(toKeyChars("")) + transferMode + decode(toKeyChars("")));
        this.transferMode = transferMode;
    }

    public int getTransferMode() {
        return transferMode;
    }

    /**
     * Valid range is 1 to 10 inclusive, so 0 and 11 both throw.
     */
    public void setParallelism(int parallelism) {
        if(parallelism <= 0 || parallelism >=11)
            throw new InvalidSettingException(this, decode(toKeyChars("")) + parallelism + decode(toKeyChars("")));
        this.parallelism = parallelism;
    }

    public int getParallelism() {
        return parallelism;
    }

    public void setLogLevel(int logLevel) {
        if(logLevel != LOG_LEVEL_INFO && logLevel != LOG_LEVEL_OFF && logLevel != LOG_LEVEL_DEBUG)
            throw new InvalidSettingException(this, decode(toKeyChars("")) + logLevel + decode(toKeyChars("")));
        this.logLevel = logLevel;
    }

    public int getLogLevel() {
        return logLevel;
    }

    /**
     * Acts only on the group from the latest startTransfer.
     */
    public void cancel() {
        if(monitor != null)
            monitor.interrupt();
    }

    /**
     * EventListenerList keeps duplicates, so a listener added twice is called twice for each
     * event.
     */
    public void addTransferListener(TransferListener listener) {
        listeners.add(TransferListener.class, listener);
    }

    public void removeTransferListener(TransferListener listener) {
        listeners.remove(TransferListener.class, listener);
    }

    // First step of the string deobfuscation: single characters get an extra XOR
    private static char[] toKeyChars( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length < 2 ) chars[0] ^= 0x58;
        return chars;
    }

    // XORs every character with a key that repeats every five positions
    private static String decode( char[] chars ) {
        for (int i = 0, max = chars.length; max > i; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ (char) ((char) (i % 5) != 0 ? (char) ((char) (i % 5) != 1 ? (char) ((char) (i % 5) != 2 ? (char) ((char) (i % 5) != 3 ? 'X' : 'Q') : '&' ) : '}' ) : 'X' ));
        }
        return new String(chars).intern();
    }
}
