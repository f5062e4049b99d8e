/*
 * Builds one audit message and sends it through a SyslogSender. The constructor fixes the numeric
 * code, the creation time, the source and optional details and sequence, and a comment can be set
 * afterwards. writeTo formats the entry with SyslogMessageFormatter and treats everything before
 * the source text as a prefix shared by every chunk. writeChunked then splits the message until
 * each piece is small enough to send.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.util.Assert;

import java.util.Date;

class AuditEntry {
    private static final SyslogFacility defaultCategory = SyslogFacility.User;

    private static final String chunkSuffix = xorDecode(decodeChars(""));

    private final int code;
    private final Date timestamp;
    private final String source;
    private final String details;
    private final Integer sequence;
    private String comment;

    public AuditEntry(AuditCategory category, String source) {
        this(defaultCategory, category, source, null, null);
    }

    public AuditEntry(SyslogFacility facility, AuditCategory category, String source) {
        this(facility, category, source, null, null);
    }

    public AuditEntry(SyslogFacility facility, AuditCategory category, String source, String details) {
        this(facility, category, source, details, null);
    }

    public AuditEntry(SyslogFacility facility, AuditCategory category, String source, String details, Integer sequence) {
        // The code is the facility code times 8 plus the category code. For example, a facility
        // code of 3 and a category code of 4 give 28.
        this.code = facility.code() * 8 + category.code();
        // The time is taken when the entry is constructed, not when it is written.
        this.timestamp = new Date();
        // The source must not be null, because writeTo searches for it inside the formatted text.
        Assert.notNull(source);
        this.source = source;
        this.details = details;
        this.sequence = sequence;
    }

    public int getCode() {
        return code;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getSource() {
        return source;
    }

    public String getDetails() {
        return details;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String s) {
        // The comment must pass Assert.isValidString; the field is left unchanged when the check
        // throws.
        Assert.isValidString(s);
        this.comment = s;
    }

    public void writeTo(String charSet, SyslogSender sender) throws Exception {
        String formatted = new SyslogMessageFormatter().format(this);
        // The prefix is the formatted text before the first occurrence of the source. If the
        // source does not appear, indexOf returns -1 and substring throws.
        int sourceOffset = formatted.indexOf(source);
        writeChunked(formatted.substring(0, sourceOffset), formatted, charSet, sender);
    }

    // Messages longer than 1024 bytes are split in half, each half sent with the common prefix.
    private void writeChunked(String prefix, String formatted, String charSet, SyslogSender sender) throws Exception {
        // The size limit is counted in encoded bytes of charSet, but the split point below is
        // counted in characters.
        byte[] bytes = formatted.getBytes(charSet);
        if (bytes.length <= 1024) {
            sender.sendBytes(bytes);
            if (SyslogSender.skipFlag == 0) return;
        }

        // The split falls halfway through the part after the prefix. For example, a 20-character
        // prefix in a 2000-character message gives body 1980 and half 1010.
        int body = formatted.length() - prefix.length();
        int half = prefix.length() + body / 2;
        // The first half keeps the original prefix and gets chunkSuffix appended. The second half
        // is rebuilt with prefix and chunkSuffix in front, and each half recurses until it fits.
        writeChunked(prefix, formatted.substring(0, half) + chunkSuffix, charSet, sender);
        writeChunked(prefix, prefix + chunkSuffix + formatted.substring(half), charSet, sender);
    }
    
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ decodeSeedKey());
        }
        return chars;
    }

    private static int decodeSeedKey() {
        return 0x7a;
    }

    private static String xorDecode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ maskValueFromIndex(index));
        }
        return new String(chars).intern();
    }

    private static int maskValueFromIndex(int index) {
        switch (index % 5) {
            case 0:
                return 78;
            case 1:
                return 66;
            case 2:
                return 34;
            case 3:
                return 113;
            default:
                return 122;
        }
    }
}
