/*
 * Shows the administrator settings' modal error and confirmation dialogs over a parent component,
 * then calls back an AdministratorActionHandler. All texts are looked up in a Resources bundle by
 * keys from the static strings table. The notice, alert, error and detail dialogs share one title
 * key and the error icon, and each calls onShown once it closes; confirmRemoval instead leads to
 * removeAdministrator and onHidden.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AdministratorMessages {
    private final Component parent;
    private final Resources messages;

    public AdministratorMessages(Component parent) {
        this.parent = parent;
        messages = new Resources(strings[7]);
    }

    public void showNotice(AdministratorActionHandler handler) {
        JOptionPane.showMessageDialog(parent, messages.getString(strings[3]), messages.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        // showMessageDialog blocks until the dialog is dismissed, so onShown runs afterwards, not
        // while the dialog is visible.
        handler.onShown();
    }

    public void showAlert(AdministratorActionHandler handler) {
        JOptionPane.showMessageDialog(parent, messages.getString(strings[4]), messages.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        handler.onShown();
    }

    public void showErrorMessage(AdministratorActionHandler handler) {
        JOptionPane.showMessageDialog(parent, messages.getString(strings[1]), messages.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        handler.onShown();
    }

    public void showMessageWithDetail(AdministratorActionHandler handler, String detail) {
        JOptionPane.showMessageDialog(parent, messages.getString(strings[2], detail), messages.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        handler.onShown();
    }

    public void confirmRemoval(AdministratorActionHandler handler, Administrator administrator) {
        // A null administrator fails here on getUsername before any dialog appears.
        int answer = JOptionPane.showConfirmDialog(parent,
            messages.getString(strings[6], administrator.getUsername()),
            messages.getString(strings[5]),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        // Closing the dialog returns CLOSED_OPTION rather than YES_OPTION, so it is treated like
        // No and goes straight to onHidden.
        if (answer == JOptionPane.YES_OPTION) {
            handler.removeAdministrator(administrator);
            // With flowState 0 a confirmed removal ends without onHidden; any other value falls
            // through and calls onHidden as well.
            if (AdministratorPanel.flowState == 0) {
                return;
            }
        }
        handler.onHidden();
    }

    private static char[] toChars(String t) {
        char[] cs = t.toCharArray();
        if (cs.length < 2) cs[0] ^= '`';
        return cs;
    }

    // decodes one entry of the string table
    private static String decodeStrings(char[] cs){
        // Each char is XORed with a key chosen by its index modulo 5, so the keys repeat every
        // five chars, and the result is interned.
        for (int i = 0, length = cs.length; length > i; i++)
            cs[i] ^= switch (i%5){case 0->75;case 1->103;case 2->118;case 3->103;default->96;};
        return new String(cs).intern();
    }

    /**
     * Built once when the class loads; every index used above must stay below its eight entries.
     */
    private static final String[] strings = {decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars(""))};
}
