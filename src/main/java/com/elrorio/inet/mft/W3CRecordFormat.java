/*
 * Writes and reads log records as space-separated text lines with a header in front. storeHeader
 * writes four lines and restoreHeader consumes four EOL-terminated sequences. format turns a
 * record into one line, and store encodes that line with charset strings[0]. restore reads lines
 * until it finds one to hand to parse, which splits the line back into fields by position.
 * strings[1] ends every line written, and it is also replaced inside values so that no value can
 * break a line.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class W3CRecordFormat implements RecordFormat {
    public static final String FIELDS = decodeString(decodeToChars(""));
    public static final String VERSION = decodeString(decodeToChars(""));
    /**
     * parse rebuilds the date from fields[0] and fields[1] joined by one space, so text produced
     * by this pattern must contain exactly one separator for the remaining field indices to line
     * up.
     */
    public static final String DATE_FORMAT_PATTERN = decodeString(decodeToChars(""));
    public static final String SEPARATOR = " ";
    public static final char SEPARATOR_CHAR = ' ';
    public static final String EMPTY_VALUE = "";
    public static final String COMMENT = "";

    /**
     * The header has a version line, a creation-time line and a fields line, each a label, a value
     * and strings[1], followed by a bare strings[1]. The time comes from Date.toString, not from
     * DATE_FORMAT_PATTERN.
     */
    public void storeHeader(OutputStream outputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        builder.append(strings[3]).append(VERSION).append(strings[1]);
        builder.append(strings[4]).append(new Date()).append(strings[1]);
        builder.append(strings[2]).append(FIELDS).append(strings[1]);
        builder.append(strings[1]);
        outputStream.write(builder.toString().getBytes(strings[0]));
    }

    /**
     * Reads four EOL-delimited sequences into one buffer, matching the four lines storeHeader
     * writes, and decodes them with the same charset.
     */
    public String restoreHeader(InputStream inputStream) throws IOException {
        Buffer buffer = new Buffer(100);
        IOTools.readSequence(inputStream, buffer, RecordFormat.EOL_BYTES, true);
        IOTools.readSequence(inputStream, buffer, RecordFormat.EOL_BYTES, true);
        IOTools.readSequence(inputStream, buffer, RecordFormat.EOL_BYTES, true);
        IOTools.readSequence(inputStream, buffer, RecordFormat.EOL_BYTES, true);
        return new String(buffer.toByteArray(), strings[0]);
    }

    public void store(LogRecord record, OutputStream outputStream) throws IOException {
        outputStream.write(format(record).getBytes(strings[0]));
    }

    /**
     * A new SimpleDateFormat is made on each call, so no formatter state is shared between
     * threads. An unset port or byte count, or an empty string value, writes EMPTY_VALUE in its
     * slot, so later fields keep their positions: the client port always sits in the third of the
     * twelve slots, whichever fields are set.
     */
    public String format(LogRecord record) {
        StringBuilder builder = new StringBuilder();
        builder.append(new SimpleDateFormat(DATE_FORMAT_PATTERN).format(record.getDate())).append(SEPARATOR_CHAR);
        builder.append(format(record.getClientIP())).append(SEPARATOR_CHAR);
        builder.append(record.clientPortSet() ? Integer.toString(record.getClientPort()) : EMPTY_VALUE).append(SEPARATOR_CHAR);
        builder.append(format(record.getServerIP())).append(SEPARATOR_CHAR);
        builder.append(record.serverPortSet() ? Integer.toString(record.getServerPort()) : EMPTY_VALUE).append(SEPARATOR_CHAR);
        builder.append(format(record.getUsername())).append(SEPARATOR_CHAR);
        builder.append(format(record.getClientRequest())).append(SEPARATOR_CHAR);
        builder.append(format(record.getClientMessage())).append(SEPARATOR_CHAR);
        builder.append(format(record.getServerStatus())).append(SEPARATOR_CHAR);
        builder.append(format(record.getServerMessage())).append(SEPARATOR_CHAR);
        builder.append(record.inboundBytesSet() ? Long.toString(record.getInboundBytes()) : EMPTY_VALUE).append(SEPARATOR_CHAR);
        builder.append(record.outboundBytesSet() ? Long.toString(record.getOutboundBytes()) : EMPTY_VALUE);
        builder.append(strings[1]);
        return builder.toString();
    }

    /**
     * Returns the parsed record for the first line that is non-empty and does not start with
     * COMMENT. It returns null if the stream ends before such a line.
     */
    public LogRecord restore(InputStream inputStream) throws IOException {
        Buffer buffer = new Buffer(100);
        while (IOTools.readSequence(inputStream, buffer, RecordFormat.EOL_BYTES, false) != -1) {
            String line = new String(buffer.toByteArray(), strings[0]);
            if (line.length() != 0 && !line.startsWith(COMMENT))
                return parse(line);
        }
        return null;
    }

    /**
     * splitQuoted with '"' as both quote characters is given the line to split on SEPARATOR. Each
     * index maps to one setter. Any failure, such as a line with only ten fields reaching
     * fields[10] or a non-numeric port, is wrapped in ParseException.
     */
    public LogRecord parse(String line) throws ParseException {
        String[] fields = StringTools.splitQuoted(line, SEPARATOR, '"', '"', false);
        LogRecord record = new LogRecord();
        try {
            record.setDate(new SimpleDateFormat(DATE_FORMAT_PATTERN).parse(fields[0] + " " + fields[1]));
            if (!isEmpty(fields[2])) record.setClientIP(fields[2]);
            if (!isEmpty(fields[3])) record.setClientPort(Integer.parseInt(fields[3]));
            if (!isEmpty(fields[4])) record.setServerIP(fields[4]);
            if (!isEmpty(fields[5])) record.setServerPort(Integer.parseInt(fields[5]));
            if (!isEmpty(fields[6])) record.setUsername(fields[6]);
            if (!isEmpty(fields[7])) record.setClientRequest(fields[7]);
            if (!isEmpty(fields[8])) record.setClientMessage(fields[8]);
            if (!isEmpty(fields[9])) record.setServerStatus(fields[9]);
            if (!isEmpty(fields[10])) record.setServerMessage(fields[10]);
            if (!isEmpty(fields[11])) record.setInboundBytes(Long.parseLong(fields[11]));
            if (!isEmpty(fields[12])) record.setOutboundBytes(Long.parseLong(fields[12]));
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return record;
    }

    /**
     * Null or empty input becomes EMPTY_VALUE. Otherwise strings[1], CR and LF are each turned
     * into a space so a value cannot end the record line; replaceAll reads its first argument as a
     * regular expression. A value that still contains a space then takes the wrapping branch.
     */
    private String format(String value) {
        if (value == null || value.length() == 0) return EMPTY_VALUE;
        value = value.replaceAll("", EMPTY_VALUE);
        value = value.replaceAll(strings[1], SEPARATOR);
        value = value.replaceAll("\r", SEPARATOR);
        value = value.replaceAll("\n", SEPARATOR);
        return value.indexOf(SEPARATOR_CHAR) != -1 ? (new StringBuilder()).append("").append(value).append("").toString() : value;
    }

    /**
     * Matches the marker that format writes for absent values, so such fields are left unset on
     * the record.
     */
    private boolean isEmpty(String value) {
        return value.equals(EMPTY_VALUE);
    }

    private static final String[] strings = new String[] {
            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),
            decodeString(decodeToChars(""))
    };

    /**
     * Input shorter than two characters has its first character XORed with an extra constant
     * before decoding; longer input is returned unchanged.
     */
    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x1e;
        return chars;
    }

    // Reverses the XOR applied to embedded strings, using a five-value cycling key
    private static String decodeString(char[] chars) {
        // The key is chosen by position modulo 5, so position 6 gives 6 % 5 = 1 and uses the
        // case-1 key; the decoded text is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 63; break;
                case 1: key = 100; break;
                case 2: key = 96; break;
                case 3: key = 42; break;
                default: key = 30; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
