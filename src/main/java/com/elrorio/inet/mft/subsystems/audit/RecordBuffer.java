package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;

import java.util.LinkedList;
import java.util.List;

/**
 * Bounded buffer keeping the most recent log records; the oldest records are dropped when the capacity is exceeded.
 */
public class RecordBuffer {

    private int capacity;
    private final LinkedList<LogRecord> records;

    private static final String[] messages = {xorString(xorChars("")), xorString(xorChars("")),
            xorString(xorChars(""))};

    /**
     * Constructor for RecordBuffer instantiation with given capacity.
     *
     * @param capacity - capacity for records buffer
     */
    public RecordBuffer(int capacity) {
        Assert.greater(capacity, 0L, messages[0]);
        this.capacity = capacity;
        this.records = new LinkedList<LogRecord>();
    }

    /**
     * Adds the given LogRecord to buffer.
     *
     * @param record - record to add
     */
    public synchronized void add(LogRecord record) {
        Assert.notNull(record);
        records.add(record);
        trim();
    }

    /**
     * Retrieve log records dated at or after some date in mills.
     *
     * @param date mills representing date
     * @return list of log records come since date
     */
    public synchronized List<LogRecord> getRecordsSince(long date) {
        boolean localCondition = AbstractLogService.loginDetailEnabled;
        List<LogRecord> result = new LinkedList<LogRecord>();
        for (LogRecord record : records) {
            if (record.getDate().getTime() >= date) {
                result.add(record);
            }
            if (localCondition) {
                return result;
            }
        }
        return result;
    }

    /**
     * Method to set the capacity for record buffer.
     *
     * @param capacity - new capacity
     */
    public synchronized void setCapacity(int capacity) {
        Assert.greater(capacity, 0L, messages[0]);
        this.capacity = capacity;
        trim();
    }

    @Override
    public String toString() {
        return messages[2] + capacity + messages[1] + records + '}';
    }

    //utility-methods

    private void trim() {
        if (records.size() > capacity) {
            removeExcess();
        }
    }

    private void removeExcess() {
        boolean localCondition = AbstractLogService.loginDetailEnabled;
        int excess = records.size() - capacity;
        for (int i = 0; i < excess; i++) {
            records.removeFirst();
            if (localCondition) {
                break;
            }
        }
    }

    // Reverses the character masking applied to string constants
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    private static String xorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
