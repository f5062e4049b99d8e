/*
 * A workflow action that copies one directory to another place on the file system. The setters
 * store the source path, the destination path and a choice string. execute then runs three steps
 * in order: init turns the paths into File objects, copyDirectory hands them and a boolean flag to
 * FileUtil, and setResultMessage writes the source's absolute path into resultMessage. The order
 * matters because the last two steps read the source and destination fields, and only init assigns
 * them. Descriptors and texts are static and are built once when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileUtil;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class CopyDirectoryAction
        extends AbstractAction
{

    protected static final String CONTENTS;
    protected static final String DESCRIPTION;
    protected static final String DIRECTORY_AND_CONTENTS;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String directory;
    protected String destinationDirectory;
    /**
     * Raw choice value. Only a value equal to DIRECTORY_AND_CONTENTS turns the copy flag on, so
     * null, CONTENTS or any other string gives false.
     */
    protected String copy;
    /**
     * Null until init runs, and reassigned on every execute, so they always reflect the paths set
     * at that time.
     */
    protected File source;
    protected File destination;

    /**
     * strings[0] is the result format, filled with the source path as its only argument;
     * strings[1] is the argument passed to the superclass constructor.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    static {
        CONTENTS = decodeString(decodeChars(""));
        DESCRIPTION = decodeString(decodeChars(""));
        DIRECTORY_AND_CONTENTS = decodeString(decodeChars(""));

        // Holds two directory fields, a choice limited to DIRECTORY_AND_CONTENTS or CONTENTS, then
        // the shared error and log descriptors inherited from AbstractAction; the static block
        // assigns those two constants before this array uses them.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[]{DIRECTORY_AND_CONTENTS, CONTENTS}), true, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR
        };
    }

    public CopyDirectoryAction()
    {
        super(strings[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public void setDirectory(String directory)
    {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public void setDestinationDirectory(String destinationDirectory)
    {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    public void setCopy(String copy)
    {
        // Unlike the path setters, this one does no check, so null is stored as given and later
        // yields a false flag.
        this.copy = copy;
    }

    @Override
    protected void execute()
            throws Exception
    {
        init();
        copyDirectory();
        setResultMessage();
    }

    protected void init()
    {
        // Creating a File does not touch the disk, but a directory that was never set is null
        // here, and the File constructor throws NullPointerException on null.
        source = new File(directory);
        destination = new File(destinationDirectory);
    }

    protected void copyDirectory()
            throws Exception
    {
        // DIRECTORY_AND_CONTENTS is the receiver, so a null copy value gives false instead of
        // throwing.
        boolean contents = DIRECTORY_AND_CONTENTS.equals(copy);
        new FileUtil().copyDirectory(source, destination, contents);
    }

    protected void setResultMessage()
    {
        // A relative source path is resolved against the current working directory, so the message
        // shows a full path even when the setting was relative.
        resultMessage = String.format(strings[0], source.getAbsolutePath());
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String value) {
        // Only arrays shorter than two characters get this extra XOR with the fifth key; longer
        // input passes through unchanged before decodeString runs.
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = ((char)(chars[0] ^ 24));
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index mod 5; index 7 gives
     * 7 % 5 = 2 and so key 111. The result is interned, so equal constants share one instance.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 24;
            }

            chars[i] = ((char)(c ^ key));
        }

        return (new String(chars)).intern();
    }

}
