package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * The SSH_MSG_CHANNEL_OPEN message is sent to request
 * opening a channel.
 *
 * This message does not have a boolean "want reply" field.
 *
 */
public abstract class SshMsgChannelOpen
    extends SshMsg
{

// Fields

    private final byte[] type;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;

// Constructors

    /**
     * Creates the message with the specified parameters.
     * @param connectionContext the connection context
     * @param type the type of channel
     * @param senderChannel the local identifier for the channel
     * @param initialWindowSize the initial receive window size
     * @param maxPacketSize the maximum packet size
     */
    protected SshMsgChannelOpen (
        ConnectionContext2 connectionContext,
        byte[] type,
        long senderChannel,
        long initialWindowSize,
        long maxPacketSize
        )
    {
        super(connectionContext);
        Assert.notNull(type);
        this.type = type;
        this.senderChannel = senderChannel;
        Assert.greaterOrEqual(initialWindowSize, 0L, strings[6]);
        this.initialWindowSize = initialWindowSize;
        Assert.greater(maxPacketSize, 0L, strings[6]);
        this.maxPacketSize = maxPacketSize;
    }

// Methods

    /**
     * Returns the type of channel to open.
     * @return the type of channel to open
     */
    public byte[] getType (  )
    {
        return type;
    }

    /**
     * Returns the type of channel to open as a string.
     * @return the type of channel to open as a string
     */
    public String getTypeString (  )
    {
        return StringTools.decode(type, strings[7]);
    }

    /**
     * Returns the local identifier for the channel.
     * @return the local identifier for the channel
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

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.common.SshMsg#getName()
     */
    @Override
    public String getName (  )
    {
        return strings[0];
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.common.SshMsg#getParametersString()
     */
    @Override
    public String getParametersString (  )
    {
        return strings[2] + id + strings[4]
               + getTypeString() + strings[3] + senderChannel
               + strings[5] + initialWindowSize + strings[1]
               + maxPacketSize;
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
			c[0] ^= 0x5d;
		}
		return c;
	}

	private static String xorDecode(char c[]) {
		for(int i = 0, l = c.length; i < l; i++) {
			switch(i % 5) {
				case 0:
					c[i] ^= 0x2c;
					break;

				case 1:
					c[i] ^= 0x9;
					break;

				case 2:
					c[i] ^= 0x4b;
					break;

				case 3:
					c[i] ^= 0x7c;
					break;

				default:
					c[i] ^= 0x5d;
					break;
			}
		}
		return (new String(c)).intern();
	}
}
