package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Message for requesting a session.
 *
 * This message does not have a boolean "want reply" field.
 *
 */
public final class SshMsgChannelOpenSession
    extends SshMsgChannelOpen
{

// Fields

    /** The type of string for a session */
    public static final String TYPE_STRING = xorDecode(stringToChars(""));

    /** The type for a session */
    public static final byte[] TYPE = StringTools.encode(TYPE_STRING, xorDecode(stringToChars("")));

// Intefaces

    /**
     * Implemented by handlers that react to
     * {@link SshMsgChannelOpenSession}s.
     */
    public interface Handler
        extends EventHandler
    {

    // Public Methods

        /**
         * Handles receiving an
         * {@link SshMsgChannelOpenSession}.
         * @param msg the message received
         * @see SshMsgChannelOpenSession#TYPE_STRING
         * @see SshMsgChannelOpenSession#TYPE
         * @see SshMsgChannelOpenSession
         */
        public void handle ( SshMsgChannelOpenSession msg );
    }

// Constructors

    /**
     * Creates the message with the specified parameters.
     * @param connectionContext the connection context
     * @param senderChannel the local identifier for the channel
     * @param initialWindowSize the initial receive window size
     * @param maxPacketSize the maximum packet size
     * @see SshMsgChannelOpenSession#TYPE
     */
    public SshMsgChannelOpenSession (
        ConnectionContext2 connectionContext,
        long senderChannel,
        long initialWindowSize,
        long maxPacketSize
        )
    {
        super(connectionContext, TYPE, senderChannel, initialWindowSize, maxPacketSize);
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.common.SshMsg#accept(com.elrorio.util.event.EventHandler)
     */
    @Override
    protected void accept (
        EventHandler handler
        )
    {
        ((Handler)handler).handle(this);
    }

    private static char[] stringToChars(String s) {
		char c[] = s.toCharArray();
		if(c.length < 2) {
			c[0] ^= 2;
		}
		return c;
	}

	private static String xorDecode(char c[]) {
		for(int i = 0, l = c.length; i < l; i++) {
			switch(i % 5) {
				case 0:
					c[i] ^= 0x55;
					break;

				case 1:
					c[i] ^= 0x2c;
					break;

				case 2:
					c[i] ^= 0x4a;
					break;

				case 3:
					c[i] ^= 0x27;
					break;

				default:
					c[i] ^= 2;
					break;
			}
		}
		return (new String(c)).intern();
	}
}
