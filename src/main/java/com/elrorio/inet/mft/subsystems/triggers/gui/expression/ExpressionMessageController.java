/*
 * Shows the errors found while checking an expression and then tells the caller. Compilation
 * errors go to a detailed error dialog, and the caller is notified only when that dialog closes.
 * Unknown properties and functions appear in a modal message box, after which the caller is
 * notified at once. All texts come from one resource bundle.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ExpressionMessageController implements DetailedErrorDialog.Listener {

    private final Component parent;
    private final Resources resources;
    private final CompilationErrorDialog compilationErrorDialog;
    /**
     * Set only by `showCompilationError` and read in `onClose`, because notification for that
     * dialog happens later.
     */
    private Listener listener;
    /**
     * By use, index 0 is the error-title key, index 1 is the unknown-function message key, index 2
     * is the resource bundle name, and index 3 is the unknown-property message key.
     */
    private static final String[] lookupStrings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")) };

    public ExpressionMessageController(Component parent) {
        this.parent = parent;
        resources = new Resources(lookupStrings[2]);
        compilationErrorDialog = new CompilationErrorDialog(parent);
    }

    public void showCompilationError(Listener listener, Throwable error) {
        Assert.notNull(listener);
        this.listener = listener;
        compilationErrorDialog.setError(error);
        compilationErrorDialog.show(this);
    }

    public void showUnknownEventPropertyError(Listener l, String propertyName) {
        // `showMessageDialog` is modal, so `onErrorShown` runs only after the user dismisses the
        // box.
        JOptionPane.showMessageDialog(parent,
                resources.getString(lookupStrings[3], propertyName),
                resources.getString(lookupStrings[0]),
                JOptionPane.ERROR_MESSAGE);
        l.onErrorShown(this);
    }

    public void showUnknownFunctionError(Listener l, String functionName) {
        JOptionPane.showMessageDialog(parent,
                resources.getString(lookupStrings[1], functionName),
                resources.getString(lookupStrings[0]),
                JOptionPane.ERROR_MESSAGE);
        l.onErrorShown(this);
    }

    // DetailedErrorDialog.Listener

    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onErrorShown(this);
    }

    public interface Listener {

        void onErrorShown(ExpressionMessageController controller);
    }

    /**
     * For a string of one character, XORs that character with 72 before `decode` applies its own
     * key.
     */
    private static char[] toChars(String lookupString) {
        char[] chars = lookupString.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 72);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that repeats every five indices, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= getLookupStringKey(i);
        }
        return new String(chars).intern();
    }

    private static char getLookupStringKey(int i) {
        switch (i % 5) {
            case 0: return 28;
            case 1: return 85;
            case 2: return 21;
            case 3: return 75;
            default: return 72;
        }
    }
}
