/*
 * Deletes files on a remote server through the client inherited from AbstractFtpsAction. It
 * handles either one named file or, when regularExpression is true, a pattern passed to
 * client.mdelete. A pattern whose expressionType is the wildcard name is first converted by
 * Wildcard.toRegularExpression. execute runs init, then deleteRemoteFile, then setResultMessage.
 * deleteRemoteFile connects, changes into remoteDirectory when it passes
 * StringTools.isValidString, deletes, and runs cleanup in a finally block. The result message
 * reports fileName exactly as configured, not any converted pattern.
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

public class FtpsDeleteFileAction extends AbstractFtpsAction {

    protected static final String DESCRIPTION;

    private static final String[] encodedStrings;

    static {
        // encodedStrings[0] and [1] are the single-file and pattern result templates, and [2] goes
        // to the superclass constructor.
        DESCRIPTION = decodeString(decodeChars(""));
        encodedStrings = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };
    }

    /**
     * The BooleanField default of false matches regularExpression's default. The ChoiceField
     * offers exactly the two ExpressionType names that deleteMatchedFiles distinguishes.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,

            CERTIFICATE_FILE_DESCRIPTOR,
            CERTIFICATE_FILE_PASSWORD_DESCRIPTOR,
            HOST_CERTIFICATE_DESCRIPTOR,

            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            POSTLOGIN_COMMAND_DESCRIPTOR,

            PASSIVE_MODE_DESCRIPTOR,

            CONNECTION_TYPE_DESCRIPTOR,

            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),

            new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[]{
                    ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                    ExpressionType.WILDCARD.getName()
            }, false),
                    false, false),

            DEBUG_FILE_DESCRIPTOR,

            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,

            LOG_ACTION_DESCRIPTOR,
    };

    protected String fileName;
    protected String remoteDirectory;
    protected boolean regularExpression;
    /**
     * Only the wildcard name triggers conversion in deleteMatchedFiles. This default, and any
     * other string, is passed to mdelete unchanged.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();

    public FtpsDeleteFileAction() {
        super(encodedStrings[2]);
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

    /**
     * Sets if delete a set of files specified by a fileName
     * RegExp expression
     *
     * @param regularExpression a boolean.
     */
    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    /**
     * Sets the type of expression of the fileName
     * <code>ExpressionType.JAVA_REGULAR_EXPRESSION</code>
     * or <code>ExpressionType.WILDCARD</code>
     *
     * @param expressionType a {@link java.lang.String} object.
     */
    public void setExpressionType(String expressionType) {
        // Null is rejected here, although values outside the two ChoiceField names are still
        // accepted.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }


    /** {@inheritDoc} */
    @Override
    protected void execute() throws Exception {
        init();
        deleteRemoteFile();
        setResultMessage();
    }


    // <<<<<< Protected >>>>>>

    /**
     * <p>init.</p>
     *
     * @throws java.lang.Exception if any.
     */
    protected void init() throws Exception {
        initClient();
    }

    /**
     * <p>deleteRemoteFile.</p>
     *
     * @throws java.lang.Exception if any.
     */
    protected void deleteRemoteFile() throws Exception {
        try {
            connect();
            // The directory change must happen after connect and before any delete, so that
            // fileName or the pattern is applied inside remoteDirectory.
            prepareOperation();
            if (regularExpression) {
                deleteMatchedFiles();
            } else {
                // In single-file mode expressionType is ignored, and fileName is sent as given.
                client.deleteFile(fileName);
            }
        } finally {
            cleanup();
        }
    }

    /**
     * <p>setResultMessage.</p>
     */
    protected void setResultMessage() {
        // The template is chosen by the same flag that chose the delete path, so the message
        // matches the operation that ran.
        resultMessage = regularExpression
                ? String.format(encodedStrings[1], fileName)
                : String.format(encodedStrings[0], fileName);
    }

    /**
     * <p>deleteMatchedFiles.</p>
     *
     * @throws java.lang.Exception if any.
     */
    protected void deleteMatchedFiles() throws Exception {
        // For example, with expressionType set to the wildcard name, fileName is converted by
        // Wildcard.toRegularExpression before mdelete; with the Java regex name, the text goes to
        // mdelete as written.
        String fileNameParam = ExpressionType.WILDCARD.getName().equals(expressionType)
                ? Wildcard.toRegularExpression(fileName)
                : fileName;
        client.mdelete(fileNameParam);
    }

    /**
     * <p>prepareOperation.</p>
     *
     * @throws java.lang.Exception if any.
     */
    protected void prepareOperation() throws Exception {
        setRemoteDirectory();
    }

    /**
     * <p>setRemoteDirectory.</p>
     *
     * @throws java.lang.Exception if any.
     */
    protected void setRemoteDirectory() throws Exception {
        // A directory that fails isValidString is skipped without error, leaving the client in
        // whatever directory connect left it in.
        if (StringTools.isValidString(remoteDirectory)) {
            client.setDir(remoteDirectory);
        }
    }

    /**
     * A one-character input is XORed with ' ' here, before decodeString runs.
     */
    private static char[] decodeChars(String encoded) {
        final char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= ' ';
        }
        return chars;
    }

    /**
     * The five keys cycle by index mod 5. Indexes 3 and 4 both use ' ', so, for example, index 8
     * (8 % 5 = 3) and index 9 (8 % 5 + 1 = 4) get the same key. The result is interned.
     */
    private static String decodeString(final char[] chars) {
        for (int x = 0, l = chars.length; x < l; x++) {
            final char key;
            switch (x % 5) {
                case 0: key = '\003'; break;
                case 1: key = '2'; break;
                case 2: key = '\002'; break;
                case 3: key = ' '; break;
                default: key = ' ';
            }
            chars[x] ^= key;
        }
        return new String(chars).intern();
    }

}
