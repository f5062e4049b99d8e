package com.elrorio.inet.mime;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.event.AbstractEvent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 MimeHeader container.  A MimeHeader is little more then a name/value pair,
 though it may be complicated by Attributes for some headers. Check out
 Mime RFC822 docs for information about the various formatting available.
 Headers longer than 75 characters are folded when written out and
 unfolded again when parsed.
 */

public class MimeHeader implements MimeConstants, Serializable {
    private static final byte[] separator = {59};

    protected String name;
    protected String value;

    private Vector attributes = null;
    private boolean folding = true, folded = false;

    public MimeHeader() throws MimeException {
        this("", "", strings[7]);
    }

    /**
     Create a MimeHeader using the name=value passed
     @param name String MimeHeader name
     @param value String MimeHeader value
     @exception  MimeException
     */
    public MimeHeader(String name, String value) throws MimeException {
        this(name, value, strings[7]);
    }

    public MimeHeader(String name, String value, String charset) throws MimeException {
        this.name = name;
        this.value = value;
        attributes = new Vector();

        try {
            this.value = encodeValue(name, value, charset);
        } catch (UnsupportedEncodingException use) {
            throw new MimeException(strings[0] + charset);
        }
    }

    /**
     Create a MimeHeader by parsing the complete header passed
     @param buffer complete header to parse
     */
    public MimeHeader(byte[] buffer) throws MimeException {
        this();
        this.parse(buffer);
    }

    private String encodeValue(String fieldName, String line, String charset) throws UnsupportedEncodingException {
        boolean altbool = MimeMessage.loopBreakFlag;

        if (fieldName.equalsIgnoreCase(strings[14]) || fieldName.equalsIgnoreCase(strings[9])
                || fieldName.equalsIgnoreCase(strings[13]))
            return line;

        else if (fieldName.equalsIgnoreCase(strings[17]) || fieldName.equalsIgnoreCase(strings[15])
                || fieldName.equalsIgnoreCase(strings[12]) || fieldName.equalsIgnoreCase(strings[16])) {

            EmailAddressList eal = new EmailAddressList(line);

            Enumeration emails = eal.getEmailAddresses();
            StringBuffer buffer = new StringBuffer();


            int idx = 0;
            while (emails.hasMoreElements()) {
                idx++;
                EmailAddress address = (EmailAddress) emails.nextElement();

                String name = address.getName();
                String email = address.getEmail();

                if (idx != 1) buffer.append(strings[11]);

                if (name == null || name.trim().length() == 0) {

                    buffer.append(email);

                    if (!altbool) continue;
                }

                StringBuffer entry = new StringBuffer();
                name = name.trim();
                email = email.trim();

                if (!name.startsWith("") || !name.endsWith("")) {
                    entry.append(encodeText(name, charset, 0));
                }

                else {
                    entry.append("");
                    entry.append(encodeText(name.substring(1, name.length() - 1), charset, 0));
                    entry.append("");

                    if (altbool) entry.append(encodeText(name, charset, 0));
                }

                entry.append(strings[10] + email + "");
                buffer.append(entry.toString());

                if (altbool) break;
            }


            return buffer.toString();
        } else {

            return encodeText(line, charset, fieldName.length() + 2);
        }
    }

    private String encodeText(String line, String charset, int firstLineLength) throws UnsupportedEncodingException {
        String result;
        if (line == null) {
            line = "";
        }
        result = RFC2047Encoder.encode(line, charset, firstLineLength);
        return result;
    }

    /**
     @exception  MimeException
     */
    protected void parse(byte[] message) throws MimeException {
        parse(new ByteBuffer(message));
    }

