/*
 * Records a reply sent on a session as an event, keeping session id, account, reply text and
 * parameters alongside the local and remote addresses held by AbstractTransportEvent. The username
 * getters tolerate a missing account, toString assembles a one-line description from a table of
 * labels, and accept routes the event to the nested Handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

/**
 * Event generated when a reply has been sent.
 *
 * @see AbstractTransportEvent
 */
public class ReplySentEvent extends AbstractTransportEvent {

    private final String sessionid;

    /**
     * May be null; the three username getters check for that before reading it.
     */
    private final Account account;

    private final String reply;

    private final String parameters;

    /**
     * Built once at class initialization: index 0 is the help text, and indices 1 to 4 are the
     * pieces toString places between the field values.
     */
    private static final String[] labels = {decode(""), decode(""), decode(""), decode(""),
            decode("")};

    public static Resources getHelp() {
        return new Resources(labels[0]);
    }

    public ReplySentEvent(EventContext context, TransportAddress localAddress,
                          TransportAddress remoteAddress, String sessionid, Account account,
                          String reply, String parameters) {

        super(context, localAddress, remoteAddress);

        this.sessionid = sessionid;
        this.account = account;
        this.reply = reply;
        this.parameters = parameters;
    }

    public String getSessionid() {
        return sessionid;
    }

    /**
     * With no account this gives an empty string rather than throwing; the two getters below
     * follow the same rule for email and name.
     */
    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    public String getReply() {
        return reply;
    }

    public String getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        boolean enabled = AbstractTransportEvent.traceEnabled;

        // The order is labels[2], session id, labels[1], account, labels[3], reply, labels[4],
        // parameters, then a closing brace, with a quote after each of the three strings; a null
        // account or field prints as "null" through StringBuilder.append.
        String text = new StringBuilder().append(labels[2]).append(sessionid).append('\'').
                append(labels[1]).append(account).append(labels[3]).
                append(reply).append('\'').append(labels[4]).append(parameters).
                append('\'').append('}').toString();

        if (AbstractEvent.flipped) {
            AbstractTransportEvent.traceEnabled = !enabled;
        }

        return text;
    }

    /**
     * The cast selects handle(ReplySentEvent); other handler types throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {

        ((Handler) handler).handle(this);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {

        char[] chars = encoded.toCharArray();

        if (chars.length < 2) {

            chars[0] ^= 0x69;
        }

        // The key for each character follows its index modulo 5, so index 3 uses 126; XOR is its
        // own inverse, so the pass is reversible.
        for (int i = 0, length = chars.length; i < length; i++) {

            switch (i % 5) {
                case 0:

                    chars[i] ^= 58;
                    break;
                case 1:

                    chars[i] ^= 91;
                    break;
                case 2:

                    chars[i] ^= 24;
                    break;
                case 3:

                    chars[i] ^= 126;
                    break;
                default:

                    chars[i] ^= 105;
                    break;
            }
        }

        return new String(chars).intern();
    }


    public interface Handler extends EventHandler {

        void handle(ReplySentEvent event);
    }
}
