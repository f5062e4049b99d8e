/*
 * Base for FTP command handlers that reads per-connection state from an EventContext's attributes
 * and from ContextRegistry, and turns it into replies, codec registrations, posted requests and
 * access checks. The attribute names are static keys built once in the static block and shared by
 * every subclass. Reply text is looked up in a resource bundle by numeric reply code, so
 * sendMessageByCode runs getMessage, then getBundleString, then sendMessage, which wraps the text
 * in an FtpReply and fires it. The access checks signal refusal by throwing SecurityException or
 * AccessDeniedException rather than by returning a flag.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.CommandStream;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.ftp.handler.Credentials2;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractCommandHandler
{

    protected static final String SINK_KEY;
    protected static final String SESSION_KEY;
    protected static final String OPERATION_KEY;
    protected static final String LOCALE_KEY;
    protected static final String DEFAULT_LOCALE_KEY;
    protected static final String PENDING_OPERATION_KEY;
    protected static final String TIMEOUT_KEY;
    protected static final String PORT_KEY;
    protected static final String PATH_KEY;
    protected static final String USER_KEY;
    protected static final String HOST_KEY;
    protected static final String BUNDLE_NAME;
    /**
     * Provider supplied at construction; the constructor rejects null, so subclasses can use it
     * without checking.
     */
    protected final FileSystemProvider fileSystem;

    static
    {
        LOCALE_KEY = fromXorChars(toXorChars(""));
        DEFAULT_LOCALE_KEY = fromXorChars(toXorChars(""));
        OPERATION_KEY = fromXorChars(toXorChars(""));
        TIMEOUT_KEY = fromXorChars(toXorChars(""));
        HOST_KEY = fromXorChars(toXorChars(""));
        USER_KEY = fromXorChars(toXorChars(""));
        BUNDLE_NAME = fromXorChars(toXorChars(""));
        SESSION_KEY = fromXorChars(toXorChars(""));
        PENDING_OPERATION_KEY = fromXorChars(toXorChars(""));
        PATH_KEY = fromXorChars(toXorChars(""));
        PORT_KEY = fromXorChars(toXorChars(""));
        SINK_KEY = fromXorChars(toXorChars(""));
    }

    protected AbstractCommandHandler(FileSystemProvider fileSystem)
    {
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
    }

    /**
     * Registers each codec with the CommandStream stored under SINK_KEY, in array order; the
     * attribute must hold a CommandStream or the cast fails.
     */
    protected void addResults(EventContext context, Codec codecs[])
    {
        CommandStream stream = (CommandStream)context.getAttribute(SINK_KEY);
        for (int i = 0; i < codecs.length; i++)
        {
            stream.registerCodec(codecs[i]);
        }

    }

    /**
     * Resolves the bundle for the locale stored under LOCALE_KEY and returns the text for key.
     */
    protected String getBundleString(EventContext context, String key)
    {
        Locale locale = (Locale)context.getAttribute(LOCALE_KEY);
        ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
        if (bundle == null)
        {
            locale = (Locale)context.getAttribute(DEFAULT_LOCALE_KEY);
            bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
        }
        // Any exception from getString, such as a missing key, becomes an empty reply text instead
        // of propagating to the handler.
        try
        {
            return bundle.getString(key);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Reply texts are keyed by the decimal form of the code, so code 550 reads bundle key "550".
     */
    protected String getMessage(EventContext context, int messageCode)
    {
        return getBundleString(context, Integer.toString(messageCode));
    }

    protected void sendMessageByCode(EventContext context, int messageCode)
    {
        sendMessage(context, messageCode, getMessage(context, messageCode));
    }

    /**
     * The context must also be a ConnectionContext2; the reply is built for that connection and
     * fired at once.
     */
    protected void sendMessage(EventContext context, int messageCode, String message)
    {
        (new FtpReply((ConnectionContext2) context, messageCode, message)).fire3();
    }

    /**
     * Returns whatever ContextRegistry.OPERATION_CONTEXT holds for this context, cast to
     * FileSession.
     */
    protected FileSession getFileContext(EventContext context)
    {
        return (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
    }

    /**
     * Reads the binaryMode field of the session's FileSession.
     */
    protected boolean isFlagged(EventContext context)
    {
        return getFileContext(context).binaryMode;
    }

    /**
     * Wraps the credentials and path in a CommandRequest and posts it through the session. The
     * response is read from the request object that post returns, not from the one that was built.
     */
    protected TransferTask postRequest(ConnectionContext2 session, Credentials2 credentials, String targetPath)
        throws Request.RequestException
    {
        CommandRequest request = new CommandRequest(credentials, targetPath);
        request = session.post(request);
        return request.response;
    }

    protected void runOperation(ConnectionContext2 session)
    {
        (new SessionEvent(session)).fire();
    }

    /**
     * A secured file passes only when the session's FileSession has binaryMode set; an unsecured
     * file always passes. The session must also be an EventContext for the cast to succeed.
     */
    protected void checkWriteAccess(ConnectionContext2 session, VirtualFile file)
    {
        if (file.isSecured() && !isFlagged((EventContext) session))
        {
            throw new SecurityException();
        } else
        {
            return;
        }
    }

    /**
     * A secured file is refused when the session's connection is a SocketConnection; any other
     * connection type, or an unsecured file, passes.
     */
    protected void checkSocketAccess(ConnectionContext2 session, VirtualFile file)
    {
        if (!file.isSecured() || !(session.getConnection() instanceof SocketConnection))
        {
            return;
        } else
        {
            throw new SecurityException();
        }
    }

    /**
     * Blocks the caller until the TransferTask stored under PENDING_OPERATION_KEY is done; returns
     * at once when no task is stored.
     */
    protected void waitForPending(EventContext context)
    {
        TransferTask operation = (TransferTask)context.getAttribute(PENDING_OPERATION_KEY);
        if (operation != null)
        {
            operation.waitUntilDone();
        }
    }

    protected void checkContext(ConnectionContext2 session)
        throws AccessDeniedException
    {
        requireContext(getFileContext((EventContext) session));
    }

    /**
     * A FileSession with no account is refused with AccessDeniedException, so callers that pass
     * this check can rely on account being set.
     */
    protected void requireContext(FileSession fileSession)
        throws AccessDeniedException
    {
        if (fileSession.account == null)
        {
            throw new AccessDeniedException();
        }
    }

    // String deobfuscation helpers.
    private static final char[] toXorChars(final String plainString) {
        final char[] chars = plainString.toCharArray();
        final char key = 'y';
        if (chars.length < 2) {
            chars[0] ^= key;
        }
        return chars;
    }

    /**
     * XORs each char with a five-char key that repeats by index, i % 5, and interns the result so
     * equal keys share one String instance.
     */
    private static final String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char _char = "i\t.Ny".charAt(i % 5);
            chars[i] ^= _char;
        }

        return new String(chars).intern();
    }
}
