package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Message for requesting a unknown (unprocessed) channel.
 *
 *
 */
public final class SshMsgChannelOpenUnknown
    extends SshMsgChannelOpen
{

// Fields

    /** The raw packet data */
    private final byte[] data;

// Interfaces

    /**
     * Implemented by handlers that react to
     * {@link SshMsgChannelOpenUnknown}s.
     */
    public interface Handler
        extends EventHandler
    {

    // Public Methods

        /**
         * Handles receiving an
         * {@link SshMsgChannelOpenUnknown}.
         * @param msg the message received
         * @see SshMsgChannelOpenUnknown
         */
        public void handle ( SshMsgChannelOpenUnknown msg );
    }

// Constructors

    /**
     * Creates the message with all the
     * specified parameters.
     * @param connectionContext the connection context
     * @param type the type of channel to open
     * @param senderChannel the local identifier for the channel
     * @param initialWindowSize the initial receive window size
     * @param maxPacketSize the maximum packet size
     * @param data the raw packet data
     */
    public SshMsgChannelOpenUnknown (
        ConnectionContext2 connectionContext,
        byte[] type,
        long senderChannel,
        long initialWindowSize,
        long maxPacketSize,
        byte[] data
        )
    {
        super(connectionContext, type, senderChannel, initialWindowSize, maxPacketSize);
        Assert.notNull(data);
        this.data = data;
    }

// Methods

    /**
     * Returns the raw packet data.
     * @return the raw packet data
     */
    public byte[] getData (  )
    {
        return data;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpen#getParametersString()
     */
    @Override
    public String getParametersString (  )
    {
        return super.getParametersString() + suffix + new HexFormat().format(data, 0, adjustSize(data.length));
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

    private static final String suffix = xorDecode(stringToChars(""));

    private static char[] stringToChars(String s) {
		char c[] = s.toCharArray();
		if(c.length < 2) {
			c[0] ^= 0x70;
		}
		return c;
	}

	private static String xorDecode(char c[]) {
		for(int i = 0, l = c.length; i < l; i++) {
			switch(i % 5) {
				case 0:
					c[i] ^= 0x75;
					break;

				case 1:
					c[i] ^= 0x7e;
					break;

				case 2:
					c[i] ^= 0x16;
					break;

				case 3:
					c[i] ^= 0x7d;
					break;

				default:
					c[i] ^= 0x70;
					break;
			}
		}
		return (new String(c)).intern();
	}
}
