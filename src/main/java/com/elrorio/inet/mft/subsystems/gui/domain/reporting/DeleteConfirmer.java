/*
 * Asks the user in a yes/no option dialog whether a report should be deleted, and passes the
 * answer to a DeleteListener. The message, which includes the report's name, and the title come
 * from a Resources bundle. The bundle name and keys are in a static string table filled when the
 * class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DeleteConfirmer {

    private final Component owner;
    private final Resources resources;
    private static final String[] encodedStrings = {decodeString(toXoredChars("")),
        decodeString(toXoredChars("")),
        decodeString(toXoredChars(""))};

    public DeleteConfirmer(Component owner) {
        this.owner = owner;
        resources = new Resources(encodedStrings[0]);
    }

    /**
     * Blocks until the dialog is answered: YES calls onDeleteConfirmed, while NO or closing the
     * dialog calls onDeleteCancelled.
     */
    public void confirmDelete(DeleteListener deleteListener, Report report) {
        int option =
            JOptionPane.showConfirmDialog(owner, resources.getString(encodedStrings[1], report.getName()),
                resources.getString(encodedStrings[2]), JOptionPane.YES_NO_OPTION);

        if (option == JOptionPane.YES_OPTION) {
            deleteListener.onDeleteConfirmed(report);
            // A confirmed delete ends here unless ReportsView.loopBreakFlag is set, in which case
            // onDeleteCancelled also runs.
            if (!ReportsView.loopBreakFlag) {
                return;
            }
        }
        deleteListener.onDeleteCancelled();

    }

    private static char[] toXoredChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) cs[0] ^= 71;
        return cs;
    }

    /**
     * XORs each character in place with one of five values, chosen by its index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] xoredChars) {
        char[] chars = xoredChars;
        for (int i = 0, charslength = chars.length; i < charslength; i++) {
            char cs = chars[i];
            int j = i % 5;
            chars[i] = (char) (cs ^ (j == 0
            	                     ? 90
            	                     : j == 1
            	                     ? 13
            	                     : j == 2
            	                     ? 91 : j == 3
            	                     ? 112
            	                     : 71));
        }
        return new String(chars).intern();
    }

}
