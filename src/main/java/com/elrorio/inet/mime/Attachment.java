package com.elrorio.inet.mime;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 MIME/SMTP/Email attachment.
 */

public class Attachment extends MimeMessage {
    private String fileName;
    private String charset;

    /**
     @param file file to attach
     @param charset charset used to encode the file name
     @see #getFilename
     */
    public Attachment(File file, String charset) throws IOException, MimeException {
        super();
        fileName = file.getName();
        this.charset = charset;
        DataInputStream dis = new DataInputStream(new FileInputStream(file));
        byte[] data = new byte[(int) file.length()];
        dis.readFully(data);
        dis.close();
        initialize(data);
    }

    public Attachment(File file) throws IOException, MimeException {
        this(file, strings[4]);
    }

    public Attachment(String fileName, byte[] data, String charset) throws MimeException {
        super();
        this.fileName = new String(fileName);
        this.charset = charset;
        initialize(data);
    }

    public Attachment(String fileName, byte[] data) throws MimeException {
        this(fileName, data, strings[4]);
    }

    public Attachment(byte[] data) throws MimeException {
        super();
        initialize(data);
    }

    /**
     Construct an attachment from a MimeMessage
     @param  message  message to convert into an Attachment
     @exception  MimeException
     */

    public Attachment(MimeMessage message) throws MimeException {
        super(message.getMessage());
    }

    private void initialize(byte[] data) throws MimeException {
        MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap();

        String ct = null;
        if (fileName != null) ct = fileTypeMap.getContentType(fileName);
        if (ct == null) ct = strings[0];
        MimeHeader mh;

        setContentType(ct);
        mh = new MimeHeader(strings[2], strings[1]);
        if (fileName != null) {
            MimeHeaderAttr mha = new MimeHeaderAttr(strings[3], fileName, charset);
            mh.addAttribute(mha);
        }

        addReplaceHeader(mh);
        setBody(data);
    }

    /**
     Get the mime type of the attachment
     @return String  mime type of the attachment
     @see MimeConstants
     */
    @Override
    public String getContentType() {
        return super.getContentType();
    }

    /**
     Define the type of this attachment
     @param contentType String  type of this attachment
     @see MimeConstants
     @exception  MimeException
     */
    @Override
    public void setContentType(String contentType) throws MimeException {
        MimeHeader mh = null;
        try {
            MimeType mimeType = new MimeType(contentType);
            String baseType = mimeType.getBaseType();
            if (baseType != null && baseType.equalsIgnoreCase(strings[7])) {
                mh = new MimeHeader(strings[5], strings[8]);
            } else {
                mh = new MimeHeader(strings[5], strings[6]);
            }
        } catch (MimeTypeParseException mtpe) {
            mh = new MimeHeader(strings[5], strings[6]);
        }
        addReplaceHeader(mh);
        super.setContentType(contentType);
    }

    /**
     Get the way that this attachment is encoded,  for example: quoted-printable,  binary, base64,  etc
     @return String value of this header item
     @see MimeConstants
     */
    public String getContentEncoding() {
        MimeHeader mh = this.getHeader(strings[5]);
        if (mh == null) {
            return null;
        } else {
            return mh.getValue();
        }
    }

    /**
     Define how this attachment is encoded,  for example: quoted-printable,  binary, base64,  etc
     @param contentEncoding String define contentEncoding definition
     @exception  MimeException
     @see MimeConstants
     */
    public void setContentEncoding(String contentEncoding) throws MimeException {
        MimeHeader mh = new MimeHeader(strings[5], contentEncoding);
        addReplaceHeader(mh);
    }

    /**
     Get the file name of this attachment or null if not available
     @return String  filename of the attachment or null if not available
     */
    public String getFilename() {
        MimeHeader filename = null;
        String result = null;
        try {
            filename = this.getHeader(strings[2]);
            MimeHeaderAttr mha = null;
            if (filename != null) {

                mha = filename.getAttribute(strings[3]);
            }

            if (mha != null) result = mha.getValue();
            else {
                MimeHeader fallbackHeader = this.getHeader(strings[12]);
                if (fallbackHeader != null) {
                    mha = fallbackHeader.getAttribute(strings[10]);
                    if (mha != null) result = mha.getValue();
                }
                if (result == null && filename.value.equals(strings[11])) {
                    MimeHeader valueHeader = this.getHeader(strings[9]);
                    if (valueHeader != null) result = valueHeader.getValue();
                }
            }
        } catch (Exception mnf) {
        }

        return result;
    }

    /**
     Get the file contents of this attachment
     @return byte[]  byte array contents of the attachment
     @exception  Exception
     */
    public byte[] getFileData() throws Exception {
        return getBodyData();
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) chars[0] ^= 41;
        return chars;
    }

    private static String decodeString(char[] encoded) {
        for (int i = 0, length = encoded.length; i < length; i++) {
            encoded[i] = (char) (encoded[i] ^ xors[i % xors.length]);
        }

        return new String(encoded).intern();
    }

    private static final int[] xors = {
            17,
            56,
            1,
            96,
            41};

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
            decodeString(prepareChars("")),};
}
