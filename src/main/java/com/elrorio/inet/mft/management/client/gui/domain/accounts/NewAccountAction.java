/*
 * On activation, collects what the account editor needs: the domain's groups reduced to names, its
 * administrators, the client key aliases, resource names and account templates. It then shows the
 * editor in a dialog. Once setVisible returns and the dialog was not cancelled, the built account
 * goes to an AccountStoreTask. The stored account comes back through onAccount, which adds it to
 * the accounts table model. Any failure along the way, whether in the server queries or in
 * building the account, is fired as an ErrorEvent instead of leaving the Swing handler.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.requests.ResourceListRequest;
import com.elrorio.inet.mft.subsystems.gui.operation.AccountStoreCallback;
import com.elrorio.inet.mft.subsystems.gui.operation.AccountStoreTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupNameFunction;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

/** Makes a new account of a domain, optionally from one of its account templates, and stores it. */
class NewAccountAction extends ContextAction implements AccountStoreCallback {

    private final String domainName;
    private final AccountsTableModel accountsModel;
    private final TemplatesTableModel templates;
    private final AccountStoreTask operation;

    NewAccountAction(EventContext context, String domainName, AccountsTableModel accountsModel, TemplatesTableModel templates) {
        super(context, NewAccountAction.class.getName(), NewAccountAction.class.getName());
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountsModel);
        this.accountsModel = accountsModel;
        Assert.notNull(templates);
        this.templates = templates;
        // One store task per action, created against the application frame and reused for every
        // new account.
        operation = AccountStoreTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // All server queries run before any dialog appears, so a failing query means the user
            // never sees the editor.
            Group[] groups = AccountQueries.listGroups(domainName, context);
            AccountEditorPanel panel = new AccountEditorPanel(
                    context,
                    domainName,
                    AccountQueries.listAdministrators(domainName, context),
                    Algorithms.toArray(Algorithms.copy(TransformIterator.iterator(groups, new GroupNameFunction())), String.class),
                    getKeyAliases(),
                    new ResourceListRequest(context, domainName).execute().getNames(),
                    templates.getTemplates());
            StandardDialog dialog = new StandardDialog(Registry.getFrame(), panel.toString(), panel, context);
            dialog.setPacked(false);
            dialog.setSize(new Dimension(700, 600));
            dialog.setVisible(true);
            // Disposed whether or not the user cancelled; the outcome is read from isCanceled
            // afterwards.
            dialog.dispose();
            if (dialog.isCanceled()) {
                return;
            }
            // The account is built only after confirmation; the store result arrives
            // asynchronously through onAccount.
            operation.storeAccount2(this, domainName, panel.buildAccount());
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    public void onAccount(AccountStoreTask task, Account account) {
        // Appends the account as the store task returns it.
        accountsModel.addAccount(account);
    }

    public void onComplete(AccountStoreTask task) {
    }

    /**
     * Lists client certificate aliases first, then client public key aliases. If reading either
     * one throws, the editor gets an empty array rather than a partial list.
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
}
