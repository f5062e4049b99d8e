/*
 * Edits the account template selected in a templates table through an AccountTemplateDialog and
 * stores it. The handler fills the dialog with the selected template plus administrators, groups,
 * key aliases and resource names, then builds a new template from the dialog and hands it to the
 * store task. When the task reports completion, the saved row is overwritten with that new
 * template and an AccountTemplatesEvent with the full template list is fired. A cancelled task
 * changes nothing. The row and the template are kept in fields so the callback can find them.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ResourceListRequest;
import com.elrorio.inet.mft.subsystems.gui.operation.AccountTemplateStoreTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceConfigEventListener;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JTable;

public class EditTemplateAction extends ContextAction implements ServiceConfigEventListener {

    private final JTable                     table;
    private final TemplatesTableModel accountsModel;
    private final String                     operationId;
    private final AccountTemplateStoreTask   operation;
    /**
     * Model row being edited; onCompleted reads it later, so it must not be overwritten before
     * that callback.
     */
    private       int                        selectedRow;
    /**
     * First holds the template read from the model, then the one built by the dialog; onCompleted
     * writes the second into the table.
     */
    private       AccountTemplate            selectedTemplate;

    private static final String[] labels = new String[]{
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    public EditTemplateAction(EventContext context, String operationId, JTable table, TemplatesTableModel accountsModel) {
        // labels[2] and labels[1] fill the name and description positions; labels[0] is the title
        // pattern filled with the template name.
        super(context, labels[2], labels[1]);

        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountsModel);
        this.accountsModel = accountsModel;
        Assert.notNull(operationId);
        this.operationId = operationId;
        operation = AccountTemplateStoreTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent event) {
        selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        // Converts the sorted view row to the model row used for both the lookup and the later
        // setTemplate.
        selectedRow = ((SortableTableModel) table.getModel()).getBaseIndex(selectedRow);
        try {
            selectedTemplate = accountsModel.getTemplate(selectedRow);
            String[] commands = AccountQueries.listAdministrators(operationId, context);
            // Unlike the account editor, the Group objects themselves are passed to the dialog
            // instead of only their names.
            Group[] groups = AccountQueries.listGroups(operationId, context);
            String[] resourceNames = new ResourceListRequest(context, operationId).execute().getNames();
            AccountTemplateDialog templateDialog = new AccountTemplateDialog(
                    context,
                    operationId,
                    commands,
                    groups,
                    getKeyAliases(),
                    resourceNames,
                    selectedTemplate
            );
            templateDialog.setTitle(new StringResource(context, labels[0]).toString(selectedTemplate.getName()));
            boolean canceled = runDialog(templateDialog);
            if (canceled) {
                return;
            }
            // The new template from the dialog replaces the field, so onCompleted stores exactly
            // the object that was sent.
            selectedTemplate = templateDialog.createTemplate();
            operation.storeTemplate(this, operationId, selectedTemplate);
        } catch (Throwable e) {
            // Any Throwable from the queries, the dialog or the store call is reported through an
            // ErrorEvent, and the action returns normally.
            new ErrorEvent(context, e, true).fire();
        }
    }

    public void onCompleted(AccountTemplateStoreTask op) {
        accountsModel.setTemplate(selectedRow, selectedTemplate);
        // The event carries the whole template list after the update, not just the changed
        // template.
        new AccountTemplatesEvent(context, operationId, accountsModel.getTemplates()).fire();
    }

    public void onCancelled(AccountTemplateStoreTask op) {
    }

    private boolean runDialog(AccountTemplateDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isAccepted();
    }

    /**
     * Client certificate aliases followed by client public key aliases; any exception gives an
     * empty array so the dialog still opens.
     */
    private String[] getKeyAliases() {
        try {
            Keys keys = Registry.getKeys();
            List aliases = CollectionTools.list(keys.getClientCertificates().getAliases());
            aliases.addAll(CollectionTools.list(keys.getClientPublicKeys().getAliases()));
            return (String[]) aliases.toArray(new String[aliases.size()]);
        } catch (Exception e) {
            return new String[0];
        }
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6a;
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
                    key = 74;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
