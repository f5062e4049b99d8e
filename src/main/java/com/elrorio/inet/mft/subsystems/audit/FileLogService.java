/*
 * Appends formatted records to the file named by a LogFileLocator and keeps recent records in a
 * RecordBuffer. A header is written whenever the file is opened empty. After each write, and
 * before readTail, the locator decides whether to rotate. Rotation closes the stream and takes the
 * locator's new path. If that path already exists, the file there is moved aside to a unique
 * archive name. The service then reopens output and fires LogRotatedEvent. RecordIteratorRequest
 * is answered by listing log files in the same directory, keeping those that overlap the requested
 * dates, and iterating them with W3CRecordFormat.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.RecordIteratorRequest;
import com.elrorio.inet.mft.RecordIteratorRequestHandler;
import com.elrorio.inet.mft.W3CRecordFormat;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes records to a file, rotating it when the file locator says so.
 */
public class FileLogService extends AbstractLogService implements RecordIteratorRequestHandler {

    /**
     * The messages are used by index: index 11 is the logger name, index 0 is the archive-file
     * prefix, and the rest are log texts or String.format patterns.
     */
    private static final String[] messages = {decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars(""))};
    /**
     * The same charset encodes written records and decodes the text returned by readTail.
     */
    private static final String charset = decode(prepareChars(""));

    private final RecordFormat format;
    private final LogFileLocator fileLocator;
    private final RecordBuffer buffer;
    private final Logger logger;

    /**
     * currentFile and output are null until actualStart, and rotate replaces both.
     */
    private File currentFile;
    private OutputStream output;

    public FileLogService(RecordFormat format, LogFileLocator fileLocator, RecordBuffer buffer, boolean verbose) {
        Assert.notNull(format);
        this.format = format;
        Assert.notNull(fileLocator);
        this.fileLocator = fileLocator;
        Assert.notNull(buffer);
        this.buffer = buffer;
        logger = Logger.getLogger(messages[11]);

        setVerbose(verbose);
        logCreated();
    }

    public void handle(RecordIteratorRequest e, EventContext context) throws Request.RequestException {
        try {
            Date startDate = e.getStartDate();
            Date endDate = e.getEndDate();
            // Files come from the directory of currentFile, so the service must have been started.
            File[] files = getFilesBetween(startDate, endDate);

            e.setIterator(new LogFileRecordIterator(new W3CRecordFormat(), files));
        } catch (Exception t) {
            throw new Request.RequestException(e, t);
        }
    }

    public synchronized String readTail(int numberOfLines) throws Exception {
        // A due rotation is done first, so the tail comes from the file now in use.
        if (fileLocator.shouldRotate(currentFile)) {
            rotate();
        }
        // Reads the last numberOfLines lines, with lines delimited by RecordFormat.EOL_BYTES, and
        // decodes them with charset.
        return new String(FileTools.getTail(currentFile.getAbsolutePath(), numberOfLines, RecordFormat.EOL_BYTES), charset);
    }

    public void setBufferSize(int size) {
        buffer.setCapacity(size);
    }

    public List<LogRecord> getRecordsSince(long minRecordId) {
        return buffer.getRecordsSince(minRecordId);
    }

    @Override
    public String toString() {
        int guard = DatedFileStrategy.guardCount;
        String value = messages[3] + format + messages[4] + fileLocator + messages[5] + currentFile +
                messages[6] + output + messages[2] + super.toString();
        if (guard != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return value;
    }

    @Override
    protected void actualStart() throws Exception {
        // The parent directory is created before the stream is opened. Attach comes after
        // openOutput, so requests are only handled once output exists.
        currentFile = fileLocator.getFile();
        FileTools.createDirectory(currentFile.getParentFile());
        openOutput();
        attach();
        logStarted();
    }

    @Override
    protected void actualStop() {
        // Handlers are detached before the stream is closed.
        detach();
        IOTools.close(output);
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    @Override
    protected void attach() {
        super.attach();
        context.attach(this, RecordIteratorRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, RecordIteratorRequest.class);
        super.detach();
    }

    @Override
    protected synchronized void publish(LogRecord r, boolean cluster) {
        buffer.add(r);

        // The record is formatted outside the try block so the failure warning can include its
        // text.
        String formattedRecord = format.format(r);

        try {
            output.write(StringTools.encode(formattedRecord, charset));
            // Flushing after each record makes it visible to readTail and to readers of the file.
            output.flush();
            if (cluster) {
                raiseLogUpdatedEvent(r);
            }
            // The rotation check runs after the write, so the record that triggers rotation stays
            // in the earlier file.
            if (fileLocator.shouldRotate(currentFile)) {
                rotate();
            }
        } catch (Throwable t) {
            // On any failure the stream is closed and a warning is logged; this method does not
            // reopen it.
            IOTools.close(output);
            logPublishFailure(formattedRecord, t);
        }
    }

    private void openOutput() throws IOException {
        // The file is opened in append mode, so restarting keeps existing content.
        output = new BufferedOutputStream(new FileOutputStream(currentFile, true));
        // Only an empty file gets a header, so a reopened file does not get a second one.
        if (currentFile.length() == 0) {
            format.storeHeader(output);
            output.flush();
        }
    }

    private void rotate() throws IOException {
        IOTools.close(output);

        // The old path is kept for the rotation event.
        String oldFile = currentFile.getAbsolutePath();
        currentFile = fileLocator.getFile();

        if (currentFile.exists()) {
            File archivedFile = createArchiveFile();
            // If the file cannot be renamed to the archive name, it is deleted, so output starts
            // in an empty file that gets a header.
            if (!currentFile.renameTo(archivedFile)) {
                currentFile.delete();
            }
        }

        openOutput();

        // The event is fired after the new output is open and carries the old and new absolute
        // paths.
        new LogRotatedEvent(context, oldFile, currentFile.getAbsolutePath()).fire();
    }

    private File createArchiveFile() throws IOException {
        // createTempFile reserves a unique name in the same directory. The empty file is deleted
        // so renameTo can use that name, because renaming onto an existing file fails on some
        // platforms.
        File tmp = File.createTempFile(messages[0], currentFile.getName(), currentFile.getParentFile());
        tmp.delete();
        return tmp;
    }

    private File[] getFilesBetween(Date startDate, Date endDate) {
        int guard = DatedFileStrategy.guardCount;

        String[] fileNames = currentFile.getParentFile().list(new LogFileFilter());
        List<LogFileSummary> list = CollectionTools.newLinkedList();
        for (String n : fileNames) {
            // A file that cannot be summarized is skipped.
            try {
                list.add(new LogFileSummary(new File(currentFile.getParent(), n), format));
            } catch (Throwable e) {
            }
            if (guard != 0) break;
        }
        // Both filters keep files that overlap the range. For example, a file covering 10:00–11:00
        // and a request for 10:30–12:00 passes both, since 11:00 is on or after 10:30 and 10:00 is
        // on or before 12:00.
        list = filterFrom(startDate, list);
        list = filterUntil(endDate, list);
        File[] files = toFileArray(list);
        return files;
    }

    private List<LogFileSummary> filterUntil(Date endDate, List<LogFileSummary> list) {
        int guard = DatedFileStrategy.guardCount;
        // A null end date keeps every file.
        if (endDate == null) return list;

        List<LogFileSummary> filtered = CollectionTools.newLinkedList();
        for (LogFileSummary s : list) {
            if (s.startsOnOrBefore(endDate)) {
                filtered.add(s);
            }
            if (guard != 0) break;
        }
        return filtered;
    }

    private List<LogFileSummary> filterFrom(Date startDate, List<LogFileSummary> list) {
        int guard = DatedFileStrategy.guardCount;
        // A null start date keeps every file.
        if (startDate == null) return list;

        List<LogFileSummary> filtered = CollectionTools.newLinkedList();
        for (LogFileSummary s : list) {
            if (s.endsOnOrAfter(startDate)) {
                filtered.add(s);
            }
            if (guard != 0) break;
        }
        return filtered;
    }

    private File[] toFileArray(List<LogFileSummary> list) {
        int guard = DatedFileStrategy.guardCount;
        // The array follows the list order, which comes from File.list and is not guaranteed to be
        // sorted.
        File[] array = new File[list.size()];
        int index = 0;
        for (LogFileSummary s : list) {
            array[index++] = s.getFile();
            if (guard != 0) break;
        }
        return array;
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ deriveSeedKey());
        }
        return chars;
    }

    private static int deriveSeedKey() {
        return 0x7d;
    }

    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ computeMaskByIndex(index));
        }
        return new String(chars).intern();
    }

    private static int computeMaskByIndex(int index) {
        switch (index % 5) {
            case 0:
                return 80;
            case 1:
                return 9;
            case 2:
                return 44;
            case 3:
                return 112;
            default:
                return 125;
        }
    }

    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[10]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[1], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[8], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[9]);
        }
    }

    private void logPublishFailure(String logText, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[7] + logText, e);
        }
    }
}
