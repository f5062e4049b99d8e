/*
 * Coordinates the drop-zone settings of one domain. The panel lists the domain's zone descriptors,
 * and actions on it open the create or edit dialog or a remove or purge confirmation. An accepted
 * dialog is validated, closed and turned into a DropZoneDescriptor, which a background task
 * stores; task callbacks then add or remove the descriptor in the panel. Each action first checks
 * the license. Every check here that fails shows its own error dialog and then throws, so the
 * empty catch blocks only end the action.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.DropZoneServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.management.client.gui.requests.AccountListRequest;
import com.elrorio.inet.mft.management.client.gui.requests.ThemeListRequest;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.gui.background.swing.BusyDialog;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Serves as the listener for every dialog and task it owns and passes itself to each, so their
 * results come back to this one object.
 */
public class DropZoneController implements DropZoneConfigController, DropZoneEditListener, DropZoneEditDialogListener, DropZoneDialogListener, DropZoneTaskListener, DropZoneCallback, DropZoneRenameListener {
    private final EventContext eventContext;
    private final String domainName;
    private final DropZoneConfigPanel model;
    private final DropZoneDialog createDialog;
    private final DropZoneEditDialog editDialog;
    private final DropZoneDialogs dialogs;
    private final DropZoneStoreTask addTask;
    private final DeleteDropZoneTask removeTask;
    private final DropZonePurgeTask renameTask;

