/*
 * Copies characters one at a time and keeps both a running total and a per-block count. In copy,
 * readByte counts each successful read, the character is written, and fireProgress reports to the
 * listener and resets the block count once it reaches blockSize. For example, with blockSize 4 and
 * 10 characters, the listener gets (4, 4) and then (4, 8), the last 2 characters are never
 * reported, and copy returns 10.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.a.TransferException;
import com.elrorio.inet.ftp.a.TransferListener;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies characters from a reader to a writer, reporting progress to the
 * listener each time at least blockSize characters have been copied.
 */
public class TransferCopier {

    private final Reader reader;

    private final Writer writer;

    private final TransferListener listener;

    private final int blockSize;

    private long bytesCopied;

    /**
     * Counts characters read since the last progress report; only fireProgress resets it to 0.
     */
    private int blockBytes;

    final TextTransfer transfer;

    public TransferCopier(TextTransfer transfer, Reader reader, Writer writer, TransferListener listener, int blockSize) {
        this.transfer = transfer;
        this.reader = reader;
        this.writer = writer;
        this.listener = listener;
        this.blockSize = blockSize;
    }

    public long copy() throws IOException, TransferException {
        int c;
        while ((c = readByte()) != -1) {
            writer.write(c);
            fireProgress();
        }
        writer.flush();
        return bytesCopied;
    }

    private int readByte() throws IOException {
        int result = reader.read();
        if (result != -1) {
            bytesCopied++;
            blockBytes++;
        }
        return result;
    }

    private void fireProgress() throws TransferException {
        // With blockSize 0 or below, this check always passes, so every character is reported.
        if (blockBytes >= blockSize) {
            listener.dataTransferred(transfer, blockBytes, bytesCopied);
            blockBytes = 0;
        }
    }
}
