/*
 * Appends audit records to one file in the W3C record format and reads them back. The constructor
 * opens the file for appending and writes the format header only when the file is empty, so
 * reopening an existing log never repeats it. write flushes after each record, and records()
 * iterates over the file by path, separately from the open stream. delete closes the stream before
 * removing the file.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.inet.mft.W3CRecordFormat;
import com.elrorio.inet.mft.subsystems.audit.LogFileRecordIterator;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AuditLogFile {

    /**
     * One format is shared by all instances; it writes the header and the records and is also
     * passed to the reader, so the written and parsed layouts match.
     */
    private static final RecordFormat recordFormat = new W3CRecordFormat();

    private final File file;
    private final OutputStream output;

    /**
     * Pattern for the deletion-failure message; String.format fills it with the file's absolute
     * path.
     */
    private static final String messages = xorToString(toXorChars(""));

    public AuditLogFile(File file) throws Exception {
        boolean debugMode = RecordStoreService.debugMode;

        Assert.notNull(file);
        this.file = file;
        this.output = new FileOutputStream(this.file, true);
        if (this.file.length() == 0) {
            recordFormat.storeHeader(this.output);
        }

        // When RecordStoreService.debugMode is true, each construction inverts the shared static
        // AbstractEvent.flipped flag, which JdbcAccountGroupStore.bindEvents reads.
        if (debugMode) AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    public File getFile() {
        return this.file;
    }

    public void write(LogRecord logRecord) throws IOException {
        recordFormat.store(logRecord, output);
        // The flush sends each record to the file before write returns, so a reader opened through
        // records() sees every completed write.
        output.flush();
    }

    public RecordIterator records() {
        return new LogFileRecordIterator(recordFormat, file);
    }

    public void delete() throws PermissionException {
        close();
        // File.delete reports failure by returning false rather than throwing, so that result is
        // turned into a PermissionException here.
        if (!file.delete()) throw new PermissionException(String.format(messages, file.getAbsolutePath()));
    }

    public void close() {
        IOTools.close(output);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // single-character strings get an extra mask
        if (chars.length < 2) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        // Each char is XORed in place with a key picked by its index modulo 5, so indexes 0, 5, 10
        // and so on share one key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
