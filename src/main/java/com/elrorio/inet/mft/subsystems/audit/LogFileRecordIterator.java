package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.ParseException;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Iterator for reading the records from the files passed in the constructor. Allows to go through the files sequentially,
 * from earlier to later. Reports on the completeness progress of sequential file read operation.
 */
public class LogFileRecordIterator implements RecordIterator {

    private final RecordFormat format;
    private final File[] files;
    private final Logger logger;
    private int fileIndex;
    private long totalLength;
    private long bytesBeforeFile;
    private FileChannel channel;
    private InputStream stream;
    private static final String[] messages = {xorString(xorChars("")), xorString(xorChars(""))};

    /**
     * Constructor for initialization of the components required for iteration, without instantiation of streams and channels.
     *
     * @param format - record format
     * @param files  - files where log records are located
     */
    public LogFileRecordIterator(RecordFormat format, File... files) {
        Assert.notNull(format);
        this.format = format;
        Assert.notNull(files);
        this.files = files;
        this.fileIndex = 0;
        this.totalLength = computeTotalLength();
        this.logger = Logger.getLogger(messages[1]);
    }

    /**
     * Method for reading the next LogRecord from the iterator. Returns null if there are no more records to read.
     *
     * @return log record
     * @throws IOException
     * @throws ParseException
     */
    public synchronized LogRecord next() throws IOException, ParseException {
        if (stream == null) {
            openNextFile();
        }
        if (stream == null) {
            return null;
        }
        LogRecord record = format.restore(stream);
        if (record == null && fileIndex < files.length) {
            openNextFile();
            record = format.restore(stream);
        }
        return record;
    }

    /**
     * Method for reporting used completeness progress in percents
     *
     * @return - completeness percentage
     */
    public synchronized int getCompletenessPercents() {
        if (totalLength == 0) {
            return 0;
        }
        try {
            long currentBytesOffset = bytesBeforeFile + (channel != null ? channel.position() : 0);
            return (int) (currentBytesOffset > totalLength ? 100 : (currentBytesOffset * 100 / totalLength));
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Method to close the stream.
     */
    public void close() {
        IOTools.close(stream);
    }

    //utility-methods

    private long computeTotalLength() {
        int localCondition = DatedFileStrategy.logFlag;
        long length = 0;
        for (int i = 0; i < files.length; i++) {
            length += files[i].length();
            if (localCondition != 0) {
                return length;
            }
        }
        return length;
    }

    private void openNextFile() throws IOException {
        if (fileIndex >= files.length) {
            return;
        }
        if (stream != null) {
            IOTools.close(stream);
        }
        File file = files[fileIndex];
        logFileOpening(file);
        FileInputStream inputStream = new FileInputStream(file);
        channel = inputStream.getChannel();
        stream = new BufferedInputStream(inputStream);
        bytesBeforeFile += fileIndex > 0 ? files[fileIndex - 1].length() : 0;
        ++fileIndex;
        format.restoreHeader(stream);
    }

    private void logFileOpening(File file) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, messages[0] + file);
        }
    }

    // Reverses the character masking applied to string constants
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    private static String xorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
