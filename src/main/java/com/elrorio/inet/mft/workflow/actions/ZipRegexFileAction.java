/*
 * Zips the entries of one directory that match a pattern into a single destination archive, and
 * can then delete those entries. init lists the directory through a FileMatcherFilter built from
 * the pattern and its expression type, and throws if the listing returns null. It then builds the
 * destination File. compressFiles passes the listed files to ZipTool.zipFiles. The optional delete
 * and the result message both reuse the same sourceFiles array, so the files deleted and reported
 * are exactly the files listed.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ZipTool;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Zip several files based on regex.
 */
public class ZipRegexFileAction extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] STRINGS;

    static {
        // Index 0 names the action, index 1 formats the listing-failure error with the directory,
        // index 2 separates paths in the result, and index 3 formats the result message.
        String[] strings = new String[4];
        DESCRIPTION = decode(toMaskedChars(""));
        strings[0] = decode(toMaskedChars(""));
        strings[1] = decode(toMaskedChars(""));
        strings[2] = decode(toMaskedChars(""));
        strings[3] = decode(toMaskedChars(""));
        STRINGS = strings;
        // The directory, destination file, pattern and expression-type descriptors all pass true
        // as their third argument; only the delete flag passes false.
        DESCRIPTORS = new PropertyDescriptor[]
                {
                        new PropertyDescriptor
                                (
                                        decode(toMaskedChars("")),
                                        new DirectoryField(),
                                        true,
                                        false
                                ),
                        new PropertyDescriptor
                                (
                                        decode(toMaskedChars("")),
                                        new FileField(),
                                        true,
                                        false
                                ),
                        new PropertyDescriptor
                                (
                                        decode(toMaskedChars("")),
                                        new StringField(),
                                        true,
                                        false
                                ),
                        new PropertyDescriptor
                                (
                                        decode(toMaskedChars("")),
                                        new ChoiceField
                                                (
                                                        new String[]{ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                                                                ExpressionType.WILDCARD.getName()},
                                                        false
                                                ),
                                        true,
                                        false
                                ),
                        new PropertyDescriptor
                                (
                                        decode(toMaskedChars("")),
                                        new BooleanField(false),
                                        false,
                                        false
                                ),
                        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                        LOG_ACTION_DESCRIPTOR
                };
    }

    private String directory;
    private String destination;
    private String regularExpression;
    /**
     * This defaults to the Java regular expression type, so a caller can set just a pattern.
     */
    private String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    private boolean deleteSource;
    protected File[] sourceFiles;
    protected File destinationDirectory;

    public ZipRegexFileAction() {
        super(STRINGS[0]);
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

    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.isValidString(regularExpression);
        this.regularExpression = regularExpression;
    }

    /**
     * The name is only null-checked here; it is matched against ExpressionType in createFilter,
     * which runs during execute.
     */
    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        init();
        compressFiles();

        if (deleteSource) {
            deleteFiles();
        }

        setResultMessage();
    }

    /**
     * The directory is listed before the destination File is built, so a failed listing throws
     * before a destination File is created.
     */
    protected void init() throws Exception {
        initSourceFiles();

        destinationDirectory = new File(destination);
    }

    protected void compressFiles() throws Exception {
        ZipTool archiver = new ZipTool();
        // The array is copied into a raw Vector, the collection type passed to zipFiles here.
        archiver.zipFiles(destinationDirectory, new Vector(Arrays.asList(sourceFiles)));
    }

    protected void setResultMessage() {
        String result = formatFiles();

        // The joined path list is placed into the message format at index 3.
        resultMessage = String.format(STRINGS[3], result);
    }

    protected void initSourceFiles() throws Exception {
        File source = new File(directory);
        FileMatcherFilter filter = createFilter();

        // File.listFiles returns null when the path is not a directory or an I/O error occurs, and
        // returns an empty array when nothing matches.
        File[] files = source.listFiles(filter);

        assertListingValid(files);

        // Nothing is stored if the listing check throws, so sourceFiles is left as it was.
        this.sourceFiles = files;
    }

    protected void deleteFiles() {
        // Each listed entry is passed to FileTools.delete with true; an empty listing deletes
        // nothing.
        for (File sourceFile : sourceFiles) {
            FileTools.delete(sourceFile, true);
        }
    }

    protected FileMatcherFilter createFilter() throws Exception {
        // A null or empty pattern uses a PositiveMatcher instead of parsing anything, and the
        // expression type is then never resolved.
        if (!StringTools.isValidString(regularExpression)) {
            return new FileMatcherFilter(new PositiveMatcher());
        }

        ExpressionType type = ExpressionType.forName(expressionType);
        Matcher matcher = type.createMatcher(regularExpression);
        return new FileMatcherFilter(matcher);
    }

    protected void assertListingValid(File[] files) throws Exception {
        // A null listing becomes a checked exception naming the directory, so execute stops before
        // compression.
        if (files == null) {
            throw new Exception(String.format(STRINGS[1], directory));
        }
    }

    protected String formatFiles() {
        StringBuilder builder = new StringBuilder();

        // The separator is added only before the second and later paths; for example, three files
        // give path1, separator, path2, separator, path3, and an empty listing gives an empty
        // string.
        for (int i = 0; i < sourceFiles.length; ++i) {
            if (i > 0) {
                builder.append(STRINGS[2]);
            }

            builder.append(sourceFiles[i].getAbsolutePath());
        }

        return builder.toString();
    }

    /**
     * A one-character input has its char XORed with a fixed mask; longer input passes through
     * unchanged to decode.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Each char is XORed with the key chosen by i % 5, so the five keys repeat along the
        // array.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the shared pooled copy of the decoded text.
        return new String(chars).intern();
    }

}
