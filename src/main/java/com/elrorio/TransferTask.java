/*
 * Describes one unit of work: a remote path, a local path, a file or directory type, a port and
 * options, plus byte counters and possibly the FileTransfer that carries it. Every constructor
 * passes both paths through PathUtils.normalizeSlashes, so the getters return the rewritten forms.
 * TransferManager.fireTransferEvent reads the type to choose its log line. The byte counters can
 * be changed later through their setters.
 */
package com.elrorio;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.event.AbstractEvent;

public class TransferTask {
    public final static int TYPE_FILE = 0;
    public final static int TYPE_DIRECTORY = 1;

    private String remotePath;
    private String localPath;
    private int type;
    /**
     * Set to -1 by the three-argument constructor, as options is.
     */
    private int port;
    private int options;
    /**
     * Both byte counters start at 0 unless the full constructor supplies them.
     */
    private long bytesDone;
    private long bytesTotal;

    /**
     * Null unless the full constructor is used; no setter changes it.
     */
    private FileTransfer transfer;

    public TransferTask(String remotePath, String localPath, int type) {
        this(remotePath, localPath, type, -1, -1);
    }

    /**
     * A null path throws NullPointerException inside normalizeSlashes, which copies its input with
     * new String.
     */
    public TransferTask(String remotePath, String localPath, int type, int port, int options) {
        this.remotePath = PathUtils.normalizeSlashes(remotePath);
        this.localPath = PathUtils.normalizeSlashes(localPath);
        this.type = type;
        this.port = port;
        this.options = options;
    }

    public TransferTask(String remotePath, String localPath, int type, int port, int options, long bytesDone, long bytesTotal, FileTransfer transfer) {
        boolean flip = TransferManager.loopFlag;
        this.remotePath = PathUtils.normalizeSlashes(remotePath);
        this.localPath = PathUtils.normalizeSlashes(localPath);
        this.type = type;
        this.port = port;
        this.options = options;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
        this.transfer = transfer;
        if ( flip )
            AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public FileTransfer getTransfer() {
        return transfer;
    }

    public int getType() {
        return type;
    }
    public int getPort() {
        return port;
    }
    public int getOptions() {
        return options;
    }

    /**
     * The port is added only for tasks whose type is not TYPE_DIRECTORY.
     */
    public String toString() {
        return decode(toKeyChars("")) + remotePath +
                decode(toKeyChars("")) + localPath + decode(toKeyChars("")) + ((type == TYPE_DIRECTORY) ? decode(toKeyChars("")) : decode(toKeyChars("")) + port);
    }

    public long getBytesDone() {
        return bytesDone;
    }

    /**
     * No check is made against bytesTotal, so the done count can go above the total.
     */
    public void setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public void setBytesTotal(long bytesTotal) {

        this.bytesTotal = bytesTotal;
    }

    // First step of the string deobfuscation: single characters get an extra XOR
    private static char[] toKeyChars( String s ) {
        char[] chars= s.toCharArray();
        if ( chars.length < 2 ) chars[0] ^= 0x27;
        return chars;
    }

    // XORs every character with a key that repeats every five positions
    private static String decode( char[] chars ) {
        for (int i = 0, max = chars.length; max > i; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ (char) ((char) (i % 5) != 0 ? (char) ((char) (i % 5) != 1 ? (char) ((char) (i % 5) != 2 ? (char) ((char) (i % 5) != 3 ? '\'' : 5) : 'L' ) : 23 ) : 'M' ));
        }
        return new String(chars).intern();
    }
}
