/*
 * Context action that adds a trigger to a domain's trigger table. Invoking it starts a
 * GetDomainTask for the domain with this object as listener. On success it stores the domain's
 * account logins in the Registry, builds upload-form properties from the domain's HTTP
 * configuration and runs a TriggerWizard. The wizard reopens until the user cancels or produces a
 * trigger whose name and value are both absent from the table's TriggerTableModel, and only then
 * is the trigger added. A failed fetch does nothing.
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
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JTable;

public class AddTriggerAction extends ContextAction implements DomainDescriptorListener {

    private final String domainName;
    
    private final JTable table;
    
    private final GetDomainTask operation;

    /**
     * The table must be non-null and must carry a TriggerTableModel, because onSuccess casts its
     * model; the GetDomainTask is created once here and reused by every invocation.
     */
    public AddTriggerAction(EventContext context, JTable table, String domainName) {
        super(context, strings[2], strings[3]);
        Assert.notNull(table);
        this.table = table;
        this.domainName = domainName;
        this.operation = GetDomainTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent actionEvent) {
         // This only starts the fetch; all further work happens in onSuccess or onFailure when the
         // task reports back.
         operation.execute(this, domainName);
    }

    public void onSuccess(GetDomainTask operation, DomainDescriptor descriptor) {
        storeAccountLogins();
        prepare();

        TriggerTableModel model = (TriggerTableModel) table.getModel();

        Collection<ObjectProperty> uploadFormsProperties = buildUploadFormProperties(descriptor);
        TriggerWizard wizard = new TriggerWizard(context, domainName, uploadFormsProperties);

        // Each pass shows the wizard and, if it was not canceled, builds a trigger; the trigger is
        // accepted only when no model entry has its name and the model does not already contain
        // it, otherwise a notice naming it is shown and the same wizard is shown again.
        Trigger trigger;
        do {
            if (runDialog(wizard)) {
                return;
            }

            trigger = wizard.buildTrigger();

            if (model.findTriggerByName(trigger.getName()) == null && !model.containsTrigger(trigger)) {
                break;
            }

            showDuplicateNotification(trigger);
        } while (true); 

        // Reached only by the break, so a canceled wizard never changes the model.
        model.addTrigger(trigger);
    }

    public void onFailure(GetDomainTask operation) {
        // nop
    }

    private Collection<ObjectProperty> buildUploadFormProperties(DomainDescriptor descriptor) {
        Collection<ObjectProperty> properties = new LinkedList<ObjectProperty>();

        // Any Throwable in this block, from locating the HTTP configuration to reading form
        // elements, is swallowed and the properties gathered so far are returned, so the result
        // can be partial or empty rather than an error.
        try {
            HttpConfiguration httpConfiguration = (HttpConfiguration) Algorithms.find(descriptor.getConfigurations(), new Instance(HttpConfiguration.class));

            Form[] uploadForms = httpConfiguration.getUploadForms();
            if (uploadForms == null) {
                return properties;
            }

            // Result order is one leading property named by this prefix, then one property per
            // element of each form, in form and element order; for example two forms with 2 and 3
            // elements give 6 properties, all typed String.
            String prefix = strings[5];

            properties.add(new ObjectProperty(prefix, String.class));
            for (Form f : uploadForms) {
                for (FormElement fe : f.getElements()) {
                    // The name joins a fixed prefix, the form name and the element name; the empty
                    // literal adds nothing.
                    properties.add(new ObjectProperty(strings[6] + f.getName() + "" + fe.getName(), String.class));
                }
            }

            return properties;
        } catch (Throwable th) {
            return properties;
        }
    }

    /**
     * Returns true when the wizard was canceled; the cancel flag is read after the dialog has been
     * disposed.
     */
    private boolean runDialog(TriggerWizard dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Fetches the domain's accounts with a direct request and stores their logins, in account
     * order, under a fixed Registry key, replacing whatever was there; this runs on every
     * successful fetch before the wizard is built.
     */
    private void storeAccountLogins() {
        AccountListRequest listRequest = new AccountListRequest(context, domainName);

        Account[] accounts = listRequest.execute().getAccounts();
        String[] logins = new String[accounts.length];
        int i = 0;
        for (Account account : accounts) {
            logins[i++] = account.getLogin();
        }

        Registry.set(strings[4], logins);
    }

    private void prepare() {
    }

    private void showDuplicateNotification(Trigger trigger) {
        // The trigger name is passed to show as the notification's argument.
        Notification notification = new Notification(context, strings[0], strings[1], 0);
        notification.show(Registry.getFrame(), trigger.getName());
    }

    /**
     * Fixed texts filled by the static block below: indexes 2 and 3 are the action's name and
     * tooltip, 0 and 1 the duplicate notice, 4 the Registry key, and 5 and 6 the upload property
     * prefixes.
     */
    private static String[] strings;

    static {
        strings = new String[7];
        strings[2] = xorToString(xorChars(""));
        strings[1] = xorToString(xorChars(""));
        strings[0] = xorToString(xorChars(""));
        strings[6] = xorToString(xorChars(""));
        strings[5] = xorToString(xorChars(""));
        strings[4] = xorToString(xorChars(""));
        strings[3] = xorToString(xorChars(""));
    }

    /**
     * Input shorter than two chars has its first char XORed with the same key used at index
     * positions 4, 9 and so on; longer input is returned unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (((int) (chars[0]) ^ 124));
            return chars;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5, and the interned result
     * is returned; the array passed in is changed.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] = (char) (chars[i] ^ 37);
                    break;
                }
                case 1: {
                    chars[i] = (char) (chars[i] ^ 79);
                    break;
                }
                case 2: {
                    chars[i] = (char) (chars[i] ^ 24);
                    break;
                }
                case 3: {
                    chars[i] = (char) (chars[i] ^ 40);
                    break;
                }
                default: {
                    chars[i] = (char) (chars[i] ^ 124);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
