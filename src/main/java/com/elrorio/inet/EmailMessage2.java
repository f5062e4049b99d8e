/*
 * MIME message with helpers that read typed values from its headers. Header names and the date
 * pattern come from a table of decoded constants; each header getter looks one header up by name
 * and returns null, or -1 for the length, when it is missing. Date headers are parsed with a fresh
 * SimpleDateFormat per call, and attachments are found by scanning all headers for one name. Size
 * and file name are plain fields whose setters only subclasses or same-package code can call.
 */
package com.elrorio.inet;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class EmailMessage2 extends MimeMessage implements Serializable {

    private int size;
    private String fileName;

    /**
     * Index 0 names the content type header, 1 the attachment header, 2 is the date pattern, 3 the
     * length header, and 4 to 6 the created, modified and accessed date headers.
     */
    private static final String[] headerNames = new String[] {
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars(""))
    };

    public EmailMessage2(byte[] message) throws MimeException {
        super(message);
    }

    public int getSize() {
        return size;
    }

    protected void setSize(int size) {
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    protected void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getContentLength() {
        int length = -1;
        MimeHeader header = getHeader(headerNames[3]);
        if (header != null) {
            // A present but non-numeric value makes parseInt throw NumberFormatException.
            length = Integer.parseInt(header.getValue());
        }
        return length;
    }

    @Override
    public String getContentType() {
        String type = null;
        MimeHeader header = getHeader(headerNames[0]);
        if (header != null) {
            type = header.getValue();
        }
        return type;
    }

    public Date getCreatedDate() {
        MimeHeader header = getHeader(headerNames[4]);
        // An unparsable value yields Date(-1), one millisecond before the epoch, not null.
        return header == null ? null : new Date(parseDate(header.getValue()));
    }

    public Date getModifiedDate() {
        MimeHeader header = getHeader(headerNames[5]);
        return header == null ? null : new Date(parseDate(header.getValue()));
    }

    public Date getAccessedDate() {
        MimeHeader header = getHeader(headerNames[6]);
        return header == null ? null : new Date(parseDate(header.getValue()));
    }

    private long parseDate(String date) {
        try {
            // A new formatter per call keeps calls on different threads from sharing one
            // SimpleDateFormat, which is not thread-safe.
            return new SimpleDateFormat(headerNames[2]).parse(date).getTime();
        } catch (Throwable e) {
            return -1;
        }
    }

    public Enumeration getAttachments() throws MimeException {
        int flag = ClientRequest.debugFlag;
        Vector attachments = new Vector();
        for (int i = 0; i < headers.size(); i++) {
            MimeHeader header = (MimeHeader) headers.elementAt(i);
            header.setFolding(false);
            if (header.getName().equalsIgnoreCase(headerNames[1])) {
                ContentHeader dispositionHeader = new ContentHeader();
                // The header text is turned into bytes with the platform default charset and
                // reparsed as a ContentHeader.
                dispositionHeader.parse(header.toString().getBytes());
                attachments.addElement(dispositionHeader);
            }
            if (flag != 0) {
                break;
            }
        }
        // With no matching header the enumeration is empty, not null.
        return attachments.elements();
    }

    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            // A one-character value is XORed with 'z' first.
            chars[0] = (char)(chars[0] ^ 'z');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
