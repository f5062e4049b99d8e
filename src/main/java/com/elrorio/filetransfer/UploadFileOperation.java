/*
 * Uploads one local file into a chain of remote folders, retrying failed attempts. Each attempt
 * waits first if an earlier attempt failed, connects if needed, enters the folders in order and
 * uploads under remoteName. It may then compare checksums, rename to the local file name and copy
 * the local modification time, and it always disconnects at the end. call notifies the Listener in
 * a finally block. It rethrows the last recorded error only if no attempt succeeded and the
 * operation was not cancelled. cancel may come from another thread: it sets a volatile flag
 * checked before each attempt and interrupts the transfer.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Parameters;
import com.elrorio.util.Time;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

public class UploadFileOperation implements Callable<Void> {

    private final FileTransfer transfer;
    private final List<String> remoteDirs;
    private final File localFile;
    private final String remoteName;
    private final boolean renamed;
    private final boolean verifyChecksum;
    private final boolean preserveModTime;
    private final int maxAttempts;
    private final Time retryDelay;
    private final Listener listener;

    /**
     * Counts failed attempts only; a successful attempt leaves it unchanged.
     */
    private int attempts;
    private boolean completed;
    private Exception lastError;
    /**
     * Volatile because cancel writes it from another thread while the retry loop reads it.
     */
    private volatile boolean cancelled;

    /**
     * localFile must be an existing regular file, and fileTransfer, remoteDirs, retryDelay and
     * listener must be non-null.
     */
    public UploadFileOperation(FileTransfer fileTransfer, List<String> remoteDirs, File localFile, String suffix, boolean verifyChecksum, boolean preserveModTime, int maxAttempts, Time retryDelay,
            Listener listener) {
        Parameters.assertNotNull(fileTransfer);
        this.transfer = fileTransfer;
        Parameters.assertNotNull(remoteDirs);
        this.remoteDirs = remoteDirs;
        Parameters.assertTrue(localFile.isFile(), messages[0]);
        this.localFile = localFile;
        // A null suffix becomes empty. Otherwise the suffix itself is used, because startsWith("")
        // is always true. For example, "a.txt" with suffix ".part" uploads as "a.txt.part" and
        // sets renamed.
        String rightHere = (suffix == null) ? "" : suffix.startsWith("") ? suffix : "" + suffix;
        remoteName = localFile.getName() + rightHere;
        renamed = rightHere.length() > 0;
        this.verifyChecksum = verifyChecksum;
        this.preserveModTime = preserveModTime;
        this.maxAttempts = maxAttempts;
        Parameters.assertNotNull(retryDelay);
        this.retryDelay = retryDelay;
        Parameters.assertNotNull(listener);
        this.listener = listener;
    }

    /**
     * With maxAttempts zero or below the loop never runs, so nothing is uploaded and nothing is
     * thrown.
     */
    public Void call() throws Exception {
        try {
            while (shouldRetry()) {
                attemptUpload();
            }

            rethrowError();

        } finally {
            listener.onOperationCompleted(this);
        }

        return null;
    }

    /**
     * The flag stops further attempts and suppresses the rethrow. How the attempt in progress ends
     * depends on what transfer.interrupt does to its calls.
     */
    public void cancel() {
        cancelled = true;
        transfer.interrupt();
    }

    /**
     * Uses entries of messages as labels between the field values.
     */
    @Override
    public String toString() {
        return messages[4] + remoteDirs + messages[8] + localFile + messages[5] + remoteName + '\'' +
                messages[3] + renamed + messages[6] + verifyChecksum +
                messages[11] + preserveModTime + messages[13] + maxAttempts +
                messages[2] + retryDelay +
                messages[12] + attempts +
                messages[10] + completed +
                messages[7] + lastError + messages[9] + cancelled + '}';
    }

    /**
     * With maxAttempts 3 and every attempt failing, attempts goes 0, 1, 2, 3 and the loop stops
     * after three uploads.
     */
    private boolean shouldRetry() {
        return !completed && attempts < maxAttempts && !cancelled;
    }

    /**
     * reset clears the previous error, so a later success leaves lastError null. The rename has to
     * follow the checksum check, which compares against remoteName. The modification time is then
     * set on the local name, which is the remote name once any rename is done.
     */
    private void attemptUpload() {
        reset();
        backoff();
        try {
            connectIfNeeded();
            uploadFile();
            checkChecksum();
            renameRemote();
            applyModificationTime();
            markCompleted();

        } catch (Exception e) {
            recordError(e);

        } finally {
            disconnectQuietly();
        }
    }

    private void rethrowError() throws Exception {
        if (!cancelled && (lastError != null)) {
            throw lastError;
        }
    }

    private void reset() {
        completed = false;
        lastError = null;
    }

    private void markCompleted() {
        completed = true;
    }

    private void recordError(Exception lastError) {
        this.lastError = lastError;
        attempts += 1;
    }

    /**
     * The first attempt runs at once, and later ones park for retryDelay. parkNanos can return
     * early, for example on interrupt.
     */
    private void backoff() {
        if (attempts > 0) {
            LockSupport.parkNanos(retryDelay.toNanos());
        }
    }

    /**
     * Folders are re-entered on every attempt because each attempt disconnects at its end. Each
     * entry is applied in list order after the previous one.
     */
    private void connectIfNeeded() throws Exception {
        if (!transfer.isConnected()) {
            transfer.connect();
        }
        changeToDirectories();
    }

    private void uploadFile() throws FileTransferException {
        transfer.upload(localFile, remoteName);
    }

    /**
     * A checksum mismatch is thrown like any other failure, so it uses up an attempt and may
     * trigger a retry.
     */
    private void checkChecksum() throws Exception {
        if (verifyChecksum && !transfer.sameChecksum(localFile, remoteName)) {
            throw new Exception(String.format(messages[1], localFile, remoteName));
        }
    }

    private void renameRemote() throws Exception {
        if (renamed) {
            transfer.renameFile(remoteName, localFile.getName());
        }
    }

    /**
     * Any failure here is dropped, so a failed time update does not fail an upload that has
     * already succeeded.
     */
    private void applyModificationTime() {
        if (!preserveModTime) {
            return;
        }
        try {
            transfer.setFileModificationTime(localFile.getName(), new Date(localFile.lastModified()));
        } catch (Exception dropped) {
        }
    }

    /**
     * Disconnect errors are dropped, so they never replace the attempt's recorded result.
     */
    private void disconnectQuietly() {
        try {
            transfer.disconnect();
        } catch (FileTransferException dropped) {
        }
    }

    private void changeToDirectories() throws Exception {
        for (String dir : remoteDirs) {
            transfer.setDir(dir);
        }
    }

    /**
     * Labels for toString plus the constructor's check message; entry 1 is a format pattern that
     * takes the local file and the remote name.
     */
    private static final String[] messages = {
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
    };

    /**
     * For input shorter than two characters, it flips bits of the first character using the same
     * value as xorDecode's last key.
     */
    private static char[] xorToChars(String in) {
        char[] out = in.toCharArray();
        if (out.length < 2) {
            out[0] ^= 0x27;
        }
        return out;
    }

    /**
     * Each character is XORed with one of five values cycling by index mod 5, working in place.
     * For example, index 6 gives 6 % 5 = 1 and uses 0x50; the result is interned.
     */
    private static String xorDecode(char[] in) {
        int n = in.length;
        char[] out = in;
        for (int i = 0; i < n; ++i) {
            char c = in[i];
            switch (i % 5) {
            case 0:
                c ^= 0x25;
                break;
            case 1:
                c ^= 0x50;
                break;
            case 2:
                c ^= 0x40;
                break;
            case 3:
                c ^= 0x75;
                break;
            default:
                c ^= 0x27;
                break;
            }
            out[i] = c;
        }
        return new String(out).intern();
    }

    /**
     * Receives exactly one call per call() invocation, made from its finally block.
     */
    public interface Listener {

        void onOperationCompleted(UploadFileOperation operation);

    }

    /**
     * For callers that need no completion notice, since the constructor rejects a null listener.
     */
    public static class NullListener implements Listener {

        public void onOperationCompleted(UploadFileOperation operation) {
        }

    }

}
