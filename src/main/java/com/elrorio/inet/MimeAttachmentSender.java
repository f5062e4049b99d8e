package com.elrorio.inet;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeHeaderAttr;
import com.elrorio.inet.mime.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * A {@link ClientRequest} that sends text, files and byte arrays as MIME attachments.
 *
 * @see MimeMessage
 */
public class MimeAttachmentSender extends ClientRequest
{
    // flag indicates attachment is a file or not
    private boolean fileBased = false;

    public static final String defaultName;

    private static final String[] strings;

    static {
        String[] decoded = new String[14];
        defaultName = decode(toChars(""));
        decoded[0] = decode(toChars(""));
        decoded[1] = decode(toChars(""));
        decoded[2] = decode(toChars(""));
        decoded[3] = decode(toChars(""));
        decoded[4] = decode(toChars(""));
        decoded[5] = decode(toChars(""));
        decoded[6] = decode(toChars(""));
        decoded[7] = decode(toChars(""));
        decoded[8] = decode(toChars(""));
        decoded[9] = decode(toChars(""));
        decoded[10] = decode(toChars(""));
        decoded[11] = decode(toChars(""));
        decoded[12] = decode(toChars(""));
        decoded[13] = decode(toChars(""));
        strings = decoded;
    }

    /**
     * Create a new <code>MimeAttachmentSender</code> object with the specified
     * address.
     *
     * @param mailaddress the target address
     * @throws WrappedException if the content type cannot be set
     */
    public MimeAttachmentSender(String mailaddress) throws WrappedException
    {
        super(mailaddress, strings[11]);

        try
        {
            setContentType(strings[10]);
        }
        catch(MimeException ie)
        {
            throw new WrappedException(ie.getMessage(), ie);
        }
    }

    /**
     * Send text attachment via MIME format.
     *
     * @param name the name to associate with the attachment
     * @param text the text attachment
     */
    @Override
    public void addQueryParam(String name, String text)
    {
        try
        {
            // create a new attachment
            MimeMessage part = new MimeMessage();

            // create a new disposition header
            MimeHeader h = new MimeHeader(strings[9], strings[5]);
            h.setFolding(false);

            // add the attachment name to the disposition
            if (name.length() > 0)
                h.addAttribute(new MimeHeaderAttr(strings[6], ""+name+""));

            // add new disposition to the new MimeMessage object
            part.addReplaceHeader(h);

            // set the attachment to be text
            part.setBody(text);

            // add attachment to this object
            queuePart(part);
        }
        catch(MimeException ie){}
        catch(WrappedException we){we.printStackTrace();}
    }

    /**
     * Send credential info in request.
     *
     * @param cred a filled out credential object
     */
    @Override
    public void addQueryParam(Credential cred)
    {
        addQueryParam(cred.getUsername(),cred.getPassword());
    }

    /**
     * Indicates whether the last attachment was queued from a file.
     *
     * @return <code>true</code> if the attachment is a file
     */
    public boolean isFileBased(){return(fileBased);}

    /**
     * Send a file as an attachment. The attachment is sent in MIME format.
     *
     * @param userName the user name attribute of the attachment
     * @param fileName the name of the file, or an empty string to use the file's own name
     * @param file the {@link File} object representing the attachment
     * @throws WrappedException if the attachment cannot be built
     */
    public void sendFile(String userName, String fileName, File file)
        throws WrappedException
    {
        // set the file flag
        fileBased = true;

        // create a new Mime message
        MimeMessage part = null;
        try
        {
            part = new MimeMessage();

            // create a new header
            MimeHeader h = new MimeHeader(strings[9], strings[5]);
            h.setFolding(false);

            // set the various attributes
            if (userName.length() > 0)
                h.addAttribute(new MimeHeaderAttr(strings[6], ""+userName+""));

            if(fileName.length() == 0)
                h.addAttribute(new MimeHeaderAttr(strings[8], ""+file.getName()+""));
            else
                h.addAttribute(new MimeHeaderAttr(strings[8], ""+fileName+""));

            part.addReplaceHeader(h);

            // now tell the Body what kind of data it contains
            MimetypesFileTypeMap mtypes = new MimetypesFileTypeMap();
            String mime = mtypes.getContentType(file.getName());
            if(mime == null)
                mime = strings[3];

            part.addReplaceHeader(new MimeHeader(strings[0], mime));

            MimeType m = new MimeType(mime);
            String t = m.getPrimaryType();
            if(t != null && t.equals(strings[2]))
                part.addReplaceHeader(new MimeHeader(strings[1], strings[7]));
            else
                part.addReplaceHeader(new MimeHeader(strings[1], strings[4]));
        }
        catch(MimeTypeParseException me)
        {
            try
            {
                part.addReplaceHeader(new MimeHeader(strings[1], strings[7]));
            }
            catch(MimeException ie)
            {
                throw new WrappedException(ie.getMessage(), ie);
            }
        }
        catch(Exception e)
        {
            throw new WrappedException(e.getMessage(), e);
        }

        // let the mime message read the body from the file
        part.setBodyAsFile(file);

        // add the formatted part to this request
        queuePart(part);
    }

