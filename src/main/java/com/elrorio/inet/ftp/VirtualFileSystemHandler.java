/*
 * Wires a file-system-backed command set into a connection and answers two request types on it. On
 * a ResultEvent it registers its codecs into the event's context and binds itself as handler for
 * NoParameterRequest and FileUploadEvent2. A NoParameterRequest gets a 215 reply with the current
 * date formatted. A FileUploadEvent2 raises an ErrorEvent2 for the logged-in account and replies
 * COMMAND_OK. Each caught exception type is mapped to a NOT_LOGGED_IN or INSUFFICIENT_STORAGE
 * reply, whose text comes from the context's resource bundle using keys in a static table.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.DefaultConnectionSettings;
import com.elrorio.inet.DefaultStreamSession;
import com.elrorio.inet.ErrorEvent2;
import com.elrorio.inet.IndexedRef;
import com.elrorio.inet.InetException;
import com.elrorio.inet.PolicyException;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VirtualFileSystemHandler extends AbstractCommandHandler implements DataEventHandler, NoParameterRequestHandler, DeleteEventHandler {

    /**
     * These codec instances are shared by every handler instance and are added to a context by
     * registerHandlers. The field is protected so subclasses can reuse or replace it.
     */
    protected static final Codec[] handlers = new Codec[] {
        new PrimaryHandler(),
        new SpacedPairCodec()
    };

    /**
     * Twelve texts decoded when the class loads. Most serve as bundle keys; entry 7 is used
     * directly as a list separator, and entry 1 is used both as a bundle key and as a direct
     * fallback message.
     */
    private static final String[] strings = new String[] {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };


    /**
     * The provider is passed to AbstractCommandHandler; this class keeps no state of its own
     * beyond the static tables.
     */
    public VirtualFileSystemHandler(FileSystemProvider fsp) {
        super(fsp);
    }


    /**
     * Codecs are registered before the events are bound. Both steps are protected methods, so a
     * subclass can override either one.
     */
    public void handle(ResultEvent resultEvent) {
        ConnectionContext2 context = resultEvent.getPayload();

        registerHandlers(context);
        bindEvents(context);
    }

    public void handleNoParameterRequest(NoParameterRequest request) {
        // Replies with code 215 and text produced by formatting the current date, then marks the
        // request handled.
        sendMessage(request.getContext(), 215, (new SimpleDateFormat("")).format(new Date()));
        request.setHandled();
    }

    /**
     * The event's job is used as the connection context for every reply sent from this method.
     */
    public void handle(FileUploadEvent2 evt) {
        ConnectionContext2 context = evt.getJob();

        try {
            FileSession session = getFileContext((EventContext) context);
            // Because these calls sit inside the try, an exception of any caught type that they
            // throw also becomes a reply.
            requireContext(session);

            (new ErrorEvent2(context, session.account.getLogin(), evt.getArgument(), evt.getLabel())).raise();
            // COMMAND_OK is sent only when the ErrorEvent2 is raised without throwing a caught
            // exception.
            sendMessageByCode(context, FtpReply.COMMAND_OK);

        } catch (AccessDeniedException ade) {
            sendMessageByCode(context, FtpReply.NOT_LOGGED_IN);

            return;

        } catch (DefaultStreamSession ss) {
            sendMessage(context, FtpReply.INSUFFICIENT_STORAGE, getBundleString(context, VirtualFileSystemHandler.strings[3]));

            return;

        } catch (DefaultConnectionSettings cs) {
            sendMessage(context, FtpReply.INSUFFICIENT_STORAGE, getBundleString(context, VirtualFileSystemHandler.strings[0]));

            return;

        } catch (PolicyException pe) {
            sendMessage(context, FtpReply.INSUFFICIENT_STORAGE, describeError(context, pe));

            return;

        } catch (IndexedRef ir) {
            // The index is placed into argument 0 of the bundle pattern. MessageFormat formats the
            // Integer with the locale's number grouping, so an index of 1500 appears as 1,500 in
            // an English locale.
            sendMessage(context, FtpReply.INSUFFICIENT_STORAGE, (new MessageFormat(getBundleString(context, VirtualFileSystemHandler.strings[2]))).format(new Object[] {
                new Integer(ir.getIndex())
            }));

            return;

        } catch (InetException ie) {
            sendMessage(context, FtpReply.INSUFFICIENT_STORAGE, getBundleString(context, VirtualFileSystemHandler.strings[1]));

            return;

        } finally {
            // Runs on every path, including the early returns in the catch blocks and any
            // exception that is not caught, so the event is always marked handled.
            evt.setHandled();
        }

    }

    /**
     * All codecs from the shared static array are added to the given context.
     */
    protected void registerHandlers(ConnectionContext2 context) {
        addResults(context, VirtualFileSystemHandler.handlers);
    }

    /**
     * Binds this instance to both event classes in the given context; a context that is never
     * passed here gets neither binding.
     */
    protected void bindEvents(ConnectionContext2 context) {
        context.bind(NoParameterRequest.class, this);
        context.bind(FileUploadEvent2.class, this);
    }

    /**
     * Picks one of four messages depending on whether the exception has a value and whether it has
     * flags: both, value only, flags only, or neither. The last case returns table entry 1
     * directly, without a bundle lookup.
     */
    private String describeError(ConnectionContext2 context, PolicyException pe) {
        if (pe.getValue() != null && pe.hasFlags())
            return (new MessageFormat(getBundleString(context, VirtualFileSystemHandler.strings[4]))).format(new Object[] {
                pe.getValue(),
                this.describeFlags(context, pe)
            });

        else if(pe.getValue() != null)
            return (new MessageFormat(getBundleString(context, VirtualFileSystemHandler.strings[6]))).format(new Object[] {
                pe.getValue()
            });

        else if (pe.hasFlags())
            return (new MessageFormat(getBundleString(context, VirtualFileSystemHandler.strings[5]))).format(new Object[] {
                this.describeFlags(context, pe)
            });

        return VirtualFileSystemHandler.strings[1];
    }

    /**
     * Builds a list with one bundle text per set flag. Each append checks sb.length() first, so
     * the separator goes only between items. For example, when only the first and third flags are
     * set, the result is entry 9's text, the separator, then entry 8's text.
     */
    private String describeFlags(ConnectionContext2 context, PolicyException pe) {
        StringBuffer sb = new StringBuffer();

        if (pe.hasFirstFlag()) 
            sb.append(getBundleString(context, VirtualFileSystemHandler.strings[9]));

        if (pe.hasSecondFlag()) 
            sb.append(((sb.length() > 0) ? VirtualFileSystemHandler.strings[7] : "")).append(getBundleString(context, VirtualFileSystemHandler.strings[11]));

        if (pe.hasThirdFlag()) 
            sb.append(((sb.length() > 0) ? VirtualFileSystemHandler.strings[7] : "")).append(getBundleString(context, VirtualFileSystemHandler.strings[8]));

        if (pe.hasSecondFlag()) 
            sb.append(((sb.length() > 0) ? VirtualFileSystemHandler.strings[7] : "")).append(getBundleString(context, VirtualFileSystemHandler.strings[10]));

        // Returns an empty string when no flag is set.
        return sb.toString();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        // A one-character input has its char XORed here with the key that fromXorChars uses at
        // positions where i % 5 is 4.
        if (chars.length < 2) chars[0] ^= (char) 61;

        return chars;
    }

    // Reverses the XOR obfuscation of string literals
    private static String fromXorChars(char[] input) {
        char[] chars = input;
        int length = input.length;

        // Each char is XORed in place with one of five keys chosen by its position modulo 5.
        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            char current = chars[i];
            byte key = 0;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 61;
            }

            target[i] = (char) (current ^ key);
        }

        String result = new String(chars);
        return result.intern();
    }

}
