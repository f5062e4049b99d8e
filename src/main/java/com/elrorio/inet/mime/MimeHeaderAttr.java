package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 MimeHeaderAttr container.  A MimeHeaderAttr represents an attribute which may
 occur after a MimeHeader, eg:
 <blockquote><pre>
 Content-Type: text/plain;  charset="iso-8859-1";  format=fixed
 </pre></blockquote>
 In this case,  "charset="iso-8859-1"" is a MimeHeaderAttr,  where name="charset" and
 value="iso-8859-1".
 */
public class MimeHeaderAttr implements MimeConstants, Serializable {
    private final static char[] specialChars = {};

    protected String name;
    protected String value;

    public MimeHeaderAttr() {
        name = "";
        value = "";
    }

    /**
     Build a MimeHeaderAttr from a row in a MimeMessage,  content-type header
     @exception  MimeException
     */
    public MimeHeaderAttr(String line) throws MimeException {
        this();
        parse(line.getBytes());
    }

    public MimeHeaderAttr(byte[] buffer) throws MimeException {
        this();
        parse(buffer);
    }

    public MimeHeaderAttr(String name, String value) throws MimeException {
        this(name, value, strings[5]);
    }

    public MimeHeaderAttr(String name, String value, String charset) throws MimeException {
        this.name = name;
        this.value = value;

        try {
            this.value = encodeValue(value, charset);
            if (!value.startsWith("") && needsQuoting())
                this.value = "" + this.value + "";
        } catch (UnsupportedEncodingException use) {
            throw new MimeException(strings[1] + charset);
        }
    }

    private String encodeValue(String line, String charset) throws UnsupportedEncodingException {
        return RFC2047Encoder.encode(line, charset, 0);
    }

    protected void parse(byte[] buffer) throws MimeException {
        parse(new ByteBuffer(buffer));
    }

    protected void parse(ByteBuffer buffer) throws MimeException {
        try {
            String temp = buffer.toString(strings[2]).trim();
            int equals = temp.indexOf('=');
            String tname = null;
            String tvalue = null;

            if (equals == -1) {
                tname = temp;
            } else {
                tname = temp.substring(0, equals);
                tvalue = temp.substring(equals + 1);
            }

            name = tname;
            value = tvalue;

            if (name != null) name = name.trim();
            if (value != null) value = value.trim();

        } catch (UnsupportedEncodingException uee) {
            throw new MimeException(strings[4], uee);
        } catch (StringIndexOutOfBoundsException sioobe) {
            throw new MimeException(strings[3] + buffer.toString(), sioobe);
        }
    }

    /**
     Get the name of this MimeHeaderAttr
     @return String name of the MimeHeaderAttr
     @see com.elrorio.inet.mime.MimeHeader
     */
    public String getName() {
        return name;
    }

    /**
     Define the name of this MimeHeaderAttr
     @param value String name of the MimeHeaderAttr
     @see com.elrorio.inet.mime.MimeHeader
     */
    public void setName(String value) {
        name = value;
    }

    /**
     Get the value of this MimeHeaderAttr
     @return String value of the MimeHeaderAttr
     @see com.elrorio.inet.mime.MimeHeader
     */
    public String getValue() throws MimeException {
        String result = getValueString();
        result = MimeMessage.removeChar(result, '"');
        return result;
    }

    public String getValueString() {
        String result;
        if (value.indexOf(strings[0]) == -1) {
            result = value;
        } else {
            result = RFC2047Encoder.getDecodedValue(value);
        }
        return result;
    }

    /**
     Define the value of this MimeHeaderAttr
     @param value String value of the MimeHeaderAttr
     @see com.elrorio.inet.mime.MimeHeader
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        if (value != null) {
            return name + "" + value;
        } else {
            return name;
        }
    }

    // true if the value contains any of the special characters
    private boolean needsQuoting() {
        boolean altbool = MimeMessage.loopBreakFlag;
        boolean result = false;
        char[] tvalue = value.toCharArray();
        int ptr = 0;
        while (ptr < tvalue.length) {
            char temp = tvalue[ptr];
            int i = 0;
            while (i < specialChars.length) {
                if (temp == specialChars[i]) {
                    result = true;
                    if (!altbool) break;
                }
                i++;
                if (altbool) break;
            }
            ptr++;
            if (altbool) return result;
        }
        return result;
    }


    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) chars[0] ^= 92;
        return chars;
    }

    private static String decodeString(char[] encoded) {
        for (int i = 0, length = encoded.length; i < length; i++) {
            encoded[i] = (char) (encoded[i] ^ xors[i % xors.length]);
        }

        return new String(encoded).intern();
    }

    private static final int[] xors = {
            114,
            88,
            1,
            107,
            92};

    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

}
