/*
 * Moves each file in a source directory that passes a pattern filter into a destination directory,
 * then reports the moved paths. Properties arrive through the setters, and the property
 * descriptors list them for configuration. execute runs init, moveFiles and setResultMessage in
 * that order. init builds the filter, lists the directory and stores the results in sourceFiles
 * and destination, so the later two steps must not run before it.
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
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;

public class MoveRegexFileAction extends AbstractAction {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String directory;
    protected String destinationDirectory;
    protected String regularExpression;
    /**
     * Defaults to the Java regular expression type, the first choice offered by the matching
     * descriptor, so an action whose type is never set still reads regularExpression as a regex.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();

    /**
     * Filled by initSourceFiles and read by both moveFiles and formatFiles; null until init has
     * run.
     */
    protected File[] sourceFiles;
    protected File destination;

    private static final String[] strings;
    
    static {
        DESCRIPTION = decodeString(decodeChars(""));
        
        strings = new String[]{
            /* 0 */ decodeString(decodeChars("")),
            /* 1 */ decodeString(decodeChars("")),
            /* 2 */ decodeString(decodeChars("")),
            /* 3 */ decodeString(decodeChars(""))
        };

        // Holds the four action-specific properties, followed by the two descriptors inherited
        // from the base action: two directory fields, a text field, and a choice limited to the
        // two expression type names.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")),
                    new ChoiceField(new String[]{
                        ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                        ExpressionType.WILDCARD.getName()
                    }, false), false, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
        };
    }

    public MoveRegexFileAction() {
        super(strings[2]);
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

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.isValidString(regularExpression);
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    @Override
    protected final void execute() throws Exception {
        init();
        moveFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        initSourceFiles();
        destination = new File(destinationDirectory);
    }

    protected void moveFiles() throws Exception {
        new FileUtil().moveAll(sourceFiles, destination);
    }

    protected void setResultMessage() {
        String message = formatFiles();
        resultMessage = String.format(strings[1], message);
    }

    protected void initSourceFiles() throws Exception {
        FileMatcherFilter filter = createFilter();
        // listFiles applies the filter to each entry and returns null instead of throwing when the
        // path is not a readable directory; assertListingValid turns that null into an exception.
        File[] files = new File(directory).listFiles(filter);
        assertListingValid(files);
        this.sourceFiles = files;
    }

    protected FileMatcherFilter createFilter() throws CreationException {

        // Without an expression every file matches
        if (!StringTools.isValidString(regularExpression)) {
            return new FileMatcherFilter(new PositiveMatcher());
        }

        ExpressionType type = ExpressionType.forName(expressionType);
        // A CreationException from createMatcher stops the action before any file is listed or
        // moved.
        Matcher matcher = type.createMatcher(regularExpression);

        return new FileMatcherFilter(matcher);
    }

    protected void assertListingValid(File[] files) throws Exception {
        if (files != null) {
            return;
        }

        // The message format receives the configured directory path as its only argument.
        throw new Exception(String.format(strings[0], directory));
    }

    protected String formatFiles() {
        StringBuilder builder = new StringBuilder();
        // Puts the separator before every path but the first, so files a, b and c give a,
        // separator, b, separator, c. When AbstractRemoteAction.fallThroughEnabled is set, the
        // loop stops after the first path.
        for (int k = 0; k < sourceFiles.length; k++) {
            if (k > 0) {
                builder.append(strings[3]);
            }
            builder.append(sourceFiles[k].getAbsolutePath());

            if (AbstractRemoteAction.fallThroughEnabled) {
                break;
            }
        }
        return builder.toString();
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
                chars[0] = (char)(chars[0] ^ 0x1F);
        }
        return chars;
    }

    /**
     * Rebuilds each constant by XOR-ing every char with a key picked by its index modulo 5, so
     * index 7 uses the third key; the resulting string is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char)
                (chars[i] ^
                    (i % 5 == 0 ? 69 :
                     i % 5 == 1 ? 100 :
                     i % 5 == 2 ? 18 :
                     i % 5 == 3 ? 53 :
                     31));
        }
        return new String(chars).intern();

    }

}
