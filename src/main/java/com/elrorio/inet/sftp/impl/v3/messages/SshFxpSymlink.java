/*
 * Models an SFTP symlink request with two paths, the link path and the target path, both kept as
 * raw bytes next to the request id. The byte constructor checks both arrays for null and stores
 * them as given. The String constructor takes a new id from SshFxp.getId and encodes both paths
 * with the charset name in strings[3]. The *String getters decode with the same name, and accept
 * dispatches the packet to a Handler.
 */
package com.elrorio.inet.sftp.impl.v3.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpSymlink extends SshFxp {

    // -- Fields (Instance) ---------------------------------

    private final byte[] linkpath;

    /**
     * Raw bytes of the path the link points at; linkpath holds the link's own path.
     */
    private final byte[] targetpath;

    // -- Fields (Static) -----------------------------------

    private static final String[] strings = {decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))
    };

    // -- Construction --------------------------------------

    public SshFxpSymlink(ConnectionContext2 connectionContext, long id, byte[] linkpath, byte[] targetpath){
        super(connectionContext, id);
        // Each array is checked right before it is stored, so a null linkpath fails before
        // targetpath is looked at.
        Assert.notNull(linkpath);
        this.linkpath = linkpath;
        Assert.notNull(targetpath);
        this.targetpath = targetpath;
    }

    public SshFxpSymlink(ConnectionContext2 connContext, String linkpath, String targetpath){
        // Both paths use the same charset name, strings[3], which the getters also use, so a
        // String given here reads back unchanged.
        this(connContext, SshFxp.getId(connContext), StringTools.encode(linkpath, strings[3]), StringTools.encode(targetpath, strings[3]));
    }

    // -- Properties ----------------------------------------

    public byte[] getLinkpath(){
        // Returns the stored array, not a copy.
        return linkpath;
    }

    public String getLinkpathString(){
        return StringTools.decode(linkpath, strings[3]);
    }

    public byte[] getTargetpath(){
        // Returns the stored array, not a copy.
        return targetpath;
    }

    public String getTargetpathString(){
        return StringTools.decode(targetpath, strings[3]);
    }

    public String getName(){
        return strings[4];
    }

    public String getParametersString(){
        // Order is id, link path, target path, with labels from strings[2], strings[1] and
        // strings[0] in that sequence.
        return strings[2] + id + strings[1] + getLinkpathString() + strings[0] + getTargetpathString();
    }

    // -- Events --------------------------------------------

    protected void accept(EventHandler aHandler){
        ((SshFxpSymlink.Handler) aHandler).handle(this);
    }

    // -- Nested Types ---------------------------------------

    public interface Handler extends EventHandler {

        /**
         * Called by accept after it casts the handler to this interface.
         */
        void handle(SshFxpSymlink aPacket);
    }

    private static char[] toChars(String aString){
        char[] result = aString.toCharArray();
        if (result.length < 2){
            result[0] ^= 16;
        }

        return result;
    }

    private static String decrypt(char[] encrypted){
        final int i = encrypted.length;
        char[] decrypted = encrypted;
        for (int counter = 0; i > counter; counter++){
            decrypted[counter] ^= ((counter % 5) == 0? 51 : ((counter % 5) == 1? 72 : ((counter % 5) == 2? 34 : ((counter % 5) == 3? 12 : 16))));
        }

        return new String(decrypted).intern();
    }
}
