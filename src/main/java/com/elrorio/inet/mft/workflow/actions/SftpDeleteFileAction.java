/*
 * Deletes one remote file, or every file matching a pattern, over SFTP as a workflow action.
 * execute prepares the client, connects, optionally changes into remoteDirectory, then calls
 * deleteFile with fileName or, when regularExpression is set, calls mdelete with a pattern built
 * from fileName. A wildcard fileName is first converted to a regular expression; any other
 * expressionType value is passed through unchanged. cleanup always runs in a finally block, and
 * the result message pattern depends on the same regularExpression flag. The static block decodes
 * the text constants before the constructor and descriptors use them.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.Wildcard;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.regex.ExpressionType;

public class SftpDeleteFileAction extends AbstractSftpAction {

    protected static final String DESCRIPTION;

    protected static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Read as a literal name or as a pattern, depending on regularExpression.
     */
    protected String fileName;

    protected String remoteDirectory;

    /**
     * Defaults to false, matching the BooleanField(false) descriptor.
     */
    protected boolean regularExpression;

    /**
     * Only the exact wildcard name triggers conversion in deleteMatchedFiles; every other value,
     * including this default, is used as a Java regular expression.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();

    /**
     * Index 0 goes to the superclass constructor; indexes 1 and 2 are the plain and pattern result
     * messages.
     */
    private static final String[] strings;

    static {
        String[] s = new String[3];
        DESCRIPTION = decodeChars(decodeString(""));
        s[0] = decodeChars(decodeString(""));
        s[1] = decodeChars(decodeString(""));
        s[2] = decodeChars(decodeString(""));
        strings = s;
        // The ChoiceField offers exactly the two expression type names that deleteMatchedFiles can
        // tell apart.
        DESCRIPTORS = new PropertyDescriptor[]{
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                PRIVATE_KEY_FILE_DESCRIPTOR,
                PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
                HOST_KEY_DESCRIPTOR,
                new PropertyDescriptor(
                        decodeChars(decodeString("")),
                        new StringField(),
                        true,
                        false),
                new PropertyDescriptor(
                        decodeChars(decodeString("")),
                        new StringField(),
                        false,
                        false),
                new PropertyDescriptor(
                        decodeChars(decodeString("")),
                        new BooleanField(false),
                        false,
                        false),
                new PropertyDescriptor(
                        decodeChars(decodeString("")),
                        new ChoiceField(new String[]{
                                ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()
                                },
                                false), false, false),
                USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
                START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public SftpDeleteFileAction() {
        // strings is filled by the static block before any instance is created.
        super(strings[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    @Override
    protected void execute() throws Exception {
        init();
        deleteRemoteFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void deleteRemoteFile() throws Exception {
        // cleanup in the finally block runs even when connect, the directory change or a delete
        // throws.
        try {
            client.connect();
            // Runs after connect and before any delete, so every name resolves against the chosen
            // directory.
            prepareOperation();
            if (regularExpression) {
                deleteMatchedFiles();
                // With the fall-through flag on, fileName is also passed to deleteFile as a
                // literal name after the pattern delete.
                if (AbstractRemoteAction.fallThroughEnabled) {
                    client.deleteFile(fileName);
                }
            } else {
                client.deleteFile(fileName);
            }
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // resultMessage is set only if deleteRemoteFile returned normally; on failure execute
        // stops before this.
        resultMessage = regularExpression ?
                String.format(strings[2], fileName) :
                String.format(strings[1], fileName);
    }

    protected void prepareOperation() throws Exception {
        setRemoteDirectory();
    }

    protected void setRemoteDirectory() throws Exception {
        // A remoteDirectory that StringTools rejects leaves the session in its current directory
        // instead of failing.
        if (StringTools.isValidString(remoteDirectory)) {
            client.setDir(remoteDirectory);
        }
    }

    protected void deleteMatchedFiles() throws Exception {
        // If expressionType equals the wildcard name, fileName goes through
        // Wildcard.toRegularExpression; otherwise it reaches mdelete unchanged.
        String s = ExpressionType.WILDCARD.getName().equals(expressionType) ?
                Wildcard.toRegularExpression(fileName) :
                fileName;
        client.mdelete(s);
    }

    // Turns an encoded constant into characters, adjusting single-character values.
    private static char[] decodeString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    // Applies the rotating XOR key to the characters and returns the interned result.
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters: index 6 gives 6 % 5 = 1, so key 58.
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
