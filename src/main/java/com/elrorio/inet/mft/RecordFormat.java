package com.elrorio.inet.mft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * How log records are written to and read from a log file.
 */
public interface RecordFormat {

    /** The end of a line of a log file. */
    byte[] EOL_BYTES = {'\r', '\n'};

    void storeHeader(OutputStream outputStream) throws IOException;

    String restoreHeader(InputStream inputStream) throws IOException;

    void store(LogRecord record, OutputStream outputStream) throws IOException;

    String format(LogRecord record);

    /** @return the next record, or <code>null</code> at the end of the stream */
    LogRecord restore(InputStream inputStream) throws IOException;

    /**
     * Reads one record from one line; a line that can't be read throws ParseException.
     */
    LogRecord parse(String line) throws ParseException;
}
