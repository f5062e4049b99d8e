/*
 * Context action that edits the trigger in the selected row of a trigger table. It records the
 * selected row and fetches the domain through GetDomainTask. On success it stores the domain's
 * account logins in the Registry and opens an EditTriggerWizard on that row's trigger. Unless the
 * wizard is canceled, it writes the rebuilt trigger back at the same position by replacing the
 * model's whole trigger array. Unlike AddTriggerAction it performs no duplicate-name check, and a
 * failed fetch does nothing.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.requests.AccountListRequest;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainDescriptorListener;
import com.elrorio.inet.mft.subsystems.gui.operation.GetDomainTask;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;

public class EditTriggerAction2 extends ContextAction implements DomainDescriptorListener {

    private static final String tooltip = xorToString(xorChars(""));

    private static final String actionName = xorToString(xorChars(""));

    private final JTable table;

    private final String domainName;

    private final GetDomainTask operation;

    /**
     * The row is captured when the action fires and read later in onSuccess, where it is used
     * directly as an index into the model's trigger array.
     */
    private int selectedRow;

    public EditTriggerAction2(EventContext context, JTable table, String domainName) {
        super(context, actionName, tooltip);

        Assert.notNull(table);
        this.table = table;

        this.domainName = domainName;
        
        operation = GetDomainTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // -1 means no row is selected, and then no fetch is started.
        selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;    
        }
        operation.execute(this, domainName);
    }

    public void onSuccess(GetDomainTask operation, DomainDescriptor descriptor) {
        storeAccountLogins();

        TriggerTableModel model = (TriggerTableModel) table.getModel();
        // Works on a copy, so cancel leaves the model untouched; the original is taken out and the
        // edited trigger is inserted at the same index, keeping the others' order. For example,
        // with A, B, C and row 1 selected the model ends with A, the edited B, C.
        List<Trigger> list = new ArrayList<Trigger>(Arrays.asList(model.getTriggers()));

        Trigger trigger = list.remove(selectedRow);

        Collection<ObjectProperty> uploadFormsProperties = buildUploadFormProperties(descriptor);

        EditTriggerWizard wizard = new EditTriggerWizard(context, domainName, trigger, uploadFormsProperties);
        if (runWizard(wizard)) {
            return;
        }

        Trigger newTrigger = wizard.buildTrigger();
        list.add(selectedRow, newTrigger);
        // The model receives a whole new array rather than a per-row update.
        model.setTriggers(list.toArray(new Trigger[list.size()]));
    }

    public void onFailure(GetDomainTask operation) {
        // nop
    }

    /**
     * Builds the same properties as AddTriggerAction but without exception handling, so a failure
     * here propagates out of onSuccess before the wizard opens.
     */
    private Collection<ObjectProperty> buildUploadFormProperties(DomainDescriptor descriptor) {
        Collection<ObjectProperty> properties = new LinkedList<ObjectProperty>();
        
        HttpConfiguration httpConfiguration = (HttpConfiguration) Algorithms.find(descriptor.getConfigurations(), new Instance(HttpConfiguration.class));
        
        Form[] uploadForms = httpConfiguration.getUploadForms();
        if (uploadForms == null) {
            return properties;
        }

        // A fixed-prefix property comes first, followed by one String property per element of each
        // upload form.
        properties.add(new ObjectProperty(strings[2], String.class));
        
        for (Form f : uploadForms) {
            for (FormElement fe : f.getElements()) {
                properties.add(new ObjectProperty(strings[1] + f.getName() + "" + fe.getName(), String.class));
            }
        }
        return properties;
    }

    /**
     * Runs a direct account request and replaces the logins stored under a fixed Registry key on
     * every successful fetch.
     */
    private void storeAccountLogins() {
        AccountListRequest listRequest = new AccountListRequest(context, domainName);
        
        Account[] accounts = listRequest.execute().getAccounts();
        String[] logins = new String[accounts.length];
        int i = 0;
        for (Account account : accounts) {
            logins[i++] = account.getLogin();
        }

        Registry.set(strings[0], logins);
    }

    /**
     * Returns true when canceled; the flag is read after dispose.
     */
    private boolean runWizard(EditTriggerWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    /**
     * Fixed texts built at class load: index 0 is the Registry key, and 1 and 2 are the
     * property-name prefixes.
     */
    private static String[] strings;

    static {
        strings = new String[3];
        strings[2] = xorToString(xorChars(""));
        strings[1] = xorToString(xorChars(""));
        strings[0] = xorToString(xorChars(""));
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (((int) (chars[0]) ^ 5));
            return chars;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index modulo 5, and the interned result
     * is returned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] = (char) (chars[i] ^ 13);
                    break;
                }
                case 1: {
                    chars[i] = (char) (chars[i] ^ 46);
                    break;
                }
                case 2: {
                    chars[i] = (char) (chars[i] ^ 92);
                    break;
                }
                case 3: {
                    chars[i] = (char) (chars[i] ^ 127);
                    break;
                }
                default: {
                    chars[i] = (char) (chars[i] ^ 5);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
