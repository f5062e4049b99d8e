package com.elrorio.inet.imap;

import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Imap class enables you to write a basic Internet Message Access
 * Protocol (IMAP) client.
 * You can use the Imap class to:
 * <UL>
 * <LI> Connect to an IMAP mail server. (<CODE>
 * {@link #connect connect}</CODE>) and disconnect (<CODE>
 * {@link #disconnect disconnect}</CODE>)
 * <LI> List mailboxes (folders). (<CODE>
 * {@link #getMailboxes getMailboxes}
 * </CODE>, <CODE>{@link #listMailboxes listMailboxes}</CODE>)
 * <LI> Use a specific mailbox within your IMAP account. (<CODE>
 * {@link #selectMailbox selectMailbox}</CODE>)
 * <LI> Add, modify and delete mailboxes. (<CODE>
 * {@link #createMailbox createMailbox}</CODE>,
 * <CODE>{@link #deleteMailbox deleteMailbox}</CODE>,
 * <CODE>{@link #renameMailbox renameMailbox}</CODE>)
 * <LI> Get a message header. (<CODE>
 * {@link #getMessageHeader getMessageHeader}</CODE>)
 * <LI> Fetch a message. (<CODE>
 * {@link #getMessage getMessage}</CODE>,
 * <CODE>{@link #getNewMessages getNewMessages}</CODE>,
 * <CODE>{@link #getMessages getMessages}</CODE>)
 * <LI> Get number of messages in a mailbox (<CODE>
 * {@link #getMessageCount getMessageCount}</CODE>)
 * <LI> Append a message. (<CODE>
 * {@link #append append}</CODE>)
 * <LI> Delete a message. (<CODE>
 * {@link #deleteMessage deleteMessage}</CODE>,
 * <CODE>{@link #deleteMessages deleteMessages}</CODE>
 * <LI> Disconnect from an IMAP mail server. (<CODE>
 * {@link #disconnect disconnect}</CODE>)
 * </UL>
 */

public class Imap implements Serializable
{
    // decodes the string table
    static
    {
        LINE_END = decodeString(toXorChars(""));
        DEFAULT_PROXY_TYPE = decodeString(toXorChars(""));
        String[] strings = new String[49]; 
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        strings[6] = decodeString(toXorChars(""));
        strings[7] = decodeString(toXorChars(""));
        strings[8] = decodeString(toXorChars(""));
        strings[9] = decodeString(toXorChars(""));
        strings[10] = decodeString(toXorChars(""));
        strings[11] = decodeString(toXorChars(""));
        strings[12] = decodeString(toXorChars(""));
        strings[13] = decodeString(toXorChars(""));
        strings[14] = decodeString(toXorChars(""));
        strings[15] = decodeString(toXorChars(""));
        strings[16] = decodeString(toXorChars(""));
        strings[17] = decodeString(toXorChars(""));
        strings[18] = decodeString(toXorChars(""));
        strings[19] = decodeString(toXorChars(""));
        strings[20] = decodeString(toXorChars(""));
        strings[21] = decodeString(toXorChars(""));
        strings[22] = decodeString(toXorChars(""));
        strings[23] = decodeString(toXorChars(""));
        strings[24] = decodeString(toXorChars(""));
        strings[25] = decodeString(toXorChars(""));
        strings[26] = decodeString(toXorChars(""));
        strings[27] = decodeString(toXorChars(""));
        strings[28] = decodeString(toXorChars(""));
        strings[29] = decodeString(toXorChars(""));
        strings[30] = decodeString(toXorChars(""));
        strings[31] = decodeString(toXorChars(""));
        strings[32] = decodeString(toXorChars(""));
        strings[33] = decodeString(toXorChars(""));
        strings[34] = decodeString(toXorChars(""));
        strings[35] = decodeString(toXorChars(""));
        strings[36] = decodeString(toXorChars(""));
        strings[37] = decodeString(toXorChars(""));
        strings[38] = decodeString(toXorChars(""));
        strings[39] = decodeString(toXorChars(""));
        strings[40] = decodeString(toXorChars(""));
        strings[41] = decodeString(toXorChars(""));
        strings[42] = decodeString(toXorChars(""));
        strings[43] = decodeString(toXorChars(""));
        strings[44] = decodeString(toXorChars(""));
        strings[45] = decodeString(toXorChars(""));
        strings[46] = decodeString(toXorChars(""));
        strings[47] = decodeString(toXorChars(""));
        strings[48] = decodeString(toXorChars(""));
        STRINGS = strings;
        
        FLAG_NAMES = new String[]
        {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
        };
        
        FLAG_OPERATIONS = new String[]
        {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
        };
    }

    protected transient Vector imapListeners = new Vector();
    protected transient BufferedInputStream input; 	// socket bufferInputStream reader
    protected transient BufferedOutputStream output;     // socket bufferOutputStream writer
    protected String currentMailbox = "";

    protected String hostname = "";
    protected String password = "";
    protected String username = ""; 

    protected int authMode = AUTH_LOGIN;
    protected int connectTimeout = 30000;       
    protected int port = 143;                
    protected int readTimeout = 30000;                       // Socket.read timeout
    protected int timeout = 30000;                

    private boolean debugEnabled = false;     
    private boolean deleteAfterFetch;

    private int commandCounter = 0;

    private transient PrintStream debugStream = System.out;
    private transient Socket socket;          // Socket connection

    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;

    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;

    private static final byte CARRIAGE_RETURN = 0x0D;
    private static final byte LINE_FEED = 0x0A;

    /**
     * Authentication Plain Text Password
     */
    public static final int AUTH_LOGIN     	= 0; 
    /**
     * Authentication CRAM MD5 mode
     */
    public static final int AUTH_CRAM_MD5  	= 1;

    // modes for store()
    /**
     * Set the message flag to the supplied flag value
     */
    public static final int FLAG_MODE_REPLACE 	= 0x0000;
    /**
     * Add the supplied flag value to the message's current flags
     */
    public static final int FLAG_MODE_ADD     	= 0x0001;
    /**
     * Flag mode that removes flags
     */
    public static final int FLAG_MODE_DELETE  	= 0x0002;

    private static final String[] FLAG_NAMES;

    /**
     * Seen flag (Read).  An Email Message in a mailbox that is not marked 
     * with this flag is new.
     */
    public static final int FLAG_SEEN = 0x0000;
    /**
     * Answered flag (Replied).
     */
    public static final int FLAG_ANSWERED   = 0x0001;
    /**
     * Flagged 
     */
    public static final int FLAG_FLAGGED    = 0x0002; 
    /**
     * Delete message
     */
    public static final int FLAG_DELETED    = 0x0003;
    /**
     * Draft
     */
    public static final int FLAG_DRAFT      = 0x0004;
    /**
     * Recent
     */
    public static final int FLAG_RECENT     = 0x0005; 


    private static final String[] FLAG_OPERATIONS;

    private static final String LINE_END;

    private static final String[] STRINGS;

    /**
     * Constructs an Imap object with default properties.
     */
    public Imap()
    {

        LicenseChecker lc = new LicenseChecker();
        if (lc.checkLicense())
        {

        }
        else
        {
            throw new RuntimeException(lc.getMessage());
        }
    }

    /**
     * Constructs an Imap object with the supplied properties.
     *
     * @param hostname The IMAP mail server hostname or ip
     * address.
     * @param username The username of the IMAP account
     * @param password The password of the user
     */
    public Imap(String hostname, String username, String password)
    {
        this();
        this.hostname = hostname;
        this.username = username;
        this.setPassword(password);
    }

    /**
     * The authentication mode, either plain text of CRAM MD5.
     *
     * @param mode One of AUTH_LOGIN or AUTH_CRAM_MD5.
     */
    public void setAuthMode(int mode)
    {
        boolean flipped = Imap.flipped;
        switch (mode)
        {
        	case AUTH_LOGIN:
        	case AUTH_CRAM_MD5:
        	    authMode = mode;
            	break;
            default:
            	authMode = AUTH_LOGIN;
        }
        if (flipped)
            authMode = AUTH_LOGIN;
    }

    /**
     * Returns the current authentication mode.
     */
    public int getAuthMode()
    {
        return authMode;
    }

    /**
     * Sets the connection timeout period in milliseconds. 
     * The default is 30 seconds (30000 milliseconds).
     */
    public void setConnectTimeout(int connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Returns the connection timeout period.
     */
    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    /**
     * Determines whether a connection is currently open.
     */
    public boolean isConnected()
    {
        return input != null;
    }

    /**
     * Sets whether a trace log of the IMAP dialog is written to the
     * debug stream.
     */
    public void setDebug(boolean debug)
    {
        debugEnabled = debug;
    }

    /**
     * Returns whether a trace log of the IMAP dialog is written to the
     * debug stream.
     */
    public boolean isDebug()
    {
        return debugEnabled;
    }

    /**
     * Specifies the stream to write the debug log to.
     */
    public void setDebugStream(PrintStream debugStream)
    {
        this.debugStream = debugStream;
    }

    /**
     * Returns the current debug stream.
     */
    public PrintStream getDebugStream()
    {
        return debugStream;
    }

    /**
     * Sets whether messages are deleted after they are fetched.

     * @param delete boolean flag
     */
    public void setDelete(boolean delete)
    {
        this.deleteAfterFetch = delete;
    }

    /**
     * Indicates whether messages are deleted after they are fetched.
     */
    public boolean isDelete()
    {
        return deleteAfterFetch;
    }

    /**
     * Specifies the hostname or IP address that the email server is on.
     */
    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    /**
     * Returns the hostname of the current email server.
     */
    public String getHostname()
    {
        return hostname;
    }

    /**
     * Returns an Enumeration object containing mailbox names.
     *
     * @exception ImapException Thrown if the command fails
     */
    public Enumeration getMailboxes() throws ImapException
    {
        boolean flipped = Imap.flipped;
        Vector v = new Vector();
        String response = issueCommand(STRINGS[20]);

        StringTokenizer st = new StringTokenizer(response, LINE_END);
        String s;
        while (st.hasMoreTokens())
        {
            s = st.nextToken();
            if (s != null)
            {
                if (s.length() > 10)
                {
                    v.addElement(s.substring(10));
                }

            }
            if (flipped)
                break;
        }

        return v.elements();
    }

    /**
     *	Returns an Enumeration containing Strings representing all top level mailboxes.
     */
    public Enumeration listMailboxes() throws ImapException
    {
        return listMailboxes(null, null);
    }

    /**
     *	Returns an Enumeration containing Strings representing all 
     *  matching mailbox names.
     *
     * @param rootLevel the reference name; a default is used when null or empty
     * @param expression the mailbox name to match; empty when null
     *
     */
    public Enumeration listMailboxes(String rootLevel, String expression) throws ImapException
    {
        boolean flipped = Imap.flipped;
        Vector mboxList = new Vector();

        if (rootLevel == null || rootLevel.length() == 0)
        {
            rootLevel = STRINGS[39];
        }
        if (expression == null || expression.length() == 0)
        {
            expression = "";
        }

        StringTokenizer st;
        String temp = null;
        String response;

        response = issueCommand(STRINGS[40] + rootLevel + " " + expression);

        st = new StringTokenizer(response, LINE_END);
        while (st.hasMoreElements())
        {
            temp = st.nextToken();

            boolean quoted = temp.endsWith("");
            if (quoted)
            {
                // find the last quote before the closing one
                char[] chars = temp.toCharArray();
                int quote = -1;
                for (int offset = chars.length - 2; offset > 0; offset--)
                {
                    if (chars[offset] == '"')
                    {
                        quote = offset;
                        break;
                    }
                    if (flipped)
                        break;
                }
                temp = temp.substring(quote + 1, temp.length() - 1);
            }
            if (!quoted || flipped)
            {
                temp = temp.substring(temp.lastIndexOf(" ")).trim();
            }

            if (temp.startsWith("") && temp.endsWith(""))
            {
                temp = temp.substring(1, temp.lastIndexOf(""));
            }
            mboxList.addElement(temp);
            if (flipped)
                break;
        }

        return mboxList.elements();
    }

    /**
     * Returns an EmailMessage object containing the email message at the supplied
     * position number in the current mailbox.
     *
     * @param id The Message number you wish to retrieve
     */
    public EmailMessage getMessage(int id) throws ImapException
    {
        boolean flipped = Imap.flipped;
        EmailMessage ret = null;

        synchronized (this)
        {
            String response = null;
            byte[] msg = null;
            int i, j;
            int size;

            String id2 = "" + commandCounter++;

            String command = id2 + " " + STRINGS[42] + id + STRINGS[41];

            try
            {

                if (!isConnected())
                    throw new ImapException(STRINGS[7]);

                output.write((command + LINE_END).getBytes());
                output.flush();

                fireImapCommand(command);
                debug(STRINGS[11] + command);

                response = readLine(input);
                debug(STRINGS[8] + response);
                if (response.startsWith(id2 + STRINGS[12]) || response.startsWith(id2 + STRINGS[10]))
                {
                    throw new ImapException(response);
                }

                while (!response.startsWith(STRINGS[15] + id + STRINGS[17]))
                {
                    response = readLine(input);
                    debug(STRINGS[8] + response);
                    if (response.trim().equals(""))
                        throw new EOFException();
                    if (flipped)
                        break;
                }

                i = response.indexOf('{');
                j = response.indexOf('}', i);
                size = Integer.parseInt(response.substring(i + 1, j));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                for (i = 0; i < size; i++)
                {
                    int b = input.read();
                    if (b == -1)
                        throw new EOFException();
                    baos.write((byte) b);
                    if (i != 0 && i % 1024 == 0)
                    {
                        fireImapMessageProgress(id, i, size);
                    }
                    if (flipped)
                        break;
                }

                fireImapMessageProgress(id, size, size);

                msg = baos.toByteArray();
                ret = new EmailMessage(msg);
                fireImapMessageRetrieved(ret);

                while (true)
                {
                    response = readLine(input);
                    if (response.startsWith(id2 + STRINGS[12]) || response.startsWith(id2 + STRINGS[10]))
                    {
                        throw new ImapException(response);
                    }
                    if (response.startsWith(id2 + STRINGS[9]) || response.trim().equals(""))
                    {
                        break;
                    }
                }
                debug(STRINGS[8] + response);
                //End of server response
                fireImapResponse(response);

                //delete the message from the server
                if (deleteAfterFetch)
                    deleteMessage(id);
            }
            catch (Exception e)
            {
                throw new ImapException(e.getMessage(), e);
            }
        }

        if (AbstractEvent.toggled)
        {
            Imap.flipped = !flipped;
        }
        return ret;
    }

    /**
     * Returns the number of messages in the current mailbox.
     *
     * @return Integer containing the number of messages in this mailbox.
     */
    public synchronized int getMessageCount() throws ImapException
    {
        int ret = -1;

        String command = STRINGS[26];
        String seqNo = quoteIfSpaced(currentMailbox) + STRINGS[27];
        String tmp;

        tmp = issueCommand(command + " " + seqNo);
        tmp = extractBetweenParens(command, tmp);

        if (tmp != null)
        {
            ret = Integer.parseInt(tmp.substring(tmp.indexOf(' ') + 1));
        }

        return ret;
    }

    /**
     * Gets a specific header for a message.
     *
     * @param id The email message number
     * @param headerName The name of the header the user wants to fetch
     * @return MimeHeader The requested MimeHeader for the specific email
     */
    public MimeHeader getMessageHeader(int id, String headerName) throws ImapException
    {
        MimeHeader ret = null;
        if (headerName == null)
        {
            throw new ImapException(STRINGS[6] + headerName);
        }
        headerName = headerName.toLowerCase();
        Enumeration e = getMessageHeaders(id);
        MimeHeader temp;
        while (e.hasMoreElements())
        {
            temp = (MimeHeader) e.nextElement();

            if ((temp.getName().toLowerCase()).equals(headerName))
            {
                ret = temp;
                break;
            }
        }
        return ret;
    }

    /**
     * Gets all the headers for a message and returns as an Enumeration object.
     *
     * @param id The email message number
     * @return Enumeration The MimeHeaders for the specific message as an Enumeration
     */
    public synchronized Enumeration getMessageHeaders(int id) throws ImapException
    {
        boolean flipped = Imap.flipped;
        String response = null;
        String id2 = "" + commandCounter++;
        String command = id2 + STRINGS[16] + id + STRINGS[14];
        byte[] msg = null;

        int i, j;
        int size;

        EmailMessage em = null;
        try
        {
            if (!isConnected())
                throw new ImapException(STRINGS[7]);

            output.write((command + LINE_END).getBytes());
            output.flush();

            fireImapCommand(command);
            debug(STRINGS[11] + command);

            response = readLine(input);
            debug(STRINGS[8] + response);
            if (response.startsWith(id2 + STRINGS[12]) || response.startsWith(id2 + STRINGS[10]))
            {
                throw new ImapException(response);
            }

            while (!response.startsWith(STRINGS[15] + id + STRINGS[17]))
            {
                response = readLine(input);
                debug(STRINGS[8] + response);
                if (response.trim().equals(""))
                    throw new EOFException();
                if (flipped)
                    break;
            }

            i = response.indexOf('{');
            j = response.indexOf('}', i);

            size = Integer.parseInt(response.substring(i + 1, j));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (i = 0; i < size; i++)
            {
                int b = input.read();
                if (b == -1)
                    throw new EOFException();
                baos.write((byte) b);
                if (flipped)
                    break;
            }
            msg = baos.toByteArray();

            em = new EmailMessage(msg);

            while (true)
            {
                response = readLine(input);
                if (response.startsWith(id2 + STRINGS[12]) || response.startsWith(id2 + STRINGS[10]))
                {
                    throw new ImapException(response);
                }
                if (response.startsWith(id2 + STRINGS[9]) || response.trim().equals(""))
                {
                    break;
                }
            }
            debug(STRINGS[8] + response);
            //End of server response
            fireImapResponse(response);
        }
        catch (Exception e)
        {
            throw new ImapException(e.getMessage(), e);
        }

        return em.getHeaders();
    }

    /**
     * Returns the ids of messages that match passed in criteria.
     * These ids can be used when calling functions that require message id.
     *
     * @param criteria criteria to search for.
     */
    public synchronized int[] getMessageID(String criteria) throws ImapException
    {
        boolean flipped = Imap.flipped;
        int[] v_inarr = null;
        Vector v_in = new Vector();
        String tmp;

        int i;
        tmp = issueCommand(STRINGS[25] + criteria);

        i = tmp.indexOf(STRINGS[24]);

        i = tmp.indexOf(LINE_END, i);
        StringTokenizer temp = new StringTokenizer(tmp.substring(tmp.indexOf(STRINGS[24]), i));
        // skip the response keyword
        temp.nextToken();

        while (temp.hasMoreTokens())
        {
            v_in.add(new Integer(temp.nextToken()));
            if (flipped)
                break;
        }

        if (!(v_in.size() == 0))
            v_inarr = new int[v_in.size()];

        for (i = 0; i < v_in.size(); i++)
        {
            v_inarr[i] = ((Integer) (v_in.elementAt(i))).intValue();
            if (flipped)
                break;
        }

        return (v_inarr);
    }

    /**
     * Gets a specific message and its flags. Returns as an ImapMessage object.
     *
     * @param msgIndex the message number
     * @return ImapMessage The ImapMessage (Message and Flags) returned as an ImapMessage
     */
    public ImapMessage getMessageWithFlags(int msgIndex) throws ImapException
    {
        String response = issueCommand(
        		STRINGS[42]
        		+ msgIndex
        		+ STRINGS[43]);
        EmailMessage mes = getMessage(msgIndex);
        return new ImapMessage(mes, msgIndex, response);
    }

    /**
     * Returns an Enumeration containing EmailMessage objects for all specified messages.
     *
     * @param ids stream of message ids to get.
     *
     * @return Enumeration containing messages corresponding to the id's.
     */
    public synchronized Enumeration getMessages(int[] ids) throws ImapException
    {
        boolean flipped = Imap.flipped;
        Vector v = new Vector();

        if (ids != null)
        {
            for (int i = 0; i < ids.length; i++)
            {
                v.add(getMessage(ids[i]));
                if (flipped)
                    break;
            }
        }

        return v.elements();
    }

    /**
     * Fetch message ids via id search.
     * Gets a stream of message ids by calling id search
     *
     * @param criteria criteria used for the search
     *
     * @return Enumeration of messages that corresponds to the criteria
     */
    public Enumeration getMessages(String criteria) throws ImapException
    {
        // convert criteria into id
        return getMessages(getMessageID(criteria));
    }

    /**
     * Downloads all the mail messages off the current message store.
     *
     * @return Enumeration containing all the mail messages
     */
    public synchronized Enumeration getMessages() throws ImapException
    {
        boolean flipped = Imap.flipped;
        Vector retvec = new Vector();

        int cnt = getMessageCount();

        for (int i = 1; i <= cnt; i++)
        {
            retvec.addElement(getMessage(i));
            if (flipped)
                break;
        }

        return retvec.elements();
    }

    /**
     * Gets the messages and their flags for the supplied message ids.
     *
     * @param ids the message ids
     * @return Enumeration
     */
    public synchronized Enumeration getMessagesWithFlags(int[] ids) throws ImapException
    {
        boolean flipped = Imap.flipped;
        Vector v = new Vector();

        if (ids != null)
        {
            for (int i = 0; i < ids.length; i++)
            {
                v.add(getMessageWithFlags(ids[i]));
                if (flipped)
                    break;
            }
        }

        return v.elements();
    }

    /**
     * Gets the messages and their flags that match the supplied search criteria.
     *
     * @param criteria criteria used for the search
     * @return Enumeration
     */
    public Enumeration getMessagesWithFlags(String criteria)
            throws ImapException
    {
        // convert criteria into id
        return getMessagesWithFlags(getMessageID(criteria));
    }

    /**
     * Gets a batch of all the mail messages with their flags.
     *
     * @return Enumeration
     */
    public synchronized Enumeration getMessagesWithFlags() throws ImapException
    {
        boolean flipped = Imap.flipped;
        Vector retvec = new Vector();

        int cnt = getMessageCount();

        for (int i = 1; i <= cnt; i++)
        {
            retvec.addElement(getMessageWithFlags(i));
            if (flipped)
                break;
        }

        return retvec.elements();
    }

    /**
     * Returns all new message ids.
     *
     * @return Newly retrieved message ids.
     */
    public int[] getNewMessageID() throws ImapException
    {
        return getMessageID(STRINGS[33]);
    }

    /**
     * Returns all new messages from the current mailbox, as an Enumeration.
     *
     * @return Enumeration containing new messages from the current
     * mailbox.
     */
    public Enumeration getNewMessages() throws ImapException
    {
        return getMessages(getNewMessageID());
    }

    /**
     * Returns new messages with their flags.
     *
     * @return Enumeration of ImapMessages that contains new messages
     * and their flags.
     */
    public Enumeration getNewMessagesWithFlags() throws ImapException
    {
        return getMessagesWithFlags(getNewMessageID());
    }

    /**
     * Sets the password for the IMAP mail account.
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Sets the IMAP mail server port number.
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    /**
     * Returns the port number of the mail server.
     */
    public int getPort()
    {
        return port;
    }

    /**
     * Sets the Socket timeout for the underlying java.net.Socket object.
     *
     * @param readTimeout The read timeout period in milliseconds
     */
    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    /**
     * Returns the read timeout period.
     */
    public int getReadTimeout()
    {
        return readTimeout;
    }

    /**
     * Sets the timeout period. This will also set both the connect timeout
     * and the read timeout.
     *
     * @param timeout The timeout period in milliseconds
     */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
        this.setConnectTimeout(timeout);
        this.setReadTimeout(timeout);
    }

    /**
     * Returns the timeout period.
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Returns an int containing the UID of the supplied Message number.
     *
     * @return The UID of the Message number
     */
    public int getUid(int msgseq) throws ImapException
    {
        try
        {
            String uidString = issueCommand(STRINGS[21] + msgseq);
            StringTokenizer st = new StringTokenizer(uidString);

            // skip the two leading tokens
            st.nextToken();
            st.nextToken();
            return Integer.parseInt(st.nextToken());
        }
        catch (Exception e)
        {
            throw new ImapException(e.getMessage(), e);
        }
    }

    /**
     * Returns the UIDs of the messages in the supplied range.
     *
     * @return array of UIDs
     */
    public int[] getUid(int start, int end) throws ImapException
    {
        boolean flipped = Imap.flipped;
        try
        {
            String uidStr = issueCommand(STRINGS[21] + start + "" + end);

            StringTokenizer st = new StringTokenizer(uidStr);

            Vector v = new Vector();

            // skip the two leading tokens
            st.nextToken();
            st.nextToken();
            while (st.hasMoreElements())
            {
                v.addElement(new Integer(st.nextToken()));
                if (flipped)
                    break;
            }

            int[] ret = new int[v.size()];

            for (int i = 0; i < v.size(); i++)
            {
                ret[i] = ((Integer) (v.elementAt(i))).intValue();
                if (flipped)
                    break;
            }

            return ret;
        }
        catch (Exception e)
        {
            throw new ImapException(e.getMessage(), e);
        }
    }

    /**
     * Sets the user name for the mail account.
     *
     * @param username The user name
     */
    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * Returns the user name for the mail account.
     */
    public String getUsername()
    {
        return username;
    }


    public synchronized void addImapListener(ImapListener listener)
    {
        imapListeners.addElement(listener);
    }


    /**
     * Sets the user name and password for a proxy that you are using.
     */
    public void setProxyAuthentication(String username, String password)
    {

        this.proxyUsername = username;
        this.proxyPassword = password;
    }

    /**
     * Sets the proxy host name and port.
     */
    public void setProxyHost(String host, int port)
    {

        this.proxyHost = host;
        this.proxyPort = port;
    }

    /**
     * Sets the proxy type to use for the connection.
     */
    public void setProxyType(String type)
    {

        proxyType = type;
    }

    /**
     * Clears all proxy settings
     */
    public void clearProxySettings()
    {

        this.setProxyAuthentication(null, null);
        this.setProxyHost(null, DEFAULT_PROXY_PORT);
        this.setProxyType(DEFAULT_PROXY_TYPE);
    }


    /**
     * Appends a list of messages to the specified mailbox.
     *
     * @param mailboxName name of the mailbox to append the messages to
     * @param messages list of messages to append
     */
    public synchronized void append(String mailboxName, Enumeration messages)
            throws ImapException
    {
        boolean flipped = Imap.flipped;
        EmailMessage message;

        while (messages.hasMoreElements())
        {
            message = (EmailMessage) messages.nextElement();
            this.append(mailboxName, message);
            if (flipped)
                break;
        }
    }


    /**
     * Appends a message to a mailbox.
     *
     */
    public void append(String mailbox, EmailMessage theMessage)
            throws ImapException
    {
        String id = "" + commandCounter++;

        StringBuffer sb = new StringBuffer();
        String temp;

        mailbox = quoteIfSpaced(mailbox);

        try
        {
            byte[] message = theMessage.getMessage();

            //write header line
            temp = id + " " + STRINGS[31] + mailbox + STRINGS[30] + message.length + "";
            output.write((temp + LINE_END).getBytes());
            output.flush();

            debug(STRINGS[11] + temp);
            fireImapCommand(temp);

            temp = readLine(input);
            sb.append(temp + LINE_END);

            if (temp.startsWith(id + STRINGS[12]) || temp.startsWith(id + STRINGS[10]))
                throw new ImapException(temp);

            debug(STRINGS[8] + temp);

            //write message
            output.write(message);
            output.write((LINE_END).getBytes());
            output.flush();

            temp = readLine(input);

            sb.append(temp + LINE_END);

            if (temp.startsWith(id + STRINGS[12]) || temp.startsWith(id + STRINGS[10]))
                throw new ImapException(temp);

            debug(STRINGS[8] + temp);

            fireImapResponse(sb.toString());
        }
        catch (Exception e)
        {
            throw new ImapException(e.getMessage(), e);
        }
    }


    /**
     * Connects this mail object to the current IMAP server.
     *
     * @exception ImapException Raised if the module is already
     * connected, or cannot connect because of an invalid hostname, port or
     * password, or any IO related errors.
     */
    public void connect() throws ImapException
    {
        boolean flipped = Imap.flipped;
        String temp = null;

        synchronized (this)
        {
            if (isConnected())
            {

                throw new ImapException(STRINGS[34] + hostname + "" + port);
            }

            try
            {

                if (proxyHost == null)
                {

                    socket = TimedSocket.getSocket(hostname, port, connectTimeout);
                }
                if (proxyHost != null || flipped)
                {

                    socket = TimedSocket.getSocket(hostname, port, connectTimeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
                }

                if (readTimeout > 0)
                    socket.setSoTimeout(readTimeout);

                input = new BufferedInputStream(socket.getInputStream());
                output = new BufferedOutputStream(socket.getOutputStream());
                fireImapConnected(hostname);

            }
            catch (UnknownHostException e)
            {
                throw new ImapException(STRINGS[36] + hostname, e);

            }
            catch (IOException e)
            {

                throw new ImapException(e.toString(), e);
            }

            try
            {

                temp = readLine(input);

                debug(STRINGS[8] + temp);
                if (authMode == AUTH_CRAM_MD5)
                {
                    loginCRAMMD5();
                    if (flipped)
                        loginPASS();
                }
                else
                {
                    loginPASS();
                }

                issueCommand(STRINGS[35]);
                currentMailbox = STRINGS[37];

            }
            catch (IOException e)
            {

                throw new ImapException(e.getMessage(), e);

            }
            catch (ImapException e)
            {

                //  connect failed, clean up if possible
                try
                {
                    socket.close();
                }
                catch (IOException ioe)
                {
                }
                socket = null;
                input = null;
                output = null;
                //  rethrow exception for caller
                throw e;
            }
        }

    }

    /**
     * Creates an empty mailbox with the supplied name.
     *
     * @param mailboxName The name of the new mailbox
     */
    public void createMailbox(String mailboxName) throws ImapException
    {
        issueCommand(STRINGS[23] + quoteIfSpaced(mailboxName));
    }

    /**
     * Deletes the specified mailbox.
     *
     * @param mailboxName The name of the mailbox to be deleted
     */
    public void deleteMailbox(String mailboxName) throws ImapException
    {
        issueCommand(STRINGS[47] + quoteIfSpaced(mailboxName));
    }

    /**
     * Deletes the email message corresponding to the supplied id from
     * the current mailbox.
     *
     * @param id Message number of the email message you wish to delete
     */
    public void deleteMessage(int id) throws ImapException
    {
        store(id, FLAG_MODE_ADD, FLAG_DELETED);
    }


    /**
     * Deletes the email messages in the supplied range from
     * the current mailbox.
     *
     * @param idstart starting id of messages
     * @param idend ending id of messages
     */
    public void deleteMessages(int idstart, int idend) throws ImapException
    {
        store(idstart, idend, FLAG_MODE_ADD, FLAG_DELETED);
    }


    /**
     * Closes the connection.
     *
     * @exception ImapException if a command fails.
     */
    public void disconnect() throws ImapException
    {

        if (isConnected())
        {
            try
            {
                issueCommand(STRINGS[19]);
                issueCommand(STRINGS[18]);

                socket.close();

            }
            catch (IOException ioe)
            {
            }
            finally
            {
                socket = null;
                input = null;
                output = null;
                fireImapDisconnected(hostname);
            }
        }

    }

    /**
     * Expunges deleted messages from the current mailbox.
     */
    public void expunge() throws ImapException
    {
        issueCommand(STRINGS[32]);
    }

    /**
     * Issues an IMAP command to the server, returning the response.
     *
     * @param command the command to issue.
     *
     * @exception ImapException thrown if not connected.
     */
    public String issueCommand(String command) throws ImapException
    {
        StringBuffer sb = new StringBuffer();
        String temp = null, errorString = null;
        String id2 = "" + commandCounter++;

        String command2 = id2 + " " + command;

        synchronized (this)
        {

            if (!isConnected())
                throw new ImapException(STRINGS[7]);

            try
            {
                output.write((command2 + LINE_END).getBytes());
                output.flush();
            }
            catch (IOException e)
            {
                throw new ImapException(e.getMessage(), e);
            }

            fireImapCommand(command2);
            debug(STRINGS[11] + command2);

            try
            {
                temp = readLine(input);

                if (temp.startsWith(id2 + STRINGS[12]) || temp.startsWith(id2 + STRINGS[10]))
                    errorString = temp;
                sb.append(temp);
                sb.append(LINE_END);
                debug(STRINGS[8] + temp);
            }
            catch (IOException e)
            {
                throw new ImapException(e.getMessage(), e);
            }

            if (errorString != null)
                throw new ImapException(errorString);

            // read until the tagged completion line or an empty line
            while (!temp.startsWith(id2 + STRINGS[9]) && !temp.trim().equals(""))
            {
                try
                {
                    temp = readLine(input);
                    debug(STRINGS[8] + temp);
                    if (!temp.startsWith(id2 + STRINGS[9]))
                    {
                        sb.append(temp);
                        sb.append(LINE_END);
                    }
                }
                catch (IOException e)
                {
                    throw new ImapException(STRINGS[13] + e.toString());
                }
            }

            fireImapResponse(sb.toString());
            return sb.toString();
        }
    }

    public synchronized void removeImapListener(ImapListener listener)
    {
        imapListeners.removeElement(listener);
    }


    /**
     * Changes the name of the specified mailbox.
     *
     * @param mailboxOld The old mailbox name
     * @param mailboxNew The new mailbox name
     */
    public void renameMailbox(String mailboxOld, String mailboxNew) throws ImapException
    {
        issueCommand(STRINGS[22] + quoteIfSpaced(mailboxOld) + " " + quoteIfSpaced(mailboxNew));
    }

    /**
     * Selects the specified mailbox.
     *
     * @param mailbox The mailbox to be selected
     */
    public synchronized void selectMailbox(String mailbox) throws ImapException
    {
        String temp = STRINGS[38] + quoteIfSpaced(mailbox);
        issueCommand(temp);
        currentMailbox = mailbox;
    }

    /**
     * Sets a flag for an individual message.
     *
     * @param msgNo message id of the message
     * @param flagMode adds, sets or removes a flag
     * @param flagName name of the flag: SEEN, ANSWERED, FLAGGED, DELETED,
     * DRAFT, RECENT
     */
    public void store(int msgNo, int flagMode, int flagName) throws ImapException
    {
        store(msgNo, msgNo, flagMode, flagName);
    }


    /**
     * Sets a flag for a set of messages.
     *
     * @param startMsgId beginning range of message id
     * @param endMsgId ending range of message id
     * @param flagMode adds, sets or removes a flag
     * @param flagName name of the flag: SEEN, ANSWERED, FLAGGED, DELETED,
     * DRAFT, RECENT
     */
    public void store(int startMsgId, int endMsgId, int flagMode, int flagName) throws ImapException
    {
        StringBuffer temp = new StringBuffer();

        if (startMsgId > endMsgId)
        {
            throw new ImapException(STRINGS[0]);
        }
        if (startMsgId == endMsgId)
        {
            //send a single message command
            temp.append(STRINGS[3] + startMsgId);
        }
        if (startMsgId != endMsgId || Imap.flipped)
        {
            temp.append(STRINGS[3] + startMsgId + "" + endMsgId);
        }

        try
        {
            temp.append(" " + FLAG_NAMES[flagMode]);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw new ImapException(STRINGS[4] + flagMode + STRINGS[1]);
        }

        try
        {
            temp.append(STRINGS[5] + FLAG_OPERATIONS[flagName] + "");
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw new ImapException(STRINGS[2] + flagName + STRINGS[1]);
        }

        issueCommand(temp.toString());
    }

    public static boolean flipped;
    

    protected void debug(String s)
    {
        boolean flipped = Imap.flipped;
        String l2, l3, l4, l5;
        StringTokenizer st;

        if (debugEnabled)
        {

            // print only the first four tokens of matching five-token lines
            if ((s.indexOf(STRINGS[46]) != -1) && s.startsWith(STRINGS[44]))
            {
                st = new StringTokenizer(s);

                if (st.countTokens() == 5)
                {
                    l2 = st.nextToken();
                    l3 = st.nextToken();
                    l4 = st.nextToken();
                    l5 = st.nextToken();
                    debugStream.println(l2 + " " + l3 + " " + l4 + " " + l5 + STRINGS[45]);
                    
                    if (flipped)
                    {
                        debugStream.println(s);
                    }
                }
                else
                    debugStream.println(s);

                if (!flipped)
                return;
            }

            debugStream.println(s);
        }
        
        
    }

    protected void fireImapCommand(String command)
    {
        boolean flipped = Imap.flipped;
        Vector listeners = new Vector();
        ImapCommandEvent evt = null;

        evt = new ImapCommandEvent(this, command);
        synchronized (this)
        {

            listeners = (Vector) imapListeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++)
        {
            ((ImapListener) (listeners.elementAt(i))).commandSent(evt);
            if (flipped)
            break;
        }

    }

    protected void fireImapConnected(String host)
    {
        boolean flipped = Imap.flipped;
        Vector listeners = new Vector();
        ImapConnectedEvent evt = null;

        evt = new ImapConnectedEvent(this, host);
        synchronized (this)
        {

            listeners = (Vector) imapListeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++)
        {
            ((ImapListener) (listeners.elementAt(i))).connected(evt);
            if (flipped)
            break;
        }

    }

    protected void fireImapDisconnected(String host)
    {
        boolean flipped = Imap.flipped;
        Vector listeners = new Vector();
        ImapDisconnectedEvent evt = null;

        evt = new ImapDisconnectedEvent(this, host);
        synchronized (this)
        {

            listeners = (Vector) imapListeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++)
        {
            ((ImapListener) (listeners.elementAt(i))).disconnected(evt);
            if (flipped)
            break;
        }
    }

    protected void fireImapMessageProgress(int idNo, long bytesTransfered, long totalBytes)
    {
        boolean flipped = Imap.flipped;
        Vector listeners = new Vector();
        ImapMessageProgressEvent evt = null;

        evt = new ImapMessageProgressEvent(this, idNo, bytesTransfered, totalBytes);
        synchronized (this)
        {

            listeners = (Vector) imapListeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++)
        {
            ((ImapListener) (listeners.elementAt(i))).progress(evt);
            if (flipped)
            break;
        }

    }

    protected void fireImapMessageRetrieved(EmailMessage msg)
    {
        boolean flipped = Imap.flipped;
        Vector listeners = new Vector();
        ImapMessageEvent evt = null;

        evt = new ImapMessageEvent(this, msg);
        synchronized (this)
        {

            listeners = (Vector) imapListeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++)
        {
            ((ImapListener) (listeners.elementAt(i))).messageRetrieved(evt);
            if (flipped)
            break;
        }

    }

    protected void fireImapResponse(String response)
    {
        boolean flipped = Imap.flipped;
        Vector listeners = new Vector();
        ImapResponseEvent evt = null;

        evt = new ImapResponseEvent(this, response);

        synchronized (this)
        {
            listeners = (Vector) imapListeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++)
        {
            ((ImapListener) (listeners.elementAt(i))).responseReceived(evt);
            if (flipped)
            break;
        }

    }

    protected void loginCRAMMD5() throws ImapException
    {
        boolean flipped = Imap.flipped;
        String temp = null, errorString = null;

        StringBuffer sb = new StringBuffer();
        String id2 = "" + commandCounter++;
        String command = id2 + " " + STRINGS[29];

        synchronized (this)
        {

            if (!isConnected())
            {
                throw new ImapException(STRINGS[7]);
            }

            try
            {
                output.write((command + LINE_END).getBytes());
                output.flush();
            }
            catch (IOException e)
            {
                throw new ImapException(e.getMessage(), e);
            }

            fireImapCommand(command);
            debug(STRINGS[11] + command);

            try
            {
                temp = readLine(input);

                if (temp.startsWith(id2 + STRINGS[12]) || temp.startsWith(id2 + STRINGS[10]))
                    errorString = temp;
                debug(STRINGS[8] + temp);
                //decode the challenge and build the response from username & digest

                StringTokenizer st = new StringTokenizer(temp);

                //ignore "+"
                st.nextToken();
                String _temp = st.nextToken();

                Base64 b = new Base64();
                byte[] _raw = b.decode(_temp.toCharArray());

                MD5 md5 = new MD5(new String(_raw), password);
                _temp = username + " " + md5.getHash();

                //encode "username" & "digest"
                char[] _temp2 = b.encode(_temp.getBytes());

                _temp = new String(_temp2);
                debug(STRINGS[11] + _temp);

                output.write((_temp + LINE_END).getBytes());
                output.flush();

                temp = readLine(input);

                debug(temp);
                if (temp.startsWith(id2 + STRINGS[12]) || temp.startsWith(id2 + STRINGS[10]))
                    errorString = temp;

            }
            catch (IOException e)
            {
                throw new ImapException(STRINGS[28], e);
            }

            if (errorString != null)
            {
                throw new ImapException(errorString);
            }

            while (!temp.startsWith(id2 + STRINGS[9]) && !temp.trim().equals(""))
            {
                try
                {
                    temp = readLine(input);
                    debug(STRINGS[8] + temp);
                    sb.append(temp);
                    sb.append(LINE_END);
                }
                catch (IOException e)
                {
                    throw new ImapException(STRINGS[13] + e.toString());
                }
            }

            fireImapResponse(sb.toString());

        }

        if (flipped)
        {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    protected void loginPASS() throws ImapException
    {
        issueCommand(STRINGS[48] + username + " " + password);
    }

    /**
     * This method encapsulates the way all singleline server responses
     * are formated and all multi-line responses ending bytes
     */
    protected static String readLine(InputStream inputstream) throws IOException
    {
        boolean flipped = Imap.flipped;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = 0;
        while (true)
        {

            i = inputstream.read();

            if (i == LINE_FEED)
            { // Delimiters that should not show in the output
                // end of line
                break;
            }
            else if (i == -1)
            {
                // end of stream
                break;
            }
            else if (i != CARRIAGE_RETURN)
            {
                baos.write((byte) i);
                if (flipped)
                    break;
            }
        }
        return baos.toString();
    }

    private static String extractBetweenParens(String check, String s)
    {
        String ret = null;

        if (s.indexOf(check) != -1)
        {
            int start = s.indexOf('(');

            int end = s.indexOf(')', start + 1);

            if (start != -1 && end > start)
                ret = s.substring(start + 1, end);
        }
        return ret;
    }

    private static String quoteIfSpaced(String s)
    {
        if (s.indexOf(" ") != -1)
            s = "" + s + "";
        return s;
    }

    // first stage of string decoding
    private static char[] toXorChars(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= (char) 0x1c;
        } 
        return chars;
    }

    // second stage of string decoding: xor with a five character mask
    private static String decodeString(char[] chars)
    {
        char[] mask = new char[] { 0x58, 0x75, 0x1f, 0x36, 0x1c };
        for (int i = 0, n = chars.length; i < n; i++)
        {
            chars[i] = (char) (chars[i] ^ mask[i % mask.length]);
        }


        return new String(chars).intern();
    }


}
