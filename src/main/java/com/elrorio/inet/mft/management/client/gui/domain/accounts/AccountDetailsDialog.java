/*
 * Turns a domain's accounts into plain tab-separated text in a read-only, scrolling dialog, and
 * exposes that same text as a Printable. Each account gets one tab-separated line, followed by
 * indented lines for its quota and for each resource. setAccounts has to run before show or
 * getPrintable, because both use whatever text the area holds at that moment.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.subsystems.gui.vfs.AccessPermissionsCodec;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Resources;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.print.Printable;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the details of a domain's accounts as text: per account its login, user name, e-mail
 * address, expiration date, transfer quota use and resources (FileDescriptionFormatter).
 */
class AccountDetailsDialog {

    static final AccessPermissionsCodec defaultHelper = new AccessPermissionsCodec();

    final Resources resources = new Resources(AccountDetailsDialog.class.getName());
    private final JDialog dialog;
    private final JTextArea text = new JTextArea();

    AccountDetailsDialog(Frame parent) {
        // Modal, so show blocks its caller until the user closes the dialog.
        dialog = new JDialog(parent, true);
        text.setEditable(false);
        dialog.setContentPane(new JScrollPane(text));
        dialog.setSize(new Dimension(600, 500));
        dialog.setLocationRelativeTo(parent);
    }

    void setAccounts(Account[] accounts, Map quotas) {
        FileDescriptionFormatter formatter = new FileDescriptionFormatter(this, null);
        StringBuilder details = new StringBuilder();
        for (Account account : accounts) {
            details.append(account.getLogin()).append('\t').append(account.getUsername()).append('\t')
                    .append(account.getEmailAddress()).append('\t').append(account.getExpirationDate()).append('\n');
            // Quotas are looked up by login. An account with no entry gets an AccountTransferQuota
            // built from the account itself.
            Object quota = quotas.get(account.getLogin());
            details.append('\t').append(quota != null ? quota : new AccountTransferQuota(account)).append('\n');
            for (VirtualFileDescriptor resource : account.getResources()) {
                details.append('\t').append(formatter.describe(resource)).append('\n');
            }
        }
        text.setText(details.toString());
        // Puts the caret at the start so the view opens on the first account instead of the end of
        // the text.
        text.setCaretPosition(0);
    }

    void show() {
        dialog.setVisible(true);
    }

    Printable getPrintable() {
        // Null header and footer formats, so the printed pages carry only the text.
        return text.getPrintable(null, null);
    }
}
