/*
 * Models an SFTP readlink request that carries one path, kept as raw bytes, together with the
 * request id held by SshFxp. The byte-array constructor stores the bytes as given. The String
 * constructor takes a new id from SshFxp.getId and encodes the path with the charset name in
 * strings[0]. getPathString decodes with that same name, so text set through one path comes back
 * through the other, and accept hands the packet to a Handler.
 */
package com.elrorio.inet.sftp.impl.v3.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpReadlink extends SshFxp {

    // -- Fields (Instance) ---------------------------------

    private final byte[] path;

    // -- Fields (Static) -----------------------------------

    private static final String[] strings = {decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))
    };

    // -- Construction --------------------------------------

    public SshFxpReadlink(ConnectionContext2 connectionContext, long id, byte[] path){
        // The id goes to SshFxp, which holds the id field that getParametersString reads.
        super(connectionContext, id);
        // A null path is rejected before it is stored, so getPath and getPathString never see
        // null.
        Assert.notNull(path);
        this.path = path;
    }

    public SshFxpReadlink(ConnectionContext2 connContext, String path){
        // Unlike the byte constructor, the caller does not supply the id; it comes from
        // SshFxp.getId for this connection.
        this(connContext, SshFxp.getId(connContext), StringTools.encode(path, strings[0]));
    }

    // -- Properties ----------------------------------------

    public byte[] getPath(){
        // Returns the stored array itself, so writing into it changes this packet's path.
        return path;
    }

    public String getPathString(){
        return StringTools.decode(path, strings[0]);
    }

    public String getName(){
        return strings[1];
    }

    public String getParametersString(){
        // Rebuilt on every call: the labels from strings[2] and strings[3] surround the id,
        // followed by the path decoded afresh through getPathString.
        return strings[2] + id + strings[3] + getPathString();
    }

    // -- Events --------------------------------------------

    protected void accept(EventHandler aHandler){
        ((SshFxpReadlink.Handler) aHandler).handle(this);
    }

    // -- Nested Types ---------------------------------------

    public interface Handler extends EventHandler {

        /**
         * Called by accept with this packet; accept casts the handler to this interface first, so
         * a handler that does not implement it fails with ClassCastException.
         */
        void handle(SshFxpReadlink aPacket);
    }

    private static char[] toChars(String aString){
        char[] result = aString.toCharArray();
        if (result.length < 2){
            result[0] ^= 30;
        }

        return result;
    }

    private static String decrypt(char[] encrypted){
        final int i = encrypted.length;
        char[] decrypted = encrypted;
        for (int counter = 0; i > counter; counter++){
            decrypted[counter] ^= ((counter % 5) == 0? 46 : ((counter % 5) == 1? 36 : ((counter % 5) == 2? 63 : ((counter % 5) == 3? 56 : 30))));
        }

        return new String(decrypted).intern();
    }
}
