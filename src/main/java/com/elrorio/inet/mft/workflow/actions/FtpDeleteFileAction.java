/*
 * Deletes one file, or every file matching a pattern, on an FTP server as a workflow action.
 * execute runs init, deleteRemoteFile and setResultMessage in order; deleteRemoteFile connects,
 * optionally changes into remoteDirectory through prepareOperation, then passes either a pattern
 * to client.mdelete or fileName to client.deleteFile, with cleanup in a finally block. The
 * regularExpression flag selects between the two, and expressionType decides whether fileName is a
 * wildcard converted by Wildcard.toRegularExpression or a Java regular expression used as is.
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

public class FtpDeleteFileAction extends AbstractFtpAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String fileName;
    protected String remoteDirectory;
    protected boolean regularExpression;
    /**
     * Holds an ExpressionType name; only an exact match with the wildcard name triggers
     * conversion, so any other non-null value is treated as a Java regular expression.
     */
    protected String expressionType;
    /**
     * Index 0 is the single-file result template, index 1 the pattern result template, and index 2
     * the superclass constructor argument.
     */
    private static final String[] decodedStrings;

    public FtpDeleteFileAction() {
        super(decodedStrings[2]);
        // Defaults to the Java regular expression choice, the first option offered by the
        // ChoiceField.
        this.expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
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
        // Rejecting null keeps expressionType a name that deleteMatchedFiles can compare against
        // the wildcard name.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    @Override
    protected void execute() throws Exception {
        this.init();
        this.deleteRemoteFile();
        this.setResultMessage();
    }

    protected void init() throws Exception {
        this.initClient();
    }

    protected void deleteRemoteFile() throws Exception {
        try {
            this.connect();
            // Runs after connect and before any delete, so both delete calls work relative to
            // remoteDirectory when it is set.
            this.prepareOperation();
            if (this.regularExpression) {
                this.deleteMatchedFiles();
                // With fallThroughEnabled true, the literal deleteFile below also runs after
                // mdelete.
                if (!AbstractRemoteAction.fallThroughEnabled) {
                    return;
                }
            }

            // Reached when regularExpression is false, or after mdelete when fallThroughEnabled is
            // true; fileName is then used as a literal name.
            this.client.deleteFile(this.fileName);
        } finally {
            this.cleanup();
        }

    }

    protected void setResultMessage() {
        // Both templates are formatted with fileName, which in pattern mode holds the pattern
        // text.
        this.resultMessage = this.regularExpression ? String.format(decodedStrings[1], this.fileName) : String.format(decodedStrings[0], this.fileName);
    }

    protected void deleteMatchedFiles() throws Exception {
        // For example, with expressionType set to the wildcard name a fileName such as *.txt goes
        // through Wildcard.toRegularExpression, while with the Java choice the same text reaches
        // mdelete unchanged as a regular expression.
        String regularExpression = ExpressionType.WILDCARD.getName().equals(this.expressionType) ? Wildcard.toRegularExpression(this.fileName) : this.fileName;
        this.client.mdelete(regularExpression);
    }

    protected void prepareOperation() throws Exception {
        this.setRemoteDirectory();
    }

    protected void setRemoteDirectory() throws Exception {
        // When StringTools.isValidString rejects remoteDirectory, no setDir is sent and the
        // client's current directory is used.
        if (StringTools.isValidString(this.remoteDirectory)) {
            this.client.setDir(this.remoteDirectory);
        }

    }

    static {


        DESCRIPTION = decode(prepare(""));
        decodedStrings = new String[]{
                decode(
                        prepare("")),
                decode(
                        prepare("")),
                decode(
                        prepare(""))
        };
        // Four descriptors are built here: two with StringField, one with a BooleanField
        // defaulting to false like regularExpression, and a ChoiceField offering the Java regular
        // expression and wildcard names that deleteMatchedFiles distinguishes.
        DESCRIPTORS = new PropertyDescriptor[]{HOSTNAME_DESCRIPTOR, PORT_DESCRIPTOR, TIMEOUT_DESCRIPTOR, USERNAME_DESCRIPTOR, PASSWORD_DESCRIPTOR, POSTLOGIN_COMMAND_DESCRIPTOR, PASSIVE_MODE_DESCRIPTOR, new PropertyDescriptor(decode(
                prepare(
                        "")), new StringField(), true, false), new PropertyDescriptor(decode(
                prepare(
                        "")), new StringField(), false, false), new PropertyDescriptor(decode(
                prepare(
                        "")), new BooleanField(false), false, false), new PropertyDescriptor(decode(
                prepare(
                        "")), new ChoiceField(new String[]{ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()}, false), false, false), DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR};
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    // XOR-decodes the characters in place with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by position modulo 5, so characters 0, 5 and 10 share a key.
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