    /**
     * Builds every collaborator with the application frame from Registry as parent; each task gets
     * its own BusyDialog and ErrorReporter.
     */
    public DropZoneController(EventContext eventContext, DomainDescriptor domain) {
        this(eventContext, domain, new DropZoneConfigPanel(domain.getName()), new DropZoneDialog(Registry.getFrame()), new DropZoneEditDialog(Registry.getFrame()), new DropZoneDialogs(Registry.getFrame()), new DropZoneStoreTask(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame())), new DeleteDropZoneTask(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame())), new DropZonePurgeTask(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame())));
    }

    /**
     * Each collaborator is checked with Assert.notNull; domain is read only for its name and its
     * existing zone descriptors, and is not kept.
     */
    public DropZoneController(EventContext eventContext, DomainDescriptor domain, DropZoneConfigPanel model, DropZoneDialog createDialog, DropZoneEditDialog editDialog, DropZoneDialogs dialogs, DropZoneStoreTask addTask, DeleteDropZoneTask removeTask, DropZonePurgeTask renameTask) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.domainName = domain.getName();
        Assert.notNull(model);
        this.model = model;
        Assert.notNull(createDialog);
        this.createDialog = createDialog;
        Assert.notNull(editDialog);
        this.editDialog = editDialog;
        Assert.notNull(dialogs);
        this.dialogs = dialogs;
        Assert.notNull(addTask);
        this.addTask = addTask;
        Assert.notNull(removeTask);
        this.removeTask = removeTask;
        Assert.notNull(renameTask);
        this.renameTask = renameTask;

        // Registers itself as the panel's controller, then fills the panel with the zones the
        // domain already has.
        this.model.setController(this);
        this.model.setDescriptors(this.findZoneDescriptors(domain));
    }

    private DropZoneDescriptor[] findZoneDescriptors(DomainDescriptor domain) {
        DropZoneServiceDescriptor serviceDescriptor = (DropZoneServiceDescriptor) domain.findServiceDescriptor(DropZoneServiceDescriptor.class);
        // A domain without a drop-zone service descriptor yields an empty array, so the panel
        // always receives a non-null array.
        return serviceDescriptor != null ? serviceDescriptor.getDescriptors() : new DropZoneDescriptor[0];
    }

    /**
     * Resets the create dialog before each show: empty path and alias, and a tag equal to the path
     * separator, which meets validateDirectory's leading-separator rule by default. The first
     * check box is set, the second cleared, and both optional choices are set to null.
     */
    public void addZone(DropZoneConfigPanel panel) {
        try {
            this.ensureLicensed();
            // loadAccountNames throws when the domain has no accounts, so this dialog never opens
            // with an empty account list; the owner and theme lists may be empty.
            this.createDialog.setPrimaryItems(this.loadAccountNames());
            this.createDialog.setPrimaryOptions(this.loadOwnerNames());
            this.createDialog.setSecondaryOptions(this.loadThemeNames());
            this.createDialog.setPath("");
            this.createDialog.setAlias("");
            this.createDialog.setTag(PathTools.separator());
            this.createDialog.setEnabledChecked(true);
            this.createDialog.setSecondaryChecked(false);
            this.createDialog.setPrimaryOption(null);
            this.createDialog.setSecondaryOption(null);
            this.createDialog.show(this);
        } catch (Exception exc) {
            // ignored
        }
    }

    /**
     * The three name lists are loaded before the descriptor's values are copied, so the account,
     * owner and branding setters can select entries that are already in the combo boxes.
     */
    public void editZone(DropZoneConfigPanel panel, DropZoneDescriptor descriptor) {
        try {
            this.ensureLicensed();
            this.editDialog.setAccountNames(this.loadAccountNames());
            this.editDialog.setOwnerNames(this.loadOwnerNames());
            this.editDialog.setBrandingNames(this.loadThemeNames());
            this.editDialog.setZoneName(descriptor.getZoneName());
            // The base URL is derived from the zone name in the same way as the create dialog's
            // alias.
            this.editDialog.setBaseUrl(this.getZoneDisplayValue(descriptor.getZoneName()));
            this.editDialog.setAccountName(descriptor.getAccountName());
            this.editDialog.setVirtualDirectory(descriptor.getVirtualZoneDirectory());
            this.editDialog.setCreateDirectoryIfNotExists(descriptor.isCreateDirectoryIfNotExists());
            this.editDialog.setOverwriteFileIfExists(descriptor.isOverwriteFileIfExists());
            this.editDialog.setOwner(descriptor.getOwner());
            this.editDialog.setUrlBrandingName(descriptor.getUrlBrandingName());
            this.editDialog.showDialog(this);
        } catch (Exception exc) {
            // ignored
        }
    }

    /**
     * Nothing is removed here; confirmRemove calls back startRemoveTask on a yes answer or
     * onRemoveDeclined otherwise.
     */
    public void deleteZone(DropZoneConfigPanel panel, String zone) {
        try {
            this.ensureLicensed();
            this.dialogs.confirmRemove(this, zone);
        } catch (Exception exc) {
            // ignored
        }
    }

    /**
     * Confirmation goes through confirmRename, whose yes answer reaches startRenameTask and so
     * renameTask.
     */
    public void purgeZone(DropZoneConfigPanel panel, String zone) {
        try {
            this.ensureLicensed();
            this.dialogs.confirmRename(this, zone);
        } catch (Exception exc) {
            // ignored
        }
    }

    /**
     * An empty zone name gives an empty string instead of a formatted key; any other name is
     * passed with the domain name to DropZoneRequests.formatSessionKey.
     */
    public String getZoneDisplayValue(String zone) {
        return zone.length() > 0 ? DropZoneRequests.formatSessionKey(this.domainName, zone) : "";
    }

    /**
     * Validation runs before close, so invalid input leaves the dialog open for correction. The
     * descriptor is stored by addTask, and its taskCompleted callback adds it to the panel.
     */
    public void dialogAccepted(DropZoneDialog dialog) {
        try {
            this.validateCreateInput(dialog);
            dialog.close();
            DropZoneDescriptor descriptor = this.buildDescriptorFromCreate(dialog);
            this.addTask.execute(this, this.domainName, descriptor);
        } catch (Exception exc) {
            // ignored
        }
    }

    public void dialogCancelled(DropZoneDialog dialog) {
        dialog.close();
    }

    /**
     * Keeps the alias field in step with each path edit through getZoneDisplayValue.
     */
    public void pathChanged(DropZoneDialog dialog, String zoneName) {
        dialog.setAlias(this.getZoneDisplayValue(zoneName));
    }

    /**
     * Only the virtual directory is checked. The zone name field is read-only in the edit dialog,
     * so its emptiness and uniqueness are not checked again. The result goes through the same
     * addTask as a new zone.
     */
    public void onEditSubmit(DropZoneEditDialog dialog) {
        try {
            this.validateEditInput(dialog);
            dialog.closeDialog();
            DropZoneDescriptor descriptor = this.buildDescriptorFromEdit(dialog);
            this.addTask.execute(this, this.domainName, descriptor);
        } catch (Exception exc) {
            // ignored
        }
    }

    public void onEditCancel(DropZoneEditDialog dialog) {
        dialog.closeDialog();
    }

    /**
     * These dialog callbacks need no work: in this controller, every error dialog is followed by a
     * thrown exception that already ends the action.
     */
    public void onNoAccounts(DropZoneDialogs dialogs) {
    }

    public void onNoDirectory(DropZoneDialogs dialogs) {
    }

    public void onInvalidZone(DropZoneDialogs dialogs) {
    }

    public void onRootError(DropZoneDialogs dialogs) {
    }

    public void onDuplicateAcknowledged(DropZoneDialogs dialogs) {
    }

    /**
     * Deletion runs in removeTask; the panel drops the zone only in onDeletionCompleted, and an
     * aborted deletion leaves it listed.
     */
    public void startRemoveTask(DropZoneDialogs dialogs, String zoneKey) {
        this.removeTask.startDeletion(this, this.domainName, zoneKey);
    }

    public void onRemoveDeclined(DropZoneDialogs dialogs) {
    }

    public void startRenameTask(DropZoneDialogs dialogs, String zoneName) {
        this.renameTask.execute(this, this.domainName, zoneName);
    }

    public void onRenameDeclined(DropZoneDialogs dialogs) {
    }

    /**
     * Reached for descriptors stored from both the create dialog and the edit dialog.
     */
    public void taskCompleted(DropZoneStoreTask task, DropZoneDescriptor descriptor) {
        this.model.addDescriptor(descriptor);
    }

    public void taskCancelled(DropZoneStoreTask task) {
    }

    public void onDeletionCompleted(DeleteDropZoneTask task, String zone) {
        this.model.removeDescriptor(zone);
    }

    public void onDeletionAborted(DeleteDropZoneTask task) {
    }

    /**
     * A finished purge leaves the panel's descriptor list unchanged.
     */
    public void taskCompleted(DropZonePurgeTask task) {
    }

    public void taskCancelled(DropZonePurgeTask task) {
    }

    public DropZoneConfigPanel getModel() {
        return this.model;
    }
    
    /**
     * Stops every panel action when the server parameters do not allow the drop-zone service
     * descriptor. It first shows an error carrying the license type, then throws.
     */
    private void ensureLicensed() throws Exception {
        if (!Registry.getServerParameters().allowsDescriptor(DropZoneServiceDescriptor.class)) {
            this.dialogs.showDuplicateError(this, Registry.getServerParameters().getLicense().getType());
            throw new Exception();
        }
    }
    
    /**
     * Requests the domain's accounts through the event context and keeps those the filter accepts.
     * Their logins go into a TreeSet, so the names come out sorted and a duplicate login appears
     * once.
     */
    private Set<String> findAccountNames(UnaryPredicate<Account> accountFilter) {
        List<Account> accounts = Algorithms.copyIf(new AccountListRequest(this.eventContext, this.domainName).execute().getAccounts(), accountFilter);
        Set<String> accountNames = new TreeSet<>();
        Iterator<Account> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            accountNames.add(iterator.next().getLogin());
        }
        return accountNames;
    }

    private Set<String> loadAccountNames() throws Exception {
        // UnaryPredicate.True keeps every account; an empty result shows the missing-account error
        // and throws.
        Set<String> accountNames = findAccountNames(new UnaryPredicate.True());
        if (accountNames.isEmpty()) {
            this.dialogs.showMissingAccountError(this);
            throw new Exception();
        }
        return accountNames;
    }

    private Set<String> loadOwnerNames() throws Exception {
        // Owners are the accounts that OwnerAccountPredicate accepts. An empty set is allowed, and
        // the edit dialog then disables its owner choice.
        return this.findAccountNames(new OwnerAccountPredicate(this));
    }

    private Set<String> loadThemeNames() {
        try {
            // A failed theme request yields an empty set, so the dialogs still open, with no
            // branding names to choose from, instead of ending the action.
            WebTheme[] themes = this.eventContext.post(new ThemeListRequest(this.domainName)).getThemes();
            Set<String> themeNames = new TreeSet<>();
            for (WebTheme theme : themes) {
                themeNames.add(theme.getName());
            }
            return themeNames;
        } catch (Request.RequestException e) {
            return Collections.emptySet();
        }
    }

    /**
     * Checks run in this order: name present, name unused, directory valid. The first failure
     * shows its dialog and throws, so each attempt shows at most one error.
     */
    private void validateCreateInput(DropZoneDialog dialog) throws Exception {
        this.validateNameNotEmpty(dialog.getPath());
        this.validateNameUnique(dialog.getPath());
        this.validateDirectory(dialog.getTag());
    }

    private void validateNameNotEmpty(String name) throws Exception {
        if (name.length() == 0) {
            this.dialogs.showMissingDirectoryError(this);
            throw new Exception();
        }
    }

    private void validateNameUnique(String name) throws Exception {
        if (this.model.containsZone(name)) {
            this.dialogs.showInvalidNameError(this, name);
            throw new Exception();
        }
    }

    private void validateDirectory(String path) throws Exception {
        // A path passes only if it starts with the separator and resolves against the empty path.
        // For example, a tag equal to the separator alone passes the first test, while a path
        // without a leading separator fails before resolvePath is called.
        if (!path.startsWith(PathTools.separator()) || PathTools.resolvePath(PathTools.emptyPath(), path) == null) {
            this.dialogs.showRootError(this);
            throw new Exception();
        }
    }

    /**
     * Arguments line up position by position with buildDescriptorFromEdit. Path fills the
     * zone-name slot, primary item the account slot and tag the virtual directory. The two check
     * boxes fill the create-directory and overwrite flags, the secondary option the branding slot
     * and the primary option the owner slot.
     */
    private DropZoneDescriptor buildDescriptorFromCreate(DropZoneDialog dialog) {
        return new DropZoneDescriptor(dialog.getPath(), dialog.getPrimary(), dialog.getTag(), dialog.isEnabledChecked(), dialog.isSecondaryChecked(), dialog.getSecondaryOption(), dialog.getPrimaryOption());
    }

    private void validateEditInput(DropZoneEditDialog dialog) throws Exception {
        this.validateDirectory(dialog.getVirtualDirectory());
    }

    /**
     * Owner and branding arrive as null when their check boxes are cleared in the edit dialog.
     */
    private DropZoneDescriptor buildDescriptorFromEdit(DropZoneEditDialog dialog) {
        return new DropZoneDescriptor(dialog.getZoneName(), dialog.getAccountName(), dialog.getVirtualDirectory(), dialog.isCreateDirectoryIfNotExists(), dialog.isOverwriteFileIfExists(), dialog.getUrlBrandingName(), dialog.getOwner());
    }
}
