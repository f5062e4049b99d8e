package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * This class models a command carrying a single non-empty string argument.
 */

public final class StringCommand2 extends FtpCommand {

    // The command payload.. the name of the object to operate on.
    private final String text;

    // command constants
    private static final String[] encodedNames = { decodeString(stringToChars("")),
            decodeString(stringToChars("")) };

    
    /**
     * Constructs a new command instance.
     * @param context used by command processor to verify login flag
     * @param dirName name of the object that should be operated on.
     */
    public StringCommand2(ConnectionContext2 context, String dirName) {
        super(context);
        Assert.isValidString(dirName);
        text = dirName;
    }


    /**
     * Returns the path that operations should be performed on.
     * @return the path
     */
    public String getText() {
        return text;
    }


    /**
     * Returns the name of the command
     * @return the command name
     */
    public String getName() {
        return encodedNames[0];
    }


    /**
     * Returns the string containing command parameters.
     * @return parameters string
     */
    public String getParametersString() {
        return encodedNames[1] + text;
    }


    /**
     * This method is for use with the EventHandler class.  This method will dispatch
     * the current event to the handler method on the supplied object.
     * @param eventHandler  Object in which to handle the event.
     */
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMessageHandler) eventHandler).handleStringCommand(this);
    }

    
    /*
    * Decoding of the obfuscated string constants
    */
    private static char[] stringToChars(String s) {
        char[] result = s.toCharArray();

        if (result.length < 2) {
            result[0] ^= 18;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 36;
                break;
                case 1:
                    chars[i] ^= 28;
                break;
                case 2:
                    chars[i] ^= 85;
                break;
                case 3:
                    chars[i] ^= 108;
                break;
                default:
                    chars[i] ^= 18;
                break;
            }
        }
        return new String(chars).intern();
    }
}
