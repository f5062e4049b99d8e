/*
 * Serves a log search by encoding each record with the given codec onto a buffered wrapper of the
 * output stream.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the records of a log search to a stream, one after the other.
 */
class RecordStreamWriter implements AuditSession {

    private final OutputStream out;
    private final DataCodec<LogRecord> codec;

    RecordStreamWriter(OutputStream out, DataCodec<LogRecord> codec) {
        // Because of the buffering, records reach the underlying stream only as the buffer fills
        // or when close runs.
        this.out = new BufferedOutputStream(out);
        this.codec = codec;
    }

    public void writeRecord(LogRecord record) throws IOException {
        // Records are written back to back in the order they arrive, with no separator added here.
        codec.write(record, out);
    }

    public void close() {
        IOTools.close(out);
    }
}
