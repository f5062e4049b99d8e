package com.elrorio.inet.email;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

public class HtmlEmailMessage extends EmailMessage {

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
    };
    private Hashtable embeddedResources = new Hashtable();
    private String textBody = "";
    private String htmlBody = "";
    private boolean bodyPending = true;

    /**
     * Creates an empty HTML email message.
     */
    public HtmlEmailMessage() throws MimeException {
    }

    /**
     * add an attachment to the email message
     * <p/>
     * the current body is not moved into a part of its own. To
     * refer to resources from the HTML body use the embed() methods.
     */
    @Override
    public void addAttachment(Attachment a) throws MimeException {
        super.addAttachment(a, false);
    }

    /**
     * set the text body
     */
    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    /**
     * set the html body
     */
    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    /**
     * set the html body
     */
    public void setHtmlBody(File htmlFile) throws IOException {
        byte[] data = readFileBytes(htmlFile);
        htmlBody = new String(data);
    }

    /**
     * set the text body
     */
    public void setTextBody(File textFile) throws IOException {
        byte[] data = readFileBytes(textFile);
        textBody = new String(data);
    }

    /**
     * adds a resource read from the given URL under the given reference id.
     * It is added as a part of its own when the message is built, so the
     * HTML body can refer to it.
     */
    public void embed(URL p, String referenceId) {
        embeddedResources.put(referenceId, p);
    }

    /**
     * adds a resource read from the local file system under the given
     * reference id.
     */
    public void embed(File p, String referenceId) {
        embeddedResources.put(referenceId, p);
    }

    /**
     * returns the full MIME message; the bodies and embedded resources are
     * added as parts on the first call only
     */
    @Override
    public byte[] getMessage() throws MimeException {

        if (bodyPending) {
            MimeMessage multi = new MimeMessage();
            multi.setContentType(strings[6]);

            // add text body
            try {
                MimeMessage text = new MimeMessage();
                text.setContentType(strings[3]);
                text.addHeader(new MimeHeader(strings[1], strings[4]));
                text.setBody(textBody);
                multi.addPart(text);
            } catch (Exception e) {
                System.out.println(e);
            }

            // add html body
            try {
                MimeMessage html = new MimeMessage();
                html.setContentType(strings[2]);
                html.addHeader(new MimeHeader(strings[1], strings[4]));
                html.setBody(htmlBody);
                multi.addPart(html);
            } catch (Exception e) {
                System.out.println(e);
            }

            // prepare embedded resources
            try {
                Enumeration keys = embeddedResources.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String contentType;
                    InputStream in = null;
                    ByteArrayOutputStream data = new ByteArrayOutputStream();

                    int d;
                    if (embeddedResources.get(key) instanceof URL) {
                        URL p = (URL) embeddedResources.get(key);
                        URLConnection c = p.openConnection();
                        contentType = c.getContentType();
                        in = c.getInputStream();
                    } else {
                        File p = (File) embeddedResources.get(key);
                        in = new FileInputStream(p);
                        MimetypesFileTypeMap mime = new MimetypesFileTypeMap();
                        contentType = mime.getContentType(p.getName());
                    }

                    while ((d = in.read()) != -1) {
                        data.write(d);
                    }
                    in.close();

                    MimeMessage m = new MimeMessage();
                    if (contentType == null) {
                        contentType = strings[0];
                    }
                    m.setContentType(contentType);
                    m.addHeader(strings[5], "" + key + "");
                    m.addHeader(new MimeHeader(strings[1], strings[4]));
                    m.setBody(data.toByteArray());
                    super.addPart(m);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            super.addPart(multi);
            bodyPending = false;
        }
        return super.getMessage();
    }

    // read all the bytes from a file
    private byte[] readFileBytes(File f) throws IOException {

        FileInputStream in = null;
        ByteArrayOutputStream data = null;
        try {
            in = new FileInputStream(f);
            data = new ByteArrayOutputStream();
            int d;
            while ((d = in.read()) != -1) {
                data.write(d);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return data.toByteArray();
    }

    // stored strings are masked; these helpers unmask them when the class loads
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 3;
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
                return 25;

            case 1:
                return 119;

            case 2:
                return 106;

            case 3:
                return 90;
        }
        return 3;
    }

}
