/*
 * Decompresses one gzip file into a destination directory, as a workflow action, and can delete
 * the compressed source afterwards. init turns the configured path strings into File objects, and
 * decompressFile passes them to GzipUtility.decompress. The source is removed only if deleteSource
 * is set and decompression returned normally, and a message built from the source's absolute path
 * is recorded last. The property descriptors list a file, a directory, a boolean flag and the
 * shared error-message and logging entries.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.GzipUtility;
import com.elrorio.util.Assert;

import java.io.File;

public class GunzipFileAction extends com.elrorio.inet.mft.workflow.AbstractAction {

    protected static final String DESCRIPTION;
    protected static final com.elrorio.util.reflection.PropertyDescriptor[] DESCRIPTORS;

    protected String file;
    protected String destinationDirectory;
    protected boolean deleteSource;
    /**
     * Built from file and destinationDirectory in init; both stay null until execute runs.
     */
    protected File source;
    protected File destination;

    //{{{STATIC
    private static final java.lang.String[] strings;

static {
// Filled before the constructor can run, since it reads strings[1]; setResultMessage formats
// strings[0] with the source path.
final String[] decodedStrings = new String[2];
decodedStrings[0] = decodeString(decodeChars(""));
decodedStrings[1] = decodeString(decodeChars(""));
strings = decodedStrings;
DESCRIPTION = decodeString(decodeChars(""));

        DESCRIPTORS = new com.elrorio.util.reflection.PropertyDescriptor[] {
                new com.elrorio.util.reflection.PropertyDescriptor(decodeString(decodeChars("")), new com.elrorio.util.reflection.types.FileField(), true, false),
                new com.elrorio.util.reflection.PropertyDescriptor(decodeString(decodeChars("")), new com.elrorio.util.reflection.types.DirectoryField(), true, false),
                new com.elrorio.util.reflection.PropertyDescriptor(decodeString(decodeChars("")), new com.elrorio.util.reflection.types.BooleanField(false), false, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public GunzipFileAction() {
        super(strings[1]);
    }
    //}}}

    //{{{HANDLERS
    @Override
    public com.elrorio.util.reflection.PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
    //}}}

    //{{{SETTERS
    public void setFile(final String file) {
        // Both path setters assert a valid string, so init never builds a File from a blank path
        // set through them.
        Assert.isValidString(file);
        this.file = file;
    }

    public void setDestinationDirectory(final String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    public void setDeleteSource(final boolean deleteSource) {
        this.deleteSource = deleteSource;
    }
    //}}}

    //{{{INITIALIZATION
    @Override
    protected void execute() throws Exception {
        init();
        decompressFile();
        // Deletion is reached only after decompress returns, so a failed decompression leaves the
        // source in place and stops execute before the message is set.
        if (deleteSource) {
            deleteSource();
        }
        setResultMessage();
    }

    protected void init() {
        source = new File(file);
        destination = new File(destinationDirectory);
    }
    //}}}

    //{{{GUNZIP
    protected void decompressFile() throws Exception {
        new GzipUtility().decompress(source, destination);
    }
    //}}}

    //{{{INTERNAL
    protected void deleteSource() {
        // A failed delete does not throw, because File.delete signals failure only through its
        // boolean result, so the action carries on to set its message.
        source.delete();
    }

    protected void setResultMessage() {
        // Uses the absolute path, which is resolved against the process working directory when
        // file was given as a relative path.
        resultMessage = java.lang.String.format(strings[0], source.getAbsolutePath());
    }
    //}}}

private static char[] decodeChars(final String encoded) {
final char[] chars = encoded.toCharArray();
if (chars.length < 2) {chars[0] ^= 0x44;}return chars;
}

// Reverses the XOR string obfuscation
private static String decodeString(final char[] chars) {
// XORs each character in place with the key for its index modulo 5, then returns the interned
// string.
for (int length = chars.length, index = 0; length > index; index++)
chars[index] ^= (char)((index % 5) == 0 ?
49 :
(index % 5) == 1 ?
7 :
(index % 5) == 2 ?
100 :
(index % 5) == 3 ?
20 :
68);return (new String(chars)).intern();}

}
