package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

/**
 * The SSH_MSG_CHANNEL_FAILURE message indicates to the
 * client that the channel request was not processed successfully.
 *
 * This message does not have a boolean "want reply" field.
 *
 */
public final class SshMsgChannelFailure
    extends SshMsg
{

// Fields

    /** The channel number of the recipient channel */
    private final long channelNo;

// Interfaces

    /**
     * Implemented by handlers that react to
     * {@link SshMsgChannelFailure}s.
     */
    public interface Handler
        extends EventHandler
    {

    // Public Methods

        /**
         * Handles receiving the
         * {@link SshMsgChannelFailure}.
         * @param msg the message received
         * @see SshMsgChannelFailure
         */
        public void handle ( SshMsgChannelFailure msg );
    }

// Constructors

    /**
     * Creates the message with the specified parameters.
     * @param connectionContext the connection context
     * @param channelNo the channel number of the recipient channel
     */
    public SshMsgChannelFailure (
        ConnectionContext2 connectionContext,
        long channelNo
        )
    {
        super(connectionContext);
        this.channelNo = channelNo;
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

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.common.SshMsg#getName()
     */
    @Override
    public String getName (  )
    {
        return strings[2];
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.common.SshMsg#getParametersString()
     */
    @Override
    public String getParametersString (  )
    {
        return strings[1] + id + strings[0]
               + channelNo;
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
        xorDecode(stringToChars(""))
    };

    private static char[] stringToChars(String s) {
		char c[] = s.toCharArray();
		if(c.length < 2) {
			c[0] ^= 0x49;
		}
		return c;
	}

	private static String xorDecode(char c[]) {
		for(int i = 0, l = c.length; i < l; i++) {
			switch(i % 5) {
				case 0:
					c[i] ^= 0x23;
					break;

				case 1:
					c[i] ^= 0x74;
					break;

				case 2:
					c[i] ^= 0x19;
					break;

				case 3:
					c[i] ^= 0x50;
					break;

				default:
					c[i] ^= 0x49;
					break;
			}
		}
		return (new String(c)).intern();
	}
}
