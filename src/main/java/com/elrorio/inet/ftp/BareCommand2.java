/*
 * Command with a fixed name, decoded at class load, and no parameters, so its parameters string is
 * always empty. Dispatch goes only to NoParameterCommandHandler.handleBareCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

public final class BareCommand2 extends FtpCommand {

    private static final String commandName = decodeText(toKeyChars(""));

    public BareCommand2(ConnectionContext2 connectionContext2) {
        super(connectionContext2);
    }

    @Override
    public String getName() {
        return commandName;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The handler must be a NoParameterCommandHandler; any other EventHandler fails here with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((NoParameterCommandHandler) eventHandler).handleBareCommand(this);
    }
    /**
     * A one-character input first has its char XORed with 49, the same value decodeText uses for
     * positions 4, 9, 14 and so on. Longer inputs pass through unchanged.
     */
    private static char[] toKeyChars(String s){final char[] cs=s.toCharArray();if(cs.length<2)cs[0]^=49;return cs;}
    // XOR-decodes a string constant with a five-part key
    private static String decodeText(final char[] storage){
        final int length=storage.length;
        for(int i=0;length>i;i++){
            final int key;
            switch(i%5){
                case 0:key=59;break;
                case 1:key=30;break;
                case 2:key=104;break;
                case 3:key=9;break;
                default:key=49;break;
            }
            storage[i]^=key;
        }
        return new String(storage).intern();
    }
}
