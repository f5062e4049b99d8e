/*
 * Deletes files in a local directory whose names pass a matcher, optionally descending into
 * subdirectories and removing directories left empty. init resets the counter, builds a FileUtil
 * with an optional age filter and a Listener that counts delete events, and builds the matcher.
 * deleteFiles then walks the target through delete, deleteDirectory and deleteFile, which call one
 * another recursively. fileCount is shared by the walk and the Listener, and it ends up in the
 * result message with the absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopiedEvent;
import com.elrorio.FileDeletedEvent;
import com.elrorio.FileListener;
import com.elrorio.FileRenamedEvent;
import com.elrorio.FileUtil;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;

public class DeleteFilesAction
extends AbstractAction {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String directory;
    protected String regularExpression;
    /**
     * Defaults to the Java regex type. setExpressionType rejects null, and the name is only looked
     * up when a non-empty expression is set.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected boolean deleteEmptyDirectories;
    protected boolean recursive;
    protected int deleteFilesOlderThan;
    /**
     * When true, directories sitting directly inside the target are never removed, only deeper
     * ones; see deleteDirectory.
     */
    protected boolean isUserDirectory;
    protected File targetDirectory;
    protected int fileCount;
    protected FileUtil utils;
    protected Matcher matcher;
    private static final String MESSAGE;
    private static final String DELETE_FILES_MESSAGE;

    public DeleteFilesAction() {
        super(MESSAGE);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void setDeleteEmptyDirectories(boolean deleteEmptyDirectories) {
        this.deleteEmptyDirectories = deleteEmptyDirectories;
    }

    public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {
        this.deleteFilesOlderThan = deleteFilesOlderThan;
    }

    public void setIsUserDirectory(boolean isUserDirectory) {
        this.isUserDirectory = isUserDirectory;
    }

    @Override
    protected void execute()
    throws Exception {
        init();
        deleteFiles();
        setResultMessage();
    }

    protected void init()
    throws Exception {
        targetDirectory = new File(directory);
        // Reset on every run. A fresh FileUtil and Listener are also built, so counts never carry
        // over between executions.
        fileCount = 0;
        initUtils();
        initMatcher();
    }

    protected void deleteFiles()
    throws Exception {
        // The top call passes isSubDir false, so entries found directly in the target are treated
        // as first level.
        delete(targetDirectory, false);
    }

    protected void setResultMessage() {
        // Example: three delete events under a target named data produce the count 3 followed by
        // the absolute path of data.
        resultMessage = String.format(DELETE_FILES_MESSAGE, new Object[] {
            Integer.valueOf(fileCount), targetDirectory.getAbsolutePath()
        });
    }

    protected void initUtils() {
        utils = new FileUtil();
        if (deleteFilesOlderThan > 0) {
            utils.setMaxAgeDays(deleteFilesOlderThan);
            utils.setAgeFilterEnabled(true);
        }
        // Listener is a non-static inner class, so each fileDeleted callback from this FileUtil
        // increments this action's fileCount.
        utils.addListener(new Listener());
    }

    protected void initMatcher()
    throws Exception {
        // A missing or empty expression falls back to a PositiveMatcher. Otherwise the named
        // ExpressionType builds a matcher from the expression.
        matcher = StringTools.isValidString(regularExpression) ? ExpressionType.forName(expressionType).createMatcher(regularExpression) : new PositiveMatcher();
    }

    protected void delete(File dir, boolean isSubDir)
    throws Exception {
        // Read once per call, so the whole loop sees one value of the shared static flag.
        boolean fallThrough = AbstractRemoteAction.fallThroughEnabled;
        File files[] = dir.listFiles();
        int len = files.length;
        for (int i = 0; i < len; i++) {
            File file = files[i];
            // Subdirectories go to deleteDirectory. With fallThrough set, they are also offered to
            // deleteFile, and the loop returns after the first entry.
            if (file.isDirectory()) {
                deleteDirectory(file, isSubDir);
                if (fallThrough) {
                    deleteFile(file);
                }
            } else {
                deleteFile(file);
            }
            if (fallThrough) {
                return;
            }
        }

    }

    protected void deleteDirectory(File dir, boolean isSubDir)
    throws Exception {
        // Recursing first works through the subtree, so the emptiness check below sees what is
        // left after the nested deletes.
        if (recursive) {
            delete(dir, true);
        }
        // Example with isUserDirectory and recursive both true. An empty folder a directly in the
        // target is kept, because it arrives with isSubDir false. An empty a/b is removed, because
        // the recursion passed isSubDir true.
        if (deleteEmptyDirectories && dir.listFiles().length == 0 && (!isUserDirectory || isSubDir)) {
            utils.delete(dir);
        }
    }

    protected void deleteFile(File file)
    throws Exception {
        // Only the bare name is matched, not the path, so a pattern such as .*\.log applies at
        // every depth.
        if (matcher.matches(file.getName())) {
            utils.delete(file);
        }
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 102;
        }
        return c;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decodeString(char[] data) {
        int len = data.length;
        for (int i = 0; i < len; i++) {
            data[i] = (char)(data[i] ^ xorConstants[i % 5]);
        }

        return (new String(data)).intern();
    }

	private static final int[] xorConstants = {
        80, 103, 69, 71, 102
    };

    static  {
        DESCRIPTION = decodeString(decodeChars(""));
        DESCRIPTORS = (new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false), new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false), new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[] {
                ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()
            }, false), false, false), new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false), new PropertyDescriptor(decodeString(decodeChars("")), decodeString(decodeChars("")), new IntegerField(0, 0, 65535, 1), true, false), new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false), new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false), TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR
        });
        DELETE_FILES_MESSAGE = decodeString(decodeChars(""));
        MESSAGE = decodeString(decodeChars(""));
    }

    /**
     * Counts only delete events; copy and rename events are ignored.
     */
    public class Listener implements FileListener {
        public void fileDeleted(FileDeletedEvent event) {
            fileCount++;
        }

        public void fileCopied(FileCopiedEvent event) {
        }

        public void fileRenamed(FileRenamedEvent event) {
        }
    }
}
