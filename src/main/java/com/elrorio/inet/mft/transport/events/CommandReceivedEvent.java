/*
 * Event raised when a command is received on a transport session. Besides the connection
 * addresses, it carries the session id, an optional account, the command and its parameter string.
 * Handlers receive it through accept, which casts the generic EventHandler to the nested Handler,
 * so a dispatcher may only pass handlers that implement that interface. toString and getHelp take
 * their fixed text from a static label array prepared at class load by the toXorKey and xorDecode
 * pair.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public class CommandReceivedEvent extends AbstractTransportEvent {
    /**
     * Declared here rather than inherited, because this event extends AbstractTransportEvent
     * directly and has no file.
     */
    private final String sessionid;
    private final Account account;
    private final String command;
    private final String parameters;

    public CommandReceivedEvent(EventContext context, TransportAddress localAddress, TransportAddress remoteAddress, String sessionid, Account account, String command, String parameters) {
        super(context, localAddress, remoteAddress);
        this.sessionid = sessionid;
        this.account = account;
        this.command = command;
        this.parameters = parameters;
    }

    public String getSessionid() {
        return this.sessionid;
    }

    /**
     * Returns an empty string instead of null when the command came without an account; the two
     * getters below follow the same rule.
     */
    public String getUsername() {
        return this.account != null ? this.account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return this.account != null ? this.account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return this.account != null ? this.account.getUsername() : "";
    }

    public String getCommand() {
        return this.command;
    }

    public String getParameters() {
        return this.parameters;
    }

    @Override
    public String toString() {
        // Output order is label 4, session id, label 2, account, label 3, command, label 1,
        // parameters. Quotes follow the session id, command and parameters, and a brace closes the
        // text. A null account or parameters string is concatenated as "null".
        return labels[4] + this.sessionid + '\'' + labels[2] + this.account + labels[3] + this.command + '\'' + labels[1] + this.parameters + '\'' + '}';
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Holds five entries; label 0 is used only by getHelp, and the rest only by toString.
     */
    private static final String[] labels = new String[]{
            xorDecode(toXorKey("")),
            xorDecode(toXorKey("")),
            xorDecode(toXorKey("")),
            xorDecode(toXorKey("")),
            xorDecode(toXorKey(""))
    };

    private static char[] toXorKey(String str) {
        char[] out = str.toCharArray();
        // For a one-character input, the first char is flipped with 0x37, the same value xorDecode
        // applies at every position where i % 5 is 4.
        if (out.length < 2) {
            out[0] ^= 0x37;
        }
        return out;
    }

    // XOR-decodes an obfuscated string constant with a five-byte repeating key
    private static String xorDecode(char[] str) {
        // Works on the passed array directly; the String is built from the modified chars.
        char[] out = str;
        for (int i = 0, n = out.length; i < n; i++) {
            char c = out[i];
            // Example: index 12 gives 12 % 5 = 2, so that char is flipped with 0x23.
            switch (i % 5) {
                case 0:
                    c ^= 0x69;
                    break;
                case 1:
                    c ^= 0x0c;
                    break;
                case 2:
                    c ^= 0x23;
                    break;
                case 3:
                    c ^= 0x6c;
                    break;
                default:
                    c ^= 0x37;
                    break;
            }
            out[i] = c;
        }
        return new String(out).intern();
    }

    /**
     * A new Resources object is built on each call, named by label 0.
     */
    public static Resources getHelp() {
        return new Resources(labels[0]);
    }

    /**
     * Implemented by listeners for this event type; accept casts to this interface.
     */
    public interface Handler extends EventHandler {
        void handle(CommandReceivedEvent event);
    }
}
