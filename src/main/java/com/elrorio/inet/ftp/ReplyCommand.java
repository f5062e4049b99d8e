package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * This class models a command carrying a host address.
 */

public final class ReplyCommand extends FtpCommand {

    // The command payload, the host address.
    private final HostAddress file;


    private static final String[] encodedNames =

    { decodeString(stringToChars("")),
            decodeString(stringToChars("")) };


    /**
     * Constructs a new command instance.
     * @param session used by command processor to verify login flag
     * @param xfer host address carried by the command
     */
    public ReplyCommand(ConnectionContext2 session, HostAddress xfer) {
        super(session);
        Assert.notNull(xfer);
        file = xfer;
    }


    /**
     * Returns the address carried by this command.
     * @return the host address
     */
    public HostAddress getFile() {
        return file;
    }


    /**
     * Identifies the command
     * @return name of the command being sent
     */
    public String getName() {
        return encodedNames[0];
    }


    /**
     * Returns the parameters for the FTP request as a single string.
     * 
     * @return parameters string containing the encoded address
     */
    public String getParametersString() {
        return encodedNames[1] + AddressCodec.encode(file);
    }


    /**
     * This method is for use with the EventHandler class.  This method will dispatch
     * the current event to the handler method on the supplied object.
     * @param eventHandler  Object in which to handle the event.
     */
    protected void accept(EventHandler eventHandler) {
        ((EncodedMessageHandler) eventHandler).handleReplyCommand(this);
    }


    /*
    * Decoding of the obfuscated string constants
    */
    private static char[] stringToChars(String s) {
        char[] result = s.toCharArray();

        if (result.length < 2) {
            result[0] ^= 125;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 53;
                break;
                case 1:
                    chars[i] ^= 124;
                break;
                case 2:
                    chars[i] ^= 12;
                break;
                case 3:
                    chars[i] ^= 14;
                break;
                default:
                    chars[i] ^= 125;
                break;
            }
        }
        return new String(chars).intern();
    }
}
