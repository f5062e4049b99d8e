/*
 * Deletes the account template selected in a templates table after a confirmation dialog that
 * shows the template's name. actionPerformed records the model row of the selection and asks the
 * task to delete the template by name. When the task calls onCompleted, that row is removed from
 * the model and an AccountTemplatesEvent carrying the remaining templates is fired. A cancelled
 * task leaves the table unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplatesEvent;
import com.elrorio.inet.mft.subsystems.gui.operation.AccountTemplateDeleteTask;
import com.elrorio.inet.mft.subsystems.gui.operation.TaskEventListener;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.SortableTableModel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class DeleteTemplateAction extends ContextAction implements TaskEventListener {

    private final JTable                     table;
    private final TemplatesTableModel accountsModel;
    private final String                     operationId;
    private final AccountTemplateDeleteTask  operation;
    /**
     * Model row of the template being deleted; actionPerformed stores it and onCompleted reuses
     * it, so it must still point to that template when the callback arrives.
     */
    private       int                        selectedRow;

    private static final String[] labels = new String[]{
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
    };

    public DeleteTemplateAction(EventContext context, String operationId, JTable table, TemplatesTableModel accountsModel) {
        // labels[1] and labels[0] take the same constructor positions as the action name and
        // description in the other actions here.
        super(context, labels[1], labels[0]);

        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountsModel);
        this.accountsModel = accountsModel;
        Assert.notNull(operationId);
        this.operationId = operationId;
        operation = AccountTemplateDeleteTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent event) {
        selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        // Converts the sorted view row to the underlying model row, so the lookup and the later
        // removal both use model order.
        selectedRow = ((SortableTableModel) table.getModel()).getBaseIndex(selectedRow);
        AccountTemplate template = accountsModel.getTemplate(selectedRow);
        if (confirmDelete(template)) {
            operation.deleteAccountTemplate2(this, operationId, template.getName());
        }
    }

    public void onCompleted(AccountTemplateDeleteTask op) {
        // Removes by the saved row, not by name, so the model must not have been reordered or
        // shrunk since the deletion started.
        accountsModel.removeTemplate(selectedRow);
        new AccountTemplatesEvent(context, operationId, accountsModel.getTemplates()).fire();
    }

    public void onCancelled(AccountTemplateDeleteTask op) {

    }

    private boolean confirmDelete(AccountTemplate template) {
        // labels[2] and labels[3] become the dialog's title and message; the template name is
        // passed to show for the message.
        Confirmation confirmation = new Confirmation(context, labels[2], labels[3]);
        return confirmation.show(template.getName());
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    // Decodes an obfuscated string constant (second step).
    private static String xorToString(char[] chars) {
        // Each character is XORed with one of five keys picked by position modulo 5, and the
        // result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
