/*
 * Keeps the session id and the local and remote key exchange init messages as connection
 * attributes, reached only through static accessors. The protected constructor leaves instances to
 * subclasses.
 */
package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SessionOptions;

/** Per-connection values of the transport layer that the key exchange and authentication read. */
public class TransportOptions extends SessionOptions {

    /**
     * Keys are prefixed with this class's name so they cannot clash with other attributes on the
     * same connection, such as the Integer and Class keys that assemblers are bound under.
     */
    private static final String SESSION_ID_KEY = TransportOptions.class.getName() + ".sessionId";
    private static final String LOCAL_KEXINIT_KEY = TransportOptions.class.getName() + ".localKexinit";
    private static final String REMOTE_KEXINIT_KEY = TransportOptions.class.getName() + ".remoteKexinit";

    protected TransportOptions() {
    }

    public static byte[] getSessionId(ConnectionContext2 context) {
        return (byte[]) context.getAttribute(SESSION_ID_KEY);
    }

    public static void setSessionId(ConnectionContext2 context, byte[] sessionId) {
        context.setAttribute(SESSION_ID_KEY, sessionId);
    }

    public static byte[] getLocalKexinitMessage(ConnectionContext2 context) {
        return (byte[]) context.getAttribute(LOCAL_KEXINIT_KEY);
    }

    public static void setLocalKexinitMessage(ConnectionContext2 context, byte[] message) {
        context.setAttribute(LOCAL_KEXINIT_KEY, message);
    }

    public static byte[] getRemoteKexinitMessage(ConnectionContext2 context) {
        return (byte[]) context.getAttribute(REMOTE_KEXINIT_KEY);
    }

    public static void setRemoteKexinitMessage(ConnectionContext2 context, byte[] message) {
        context.setAttribute(REMOTE_KEXINIT_KEY, message);
    }
}
