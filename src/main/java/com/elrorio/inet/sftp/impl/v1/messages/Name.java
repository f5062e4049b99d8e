/*
 * Pairs one listing entry's short name and long name with its Attrs, keeping both names as bytes.
 * Names can come in as raw bytes, as Strings that StringTools.encode turns into bytes, or from a
 * FileInfo. A FileInfo also supplies the long name through UnixFormat and the attributes through
 * Attrs(FileInfo). The String getters decode with the same strings[3] argument the encoding
 * constructor uses, and toString joins the decoded names and the attributes with labels from the
 * strings table.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;

/**
 * Represents file/directory name
 *
 */
public class Name {
    private final byte[] filename;
    private final byte[] longname;
    private final Attrs attrs;

    /**
     * Stores the given arrays without copying, so later changes to them show through the getters.
     */
    public Name(byte[] filename, byte[] longname, Attrs attrs) {
        Assert.notNull(filename);
        this.filename = filename;

        Assert.notNull(longname);
        this.longname = longname;

        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    /**
     * Only attrs is asserted here. The names go straight to StringTools.encode with the same
     * strings[3] argument that getFilenameString and getLongnameString later decode with.
     */
    public Name(String filename, String longname, Attrs attrs) {

        this.filename = StringTools.encode(filename, strings[3]);
        this.longname = StringTools.encode(longname, strings[3]);

        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public Name(FileInfo info) {
        // The long name is the UnixFormat rendering of the same FileInfo, and the attributes
        // follow Attrs(FileInfo): seconds for times and no size for directories.
        this(info.getName(), new UnixFormat().format(info), new Attrs(info));
    }

    /**
     * returns unparsed file name (raw bytes)
     *
     * @return file name in unparsed form
     */
    public byte[] getFilename() {
        // Returns the stored array itself, so a caller that changes it changes this Name.
        return filename;
    }

    /**
     * returns decoded file name
     *
     * @return decoded file name
     */
    public String getFilenameString() {
        return StringTools.decode(filename, strings[3]);
    }

    /**
     * returns file long name (raw bytes)
     *
     * @return file long name
     */
    public byte[] getLongname() {
        return longname;
    }

    /**
     * returns decoded file long name
     *
     * @return file long name
     */
    public String getLongnameString() {
        return StringTools.decode(longname, strings[3]);
    }

    /**
     * returns file attributes
     *
     * @return file attributes
     */
    public Attrs getAttrs() {
        return attrs;
    }

    @Override
    public String toString() {

        StringBuffer b = new StringBuffer(256);

        // Uses the decoded forms, so each call runs StringTools.decode on both names.
        b.append(strings[2]).append(getFilenameString());
        b.append(strings[1]).append(getLongnameString());
        b.append(strings[0]).append(attrs);

        return b.toString();
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 90);
        }

        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 62);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 9);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 117);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 17);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 90);
                    break;
            }
        }
        return (new String(chars)).intern();
    }
    /**
     * Built once at class load. Index 3 is the argument given to StringTools.encode and decode;
     * the other entries are toString labels.
     */
    private static final String[] strings = new String[]{xorToString(toXorChars(""))
            , xorToString(toXorChars(""))
            , xorToString(toXorChars(""))
            , xorToString(toXorChars(""))};

}
