package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * The SSH_MSG_CHANNEL_OPEN_FAILURE message is sent
 * to notify that a channel could not be opened.
 *
 *
 * This message does not have a boolean "want reply" field.
 *
 */
public final class SshMsgChannelOpenFailure
    extends SshMsg
{

// Fields

    /** The channel was administrativly prohibited */
    public static final int ADMINISTRATIVELY_PROHIBITED = 1;

    /** The channel could not connect */
    public static final int CONNECT_FAILED = 2;

    /** The channel type was unknown */
    public static final int UNKNOWN_CHANNEL_TYPE = 3;

    /** A resource was lacking */
    public static final int RESOURCE_SHORTAGE = 4;

    /** The channel number of the recipient channel */
    private final long channelNo;

    /** The reason code for the failure */
    private final long reasonCode;

    /** The failure message */
    private final byte[] message;

    /** The failure tag */
    private final byte[] tag;

// Interfaces

    /**
     * Implemented by handlers that react to
     * {@link SshMsgChannelOpenFailure}s.
     */
    public interface Handler
        extends EventHandler
    {

    // Public Methods

        /**
         * Handles receiving an
         * {@link SshMsgChannelOpenFailure}.
         * @param msg the messsage received
         * @see SshMsgChannelOpenFailure#ADMINISTRATIVELY_PROHIBITED
         * @see SshMsgChannelOpenFailure#CONNECT_FAILED
         * @see SshMsgChannelOpenFailure#UNKNOWN_CHANNEL_TYPE
         * @see SshMsgChannelOpenFailure#RESOURCE_SHORTAGE
         * @see SshMsgChannelOpenFailure
         */
        public void handle ( SshMsgChannelOpenFailure msg );
    }

// Constructors

    /**
     * Creates the message with the specified
     * parameters.  The message and tag are encoded
     * as binary strings.
     * @param connectionContext the connection context
     * @param channelNo  the channel number of the recipient channel
     * @param reasonCode the reason code for the failure
     * @param message the binary failure message
     * @param tag the binary failure tag
     * @see SshMsgChannelOpenFailure#ADMINISTRATIVELY_PROHIBITED
     * @see SshMsgChannelOpenFailure#CONNECT_FAILED
     * @see SshMsgChannelOpenFailure#UNKNOWN_CHANNEL_TYPE
     * @see SshMsgChannelOpenFailure#RESOURCE_SHORTAGE
     */
    public SshMsgChannelOpenFailure (
        ConnectionContext2 connectionContext,
        long channelNo,
        long reasonCode,
        byte[] message,
        byte[] tag
        )
    {
        super(connectionContext);
        this.channelNo = channelNo;
        Assert.greaterOrEqual(reasonCode, 0L, strings[3]);
        this.reasonCode = reasonCode;
        Assert.notNull(message);
        this.message = message;
        Assert.notNull(tag);
        this.tag = tag;
    }

    /**
     * Creates the message with the specified
     * parameters.  The message and tag are encoded
     * as strings.
     * @param connectionContext the connection context
     * @param channelNo  the channel number of the recipient channel
     * @param reasonCode the reason code for the failure
     * @param message the failure message
     * @param tag the failure tag
     * @see SshMsgChannelOpenFailure#ADMINISTRATIVELY_PROHIBITED
     * @see SshMsgChannelOpenFailure#CONNECT_FAILED
     * @see SshMsgChannelOpenFailure#UNKNOWN_CHANNEL_TYPE
     * @see SshMsgChannelOpenFailure#RESOURCE_SHORTAGE
     */
    public SshMsgChannelOpenFailure (
        ConnectionContext2 connectionContext,
        long channelNo,
        long reasonCode,
        String message,
        String tag)
    {
        this(
            connectionContext,
            channelNo,
            reasonCode,
            StringTools.encode(message, strings[5]),
            StringTools.encode(tag, strings[5])
        );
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
     * Returns the reason code for the failure.
     * @return the reason code for the failure
     * @see SshMsgChannelOpenFailure#ADMINISTRATIVELY_PROHIBITED
     * @see SshMsgChannelOpenFailure#CONNECT_FAILED
     * @see SshMsgChannelOpenFailure#UNKNOWN_CHANNEL_TYPE
     * @see SshMsgChannelOpenFailure#RESOURCE_SHORTAGE
     */
    public long getReasonCode (  )
    {
        return reasonCode;
    }

    /**
     * Returns the failure message.
     * @return the failure message
     */
    public byte[] getMessage (  )
    {
        return message;
    }

    /**
     * Returns the failure tag.
     * @return the failure tag
     */
    public byte[] getTag (  )
    {
        return tag;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.common.SshMsg#getName()
     */
    @Override
    public String getName (  )
    {
        return strings[4];
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.common.SshMsg#getParametersString()
     */
    @Override
    public String getParametersString (  )
    {
        return strings[2] + id + strings[0]
            + channelNo + strings[1] + reasonCode;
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
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))
    };

    private static char[] stringToChars(String s) {
		char c[] = s.toCharArray();
		if(c.length < 2) {
			c[0] ^= 0x35;
		}
		return c;
	}

	private static String xorDecode(char c[]) {
		for(int i = 0, l = c.length; i < l; i++) {
			switch(i % 5) {
				case 0:
					c[i] ^= 0x27;
					break;

				case 1:
					c[i] ^= 0x40;
					break;

				case 2:
					c[i] ^= 0x46;
					break;

				case 3:
					c[i] ^= 0x1a;
					break;

				default:
					c[i] ^= 0x35;
					break;
			}
		}
		return (new String(c)).intern();
	}
}
