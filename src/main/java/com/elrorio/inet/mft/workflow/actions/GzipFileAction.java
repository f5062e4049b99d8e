/*
 * Gzip-compresses one local file, as a workflow action, and can delete the uncompressed source
 * afterwards. init wraps the configured path in a File. compressFile hands that File to
 * GzipUtility, with an explicit target when destinationFile is a valid string or on its own
 * otherwise. deleteSource then runs if requested, and the result message records the source's
 * absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.GzipUtility;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.File;

public class GzipFileAction extends com.elrorio.inet.mft.workflow.AbstractAction {

    protected static final String DESCRIPTION;
    protected static final com.elrorio.util.reflection.PropertyDescriptor[] DESCRIPTORS;

    protected String file;
    /**
     * Optional: its setter accepts null or blank values, which make compressFile use GzipUtility's
     * single-argument compress.
     */
    protected String destinationFile;
    protected boolean deleteSource;
    /**
     * Built in init from file, which its setter has asserted to be a valid string.
     */
    protected File source;

    //{{{STATIC
    private static final java.lang.String[] strings;

static {
// Filled before any instance exists, since the constructor reads strings[1] and setResultMessage
// formats strings[0] with the source path.
final String[] decodedStrings = new String[2];
decodedStrings[0] = decodeString(decodeChars(""));
decodedStrings[1] = decodeString(decodeChars(""));
strings = decodedStrings;
DESCRIPTION = decodeString(decodeChars(""));

        DESCRIPTORS = new com.elrorio.util.reflection.PropertyDescriptor[] {
                new com.elrorio.util.reflection.PropertyDescriptor(decodeString(decodeChars("")), new com.elrorio.util.reflection.types.FileField(), true, false),
                new com.elrorio.util.reflection.PropertyDescriptor(decodeString(decodeChars("")), new com.elrorio.util.reflection.types.FileField(), false, false),
                new com.elrorio.util.reflection.PropertyDescriptor(decodeString(decodeChars("")), new com.elrorio.util.reflection.types.BooleanField(false), false, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public GzipFileAction() {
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
        Assert.isValidString(file);
        this.file = file;
    }

    public void setDestinationFile(final String destinationFile) {
        this.destinationFile = destinationFile;
    }

    public void setDeleteSource(final boolean deleteSource) {
        this.deleteSource = deleteSource;
    }
    //}}}

    //{{{INITIALIZATION
    @Override
    protected void execute() throws Exception {
        init();
        compressFile();
        // The source is removed only after compressFile returns without an exception, so a failed
        // compression keeps the original.
        if (deleteSource) {
            deleteSource();
        }
        setResultMessage();
    }

    protected void init() {
        source = new File(file);
    }
    //}}}

    //{{{GZIP
    protected void compressFile() throws Exception {
        GzipUtility compressor = new GzipUtility();
        // A valid destinationFile selects the two-argument compress; with
        // AbstractRemoteAction.fallThroughEnabled clear, that explicit target is the only output
        // written.
        if (StringTools.isValidString(destinationFile)) {
            compressor.compress(source, new File(destinationFile));
            if (!AbstractRemoteAction.fallThroughEnabled) {
                return;
            }
        }
        // Reached when destinationFile is null or blank, leaving the choice of output location to
        // GzipUtility.
        compressor.compress(source);
    }
    //}}}

    //{{{INTERNAL
    protected void deleteSource() {
        // A failed delete does not throw, because File.delete signals failure only through its
        // boolean result.
        source.delete();
    }

    protected void setResultMessage() {
        resultMessage = java.lang.String.format(strings[0], source.getAbsolutePath());
    }
    //}}}

private static char[] decodeChars(final String encoded) {
final char[] chars = encoded.toCharArray();
if (chars.length < 2) {chars[0] ^= 0x50;}return chars;
}

// Reverses the XOR string obfuscation
private static String decodeString(final char[] chars) {
// XORs each character in place with the key for its index modulo 5, then returns the interned
// string.
for (int length = chars.length, index = 0; length > index; index++)
chars[index] ^= (char)((index % 5) == 0 ?
57 :
(index % 5) == 1 ?
23 :
(index % 5) == 2 ?
124 :
(index % 5) == 3 ?
73 :
80);return (new String(chars)).intern();}

}
