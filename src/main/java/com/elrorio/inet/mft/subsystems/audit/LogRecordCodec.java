/*
 * Turns LogRecord objects into single text lines and back. write fills the writeFormat template
 * with a formatted date and twelve record values, then encodes the line in charsetName. read takes
 * the next line up to CR LF, skips lines that isValidLine rejects, splits the line on spaces while
 * honouring double quotes, and rebuilds a record in parseRecord. Values written as nullValue or as
 * empty text come back unset. Every failure in read, including end of stream, leaves as the
 * exception built by IOTools.ioException.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Codec for text line serialization/deserialization of LogRecord objects from/to input/output stream.
 */
public class LogRecordCodec implements DataCodec<LogRecord> {

    //log-format:     date clientIp clientPort serverIp serverPort username clientRequest clientMessage serverStatus serverMessage transferInBytes transferOutBytes
    private static final String writeFormat = xorString(xorChars(""));
    /**
     * readRawLine uses this byte sequence as the line terminator.
     */
    private final byte[] eol = {(byte) '\r', (byte) '\n'};
    private static final String datePattern = xorString(xorChars(""));
    private static final String separator = " ";
    private static final char space = ' ';
    private static final String emptyValue = "";
    private static final String nullValue = "";
    /**
     * Used both to encode in write and to decode in readRawLine, so lines round-trip only when
     * both sides use this one value.
     */
    private static final String charsetName = xorString(xorChars(""));
    private static final String[] messages = {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))};

    public void write(LogRecord record, OutputStream out) throws IOException {
        // A new SimpleDateFormat is built on each call because that class keeps mutable state.
        // Ports and byte counts that are not set are written as empty text, which parseRecord then
        // leaves unset.
        out.write(String.format(writeFormat, new SimpleDateFormat(datePattern).format(record.getDate()), sanitize(record.getClientIP()),
                record.clientPortSet() ? Integer.toString(record.getClientPort()) : "", sanitize(record.getServerIP()),
                record.serverPortSet() ? Integer.toString(record.getServerPort()) : "", sanitize(record.getUsername()),
                sanitize(record.getClientRequest()), sanitize(record.getClientMessage()), sanitize(record.getServerStatus()),
                sanitize(record.getServerMessage()), record.inboundBytesSet() ? Long.toString(record.getInboundBytes()) : "",
                record.outboundBytesSet() ? Long.toString(record.getOutboundBytes()) : ""
        ).getBytes(charsetName));
    }

    public LogRecord read(InputStream in) throws IOException {
        try {
            return parseRecord(readLine(in));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    //utility-methods

    private String sanitize(String entry) {
        // Strings that StringTools.isValidString rejects become the nullValue placeholder, which
        // isEmptyField later recognises.
        if (!StringTools.isValidString(entry)) {
            return nullValue;
        }
        String result = entry
                .replaceAll(nullValue, emptyValue)
                .replaceAll(messages[0], separator)
                .replaceAll("\r", separator)
                .replaceAll("\n", separator);
        // After CR, LF and messages[0] are replaced by spaces, a value that still contains a space
        // is passed through the messages[1] template. A value without spaces is written as it is.
        return result.indexOf(space) == -1 ? result : String.format(messages[1], result);
    }

    private String readLine(InputStream in) throws IOException {
        String line;
        do {
            // Lines are trimmed and the loop keeps reading until isValidLine accepts one. At end
            // of stream readRawLine throws EOFException, which ends the loop.
            line = readRawLine(in).trim();
        } while (!isValidLine(line));
        return line;
    }

    private LogRecord parseRecord(String line) throws Exception {
        // Fields are split on single spaces, with '"' as both the opening and closing quote. If a
        // line yields fewer than 13 fields, the array access throws, and read wraps that failure.
        String[] fields = StringTools.splitQuoted(line, separator, '"', '"', false);
        LogRecord record = new LogRecord();
        // date
        String dateString = String.format(messages[2], fields[0], fields[1]);
        Date date = new SimpleDateFormat(datePattern).parse(dateString);
        record.setDate(date);
        // clientIP
        if (!isEmptyField(fields[2])) {
            record.setClientIP(fields[2]);
        }
        // clientPort
        if (!isEmptyField(fields[3])) {
            // Integer.parseInt throws NumberFormatException on text that is not a number, and read
            // wraps it like every other failure.
            record.setClientPort(Integer.parseInt(fields[3]));
        }
        // serverIP
        if (!isEmptyField(fields[4])) {
            record.setServerIP(fields[4]);
        }
        // serverPort
        if (!isEmptyField(fields[5])) {
            record.setServerPort(Integer.parseInt(fields[5]));
        }
        // username
        if (!isEmptyField(fields[6])) {
            record.setUsername(fields[6]);
        }
        // clientRequest
        if (!isEmptyField(fields[7])) {
            record.setClientRequest(fields[7]);
        }
        // clientMessage
        if (!isEmptyField(fields[8])) {
            record.setClientMessage(fields[8]);
        }
        // serverStatus
        if (!isEmptyField(fields[9])) {
            record.setServerStatus(fields[9]);
        }
        // serverMessage
        if (!isEmptyField(fields[10])) {
            record.setServerMessage(fields[10]);
        }
        // inboundBytes
        if (!isEmptyField(fields[11])) {
            // Byte counts are parsed as long, matching the Long.toString call in write.
            record.setInboundBytes(Long.parseLong(fields[11]));
        }
        // outboundBytes
        if (!isEmptyField(fields[12])) {
            record.setOutboundBytes(Long.parseLong(fields[12]));
        }
        return record;
    }

    private String readRawLine(InputStream in) throws IOException {
        byte[] lineBytes = IOTools.readSequence(in, eol, false);
        // A null result from IOTools.readSequence means no line could be read, which is reported
        // as EOFException.
        if (lineBytes == null) {
            throw new EOFException();
        }
        return new String(lineBytes, charsetName);
    }

    private boolean isValidLine(String line) {
        return line.length() > 0 && !line.startsWith("");
    }

    private boolean isEmptyField(String field) {
        // Compares against the same placeholder that sanitize writes for missing strings, so a
        // missing value round-trips as an unset field.
        return field.equals(nullValue);
    }

    // Reverses the character masking applied to string constants
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String xorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character's key is picked by its index modulo 5, and the decoded String is
            // interned.
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
