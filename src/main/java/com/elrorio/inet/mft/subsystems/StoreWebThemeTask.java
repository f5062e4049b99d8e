/*
 * Background task that saves a named web theme through the Manager held in the Registry under
 * managerKey, then tells a ThemeApplier how it went. storeTheme sets the callback, the name and
 * the theme and then starts the task itself. When the task completes, the callback applies the
 * theme, and when it is cancelled, the callback clears it. On an error, the exception goes to the
 * error reporter, which is shown with this task. As the DetailedErrorDialog listener, onClose
 * hides the dialog and clears the theme.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class StoreWebThemeTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;
    /**
     * callback, themeName and theme stay null until storeTheme sets them; the completion handlers
     * and onClose dereference callback.
     */
    private ThemeApplier callback;
    private String themeName;
    private WebTheme theme;
    /**
     * Registry key of the Manager, built once at class load.
     */
    static final String managerKey = decodeString(toObfuscatedChars(""));

    public StoreWebThemeTask(BackgroundTaskView view, ErrorReporter defaultErrorReporter) {
        super(view);
        // The reporter is checked for null once here, so taskError can use it without a further
        // check.
        Assert.notNull(defaultErrorReporter);
        errorReporter = defaultErrorReporter;
    }

    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        detailedErrorDialog.hide();
        callback.clearTheme(this);
    }

    public void storeTheme(ThemeApplier callback, String name, WebTheme theme) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(name);
        themeName = name;
        Assert.notNull(theme);
        this.theme = theme;
        // All three fields are stored before start(), so run and the handlers see the values of
        // this call.
        start();
    }

    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(managerKey)).storeWebTheme(themeName, theme);
    }

    @Override
    protected void taskCompleted() {
        callback.applyTheme(this, theme);
    }

    @Override
    protected void taskCancelled() {
        callback.clearTheme(this);
    }

    @Override
    protected void taskError(Exception exception) {
        errorReporter.setError(exception);
        errorReporter.show(this);
    }

    /**
     * A text shorter than two characters has its first character XORed with 124 before
     * decodeString runs.
     */
    private static char[] toObfuscatedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 124);
        }
        return chars;
    }

    private static String decodeString(final char[] encryptedChars) {
        final int l = encryptedChars.length;

        // The array is changed in place; the key depends on the index modulo 5, so for example
        // index 3 gives key 110.
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0: encryptedChars[i] = (char)(encryptedChars[i] ^ 31); break;
                case 1: encryptedChars[i] = (char)(encryptedChars[i] ^ 35); break;
                case 2: encryptedChars[i] = (char)(encryptedChars[i] ^ 5); break;
                case 3: encryptedChars[i] = (char)(encryptedChars[i] ^ 110); break;
                default: encryptedChars[i] = (char)(encryptedChars[i] ^ 124);
            }
        }
        return new String(encryptedChars).intern();
    }

}