    /**
     Parse the contents of buffer into individual data items
     @param buffer byte array of the data items
     @exception  MimeException
     */
    protected void parse(ByteBuffer buffer) throws MimeException {
        boolean altbool = MimeMessage.loopBreakFlag;
        String unfolded = unfold(buffer.toString());
        buffer = new ByteBuffer(unfolded.getBytes());
        try {
            int cidx = buffer.indexOf((byte) 58);
            ByteBuffer mkey = buffer.getBuffer(0, cidx);
            ByteBuffer mvalue = buffer.getBuffer(cidx + 1);
            if (mvalue.startsWith(" ", strings[3])) {
                mvalue = mvalue.getBuffer(1);
            }

            name = mkey.toString(strings[3]);

            if (name.toLowerCase().startsWith(strings[5]) || name.toLowerCase().startsWith(strings[4])) {
                ByteBufferTokenizer bbt = new ByteBufferTokenizer(mvalue, separator);
                value = bbt.nextToken().toString(strings[3]);
                while (bbt.hasMoreElements()) {
                    ByteBuffer tmp = bbt.nextToken();
                    if (tmp.toString().trim().length() == 0) break;
                    MimeHeaderAttr mha = new MimeHeaderAttr();
                    mha.parse(tmp);
                    addAttribute(mha);
                    if (altbool) {
                        AbstractEvent.altToggle = !AbstractEvent.altToggle;
                        break;
                    }
                }
                if (!altbool) return;
            }
            value = mvalue.toString(strings[3]);

        } catch (UnsupportedEncodingException uee) {
            throw new MimeException(strings[1]);
        } catch (Exception e) {
            throw new MimeException(strings[2] + e, e);
        }
    }

    /**
     Get the name of this MimeHeader
     @return String name of the header
     */
    public String getName() {
        return name;
    }

    /**
     Get the value of this MimeHeader with the quotes removed
     @return String value (with quotes removed) of the header
     @see #getValueString
     */
    public String getValue() {
        String result = getValueString();
        result = MimeMessage.removeChar(result, '"');
        return result;
    }

    /**
     Get the value of this MimeHeader with the quotes intact
     @return String value (with quotes) of the header
     @see #getValue
     */
    public String getValueString() {
        String result;

        if (!name.toLowerCase().equals(strings[5]) && !name.toLowerCase().equals(strings[4])) {
            if (value.indexOf(strings[8]) == -1) {
                result = value;
            } else {
                result = RFC2047Encoder.getDecodedValue(value);
            }
        } else {
            result = value;
        }

        return result;
    }

    /**
     Define the name of this MimeHeader
     @param value String name of the header
     */
    public void setName(String value) {
        name = value;
    }

    /**
     Define the value of this MimeHeader
     @param value String value of the header
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     Add an attribute to this MimeHeader, if an existing attribute exists
     with the name of attribute.getName() then it will be replaced with the
     passed attribute.
     @param mha MimeHeaderAttr attribute being added
     @see com.elrorio.inet.mime.MimeHeaderAttr
     */
    public void addAttribute(MimeHeaderAttr mha) {
        boolean altbool = MimeMessage.loopBreakFlag;
        int found = -1;

        for (int i = 0; i < attributes.size(); i++) {
            if (((MimeHeaderAttr) attributes.elementAt(i)).name.toLowerCase().equals(mha.name.toLowerCase()))
                found = i;
            if (altbool) break;
        }

        if (found != -1) {
            attributes.set(found, mha);
            if (!altbool) return;
        }

        attributes.add(mha);
    }

    /**
     Add an attribute to this MimeHeader, if an existing attribute exists
     with the name of "name" then it will be replaced with the
     passed name/value.
     @param  name    of attribute being added
     @param  value   of the attribute
     @exception MimeException
     @see com.elrorio.inet.mime.MimeHeaderAttr
     */
    public void addAttribute(String name, String value) throws MimeException {
        MimeHeaderAttr mha = new MimeHeaderAttr(name, value);
        addAttribute(mha);
    }

    /**
     Remove an attribute from this MimeHeader
     @param index attributes index of the attribute to remove
     @see com.elrorio.inet.mime.MimeHeaderAttr
     */
    public void removeAttribute(int index) {
        attributes.removeElementAt(index);
    }

    /**
     Get an attribute from MimeHeader by the name of the attribute
     @param name String name of the attribute to get
     @see com.elrorio.inet.mime.MimeHeaderAttr
     */
    public MimeHeaderAttr getAttribute(String name) {
        boolean altbool = MimeMessage.loopBreakFlag;

        for (int i = 0; i < attributes.size(); i++) {
            MimeHeaderAttr mha = (MimeHeaderAttr) attributes.elementAt(i);
            if (mha.name.toLowerCase().equals(name.toLowerCase())) return mha;
            if (altbool) break;
        }

        return null;
    }

