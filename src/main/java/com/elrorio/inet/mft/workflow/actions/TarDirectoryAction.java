/*
 * Packs a directory into a tar file written in ustar format, and can delete the source afterwards.
 * execute resolves the source and target files in init, then writes the entries. It deletes the
 * source only if requested and only after the archive stream is closed, then reports the source
 * path. The target comes from the destination property when that holds a valid string. Otherwise
 * it is the source path followed by a fixed suffix.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.tar.Entry;
import com.elrorio.util.tar.EntryTools;
import com.elrorio.util.tar.TarOutputStream;
import com.elrorio.util.tar.ustar.UstarCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class TarDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = decodeString(
        decodeChars("")
    );

    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(decodeChars("")),
                               new DirectoryField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")),
                               new FileField(), false, false),
        new PropertyDescriptor(decodeString(decodeChars("")),
                               new BooleanField(false), false, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };

    private String directory;
    private String destination;
    /**
     * Defaults to false, matching the BooleanField(false) descriptor, so the source is kept unless
     * this is set.
     */
    private boolean deleteSource;
    protected File source;
    /**
     * Holds the path of the tar file being written, not a directory. It is set in initDestination
     * and opened by archiveDirectory.
     */
    protected File destinationDirectory;

    public TarDirectoryAction() {
        super(stringTable[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        init();
        archiveDirectory();
        // Reached only if archiveDirectory returned without an exception, so a failed archive
        // never removes the source.
        if (deleteSource)
            deleteSource();
        setResultMessage();
    }

    protected void init() {
        // source must be set before initDestination runs, because the fallback target is derived
        // from it.
        source = new File(directory);
        initDestination();
    }

    protected void archiveDirectory() throws Exception {
        // FileOutputStream creates the target file or truncates an existing one. The finally block
        // closes the stream even when writing fails.
        TarOutputStream tarOut = new TarOutputStream(new FileOutputStream(destinationDirectory), true);
        try {
            writeEntries(tarOut);
        } finally {
            IOTools.close(tarOut);
        }
    }

    protected void deleteSource() {
        FileTools.delete(source, true);
    }

    protected void setResultMessage() {
        resultMessage = String.format(stringTable[1], source.getAbsolutePath());
    }

    protected void initDestination() {
        destinationDirectory = StringTools.isValidString(destination) ? new File(destination)
                                                                      : new File(source + stringTable[2]);
    }

    protected void writeEntries(OutputStream out) throws Exception {
        boolean fallThru = AbstractRemoteAction.fallThroughEnabled;
        // The codec is given the name of the JVM's default charset, so its output can differ
        // between hosts with different defaults.
        DataCodec ustarCodec = new UstarCodec(Charset.defaultCharset().name());
        for (Entry entry : EntryTools.entriesForFile(source, "")) {
            ustarCodec.write(entry, out);
            // When AbstractRemoteAction.fallThroughEnabled is true, only the first entry is
            // written before the loop ends.
            if (fallThru)
                break;
        }
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeChars(String str) {
        char ac[] = str.toCharArray();
        if (ac.length < 2)
            ac[0] ^= '}';
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char ac[]) {
        int l = ac.length;
        for (int i = 0; l > i; i++) {
            char c = ac[i];
            int key;
            // The key cycles by character index modulo five; for example, index 8 uses the case-3
            // key.
            switch (i % 5) {
            case 0:
                key = '\022';
                break;

            case 1:
                key = 't';
                break;

            case 2:
                key = 'U';
                break;

            case 3:
                key = '\023';
                break;

            default:
                key = '}';
                break;
            }
            ac[i] = (char)(c ^ key);
        }

        return new String(ac).intern();
    }
    /**
     * Index 0 is the action name, 1 the result template and 2 the suffix for the default target.
     */
    private static final String[] stringTable = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };
}
