package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * The SSH_MSG_CHANNEL_OPEN_CONFIRMATION message is sent
 * to notify that a channel has been opened.
 *
 * This message does not have a boolean "want reply" field.
 *
 */
public final class SshMsgChannelOpenConfirmation
    extends SshMsg
{

// Fields

    /** The channel number of the recipient channel */
    private final long recipientChannel;

    /** The channel number of the sender channel */
    private final long senderChannel;

    /** The initial receive window size */
    private final long initialWindowSize;

    /** The maximum packet size */
    private final long maxPacketSize;

    /** The data returned */
    private final byte[] data;

// Interfaces

    /**
     * Implemented by handlers that react to
     * {@link SshMsgChannelOpenConfirmation}s.
     */
    public interface Handler
        extends EventHandler
    {

    // Public Methods

        /**
         * Handles receiving an
         * {@link SshMsgChannelOpenConfirmation}.
         * @param msg the message received
         * @see SshMsgChannelOpenConfirmation
         */
        public void handle ( SshMsgChannelOpenConfirmation msg );
    }

// Constructors

    /**
     * Creates the message with the specified
     * parameters.
     * @param connectionContext the connection context
     * @param recipientChannel the channel number of the recipient channel
     * @param senderChannel the channel number of the sender channel
     * @param initialWindowSize the initial receive window size
     * @param maxPacketSize the maximum packet size
     * @param data the data returned
     */
    public SshMsgChannelOpenConfirmation (
        ConnectionContext2 connectionContext,
        long recipientChannel,
        long senderChannel,
        long initialWindowSize,
        long maxPacketSize,
        byte[] data
        )
    {
        super(connectionContext);
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        Assert.greaterOrEqual(initialWindowSize, 0L, strings[0]);
        this.initialWindowSize = initialWindowSize;
        Assert.greater(maxPacketSize, 0L, strings[0]);
        this.maxPacketSize = maxPacketSize;
        Assert.notNull(data);
        this.data = data;
    }

// Methods

    /**
     * Returns the channel number of the recipient channel.
     * @return the channel number of the recipient channel
     */
    public long getRecipientChannel (  )
    {
        return recipientChannel;
    }

    /**
     * Returns the channel number of the sender channel.
     * @return the channel number of the sender channel
     */
    public long getSenderChannel (  )
    {
        return senderChannel;
    }

    /**
     * Returns the initial receive window size.
     * @return the initial receive window size
     */
    public long getInitialWindowSize (  )
    {
        return initialWindowSize;
    }

    /**
     * Returns the maximum packet size.
     * @return the maximum packet size
     */
    public long getMaxPacketSize (  )
    {
        return maxPacketSize;
    }

    /**
     * Returns any additional data returned.
     * @return any additional data returned
     */
    public byte[] getData (  )
    {
        return data;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.common.SshMsg#getName()
     */
    @Override
    public String getName (  )
    {
        return strings[7];
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.common.SshMsg#getParametersString()
     */
    @Override
    public String getParametersString (  )
    {
        return strings[3] + id + strings[4]
               + recipientChannel + strings[6] + senderChannel
               + strings[5] + initialWindowSize + strings[2]
               + maxPacketSize + strings[1] + new HexFormat().format(data, 0, adjustSize(data.length));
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

    private static final String[] strings = {
            xorDecode(stringToChars("")), xorDecode(stringToChars("")),
            xorDecode(stringToChars("")), xorDecode(stringToChars("")),
            xorDecode(stringToChars("")), xorDecode(stringToChars("")),
            xorDecode(stringToChars("")), xorDecode(stringToChars(""))
    };

    private static char[] stringToChars(String s) {
		char c[] = s.toCharArray();
		if(c.length < 2) {
			c[0] ^= 0x69;
		}
		return c;
	}

	private static String xorDecode(char c[]) {
		for(int i = 0, l = c.length; i < l; i++) {
			switch(i % 5) {
				case 0:
					c[i] ^= 0x54;
					break;

				case 1:
					c[i] ^= 0x2f;
					break;

				case 2:
					c[i] ^= 0x55;
					break;

				case 3:
					c[i] ^= 0x3b;
					break;

				default:
					c[i] ^= 0x69;
					break;
			}
		}
		return (new String(c)).intern();
	}
}
