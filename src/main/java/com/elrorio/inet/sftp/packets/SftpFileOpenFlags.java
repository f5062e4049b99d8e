/*
 * Converts between the SFTP open-flag word (SSH_FXF_* bits) and the library's pair of
 * JFileOpenFlags, for how a file is created, and JAcl.Mask, for read/write/append access. readFrom
 * decodes a uint32 into six booleans, flagsFor builds the same booleans from a JFileOpenFlags and
 * a mask, and writeTo encodes them back into a uint32. asOpenFlags and asAccessType split an
 * instance into the two library types again. setCreating is the one check: truncate and exclusive
 * are only accepted together with create.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SftpFileOpenFlags {

    // -- Constants -----------------------------------------

    protected static final int SSH_FXF_READ = 1;

    protected static final int SSH_FXF_WRITE = 2;

    protected static final int SSH_FXF_APPEND = 4;

    protected static final int SSH_FXF_CREAT = 8;

    protected static final int SSH_FXF_TRUNC = 16;

    protected static final int SSH_FXF_EXCL = 32;

    // -- Fields --------------------------------------------

    protected boolean reading = false;

    /**
     * Each boolean maps to one SSH_FXF_* bit in asInteger and readFrom.
     */
    protected boolean writing = false;

    protected boolean appending = false;

    protected boolean creating = false;

    protected boolean truncating = false;

    /**
     * Set only through setCreating, which requires creating to be true as well.
     */
    protected boolean excl = false;

    // -- Fields (Static) -----------------------------------

    private static final String[] strings = {decrypt(toChars("")),
            decrypt(toChars(""))
    };

    // -- Construction --------------------------------------

    public static SftpFileOpenFlags readFrom(InputStream anInputStream, String filenameEncoding) throws IOException{
        boolean _loopGuard = SftpFileAttributes.loopGuard;
        SftpFileOpenFlags result = new SftpFileOpenFlags();
        // One uint32, whose bits are tested against the SSH_FXF_* values written as literals.
        int flags = SshUint32.readIntFrom(anInputStream);
        result.setReading((flags & 1) != 0);
        result.setWriting((flags & 2) != 0);
        result.setAppending((flags & 4) != 0);
        // Truncate and exclusive are passed together with create so setCreating can reject them; a
        // word of 0x12 (write plus truncate, no create) throws IllegalArgumentException.
        result.setCreating((flags & 8) != 0, (flags & 16) != 0, (flags & 32) != 0);
        if (_loopGuard){
            AbstractEvent.loopGuard = !AbstractEvent.loopGuard;
        }

        return result;
    }

    public static void writeFlagsTo(JFileOpenFlags flags, JAcl.Mask mask, OutputStream aStream) throws IOException{
        flagsFor(flags, mask).writeTo(aStream);
    }

    protected static SftpFileOpenFlags flagsFor(JFileOpenFlags flags, JAcl.Mask mask){
        Assert.notNull(flags);
        Assert.notNull(mask);
        // Any of the three create modes sets the create bit. Example: createTruncate gives
        // creating and truncating true and excl false, which encodes as 8 + 16 = 24 before the
        // access bits are added.
        boolean creating = flags.createNew() || flags.createTruncate() || flags.openOrCreate();
        boolean truncating = flags.createTruncate();
        boolean excl = flags.createNew();
        SftpFileOpenFlags result = new SftpFileOpenFlags();
        // Creation goes first so its check runs before any access bits are set; the three access
        // setters do not depend on it.
        result.setCreating(creating, truncating, excl);
        // Read, write and append come only from the mask, not from the open flags.
        result.setReading(mask.readData());
        result.setWriting(mask.writeData());
        result.setAppending(mask.appendData());
        return result;
    }

    public void setReading(boolean reading){
        this.reading = reading;
    }

    public boolean reading(){
        return reading;
    }

    public void setWriting(boolean writing){
        this.writing = writing;
    }

    public boolean writing(){
        return writing;
    }

    public void setAppending(boolean appending){
        this.appending = appending;
    }

    public boolean appending(){
        return appending;
    }

    public void setCreating(boolean creating, boolean truncating, boolean excl){
        this.creating = creating;
        // creating is assigned before the checks, so when one throws, creating already holds the
        // new value while truncating and excl keep their old ones.
        if (truncating && !this.creating){
            throw new IllegalArgumentException(strings[1]);
        } else{
            this.truncating = truncating;
            if (excl && !this.creating){
                throw new IllegalArgumentException(strings[0]);
            } else{
                this.excl = excl;
            }
        }
    }

    public boolean creating(){
        return creating;
    }

    public boolean truncating(){
        return truncating;
    }

    public boolean excl(){
        return excl;
    }

    public void writeTo(OutputStream anOutputStream) throws IOException{
        Assert.notNull(anOutputStream);
        new SshUint32(asInteger()).writeTo(anOutputStream);
    }

    /**
     * Each flag adds its bit; reading with create and exclusive gives 1 + 8 + 32 = 41.
     */
    protected int asInteger(){
        int result = 0;
        if (reading()){
            result |= 1;
        }

        if (writing()){
            result |= 2;
        }

        if (appending()){
            result |= 4;
        }

        if (creating()){
            result |= 8;
        }

        if (truncating()){
            result |= 16;
        }

        if (excl()){
            result |= 32;
        }

        return result;
    }

    public JFileOpenFlags asOpenFlags(){
        JFileOpenFlags result = new JFileOpenFlags();
        result.setAppend(appending());
        // The create bit maps to openOrCreate even when excl is also set, so flagsFor with
        // createNew followed by asOpenFlags returns both openOrCreate and createNew as true.
        result.setOpenOrCreate(creating());
        result.setTruncateExisting(truncating());
        result.setCreateNew(excl());
        return result;
    }

    /**
     * Only the three access bits carry over; creation flags have no place in the mask.
     */
    public JAcl.Mask asAccessType(){
        JAcl.Mask result = new JAcl.Mask();
        result.setReadData(reading);
        result.setWriteData(writing);
        result.setAppendData(appending);
        return result;
    }

    private static char[] toChars(String aString){
        char[] result = aString.toCharArray();
        if (result.length < 2){
            result[0] ^= 54;
        }

        return result;
    }

    private static String decrypt(char[] encrypted){
        final int i = encrypted.length;
        char[] decrypted = encrypted;
        for (int counter = 0; i > counter; counter++){
            decrypted[counter] ^= ((counter % 5) == 0? 22 : ((counter % 5) == 1? 36 : ((counter % 5) == 2? 59 : ((counter % 5) == 3? 4 : 54))));
        }

        return new String(decrypted).intern();
    }
}
