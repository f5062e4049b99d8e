/*
 * Keeps three per-session transfer settings as context attributes, called type, format and
 * structure in the code, and maps each allowed combination of them to a Transfer. Each setting
 * command checks that its new value, joined with the two current ones, is a registered key before
 * storing it. It then replies COMMAND_OK or PARAMETER_NOT_IMPLEMENTED, or NOT_LOGGED_IN on
 * AccessDeniedException. A ResultEvent starts a session by resetting the settings, installing the
 * codecs and binding this handler. A ReplyEvent2 then gets the Transfer for the current
 * combination, and NoArgCommand3 restores the defaults.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpReply;
import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;

import java.util.Map;

public class FtpEventHandler extends AbstractCommandHandler implements
        DataEventHandler, TransferSettingsHandler, StringCommandHandler, StatEventHandler,
        SessionCommandHandler, ConnectionEventHandler {

    /**
     * One static array shared by every instance; installHandlers passes it to each session.
     */
    protected static final Codec[] handlers = new Codec[] {
            new StringCommandCodec(),
            new TextCodec(),
            new PairArgumentCodec()};

    /**
     * Keyed by the plain concatenation type + format + structure and filled by registerCommands
     * during construction.
     */
    protected final Map<String, Transfer> commands = CollectionTools.newMap();
    
    private static final String[] labels = new String[] {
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
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    /**
     * registerCommands runs inside the constructor, so an override executes before any field
     * initializer of a subclass.
     */
    public FtpEventHandler(FileSystemProvider fs) {
        super(fs);
        registerCommands();
    }

    public void handle(ResultEvent evt) {
        // Settings are reset before codecs and bindings are added, so the first command sees the
        // default values.
        ConnectionContext2 ctx = evt.getPayload();
        resetSession(ctx);
        installHandlers(ctx);
        bindEvents(ctx);
    }

    public void handle(ReplyEvent2 evt) {
        EventContext ctx = evt.getContext();
        String type = (String)ctx.getAttribute(labels[1]);
        String format = (String)ctx.getAttribute(labels[2]);
        String structure = (String)ctx.getAttribute(labels[0]);
        // Same key layout as isKnownCommand; if nothing matches, the event's reply is left
        // unchanged.
        String key = type + format + structure;
        Transfer xfer = commands.get(key);
        if(xfer != null)
            evt.setReply(xfer);
    }

    public void visit(StringCommand cmd) {
        ConnectionContext2 ctx = cmd.getJob();
        try {
            checkContext(ctx);
            runOperation(ctx);
            String param = cmd.getValue();
            String format = (String)ctx.getAttribute(labels[2]);
            String structure = (String)ctx.getAttribute(labels[0]);
            // Validated against the current format and structure, so after a successful set the
            // stored triple is a registered key.
            if(isKnownCommand(param, format, structure)) {
                ctx.setAttribute(labels[1], param);
                sendMessageByCode(ctx, FtpReply.COMMAND_OK);
            } else {
                sendMessageByCode(ctx, FtpReply.PARAMETER_NOT_IMPLEMENTED);
            }
        } catch(AccessDeniedException ade) {
            sendMessageByCode(ctx, FtpReply.NOT_LOGGED_IN);
        } finally {
            // Runs on every path, including denied access, so the command is always marked
            // handled.
            cmd.setHandled();
        }
    }

    public void handleStat(UpperCaseCommand2 cmd) {
        ConnectionContext2 ctx = cmd.getJob();
        try {
            checkContext(ctx);
            runOperation(ctx);
            String type = (String)ctx.getAttribute(labels[1]);
            String param = cmd.getArgument();
            String structure = (String)ctx.getAttribute(labels[0]);
            if(isKnownCommand(type, param, structure)) {
                ctx.setAttribute(labels[2], param);
                sendMessageByCode(ctx, FtpReply.COMMAND_OK);
            } else {
                sendMessageByCode(ctx, FtpReply.PARAMETER_NOT_IMPLEMENTED);
            }
        } catch(AccessDeniedException ade) {
            sendMessageByCode(ctx, FtpReply.NOT_LOGGED_IN);
        } finally {
            cmd.setHandled();
        }
    }

    public void handleEvent(UpperCaseCommand cmd) {
        ConnectionContext2 ctx = cmd.getJob();
        try {
            checkContext(ctx);
            runOperation(ctx);
            String type = (String)ctx.getAttribute(labels[1]);
            String format = (String)ctx.getAttribute(labels[2]);
            String param = cmd.getUpperCaseValue();
            // Only the structure slot changes here. The labels[11] attribute is taken from a
            // system property when the new value is empty, and is set to the labels[12] constant
            // otherwise.
            if(isKnownCommand(type, format, param)) {
                ctx.setAttribute(labels[0], param);
                ctx.setAttribute(labels[11],
                        "".equals(param) ?
                                System.getProperty(labels[13]) :
                                labels[12]);
                sendMessageByCode(ctx, FtpReply.COMMAND_OK);
            } else {
                sendMessageByCode(ctx, FtpReply.PARAMETER_NOT_IMPLEMENTED);
            }
        } catch(AccessDeniedException ade) {
            sendMessageByCode(ctx, FtpReply.NOT_LOGGED_IN);
        } finally {
            cmd.setHandled();
        }
    }

    /**
     * Restores the same defaults as at session start; no reply is sent here.
     */
    public void onEvent(NoArgCommand3 cmd) {
        resetSession(cmd.getJob());
    }

    protected void registerCommands() {
        // keys join the type, format and structure codes
        commands.put(labels[7], new TextTransfer());
        commands.put(labels[10], new TextTransfer(true));
        commands.put(labels[6], new CompressedTransfer());
        commands.put(labels[4], new CompressedTransfer(true));
        commands.put(labels[5], new CompressedTransferMode());
        commands.put(labels[3], new CompressedTransferMode(true));
        commands.put(labels[8], new EscapedTransfer());
        commands.put(labels[9], new EscapedTransfer(true));
    }

    protected void installHandlers(ConnectionContext2 ctx) {
        addResults(ctx, handlers);
    }

    protected void bindEvents(ConnectionContext2 ctx) {
        ctx.bind(ReplyEvent2.class, this);
        ctx.bind(StringCommand.class, this);
        ctx.bind(UpperCaseCommand2.class, this);
        ctx.bind(UpperCaseCommand.class, this);
        ctx.bind(NoArgCommand3.class, this);
    }

    /**
     * All three settings start empty, so the first check of any one setting uses empty strings for
     * the other two.
     */
    protected void resetSession(ConnectionContext2 ctx) {
        ctx.setAttribute(labels[1], "");
        ctx.setAttribute(labels[2], "");
        ctx.setAttribute(labels[0], "");
        ctx.setAttribute(labels[11],
                labels[12]);
    }

    protected boolean isKnownCommand(String type, String format,
                                     String structure) {
        // Example: values a, b and c form the key abc; a key with no entry means the combination
        // is rejected.
        final String key = type + format + structure;
        return commands.get(key) != null;
    }

    private static char[] toXorChars(String val) {
        final char[] chars = val.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 57;
            return chars;
        }
        return chars;
    }
    
    /**
     * XORs each character with a key chosen by index modulo 5 and interns the result.
     */
    private static String fromXorChars(final char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            final char ch = chars[i];
            final int j = i % 5;
            int enc = -1;
            switch (j) {
                case 0:
                    enc = 38;
                    break;
                case 1:
                    enc = 82;
                    break;
                case 2:
                    enc = 91;
                    break;
                case 3:
                    enc = 11;
                    break;
                default:
                    enc = 57;
                    break;
            }
            chars[i] = (char)(ch ^ enc);
        }
        return new String(chars).intern();
    }
}
