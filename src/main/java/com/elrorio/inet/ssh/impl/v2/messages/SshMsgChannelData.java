package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * The SSH_MSG_CHANNEL_DATA message transfers a block of data over
 * the channel.  The message also contains the recipient channel.
 *
 * This message does not have a boolean "want reply" field.
 *
 */
public final class SshMsgChannelData
    extends SshMsg
{

// Fields

    /** The channel number of the recipient channel */
    private final long channelNo;

    /** The data transfered */
    private final byte[] data;

// Interfaces

    /**
     * Implemented by handlers that react to
     * {@link SshMsgChannelData}s.
     */
    public interface Handler
        extends EventHandler
    {

    // Public Methods

        /**
         * Handles receiving the {@link SshMsgChannelData}.
         * @param channelData the message received
         * @see SshMsgChannelData
         */
        public void handle (
            SshMsgChannelData channelData
            );
    }

// Constructors

    /**
     * Creates the message with the specified
     * parameters.
     * @param connectionContext the connection context
     * @param channelNo the channel number of the recipient channel
     * @param data the data transfered
     */
    public SshMsgChannelData (
        ConnectionContext2 connectionContext,
        long channelNo,
        byte[] data
        )
    {
        super(connectionContext);
        this.channelNo = channelNo;
        Assert.notNull(data);
        this.data = data;
    }

// Methods

    /**
     * Returns the channel number of the recipient channel.
     * @return the channel number of the recipient channel
     */
    public long getChannelNo (  )
    {
        return channelNo;
    }

    /**
     * Returns the data transfered.
     * @return the data transfered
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
        return strings[0];
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.common.SshMsg#getParametersString()
     */
    @Override
    public String getParametersString (  )
    {
        return strings[3] + id + strings[5]
                + channelNo + strings[4] + data.length
                + strings[1] + HexFormat.formatData(data, 0, adjustSize(data.length))
                + strings[2];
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
            xorDecode(stringToChars("")), xorDecode(stringToChars(""))
    };

    private static char[] stringToChars(String s) {
		char c[] = s.toCharArray();
		if(c.length < 2) {
			c[0] ^= 0x60;
		}
		return c;
	}

	private static String xorDecode(char c[]) {
		for(int i = 0, l = c.length; i < l; i++) {
			switch(i % 5) {
				case 0:
					c[i] ^= 0x6d;
					break;

				case 1:
					c[i] ^= 0xf;
					break;

				case 2:
					c[i] ^= 0x2;
					break;

				case 3:
					c[i] ^= 0x51;
					break;

				default:
					c[i] ^= 0x60;
					break;
			}
		}
		return (new String(c)).intern();
	}
}
