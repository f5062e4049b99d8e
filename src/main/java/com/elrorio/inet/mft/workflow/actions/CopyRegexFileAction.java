/*
 * A workflow action that copies every file in a source directory that a chosen matcher accepts
 * into a destination directory. The setters store the directories, the expression and its type,
 * which the constructor defaults to the Java regular expression type. init lists the source
 * directory through a FileMatcherFilter and throws if the listing fails, then copyFiles copies the
 * selected array, and setResultMessage joins the copied paths into resultMessage. execute is
 * final, so subclasses change behaviour only through the individual steps.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileUtil;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;

public class CopyRegexFileAction extends AbstractAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String directory;
    protected String destinationDirectory;
    protected String regularExpression;
    protected String expressionType;
    /**
     * Filled by initSourceFiles on each run and read by both copyFiles and formatFiles.
     */
    protected File[] sourceFiles;
    protected File destination;

    /**
     * strings[0] separates paths in the message, strings[1] goes to the superclass constructor,
     * strings[2] formats the listing error using the directory, and strings[3] formats the result
     * using the joined file list.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    static {
        DESCRIPTION = decodeString(decodeChars(""));
        // The fourth descriptor offers only the names of the two ExpressionType values, which are
        // the same names that createFilter resolves through ExpressionType.forName.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false), new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false), new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false), new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[]{ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()}, false), false, false), TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR};
    }

    public CopyRegexFileAction() {
        super(strings[1]);
        // Setting a default means createFilter can resolve a type even when setExpressionType is
        // never called.
        this.expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.isValidString(regularExpression);
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        // Only null is rejected here; an unknown name is stored and is caught only when
        // createFilter looks it up.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    @Override
    protected final void execute() throws Exception {
        init();
        copyFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        // The source listing is built before destination is assigned, so a failed listing throws
        // before any copy starts.
        initSourceFiles();
        destination = new File(destinationDirectory);
    }

    protected void copyFiles() throws Exception {
        new FileUtil().copyFiles(sourceFiles, destination);
    }

    protected void setResultMessage() {
        String files = formatFiles();
        resultMessage = String.format(strings[3], files);
    }

    protected void initSourceFiles() throws Exception {
        // File.listFiles returns null when the path is not a directory or cannot be read, and an
        // empty array when nothing matches. Only the null case is treated as an error.
        File[] files = (new File(directory)).listFiles(createFilter());
        assertListingValid(files);
        sourceFiles = files;
    }

    protected FileMatcherFilter createFilter() throws Exception {
        // When the expression is not a valid string, a PositiveMatcher is used and the expression
        // type is ignored.
        if (!StringTools.isValidString(regularExpression)) {
            return new FileMatcherFilter(new PositiveMatcher());
        } else {
            // For example, with the type set to ExpressionType.WILDCARD's name, forName returns
            // that type and it builds the matcher from the stored expression.
            Matcher matcher = ExpressionType.forName(expressionType).createMatcher(regularExpression);
            return new FileMatcherFilter(matcher);
        }
    }

    protected void assertListingValid(File[] files) throws Exception {
        if (files == null) {
            // The message names the configured directory string, not an absolute path.
            throw new Exception(String.format(strings[2], directory));
        }
    }

    /**
     * Places the separator before each path except the first: three files give path1, separator,
     * path2, separator, path3. An empty listing gives an empty string.
     */
    protected String formatFiles() {
        boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;
        StringBuilder builder = new StringBuilder();
        int i = 0;

        while(i < sourceFiles.length) {
            if (i > 0) {
                builder.append(strings[0]);
            }

            builder.append(sourceFiles[i].getAbsolutePath());
            ++i;
            if (fallThrough) {
                break;
            }
        }

        return builder.toString();
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            // Only arrays shorter than two characters get this extra XOR with key 27.
            chars[0] = ((char)(chars[0] ^ 27));
        }

        return chars;
    }

    /**
     * Cycles five XOR keys by index mod 5 (index 5 wraps back to key 90), changes the array in
     * place and returns the interned string.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 27;
            }

            chars[i] = ((char)(c ^ key));
        }

        return (new String(chars)).intern();
    }
}
