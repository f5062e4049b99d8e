/*
 * Models an SFTP status reply: a request id, a numeric status code, and a message and a tag kept
 * as raw bytes. The int constants name the codes from 0 to 8, but neither constructor checks the
 * code against them. The String constructor encodes both texts with the charset name in
 * strings[0], and getMessageString and getTagString decode with that same name. accept passes the
 * packet to a Handler.
 */
package com.elrorio.inet.sftp.impl.v3.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpStatus extends SshFxp {

    // -- Constants -----------------------------------------

    public static final int OK = 0;

    /**
     * The codes are numbered one apart from OK = 0, so a code above OP_UNSUPPORTED (8) matches no
     * constant here.
     */
    public static final int EOF = 1;

    public static final int NO_SUCH_FILE = 2;

    public static final int PERMISSION_DENIED = 3;

    public static final int FAILURE = 4;

    public static final int BAD_MESSAGE = 5;

    public static final int NO_CONNECTION = 6;

    public static final int CONNECTION_LOST = 7;

    public static final int OP_UNSUPPORTED = 8;

    // -- Fields (Instance) ---------------------------------

    private final int code;

    /**
     * Raw bytes of the human-readable text; decode them through getMessageString.
     */
    private final byte[] message;

    /**
     * Raw bytes of the tag, decoded with the same charset name as the message.
     */
    private final byte[] tag;

    // -- Fields (Static) -----------------------------------

    private static final String[] strings = {decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))
    };

    // -- Construction --------------------------------------

    public SshFxpStatus(ConnectionContext2 connectionContext, long id, int code, byte[] message, byte[] tag){
        super(connectionContext, id);
        // Stored as given; a value such as 42 is kept even though no constant names it.
        this.code = code;
        // The message is checked before the tag, so when both are null the message is the one
        // reported.
        Assert.notNull(message);
        this.message = message;
        Assert.notNull(tag);
        this.tag = tag;
    }

    public SshFxpStatus(ConnectionContext2 connContext, long id, int code, String message, String tag){
        // The id is taken from the caller, not from SshFxp.getId, and both texts go through one
        // charset name so the getters decode them alike.
        this(connContext, id, code, StringTools.encode(message, strings[0]), StringTools.encode(tag, strings[0]));
    }

    // -- Properties ----------------------------------------

    public int getCode(){
        return code;
    }

    public byte[] getMessage(){
        // Returns the stored array, not a copy.
        return message;
    }

    public String getMessageString(){
        return StringTools.decode(message, strings[0]);
    }

    public byte[] getTag(){
        // Returns the stored array, not a copy.
        return tag;
    }

    public String getTagString(){
        return StringTools.decode(tag, strings[0]);
    }

    public String getName(){
        // Reads strings[5], the last entry in the table.
        return strings[5];
    }

    public String getParametersString(){
        // The parts appear in the order id, code, message, tag, separated by labels taken out of
        // table order: strings[3], then [2], [4] and [1].
        return strings[3] + id + strings[2] + code + strings[4] + getMessageString() + strings[1] + getTagString();
    }

    // -- Events --------------------------------------------

    protected void accept(EventHandler aHandler){
        ((SshFxpStatus.Handler) aHandler).handle(this);
    }

    // -- Nested Types ---------------------------------------

    public interface Handler extends EventHandler {

        /**
         * Called by accept after it casts the handler to this interface.
         */
        void handle(SshFxpStatus aPacket);
    }

    private static char[] toChars(String aString){
        char[] result = aString.toCharArray();
        if (result.length < 2){
            result[0] ^= 39;
        }

        return result;
    }

    private static String decrypt(char[] encrypted){
        final int i = encrypted.length;
        char[] decrypted = encrypted;
        for (int counter = 0; i > counter; counter++){
            decrypted[counter] ^= ((counter % 5) == 0? 18 : ((counter % 5) == 1? 106 : ((counter % 5) == 2? 3 : ((counter % 5) == 3? 24 : 39))));
        }

        return new String(decrypted).intern();
    }
}
