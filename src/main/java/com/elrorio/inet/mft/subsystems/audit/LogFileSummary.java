package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.ParseException;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Summary for record log file, containing the file and dates of first and last log records in log file.
 */
public class LogFileSummary {

    private final File file;
    private final Date startDate;
    private final Date endDate;

    private static final String[] messages = {xorString(xorChars("")), xorString(xorChars("")),
            xorString(xorChars("")), xorString(xorChars(""))};

    /**
     * Constructor for preparing the summary for given file.
     *
     * @param file   - file to search summary for
     * @param format - record format
     * @throws IOException
     * @throws ParseException
     */
    public LogFileSummary(File file, RecordFormat format) throws IOException, ParseException {
        Assert.notNull(file);
        this.file = file;
        this.startDate = readStartDate(format);
        this.endDate = readEndDate(format);
    }

    /**
     * Method to get the file.
     *
     * @return - file
     */
    public File getFile() {
        return file;
    }

    /**
     * Method to get the date of first log record in summary.
     *
     * @return - date of first log record
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Method to get the date of last log record in summary.
     *
     * @return - date of last log record
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Method to determine if the last log record of the file is dated on or after the given date.
     *
     * @param fromDate - date to check summary date of
     * @return - true if the end date is on or after the given date, otherwise false
     */
    public boolean endsOnOrAfter(Date fromDate) {
        return endDate.getTime() >= fromDate.getTime();
    }

    /**
     * Method to determine if the first log record of the file is dated on or before the given date.
     *
     * @param toDate - date to check summary date of
     * @return - true if the start date is on or before the given date, otherwise false
     */
    public boolean startsOnOrBefore(Date toDate) {
        return startDate.getTime() <= toDate.getTime();
    }

//utility-methods

    private Date readStartDate(RecordFormat format) throws IOException, ParseException {
        FileInputStream inputStream = new FileInputStream(file);
        try {
            format.restoreHeader(inputStream);
            LogRecord record = format.restore(inputStream);
            return record.getDate();
        } finally {
            IOTools.close(inputStream);
        }
    }

    private Date readEndDate(RecordFormat format) throws IOException {
        try {
            byte[] bytes = FileTools.getTail(file.getAbsolutePath(), 1, RecordFormat.EOL_BYTES);
            String oneLine = new String(bytes, messages[1]);
            String line = oneLine.endsWith(messages[0])
                    ? oneLine.substring(0, oneLine.length() - messages[0].length())
                    : oneLine;
            LogRecord record = format.parse(line);
            return record.getDate();
        } catch (Exception e) {
            return new Date(file.lastModified());
        }
    }

    @Override
    public String toString() {
        return file + messages[2] + startDate + messages[3] + endDate;
    }

    // Reverses the character masking applied to string constants
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    private static String xorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
