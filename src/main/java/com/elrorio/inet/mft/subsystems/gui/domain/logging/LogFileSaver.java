/*
 * Saves a block of log content to a file the user names in a TextInputDialog. startSave stores the
 * file name and content, clears the input field and shows the dialog with this object as its
 * listener. The dialog is modal, so that call blocks until close disposes it. The accept button
 * opens a file chooser whose choice fills the input field. The cancel button validates the field
 * and hands fileName and content to the LogSearchResultTask, whose onCompleted2 callback writes
 * the result to the path in the input field and closes the dialog. The close button closes the
 * dialog without saving.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchResultTask;
import com.elrorio.inet.mft.subsystems.gui.operation.NamedTaskListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.awt.Component;
import java.io.File;

public class LogFileSaver implements LogEventListener, FileChooserCallback, NamedTaskListener {

    /**
     * Passed as the last argument of every execute call; it is the largest int value.
     */
    private static final int maxLength = Integer.MAX_VALUE;

    private final TextInputDialog dialog;
    private final DialogHelper errorHandler;
    private final LogSearchResultTask executor;
    /**
     * fileName and content stay null until startSave sets them, and onRemoved reads them, so
     * startSave must run first.
     */
    private String fileName;
    private String content;

    /**
     * Builds the dialog first so its JDialog can serve as the window for both the DialogHelper and
     * the task.
     */
    public static LogFileSaver create(Component parent) {
        TextInputDialog dialog = new TextInputDialog(parent);
        return new LogFileSaver(dialog, new DialogHelper(dialog.getDialog()), LogSearchResultTask.create(dialog.getDialog()));
    }

    /**
     * Each dependency is checked with Assert.notNull before it is stored.
     */
    public LogFileSaver(TextInputDialog dialog, DialogHelper errorHandler, LogSearchResultTask executor) {
        Assert.notNull(dialog);
        this.dialog = dialog;

        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;

        Assert.notNull(executor);
        this.executor = executor;
    }

    public void startSave(String fileName, String content) {
        Assert.notNull(fileName);
        this.fileName = fileName;

        Assert.notNull(content);
        this.content = content;

        // Clears the input first so a path typed during an earlier save does not carry over into
        // this one.
        dialog.clearInput();
        dialog.show(this);
    }

    /**
     * Reached from the accept button; the chooser calls back fileSelected or cancelled on this
     * object.
     */
    public void onAdded(TextInputDialog dialog) {
        errorHandler.chooseFile(this);
    }

    /**
     * Reached from the cancel button. An empty field triggers showInfo and leaves the dialog open;
     * otherwise the task starts and later reports to onCompleted2 or onCancelled.
     */
    public void onRemoved(TextInputDialog dialog) {
        try {
            validatePath();
            executor.execute(this, fileName, content, maxLength);
        } catch (LogFilterException e) {
            errorHandler.showInfo(this);
        }
    }

    /**
     * Reached from the close button; it closes this.dialog and ignores the parameter.
     */
    public void onChanged(TextInputDialog dialog) {
        this.dialog.close();
    }

    /**
     * Overwrites whatever the user typed with the chosen path.
     */
    public void fileSelected(String fileName) {
        dialog.setInput(fileName);
    }

    /**
     * Chooser cancel and completion need no action: the input field keeps its current text.
     */
    public void cancelled() {}

    public void completed() {}

    /**
     * close runs only after writeFile returns normally, so when the write fails the error is shown
     * and the dialog stays open for another try.
     */
    public void onCompleted2(LogSearchResultTask task, String result) {
        try {
            writeFile(result);
            dialog.close();
        } catch (Exception e) {
            errorHandler.showError(this, e);
        }
    }

    /**
     * A cancelled task leaves the dialog open and writes nothing.
     */
    public void onCancelled(LogSearchResultTask task) {}

    /**
     * Only an empty string is rejected; a path of spaces passes and fails later in writeFile.
     */
    private void validatePath() throws LogFilterException {
        if (dialog.getInput().length() == 0) {
            throw new LogFilterException();
        }
    }

    /**
     * The target is the path in the input field, not fileName; the text is encoded with the
     * charset named by the strings constant.
     */
    private void writeFile(String result) throws Exception {
        IOTools.writeFile(result.getBytes(strings), new File(dialog.getInput()));
    }

    /**
     * Charset name used by writeFile, built once at class load by the two helpers below.
     */
    private static final String strings = decryptString(xorChars(""));

    /**
     * Flips the first char with a fixed value only when the input is shorter than two chars;
     * longer input comes back unchanged.
     */
    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 112;
        return chars;
    }

    /**
     * XORs each char in place with one of five fixed values picked by index mod 5, so index 7 uses
     * the same value as index 2 (45). It returns the interned result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 88;
                    break;
                }

                case 1: {
                    chars[i] ^= 96;
                    break;
                }

                case 2: {
                    chars[i] ^= 45;
                    break;
                }

                case 3: {
                    chars[i] ^= 56;
                    break;
                }

                case 4: {
                    chars[i] ^= 112;
                    break;
                }
            }
        }

        String value = new String(chars);
        return value.intern();
    }
}
