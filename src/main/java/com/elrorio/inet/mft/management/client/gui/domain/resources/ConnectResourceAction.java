/*
 * Tests the connection to the resource selected in the table. The selected view row is mapped to
 * the model's base index, the descriptor is taken from the model, and FTP or SFTP descriptors that
 * use credentials get a username and password from a CredentialsDialog before a
 * ReverseProxyTestTask runs with this action as listener. When the task completes a message dialog
 * is shown; cancelling does nothing.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.gui.MessageDialog2;
import com.elrorio.inet.mft.subsystems.gui.operation.FileTaskListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ReverseProxyTestTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JTable;

final class ConnectResourceAction
        extends ContextAction
        implements FileTaskListener {

    /**
     * Decoded at class load; index 1 is passed as the first and index 0 as the second text to
     * ContextAction.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
    };

    private final JTable table;
    private final ResourceTableModel model;

    private final ReverseProxyTestTask testTask;
    private final MessageDialog2 messageDialog;

    public ConnectResourceAction(EventContext context, JTable table, ResourceTableModel model) {
        super(context, strings[1], strings[0]);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(model);
        this.model = model;

        JFrame frame = Registry.getFrame();
        // The test task and message dialog are built once and reused by every invocation.
        testTask = new ReverseProxyTestTask(new BusyDialog(Registry.getFrame()), new ActionDialog(frame));
        messageDialog = new MessageDialog2(frame);
    }

    public void actionPerformed(ActionEvent e) {
        int selectedIndex = table.getSelectedRow();
        // -1 means no row is selected.
        if (selectedIndex == -1) {
            return;
        }
        // The table view may be sorted, so the view row is converted to the underlying model row
        // before the model lookup; row 0 of a sorted view can map to any base row.
        selectedIndex = ((SortableTableModel) table.getModel()).getBaseIndex(selectedIndex);
        ResourceDescriptor descriptor = model.getDescriptor(selectedIndex);
        if (descriptor instanceof FtpResourceDescriptor) {
            FtpResourceDescriptor fcd = (FtpResourceDescriptor) descriptor;
            // Prompting happens only when the descriptor uses credentials; a cancelled prompt
            // stops the test.
            if (fcd.getUsingCredentials() && !promptCredentials(fcd)) {
                return;
            }
        } else if (descriptor instanceof SftpResourceDescriptor) {
            SftpResourceDescriptor sfcd = (SftpResourceDescriptor) descriptor;
            if (sfcd.getUsingCredentials() && !promptCredentials(sfcd)) {
                return;
            }
        }
        // Descriptors of any other type reach the test as they are, without prompting.
        testTask.execute(this, descriptor);
    }

    public void onCompleted(ReverseProxyTestTask task) {
        messageDialog.showMessage();
    }

    public void onCancelled(ReverseProxyTestTask task) {
        // nop
    }

    /**
     * Writes the entered username and password onto the descriptor obtained from the model, then
     * returns true; returns false without changes if the dialog was cancelled.
     */
    private boolean promptCredentials(FtpResourceDescriptor fcd) {
        CredentialsDialog dialog = new CredentialsDialog(context);
        if (showCredentialsDialog(dialog)) {
            return false;
        }
        fcd.setUsername(dialog.getUsername());
        fcd.setPassword(dialog.getPassword());

        return true;
    }

    /**
     * Same as the FTP overload; which one runs is chosen by the static type after the cast in
     * actionPerformed.
     */
    private boolean promptCredentials(SftpResourceDescriptor sfcd) {
        CredentialsDialog dialog = new CredentialsDialog(context);
        if (showCredentialsDialog(dialog)) {
            return false;
        }
        sfcd.setUsername(dialog.getUsername());
        sfcd.setPassword(dialog.getPassword());

        return true;
    }

    /**
     * Returns true when cancelled, so callers invert it.
     */
    private boolean showCredentialsDialog(CredentialsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 14;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
