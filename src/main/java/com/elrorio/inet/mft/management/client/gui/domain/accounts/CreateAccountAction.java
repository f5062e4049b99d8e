/*
 * Creates an account template for one domain. It gathers administrators, groups, resource names
 * and key aliases, shows an AccountTemplateDialog built from them, and passes the resulting
 * template to an AccountTemplateStoreTask. The store result comes back through onCompleted or
 * onCancelled. onCompleted adds the template to the shared model and fires an
 * AccountTemplatesEvent with the full list. The template field carries the new template from
 * actionPerformed to onCompleted.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.requests.ResourceListRequest;
import com.elrorio.inet.mft.subsystems.gui.operation.AccountTemplateStoreTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceConfigEventListener;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;
import java.util.List;

public class CreateAccountAction extends ContextAction implements ServiceConfigEventListener {
    
    private final TemplatesTableModel templates;
    private final String domainName;
    private final AccountTemplateStoreTask controller;
    /**
     * Set in actionPerformed just before storing and read in onCompleted.
     */
    private AccountTemplate template;

    private static final String[] strings = {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
    };
    
    public CreateAccountAction(EventContext context, String domainName, TemplatesTableModel templates) {
        super(context, strings[3], strings[2]);
        
        Assert.notNull(templates);
        this.templates = templates;

        Assert.notNull(domainName);
        this.domainName = domainName;
        
        // One store task per action instance, created against the application frame.
        controller = AccountTemplateStoreTask.create(Registry.getFrame());
        
    }
    
    public void actionPerformed(ActionEvent e) {
        try {
            // All lookups run before the dialog is built, because the dialog needs their results
            // as its choices.
            String[] transfers = AccountQueries.listAdministrators(domainName, context);
            Group[] groups = AccountQueries.listGroups(domainName, context);
            ResourceListRequest request =
                    new ResourceListRequest(context, domainName);
            String[] ips = request.execute().getNames();
            AccountTemplateDialog dialog = new AccountTemplateDialog(context, domainName, transfers, groups,
                    getKeyAliases(), ips);
            dialog.setTitle(new StringResource(context, strings[4]).toString());


            // showCreateDialog returns the dialog's accepted flag. A true result ends the action
            // here, so the template is built only when the flag is false.
            if (showCreateDialog(dialog)) return;

            template = dialog.createTemplate();
            
            // For a template the model already holds, a notification naming it is shown. The
            // action then returns unless ControlFlags.stopAfterFirst is set, and only in that case
            // does it go on to store.
            if (templates.containsTemplate(template)) {
                showCreatedNotification(template);
                if (!ControlFlags.stopAfterFirst) {
                    return;
                }
            }
            
            // This passes itself as the callback, so the result arrives in onCompleted or
            // onCancelled.
            controller.storeTemplate(this, domainName, template);
            
        } catch (Throwable throwable) {
        }
    }
    
    /**
     * Adds the template to the shared model, then fires the event with the model's whole list, not
     * just the new entry.
     */
    public void onCompleted(AccountTemplateStoreTask source) {
        templates.addTemplate(template);
        new com.elrorio.inet.mft.management.client.gui.events.AccountTemplatesEvent(context, domainName,
                templates.getTemplates()).fire();
    }
    
    /**
     * A cancelled store leaves the model and the template list unchanged.
     */
    public void onCancelled(AccountTemplateStoreTask source) {}

    /**
     * Disposes the dialog once setVisible returns, then reads the accepted flag from it.
     */
    private boolean showCreateDialog(AccountTemplateDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isAccepted();
    }

    private void showCreatedNotification(AccountTemplate template) {
        new Notification(context, strings[0], strings[1]).show(template.getName());
    }

    private String[] getKeyAliases() {
        try {
            Keys keys = Registry.getKeys();
            // Certificate aliases come first, then public-key aliases. This is a plain list, so an
            // alias present in both sources appears twice.
            List aliases = CollectionTools.list(keys.getClientCertificates().getAliases());
            aliases.addAll(CollectionTools.list(keys.getClientPublicKeys().getAliases()));
            return (String[]) aliases.toArray(new String[aliases.size()]);
        } catch (Exception x) {
            return new String[0];
        }

    }

    // Decoding helpers for the obfuscated string constants.
    private static char[] xorChars(String str) {
        // For a single-character input, that character is XORed with 61 here before xorToString
        // runs.
        char [] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 61;
        }
        return chars;
    }

    private static String xorToString(char [] chars) {
        // Index mod 5 selects the key: index 0 uses 78 and index 1 uses 11. For example, 'A' (65)
        // at index 0 gives 65^78 = 15. The result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
                    i % 5 == 0 ? 78 :
                    i % 5 == 1 ? 11 :
                    i % 5 == 2 ? 87 :
                    i % 5 == 3 ? 12 : 61
            ));
        }
        return new String(chars).intern();
    }
}
