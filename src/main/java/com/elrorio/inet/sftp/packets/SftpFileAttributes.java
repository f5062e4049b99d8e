/*
 * Holds SFTP file attributes (size, uid/gid, permissions, access and modification times, named
 * extensions) and moves them between byte streams and JFile objects. Each setter stores its value
 * and marks its group present in the nested AttributePresenceFlags. writeTo emits the flag word
 * and then only the present groups, in the order size, uid/gid, permissions, times, extensions,
 * and readFrom reads them back in that same order, so the two must change together. forFile fills
 * an instance from a JFile, and setupFileAttributes copies owner, group and permissions back onto
 * one.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SftpFileAttributes {

    // -- Fields --------------------------------------------

    protected SftpFileAttributes.AttributePresenceFlags flags = new SftpFileAttributes.AttributePresenceFlags();

    /**
     * Meaningful only when the size flag is set; otherwise it stays 0.
     */
    protected long size = 0L;

    /**
     * uid and gid share one presence flag, so the wire always carries both or neither.
     */
    protected int uid = 0;

    protected int gid = 0;

    /**
     * Stays null until setPermissions is called.
     */
    protected JFilePermissions permissions = null;

    /**
     * Written and read as a uint32, although it is held in a long.
     */
    protected long atime = 0L;

    protected long mtime = 0L;

    /**
     * Extension name mapped to its raw byte[] value; putting a name that is already there replaces
     * the earlier value.
     */
    protected final Map extensions = Collections.synchronizedMap(new HashMap());

    // -- Fields (Static) -----------------------------------

    public static boolean loopGuard;
    public static boolean debug;

    private static final String[] strings = {decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))
    };

    // -- Construction --------------------------------------

    public static SftpFileAttributes readFrom(InputStream anInputStream, String filenameEncoding) throws IOException{
        boolean _loopGuard = SftpFileAttributes.loopGuard;
        Assert.notNull(anInputStream);
        SftpFileAttributes result = new SftpFileAttributes();
        // The flag word comes first and replaces the default flags; each setter call below then
        // marks a flag that is already set.
        result.flags = SftpFileAttributes.AttributePresenceFlags.readFrom(anInputStream, filenameEncoding);
        if (result.flags.isSizePresent()){
            result.setSize(SshUint64.readLongFrom(anInputStream));
        }

        if (result.flags.isUidGidPresent()){
            // uid is read before gid, matching the order writeTo uses.
            result.setUid(SshUint32.readIntFrom(anInputStream));
            result.setGid(SshUint32.readIntFrom(anInputStream));
        }

        if (result.flags.isPermissionsPresent()){
            // The uint32 is wrapped as is in JFilePermissions.
            result.setPermissions(new JFilePermissions(SshUint32.readIntFrom(anInputStream)));
        }

        if (result.flags.isAcModTimePresent()){
            // Both times are read as uint32 into longs: atime first, then mtime.
            result.setAtime(SshUint32.readLongFrom(anInputStream));
            result.setMtime(SshUint32.readLongFrom(anInputStream));
        }

        if (result.flags.isExtendedPresent()){
            // The count is followed by that many name/value pairs; names are decoded with
            // filenameEncoding, values stay raw, and a repeated name keeps only its last value.
            int count = SshUint32.readIntFrom(anInputStream);
            for (int i = 0; i < count; i++){
                result.setExtension(SshString.readValue(anInputStream, filenameEncoding), SshString.readValue(anInputStream));
                if (_loopGuard){
                    break;
                }
            }
        }

        return result;
    }

    public static SftpFileAttributes forFile(JFile aFile){
        Assert.notNull(aFile);
        SftpFileAttributes result = new SftpFileAttributes();
        // Each group sits in its own try, so a JFile that throws for one attribute leaves only
        // that group unset and flagged absent.
        try{
            result.setSize(aFile.getFilesize());
        } catch (Exception e){
        }

        try{
            // If the owner parses but the group does not, uid is set and the shared flag is on
            // while gid stays 0; owner "1000" with group "staff" gives uid 1000 and gid 0 on the
            // wire.
            result.setUid(Integer.parseInt(aFile.getOwner()));
            result.setGid(Integer.parseInt(aFile.getGroup()));
        } catch (Exception e){
        }

        try{
            result.setPermissions(aFile.getPermissions());
        } catch (Exception e){
        }

        try{
            // Likewise, if getModificationTime throws after atime is set, the time flag is already
            // on and mtime is written as 0.
            result.setAtime(aFile.getAccessTime());
            result.setMtime(aFile.getModificationTime());
        } catch (Exception e){
        }

        return result;
    }

    public SftpFileAttributes.AttributePresenceFlags getFlags(){
        return flags;
    }

    public void setSize(long size){
        this.size = size;
        // Setters only ever set presence flags; nothing clears one once it is set.
        flags.setSizePresent();
    }

    public long getSize(){
        return size;
    }

    public void setUid(int uid){
        this.uid = uid;
        // setGid below marks the same flag, so setting either id alone sends the other one as 0.
        flags.setUidGidPresent();
    }

    public int getUid(){
        return uid;
    }

    public void setGid(int gid){
        this.gid = gid;
        flags.setUidGidPresent();
    }

    public int getGid(){
        return gid;
    }

    public void setPermissions(JFilePermissions permissions){
        this.permissions = permissions;
        flags.setPermissionsPresent();
    }

    public JFilePermissions getPermissions(){
        return permissions;
    }

    public void setAtime(long atime){
        this.atime = atime;
        flags.setAcModTimePresent();
    }

    public long getAtime(){
        return atime;
    }

    public void setMtime(long mtime){
        this.mtime = mtime;
        flags.setAcModTimePresent();
    }

    public long getMtime(){
        return mtime;
    }

    public void setExtension(String name, byte[] value){
        Assert.notNull(name);
        Assert.notNull(value);
        extensions.put(name, value);
        // Any single extension turns on the extended flag for the whole attribute block.
        flags.setExtendedPresent();
    }

    public byte[] getExtension(String name){
        // Returns null when no extension of that name was set or read.
        return (byte[]) (byte[]) extensions.get(name);
    }

    public void writeTo(OutputStream anOutputStream, String filenameEncoding) throws IOException{
        // The flag word goes first so a reader knows which of the fields after it to expect.
        flags.writeTo(anOutputStream);
        if (flags.isSizePresent()){
            SshUint64.writeLongTo(size, anOutputStream);
        }

        if (flags.isUidGidPresent()){
            SshUint32.writeIntTo(uid, anOutputStream);
            SshUint32.writeIntTo(gid, anOutputStream);
        }

        if (flags.isPermissionsPresent()){
            SshUint32.writeIntTo(permissions.intValue(), anOutputStream);
        }

        if (flags.isAcModTimePresent()){
            SshUint32.writeLongTo(atime, anOutputStream);
            SshUint32.writeLongTo(mtime, anOutputStream);
        }

        writeExtensionsTo(anOutputStream, filenameEncoding);
    }

    protected void writeExtensionsTo(OutputStream anOutputStream, String filenameEncoding) throws IOException{
        boolean _loopGuard = SftpFileAttributes.loopGuard;
        if (flags.isExtendedPresent()){
            // The count written is the map size at this point, and that many name/value pairs
            // follow.
            new SshUint32(extensions.size()).writeTo(anOutputStream);
            Iterator iterator = extensions.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry item = (Map.Entry) iterator.next();
                // Names are encoded with filenameEncoding, as readFrom decodes them; values are
                // written as raw bytes.
                SshString.writeValue((String) item.getKey(), filenameEncoding, anOutputStream);
                SshString.writeValue((byte[]) (byte[]) item.getValue(), anOutputStream);
                if (_loopGuard){
                    break;
                }
            }

        }
    }

    public void setupFileAttributes(JFile file){
        Assert.notNull(file);
        try{
            // The ids go out as decimal strings, the inverse of the parseInt in forFile; if
            // setOwner throws, setGroup is skipped as well.
            file.setOwner(Integer.toString(uid));
            file.setGroup(Integer.toString(gid));
        } catch (Exception e){
        }

        try{
            // The field is passed as is, null if no permissions were ever set.
            file.setPermissions(permissions);
        } catch (Exception e){
        }

    }

    // -- Object --------------------------------------------

    public String toString(){
        boolean _loopGuard = SftpFileAttributes.loopGuard;
        StringBuffer result = new StringBuffer();
        // Size, uid, gid, atime and mtime appear in that order, each after its label; permissions
        // and extensions are left out.
        result.append(strings[0]).append(size);
        result.append(strings[4]).append(uid);
        result.append(strings[3]).append(gid);
        result.append(strings[1]).append(atime);
        result.append(strings[2]).append(mtime);
        String _result = result.toString();
        if (AbstractEvent.loopGuard){
            SftpFileAttributes.loopGuard = !_loopGuard;
        }

        return _result;
    }

    private static char[] toChars(String aString){
        char[] result = aString.toCharArray();
        if (result.length < 2){
            result[0] ^= 41;
        }

        return result;
    }

    private static String decrypt(char[] encrypted){
        final int i = encrypted.length;
        char[] decrypted = encrypted;
        for (int counter = 0; i > counter; counter++){
            decrypted[counter] ^= ((counter % 5) == 0? 30 : ((counter % 5) == 1? 3 : ((counter % 5) == 2? 115 : ((counter % 5) == 3? 54 : 41))));
        }

        return new String(decrypted).intern();
    }

    // -- Nested Types ---------------------------------------

    public static class AttributePresenceFlags {

        protected static final int SSH_FILEXFER_ATTR_SIZE = 1;

        protected static final int SSH_FILEXFER_ATTR_UIDGID = 2;

        protected static final int SSH_FILEXFER_ATTR_PERMISSIONS = 4;

        protected static final int SSH_FILEXFER_ATTR_ACMODTIME = 8;

        /**
         * Only the top bit of the 32-bit word, 0x80000000, which is why it reads as a negative
         * int.
         */
        protected static final int SSH_FILEXFER_ATTR_EXTENDED = -2147483648;

        /**
         * All five groups start absent; they become present only through the set* methods or
         * readFrom.
         */
        protected boolean sizePresent = false;

        protected boolean uidGidPresent = false;

        protected boolean permissionsPresent = false;

        protected boolean acModTimePresent = false;

        protected boolean extendedPresent = false;

        public static AttributePresenceFlags readFrom(InputStream anInputStream, String filenameEncoding) throws IOException{
            AttributePresenceFlags result = new AttributePresenceFlags();
            // Bits outside the five known masks are ignored. Example: 0x8000000D (13 = 1 + 4 + 8
            // plus the top bit) marks size, permissions, times and extended as present.
            int flags = SshUint32.readIntFrom(anInputStream);
            if ((flags & 1) != 0){
                result.setSizePresent();
            }

            if ((flags & 2) != 0){
                result.setUidGidPresent();
            }

            if ((flags & 4) != 0){
                result.setPermissionsPresent();
            }

            if ((flags & 8) != 0){
                result.setAcModTimePresent();
            }

            if ((flags & -2147483648) != 0){
                result.setExtendedPresent();
            }

            return result;
        }

        public boolean isSizePresent(){
            return sizePresent;
        }

        public void setSizePresent(){
            sizePresent = true;
        }

        public boolean isUidGidPresent(){
            return uidGidPresent;
        }

        public void setUidGidPresent(){
            uidGidPresent = true;
        }

        public boolean isPermissionsPresent(){
            return permissionsPresent;
        }

        public void setPermissionsPresent(){
            permissionsPresent = true;
        }

        public boolean isAcModTimePresent(){
            return acModTimePresent;
        }

        public void setAcModTimePresent(){
            acModTimePresent = true;
        }

        public boolean isExtendedPresent(){
            return extendedPresent;
        }

        public void setExtendedPresent(){
            extendedPresent = true;
        }

        public void writeTo(OutputStream anOutputStream) throws IOException{
            Assert.notNull(anOutputStream);
            new SshUint32(asInteger()).writeTo(anOutputStream);
        }

        /**
         * The inverse of readFrom; the literals match the SSH_FILEXFER_ATTR_* constants, so a word
         * read in and written back keeps its known bits and loses any others.
         */
        protected int asInteger(){
            int result = 0;
            if (isSizePresent()){
                result |= 1;
            }

            if (isUidGidPresent()){
                result |= 2;
            }

            if (isPermissionsPresent()){
                result |= 4;
            }

            if (isAcModTimePresent()){
                result |= 8;
            }

            if (isExtendedPresent()){
                result |= -2147483648;
            }

            return result;
        }
    }
}
