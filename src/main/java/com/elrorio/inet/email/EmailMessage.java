package com.elrorio.inet.email;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeHeaderAttr;
import com.elrorio.inet.mime.MimeMessage;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * An email message built on a MIME message, with helpers for the common
 * headers, attachments, the text body and the message priority.
 */
public class EmailMessage extends MimeMessage {

    private static final String dateFormatPattern	= xorDecode(xorChars(""));
    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
    };
    private static final DecimalFormat offsetFormat = new DecimalFormat(xorDecode(xorChars("")));
    private static final TimeZone defaultTimeZone = TimeZone.getDefault();
    private static final String emptyString = "";

    /**
     * Creates a new EmailMessage instance
     *
     * @throws MimeException.
     */
    public EmailMessage() throws MimeException {

        addHeader(new MimeHeader(strings[11], buildDateHeader()));
        addHeader(new MimeHeader(strings[24], strings[23]));
        addHeader(new MimeHeader(strings[22], generateBoundary()));
        addHeader(new MimeHeader(strings[27], strings[26]));

        MimeHeader content = new MimeHeader(strings[4], strings[25]);
        content.addAttribute(new MimeHeaderAttr(strings[5], strings[3]));
        addHeader(content);
    }

    /**
     * Creates an EmailMessage instance using the supplied from and to addresses.
     *
     * @param to   the to address
     * @param from the from address.
     * @throws MimeException.
     */
    public EmailMessage(String to, String from) throws MimeException {
        this();
        addHeader(new MimeHeader(strings[10], to));
        addHeader(new MimeHeader(strings[1], from));
    }

    /**
     * Creates an EmailMessage instance using the supplied
     * from, to, subject and text body for the email message.
     *
     * @param to      the to address
     * @param from    the from address
     * @param subject the message subject
     * @param body    the email body data
     * @throws MimeException.
     */
    public EmailMessage(String to, String from, String subject, String body) throws MimeException {
        this();
        addHeader(new MimeHeader(strings[10], to));
        addHeader(new MimeHeader(strings[1], from));
        addHeader(new MimeHeader(strings[2], subject));
        setBody(body);
    }

    /**
     * Creates an email message from raw message bytes.
     *
     * @param data the email data
     * @throws MimeException.
     */
    public EmailMessage(byte[] data) throws MimeException {
        super(data);
    }

    @Override
    public byte[] getMessage() throws MimeException {

        if (getHeader(strings[9]) != null) {
            MimeMessage m = new MimeMessage(super.getMessage());
            m.removeHeader(strings[9]);
            return m.getMessage();
        }
        return super.getMessage();
    }

    /**
     * Sets the Content-Type header of this EmailMessage, replacing any existing one.
     *
     * @param type          the content type value.
     * @param relatedType   value of the attribute added to the header; when null
     *                      a default value is used.
     * @exception MimeException.
     */
    public void setContentType(String type, String relatedType) throws MimeException {

        MimeHeader contenttype = new MimeHeader(strings[4], type);
        if (relatedType == null) {
            contenttype.addAttribute(new MimeHeaderAttr(strings[5], strings[3]));
        } else {
            contenttype.addAttribute(new MimeHeaderAttr(strings[5], relatedType));
        }

        addReplaceHeader(contenttype);
    }

    /**
     * Sets the Content-Type of the underlying mime message with the default
     * attribute value.
     *
     * @param type to set
     * @throws MimeException.
     */
    @Override
    public void setContentType(String type) throws MimeException {
        setContentType(type, null);
    }

    /**
     * returns a Content-Type value from the underlying mime object.
     *
     * @return String value of the mime message type or null if none found.
     */
    @Override
    public String getContentType() {

        MimeHeader contentType = getHeader(strings[4]);
        if (contentType == null) {
            return null;
        }
        return contentType.getValue();
    }

    /**
     * Adds an attachment to the underlying email body.
     *
     * @param attachment attachment instance
     * @throws MimeException.
     */
    public void addAttachment(Attachment attachment) throws MimeException {
        addAttachment(attachment, true);
    }

    /**
     * Adds an attachment to the underlying email body.
     *
     * @param attachment attachment instance.
     * @param wrapBody   if the current body should first be moved into a part
     *                   of its own and replaced by a fixed body.
     * @throws MimeException.
     */
    public void addAttachment(Attachment attachment, boolean wrapBody) throws MimeException {

        try {
            if (wrapBody) {
                if (!getParts().hasMoreElements()) {
                    MimeHeader m = getHeader(strings[4]);
                    MimeHeader disposition = getHeader(strings[27]);
                    MimeMessage body = new MimeMessage();
                    body.addHeader(m);
                    body.addHeader(disposition);
                    body.setBody(getBodyData());
                    addPart(body);
                }
                setBody(strings[35].getBytes(strings[34]));
            }
            addPart(attachment);
        } catch (UnsupportedEncodingException uee) {
            throw new MimeException(strings[33]);
        }
    }

    /**
     * returns an Enumeration of Attachment objects from the email message.
     *
     * @return enumeration of contained attachment objects.
     */
    public Enumeration getAttachments() throws MimeException {
        synchronized (this) {
            return collectAttachments(this).elements();
        }
    }

    /**
     * Collects the attachments found in the direct parts of the message, or in
     * the message itself when it has no parts.
     */
    private Vector collectAttachments(MimeMessage mm) throws MimeException {

        Enumeration e = mm.getParts();
        Vector _ret = new Vector();
        if (e.hasMoreElements()) {
            while (e.hasMoreElements()) {

                MimeMessage m1 = (MimeMessage) e.nextElement();
                Attachment a = findAttachment(m1);
                if (a != null) {
                    _ret.add(a);
                }
            }
            return _ret;
        }

        Attachment a = findAttachment(mm);
        if (a != null) {
            _ret.add(a);
        }

        return _ret;
    }

    /**
     * This method takes one part of the structure and try to identify if its an attachment
     */
    private Attachment findAttachment(MimeMessage mm) throws MimeException {

        MimeHeader mh = mm.getHeader(strings[4]);
        if (mh != null) {
            String t1 = mh.getValue().toLowerCase();

            if (t1.equals(strings[12])) {
                Enumeration parts = mm.getParts();
				/* this code scans the children of this node, to identify if any is an attachment or not */
                while (parts.hasMoreElements()) {

                    MimeMessage em = (MimeMessage) parts.nextElement();
                    MimeHeader content = em.getHeader(strings[4]);
                    MimeHeader cd = em.getHeader(strings[15]);

                    /* parts of the excluded content type are skipped, the first other typed part is the attachment */
                    if (content != null && !content.getValue().toLowerCase().equals(strings[14])) {
                        MimeHeaderAttr attr = null;
                        String fileName = null;

                        if (cd != null) {
                            attr = cd.getAttribute(strings[20]);
                        }

                        if (attr != null) {
                            fileName = attr.getValue();
                        } else {
                            MimeHeaderAttr name = content.getAttribute(strings[17]);
                            if (name != null) {
                                fileName = name.getValue();
                            }
                        }

                        byte[] content0 = em.getBodyData();
                        if (fileName != null) {
                            return new Attachment(fileName, content0);
                        }
                        return new Attachment(content0);
					}
                }
            } else if (t1.equals(strings[13]) ||
                    t1.equals(strings[21]) || t1.startsWith(strings[19]) && mh.getAttribute(strings[17]) != null) {

                return new Attachment(mm);
            }
        }

        MimeHeader mh2 = mm.getHeader(strings[15]);
        if (mh2 != null) {
            String t2 = mh2.getValue().toLowerCase();
            if (t2.equals(strings[16])) {

                return new Attachment(mm);
            } else {
                if (t2.equals(strings[18])) {
                    MimeHeaderAttr attr = mh2.getAttribute(strings[20]);
                    if (attr != null) {

                        return new Attachment(mm);
                    }
                }
            }
        }

        return null;
    }

    /**
     * sets the from email address.
     *
     * @param address from address.
     * @throws MimeException.
     */
    public void setFrom(String address) throws MimeException {
        addReplaceHeader(new MimeHeader(strings[1], address));
    }

    /**
     * sets the from email address.
     *
     * @param address from address.
     * @param alias   the alias name.
     * @throws MimeException
     */
    public void setFrom(String address, String alias) throws MimeException {
        addReplaceHeader(new MimeHeader(strings[1], address, alias));
    }

    /**
     * sets the to email address. Note, this should match destination
     * address on the server or user account.
     *
     * @param address the to address.
     * @throws MimeException.
     */
    public void setTo(String address) throws MimeException {
        addReplaceHeader(new MimeHeader(strings[10], address));
    }

    /**
     * sets the to email address. Note, this should match destination
     * address on the server or user account.
     *
     * @param address the to address.
     * @param alias   the alias name.
     * @throws MimeException
     */
    public void setTo(String address, String alias) throws MimeException {
        addReplaceHeader(new MimeHeader(strings[10], address, alias));
    }

    /**
     * sets the carbon copy value
     *
     * @param address the carbon copy address.
     * @throws MimeException.
     */
    public void setCc(String address) throws MimeException {
        addReplaceHeader(new MimeHeader(strings[0], address));
    }

    /**
     * sets the carbon copy of the email.
     *
     * @param address the carbon copy.
     * @param alias   the alias name.
     * @throws MimeException.
     */
    public void setCc(String address, String alias) throws MimeException {
        addReplaceHeader(new MimeHeader(strings[0], address, alias));
    }

    /**
     * sets the blind carbon copy value
     *
     * @param address the blind carbon copy address.
     * @throws MimeException.
     */
    public void setBcc(String address) throws MimeException {
        addReplaceHeader(new MimeHeader(strings[9], address));
    }

    /**
     * sets the reply to address
     *
     * @param address of the reply to.
     * @param alias   the alias name.
     * @throws MimeException.
     */
    public void setReplyTo(String address, String alias) throws MimeException {
        addReplaceHeader(new MimeHeader(strings[8], address, alias));
    }

    /**
     * sets the reply to address
     *
     * @param address of the reply to.
     * @throws MimeException.
     */
    public void setReplyTo(String address) throws MimeException {
        addReplaceHeader(new MimeHeader(strings[8], address));
    }

    /**
     * sets the subject of the mime message.
     *
     * @param subject
     * @throws MimeException.
     */
    public void setSubject(String subject) throws MimeException {
        addReplaceHeader(new MimeHeader(strings[2], subject));
    }

    /**
     * sets the subject of the mime message.
     *
     * @param subject the subject of the mime message.
     * @param charset the subject character set.
     * @throws MimeException.
     */
    public void setSubject(String subject, String charset) throws MimeException {
        addReplaceHeader(new MimeHeader(strings[2], subject, charset));
    }

    /**
     * gets the email subject.
     */
    public String getSubject() {
        MimeHeader subject = getHeader(strings[2]);
        if (subject == null) {
            return null;
        }
        return subject.getValue();
    }

    /**
     * gets the from address on the email message
     */
    public String getFrom() {
        MimeHeader from = getHeader(strings[1]);
        if (from == null) {
            return null;
        }
        return from.getValue();
    }

    /**
     * returns to content
     *
     * @return String
     */
    public String getTo() {
        MimeHeader to = getHeader(strings[10]);
        if (to == null) {
            return null;
        }
        return to.getValue();
    }

    /**
     * returns cc content
     *
     * @return String
     */
    public String getCc() {
        MimeHeader cc = getHeader(strings[0]);
        if (cc == null) {
            return null;
        }
        return cc.getValue();
    }

    /**
     * returns Bcc content
     *
     * @return String
     */
    public String getBcc() {
        MimeHeader bcc = getHeader(strings[9]);
        if (bcc == null) {
            return null;
        }
        return bcc.getValue();
    }

    /**
     * returns date content
     *
     * @return String
     */
    public String getDate() {
        MimeHeader date = getHeader(strings[11]);
        if (date == null) {
            return null;
        }
        return date.getValue();
    }

    /**
     * returns reply to content
     *
     * @return String
     */
    public String getReplyTo() {
        MimeHeader replyTo = getHeader(strings[8]);
        if (replyTo == null) {
            return null;
        }
        return replyTo.getValue();
    }

    /**
     * returns the body for the email
     *
     * @return text body of the email
     */
    @Override
    public String getBody() throws MimeException {

        String body = null;
        String cType = getContentType();

        if (cType != null && (cType.equalsIgnoreCase(strings[36]) || cType.equalsIgnoreCase(strings[38]) ||
                cType.equalsIgnoreCase(strings[37]))) {
            body = getBodyFromParts(this);
        } else {
            body = super.getBody();
        }

        return body;
    }

    private String getBodyFromParts(MimeMessage mm) throws MimeException {

        String body = null;
        Enumeration parts = mm.getParts();
        if (!parts.hasMoreElements()) {
            body = super.getBody();
        }

        if (parts.hasMoreElements()) {
            MimeMessage em = (MimeMessage) parts.nextElement();
            String mt = em.getContentType();
            if (mt == null) {
                body = em.getBody();
                return body;
            }

            if (mt.equalsIgnoreCase(strings[36]) || mt.equalsIgnoreCase(strings[38]) ||
                    mt.equalsIgnoreCase(strings[37])) {
                body = getBodyFromParts(em);
            } else {
                body = em.getBody();
            }
        }
        return body;
    }

    /**
     * builds a unique header value from the current time
     */
    private String generateBoundary() {

        StringBuffer output = new StringBuffer();
        output.append(strings[7])
                .append(System.currentTimeMillis())
                .append(strings[6]);
        return output.toString();
    }

    private String buildDateHeader() {

        offsetFormat.setPositivePrefix(emptyString);

        Calendar date = Calendar.getInstance(Locale.ENGLISH);
        int offset = defaultTimeZone.getOffset(date.get(Calendar.ERA), date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.DAY_OF_WEEK),
                date.get(Calendar.MILLISECOND));

        String offsetString = offsetFormat.format(offset / (1000 * 36));
        SimpleDateFormat df = new SimpleDateFormat(dateFormatPattern, Locale.ENGLISH);
        return df.format(new Date()) + " " + offsetString;
    }

    /**
     * changes priority for outgoing messages; 1, 3 and 5 are recognised,
     * other values are ignored
     */
    public void setPriority(int priority) throws MimeException {

        switch (priority) {
            case 1:
                addReplaceHeader(strings[32], emptyString);
                addReplaceHeader(strings[31], strings[29]);
                break;

            case 3:
                addReplaceHeader(strings[32], emptyString);
                addReplaceHeader(strings[31], strings[28]);
                break;

            case 5:
                addReplaceHeader(strings[32], emptyString);
                addReplaceHeader(strings[31], strings[30]);
                break;
        }
    }

    /**
     * returns priority. The default value in case not set is 3
     */
    public int getPriority() throws MimeException {

        int n = 0;
        MimeHeader priority = getHeader(strings[32]);

        if (priority == null) {
            MimeHeader priority1 = getHeader(strings[31]);
            if (priority1 != null) {
                String s1 = priority1.getValue();
                n = s1.equalsIgnoreCase(strings[29]) ? 1 :
                        (s1.equalsIgnoreCase(strings[28]) ? 3 :
                                (s1.equalsIgnoreCase(strings[30]) ? 5 : 3));
            } else {
                n = 3;
            }
        } else {
            StringTokenizer st = new StringTokenizer(priority.getValue());
            try {
                n = Integer.parseInt(st.nextToken());
            } catch (Exception exc) {
                n = 3;
            }
        }
        return n;
    }

    // stored strings are masked; these helpers unmask them when the class loads
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '{';
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ getMask(i));
        }
        return new String(chars).intern();
    }

    private static final int getMask(int position) {
        switch (position % 5) {
            case 0:
                return 115;

            case 1:
                return 100;

            case 2:
                return 13;

            case 3:
                return 108;
        }
        return '{';
    }

}
