/*
 * Removes a local directory, or only what it holds, as one workflow action. execute runs three
 * steps in order. init turns the configured path into a File and builds a FileUtil with an
 * optional age filter. deleteDirectory then either deletes the target itself or clears it,
 * depending on the delete choice, and setResultMessage writes the absolute path into the result
 * text. The setters must run before execute, because init reads directory and
 * deleteFilesOlderThan.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileUtil;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;

public class DeleteDirectoryAction
extends AbstractAction {

    protected static final String CONTENTS;
    protected static final String DESCRIPTION;
    protected static final String DIRECTORY_AND_CONTENTS;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String directory;
    /**
     * Holds one of the two choice values offered by the descriptor. Any value other than
     * DIRECTORY_AND_CONTENTS, including null, leads to clearing only the contents.
     */
    protected String delete;
    protected int deleteFilesOlderThan;
    protected File target;
    protected FileUtil utils;
    private static final String NAME;
    private static final String DELETE_DIRECTORY_MESSAGE;

    public DeleteDirectoryAction() {
        super(NAME);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDirectory(String directory) {
        // Assert.isValidString guards this setter before the path is stored for init.
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {
        this.deleteFilesOlderThan = deleteFilesOlderThan;
    }

    @Override
    protected void execute()
    throws Exception {
        // The order matters: deleteDirectory uses the target and utils that init creates, and
        // setResultMessage reads target.
        init();
        deleteDirectory();
        setResultMessage();
    }


    protected void init() {
        target = new File(directory);
        initUtils();
    }

    protected void deleteDirectory()
    throws Exception {
        // Calling equals on the constant keeps a null delete from throwing and sends it to the
        // clearing branch.
        if (DIRECTORY_AND_CONTENTS.equals(delete)) {
            utils.delete(target);
            // When the shared static fallThroughEnabled flag is set, clearDirectory also runs on
            // the target after the delete call.
            if (AbstractRemoteAction.fallThroughEnabled) {
                utils.clearDirectory(target);
            }
        } else {
            utils.clearDirectory(target);
        }
    }

    protected void setResultMessage() {
        // getAbsolutePath resolves a relative directory setting against the working directory, so
        // the message shows a full path.
        resultMessage = String.format(DELETE_DIRECTORY_MESSAGE, target.getAbsolutePath());
    }

    protected void initUtils() {
        utils = new FileUtil();
        // Only a positive day count turns the age filter on. For example, 30 enables it with a
        // 30-day maximum age, while 0 or a negative value leaves the filter unset.
        if (deleteFilesOlderThan > 0) {
            utils.setAgeFilterEnabled(true);
            utils.setMaxAgeDays(deleteFilesOlderThan);
        }
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 63;
        }
        return c;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decodeString(char[] data) {
        int len = data.length;
        // Each char is XORed with the key entry at i mod 5, so the key repeats every five
        // characters. Interning returns the pooled instance.
        for (int i = 0; i < len; i++) {
            data[i] = (char)(data[i] ^ xorConstants[i % 5]);
        }

        return new String(data).intern();
    }

    /**
     * Declared above the static block because static initializers run in textual order. Placed
     * below it, this array would still be null when decodeString runs.
     */
    private static final int[] xorConstants = {
        121, 55, 84, 68, 63
    };

    static  {
        DESCRIPTION = decodeString(decodeChars(""));
        DIRECTORY_AND_CONTENTS = decodeString(decodeChars(""));
        CONTENTS = decodeString(decodeChars(""));
        // DIRECTORY_AND_CONTENTS and CONTENTS are assigned first because the choice list built
        // here reads them.
        DESCRIPTORS = (new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false), new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[] {
                DIRECTORY_AND_CONTENTS, CONTENTS
            }), true, false), new PropertyDescriptor(decodeString(decodeChars("")), decodeString(decodeChars("")), new IntegerField(0, 0, 65535, 1), false, false), TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR
        });
        NAME = decodeString(decodeChars(""));
        DELETE_DIRECTORY_MESSAGE = decodeString(decodeChars(""));
    }
}