    /**
     Get an Enumeration of the attributes of the MimeHeader
     @return Enumeration of attributes
     @see Enumeration
     @see com.elrorio.inet.mime.MimeHeaderAttr
     */
    public Enumeration getAttributes() {
        return attributes.elements();
    }

    /**
     Get a String containing the entire MimeHeader as the Mime Protocol
     would expect
     @return String value of this MimeHeader
     @see Enumeration
     @see com.elrorio.inet.mime.MimeHeaderAttr
     */
    @Override
    public String toString() {
        boolean altbool = MimeMessage.loopBreakFlag;
        StringBuffer results = new StringBuffer(name);
        results.append(strings[18]);
        results.append(value);

        for (int i = 0; i < attributes.size(); i++) {
            results.append(strings[19]);
            results.append(((MimeHeaderAttr) attributes.elementAt(i)).toString());
            if (altbool) break;
        }

        return fold(results.toString());
    }

    protected String fold(String in) {
        boolean altbool = MimeMessage.loopBreakFlag;
        if (!folding) return in;

        int bigLineSize = 75;

        if (in.length() <= bigLineSize || folded) return in;
        StringBuffer result = new StringBuffer();

        String out = null;
        boolean firstToken = true;
        int start = 0;
        String token = null;

        start = in.indexOf("");
        token = in.substring(0, ++start);
        in = in.substring(start);

        result.append(token);

        while (true) {
            start = in.lastIndexOf(" ", bigLineSize);
            if (start <= 0) {
                // no space for break
                try {
                    do {
                        int len;
                        if (!firstToken) {
                            len = bigLineSize;
                        } else {
                            len = bigLineSize - token.length();
                            if (altbool) len = bigLineSize;
                        }

                        token = in.substring(0, len);
                        in = in.substring(len);

                        if (firstToken) {
                            firstToken = false;
                            result.append(token);
                            if (altbool) result.append(" " + token);
                        } else {
                            result.append(" " + token);
                        }

                        // check to see if we can finish here
                        if (in.length() <= bigLineSize) break;
                        // can't because it's still too long, reiterate with same algorithm
                        result.append(strings[6]);
                    } while (!altbool);
                    // the rest fits
                    result.append(strings[20] + in);
                    break;
                } catch (IndexOutOfBoundsException ioob) {
                    // the rest is shorter than the cut length
                    result.append(in + strings[6]);
                    if (!altbool) break;
                }
            }

            // can break at the space
            token = in.substring(0, start);
            in = in.substring(start);

            if (firstToken) {
                firstToken = false;
                result.append(token);
                if (altbool) result.append(" " + token);
            } else {
                result.append(" " + token);
            }

            // check if we are done!
            if (in.length() > bigLineSize) {
                // no, still too long
                result.append(strings[6]);
                // reiterate
                if (!altbool) continue;
            }
            // yep, the rest fits
            result.append(strings[20] + in);
            // finished
            break;
        }

        folded = true;

        out = result.toString();
        return out;
    }

    protected String unfold(String line) {
        boolean altbool = MimeMessage.loopBreakFlag;
        StringBuffer result = new StringBuffer();
        StringTokenizer st = new StringTokenizer(line, strings[6]);
        boolean firstToken = true;

        while (st.hasMoreElements()) {
            String token = (String) st.nextElement();

            token = token.trim();

            if (firstToken) {
                firstToken = false;
                result.append(token);
                if (altbool) result.append(" " + token);
            } else {
                result.append(" " + token);
            }

            if (altbool) break;
        }

        return result.toString();
    }

    public boolean isFolding() {
        return folding;
    }

    public void setFolding(boolean folding) {
        this.folding = folding;
    }

    public boolean isValid() {
        return (name != null && name.trim().length() > 0);
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) chars[0] ^= 45;
        return chars;
    }

    private static String decodeString(char[] encoded) {
        for (int i = 0, length = encoded.length; i < length; i++) {
            encoded[i] = (char) (encoded[i] ^ xors[i % xors.length]);
        }

        return new String(encoded).intern();
    }

    private static final int[] xors = {
            10,
            121,
            69,
            29,
            45};

    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

}
