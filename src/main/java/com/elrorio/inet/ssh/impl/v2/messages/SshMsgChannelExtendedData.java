package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * The SSH_MSG_CHANNEL_EXTENDED_DATA message carries data for
 * other than the ordinary data stream.
 *
 * This message does not have a boolean "want reply" field.
 *
 */
public final class SshMsgChannelExtendedData
    extends SshMsg
{

// Fields

    /** Data send to stderr. */
    public static final long STDERR = 1L;

    /** The channel number of the recipient channel */
    private final long channelNo;

    /** The type code for data transferd */
    private final long dataTypeCode;

    /** The data transferd */
    private final byte[] data;

// Interfaces

    /**
     * Implemented by handlers that react to
     * {@link SshMsgChannelExtendedData}s.
     */
    public interface Handler
        extends EventHandler
    {

    // Public Methods

        /**
         * Handles receiving an
         * {@link SshMsgChannelExtendedData}.
         * @param msg the message received
         * @see SshMsgChannelExtendedData#STDERR
         * @see SshMsgChannelExtendedData
         */
        public void handle ( SshMsgChannelExtendedData msg );
    }

// Constructors

    /**
     * Creates the message with the specified
     * parameters.
     * @param connectionContext the connection context
     * @param channelNo the channel number of the recipient channel
     * @param dataTypeCode the type code for data transferd
     * @param data the data transferd
     */
    public SshMsgChannelExtendedData (
        ConnectionContext2 connectionContext,
        long channelNo,
        long dataTypeCode,
        byte[] data
        )
    {
        super(connectionContext);
        this.channelNo = channelNo;
        this.dataTypeCode = dataTypeCode;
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
     * Returns the type code for the data transferd.
     * @return the type code for the data transferd
     * @see #STDERR
     */
    public long getDataTypeCode (  )
    {
        return dataTypeCode;
    }

    /**
     * Returns the data transferd.
     * @return the data transferd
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
        return strings[6];
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.impl.common.SshMsg#getParametersString()
     */
    @Override
    public String getParametersString (  )
    {
        return strings[5] + id + strings[0]
               + channelNo + strings[3] + dataTypeCode
               + strings[2] + data.length + strings[1]
               + HexFormat.formatData(data, 0, adjustSize(data.length)) + strings[4];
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
        xorDecode(stringToChars(""))
    };

    private static char[] stringToChars(String s) {
		char c[] = s.toCharArray();
		if(c.length < 2) {
			c[0] ^= 0x1b;
		}
		return c;
	}

	private static String xorDecode(char c[]) {
		for(int i = 0, l = c.length; i < l; i++) {
			switch(i % 5) {
				case 0:
					c[i] ^= 0xb;
					break;

				case 1:
					c[i] ^= 0x3a;
					break;

				case 2:
					c[i] ^= 0xa;
					break;

				case 3:
					c[i] ^= 0x3c;
					break;

				default:
					c[i] ^= 0x1b;
					break;
			}
		}
		return (new String(c)).intern();
	}
}
