/*
 * Deletes either one remote file or every file that matches a pattern. deleteRemoteFile()
 * connects, changes into remoteDirectory when one is set, and then acts on fileName. When
 * regularExpression is true it calls mdelete with a regex, converting a wildcard pattern first.
 * The static AbstractRemoteAction.fallThroughEnabled flag decides whether deleteFile(fileName)
 * also runs after that. cleanup() always runs in a finally block, and the result message wording
 * depends on the same regularExpression flag.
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

public class TradingPartnerDeleteFileAction extends AbstractTradingPartnerAction {

    protected static final String DESCRIPTION = decodeString(decodeChars("")); //$NON-NLS-1$
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        PARTNER_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false), //$NON-NLS-1$
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false), //$NON-NLS-1$
        new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false), //$NON-NLS-1$
        new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[] {ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),ExpressionType.WILDCARD.getName()}, false), false, false), //$NON-NLS-1$
        PASSIVE_MODE_DESCRIPTOR,
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };

    protected String remoteDirectory;
    protected String fileName;
    protected boolean regularExpression;
    /**
     * Only the WILDCARD name triggers conversion in deleteMatchedFiles. This default, and any
     * other string, makes fileName go to mdelete as a Java regular expression.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();

    public TradingPartnerDeleteFileAction() {
        super(decodeString(decodeChars("")));  //$NON-NLS-1$
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // No check is made here. A null or invalid value makes setRemoteDirectory() skip the
        // directory change.
        this.remoteDirectory = remoteDirectory;
    }

    public void setFileName(String fileName) {
        Assert.notNull(fileName);
        this.fileName = fileName;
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
        try {
            connect();
            prepareOperation();
            // With regularExpression true and fallThroughEnabled false, only mdelete runs. With
            // both true, mdelete runs and then deleteFile is given the pattern text as a literal
            // file name. With regularExpression false, only deleteFile runs.
            if (regularExpression) {
                deleteMatchedFiles();
                // The flag is static on AbstractRemoteAction, so its value applies to every action
                // instance at once.
                if (!AbstractRemoteAction.fallThroughEnabled) {
                    return;
                }
            }
            client.deleteFile(fileName);
        } finally {
            cleanup();
        }
    }

    /**
     * The two branches use different format strings, but both take fileName as their only
     * argument.
     */
    protected void setResultMessage() {
        resultMessage = regularExpression ?
            String.format(decodeString(decodeChars("")), fileName) : //$NON-NLS-1$
            String.format(decodeString(decodeChars("")), fileName); //$NON-NLS-1$
    }

    protected void deleteMatchedFiles() throws Exception {
        // The local variable shadows the boolean field. For example, with the WILDCARD type,
        // fileName "*.txt" is passed to mdelete as whatever Wildcard.toRegularExpression("*.txt")
        // returns, while with any other type "*.txt" is passed unchanged.
        String regularExpression = ExpressionType.WILDCARD.getName().equals(expressionType) ? Wildcard.toRegularExpression(fileName) : fileName;
        client.mdelete(regularExpression);
    }

    /**
     * Called after connect(), so the directory change happens on the open connection before any
     * delete.
     */
    protected void prepareOperation() throws Exception {
        setRemoteDirectory();
    }

    protected void setRemoteDirectory() throws Exception {
        // If remoteDirectory is null or fails the validity check, the deletes run in whatever
        // directory the server session starts in.
        if (StringTools.isValidString(remoteDirectory)) {
            client.setDir(remoteDirectory);
        }
    }

    /**
     * Converts the input to a mutable array for decodeString. A single-char input first has that
     * char XORed with this class's case-4 value.
     */
    private static char[] decodeChars(String input) {
        char[] buffer = input.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= 33;
        }
        return buffer;
    }

    /**
     * Each char is XORed in place with one of five values chosen by index modulo 5, with index 0
     * taking the default branch. The text is then interned.
     */
    private static String decodeString(char[] buffer) {
        for (int i = 0, n = buffer.length; i < n; i++) {
            char c;
            switch (i % 5) {
                case 1:
                    c = 87;
                    break;
                case 2:
                    c = 7;
                    break;
                case 3:
                    c = 64;
                    break;
                case 4:
                    c = 33;
                    break;
                default:
                    c = 92;
            }
            buffer[i] ^= c;
        }

        return new String(buffer).intern();
    }

}