    /**
     * Send the contents of the file as an attachment.
     *
     * @param userName the user name attribute of the attachment
     * @param fileName the name of the attachment, or an empty string to use the file's own name
     * @param file the file whose contents will be sent
     * @throws WrappedException if the file cannot be read or the attachment cannot be built
     */
    public void sendFileContents(String userName, String fileName, File file)
        throws WrappedException
    {
        // set the file flag
        fileBased = false;

        // create a new Mime message
        MimeMessage part = null;

        FileInputStream in = null;
        ByteArrayOutputStream bout = null;
        byte[] b = null;
        int iRead = 0;

        try
        {
            in = new FileInputStream(file);

            // read data
            byte[] buf = new byte[2048];

            bout = new ByteArrayOutputStream();

            while((iRead = in.read(buf)) != -1)
            {
                bout.write(buf, 0, iRead);
            }

           b = bout.toByteArray();


            part = new MimeMessage();

            // create a new header
            MimeHeader h = new MimeHeader(strings[9], strings[5]);
            h.setFolding(false);

            // set the various attributes
            if (userName.length() > 0)
                h.addAttribute(new MimeHeaderAttr(strings[6], ""+userName+""));

            if(fileName.length() == 0)
                h.addAttribute(new MimeHeaderAttr(strings[8], ""+file.getName()+""));
            else
                h.addAttribute(new MimeHeaderAttr(strings[8], ""+fileName+""));

            part.addReplaceHeader(h);

            // now tell the Body what kind of data it contains
            MimetypesFileTypeMap mtypes = new MimetypesFileTypeMap();
            String mime = mtypes.getContentType(file.getName());
            if(mime == null)
                mime = strings[3];

            part.addReplaceHeader(new MimeHeader(strings[0], mime));

            MimeType m = new MimeType(mime);
            String t = m.getPrimaryType();
            if(t != null && t.equals(strings[2]))
                part.addReplaceHeader(new MimeHeader(strings[1], strings[7]));
            else
                part.addReplaceHeader(new MimeHeader(strings[1], strings[4]));
        }
        catch(MimeTypeParseException me)
        {
            try
            {
                part.addReplaceHeader(new MimeHeader(strings[1], strings[7]));
            }
            catch(MimeException ie)
            {
                throw new WrappedException(ie.getMessage(), ie);
            }
        }
        catch(Exception e)
        {
            throw new WrappedException(e.getMessage(), e);
        }
        finally
        {
            if (in != null)
            {
                try{in.close();}catch(IOException io){}
            }
        }

        // this is now the data read from the file
        part.setBody(b);

        // add the formatted part to this request
        queuePart(part);
    }

    /**
     * Queue an array of bytes as an attachment.
     *
     * @param userName the user name attribute of the attachment
     * @param fileName the name of the attachment
     * @param b the array data to send
     * @throws WrappedException if the attachment cannot be built
     */
    public void sendBytes(String userName, String fileName, byte[] b)
        throws WrappedException
    {
        // set the file flag
        fileBased = false;

        // create a new Mime message
        MimeMessage part = null;
        try
        {
            part = new MimeMessage();

            // create a new header
            MimeHeader h = new MimeHeader(strings[9], strings[5]);
            h.setFolding(false);

            // set the various attributes
            if (userName.length() > 0)
                h.addAttribute(new MimeHeaderAttr(strings[6], ""+userName+""));

            h.addAttribute(new MimeHeaderAttr(strings[8], ""+fileName+""));

            part.addReplaceHeader(h);

            // now tell the Body what kind of data it contains
            MimetypesFileTypeMap mtypes = new MimetypesFileTypeMap();
            String mime = mtypes.getContentType(fileName);
            if(mime == null)
                mime = strings[3];

            part.addReplaceHeader(new MimeHeader(strings[0], mime));

            MimeType m = new MimeType(mime);
            String t = m.getPrimaryType();
            if(t != null && t.equals(strings[2]))
                part.addReplaceHeader(new MimeHeader(strings[1], strings[7]));
            else
                part.addReplaceHeader(new MimeHeader(strings[1], strings[4]));
        }
        catch(MimeTypeParseException me)
        {
            try
            {
                part.addReplaceHeader(new MimeHeader(strings[1], strings[7]));
            }
            catch(MimeException ie)
            {
                throw new WrappedException(ie.getMessage(), ie);
            }
        }
        catch(Exception e)
        {
            throw new WrappedException(e.getMessage(), e);
        }

        part.setBody(b);

        // add the formatted part to this request
        queuePart(part);
    }

    /**
     * Append the message to the parts of this request, adding the
     * boundary header the first time.
     *
     * @param m the message to queue
     * @throws WrappedException if the boundary header cannot be set
     */
    private void queuePart(MimeMessage m)
        throws WrappedException
    {
        synchronized(this)
        {
            try
            {
                // append the message to the entity body
                parts.addElement(m);

                // if we need to create a boundary, do it here
                if(getBoundary() == null)
                {
                    String boundary = new String(strings[12])+
                                      Long.toString(System.currentTimeMillis());

                    MimeHeader h = new MimeHeader(strings[0], strings[10]);
                    h.addAttribute(new MimeHeaderAttr(strings[13], boundary));
                    addReplaceHeader(h);
                    contentType = new String(strings[10]);
                }
            }
            catch(MimeException ie)
            {
                throw new WrappedException(ie.getMessage(), ie);
            }
        }
    }

    private static char[] toChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x7f;
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x11;
                    break;
                case 1:
                    chars[i] ^= 0x61;
                    break;
                case 2:
                    chars[i] ^= 0x05;
                    break;
                case 3:
                    chars[i] ^= 0x5e;
                    break;
                default:
                    chars[i] ^= 0x7f;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
