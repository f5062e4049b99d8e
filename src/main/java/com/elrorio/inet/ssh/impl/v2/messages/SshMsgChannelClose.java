package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

/**
 * The SSH_MSG_CHANNEL_CLOSE message indicates that the sender
 * will no longer send any messages to the channel, and the channel is
 * fully closed for both parties. No explicit acknowledgement messages
 * are defined - a party will know that its peer has received the close
 * if the underlying transport protocol is still functioning.
 *
 * This message does not have a boolean "want reply" field.
 *
 */
public final class SshMsgChannelClose
    extends SshMsg
{

// Fields

    /** The channel number of the recipient channel */
    private final long channelNo;

// Interfaces

    /**
     * Implemented by handlers that react to
     * {@link SshMsgChannelClose}s.
     */
    public interface Handler
        extends EventHandler
    {

    // Public Methods

        /**
         * Handles receiving the {@link SshMsgChannelClose}.
         * @param msg the message received
         * @see SshMsgChannelClose
         */
        public void handle ( SshMsgChannelClose msg );
    }

// Constructors

    /**
     * Creates the message with the specified parameters.
     * @param connectionContext the connection context
     * @param channelNo the channel number of the recipient channel
     */
    public SshMsgChannelClose (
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
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };

    private static char[] stringToChars(String s) {
		char c[] = s.toCharArray();
		if(c.length < 2) {
			c[0] ^= 0x7d;
		}
		return c;
	}

	private static String xorDecode(char c[]) {
		for(int i = 0, l = c.length; i < l; i++) {
			switch(i % 5) {
				case 0:
					c[i] ^= 0x24;
					break;

				case 1:
					c[i] ^= 0x2b;
					break;

				case 2:
					c[i] ^= 0x7c;
					break;

				case 3:
					c[i] ^= 0xf;
					break;

				default:
					c[i] ^= 0x7d;
					break;
			}
		}
		return (new String(c)).intern();
	}
}
