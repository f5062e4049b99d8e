package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * A command without parameters.
 */

public final class FeatureCommand extends FtpCommand {

    private static final String encodedName =
            decodeString(stringToChars("")); 

    public FeatureCommand(ConnectionContext2 context) {
        super(context);
    }

    public String getName() {
        return encodedName;
    }
    
    /**
     * Feature command has no parameters string.
     */
    public String getParametersString() {
        return "";
    }

    /**
     * This method is for use with the EventHandler class.  This method will dispatch
     * the current event to the handler method on the supplied object.
     * @param eventHandler  Object in which to handle the event.
     */
    protected void accept(EventHandler eventHandler) {
        ((FileMessageHandler) eventHandler).handleFeatureCommand(this);
    }

    private static char[] stringToChars(String s) {
        char[] result = s.toCharArray();

        if (result.length < 2) {
            result[0] ^= 119;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 56;
                break;
                case 1:
                    chars[i] ^= 50;
                break;
                case 2:
                    chars[i] ^= 68;
                break;
                case 3:
                    chars[i] ^= 97;
                break;
                default:
                    chars[i] ^= 119;
                break;
            }
        }
        return new String(chars).intern();
    }
}
