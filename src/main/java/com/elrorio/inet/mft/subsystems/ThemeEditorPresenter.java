/*
 * Drives the web theme editor for one domain: it wires a WebThemePanel, dialogs for creating and
 * editing themes, a logo file chooser, a logo preview and a message view, and listens to all of
 * them. Panel actions first pass a license check, then fill and show a dialog. Dialog
 * confirmations validate the input, close the dialog and hand a WebTheme to StoreWebThemeTask or a
 * name to DeleteThemeTask. When those tasks report back, the panel's theme list is updated.
 * Validation and license failures show a message and then throw a bare Exception that the calling
 * handler swallows, which is how each flow is cut short.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemeServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.requests.AccountListRequest;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LogoFileSelectionDialog;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.filechooser.FileSelectionView;
import com.elrorio.util.gui.filechooser.swing.PreviewFileSelectionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThemeEditorPresenter implements WebThemeManager, SubsystemListener, SubsystemListener2, FileSelectionView.Listener, ResultListener,
        MessageViewListener, ThemeApplier, EntityHandler {

    private final EventContext eventContext;
    /**
     * Taken once from the descriptor; it is used to list accounts, build theme paths and address
     * the store and delete tasks.
     */
    private final String domainName;

    private final WebThemePanel themeRegistry;
    private final PartnerEditorDialog newThemeDialog;
    private final EditThemeDialog editThemeDialog;
    private final MessageView messageView;
    private final ImageDialog logoPreviewDialog;

    private final PreviewFileSelectionDialog logoFileDialog;
    private final StoreWebThemeTask saveTask;
    private final DeleteThemeTask deleteTask;

    /**
     * Every collaborator except domainDescriptor is null-checked. The panel gets this presenter as
     * its listener and is filled with the descriptor's current themes before the constructor
     * returns.
     */
    public ThemeEditorPresenter(EventContext eventContext, DomainDescriptor domainDescriptor, WebThemePanel themeRegistry,
                                PartnerEditorDialog newThemeDialog, EditThemeDialog editThemeDialog, PreviewFileSelectionDialog logoFileDialog,
                                ImageDialog logoPreviewDialog, MessageView messageView, StoreWebThemeTask saveTask, DeleteThemeTask deleteTask) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.domainName = domainDescriptor.getName();

        Assert.notNull(themeRegistry);
        this.themeRegistry = themeRegistry;

        Assert.notNull(newThemeDialog);
        this.newThemeDialog = newThemeDialog;

        Assert.notNull(editThemeDialog);
        this.editThemeDialog = editThemeDialog;

        Assert.notNull(logoFileDialog);
        this.logoFileDialog = logoFileDialog;

        Assert.notNull(logoPreviewDialog);
        this.logoPreviewDialog = logoPreviewDialog;

        Assert.notNull(messageView);
        this.messageView = messageView;

        Assert.notNull(saveTask);
        this.saveTask = saveTask;

        Assert.notNull(deleteTask);
        this.deleteTask = deleteTask;
        this.themeRegistry.setListener(this);
        this.themeRegistry.setThemes(findThemes(domainDescriptor));
    }

    /**
     * Builds the default Swing collaborators, each parented to Registry.getFrame(); the store and
     * delete tasks each get their own BusyDialog and ErrorReporter.
     */
    public ThemeEditorPresenter(EventContext eventContext, DomainDescriptor domainDescriptor) {
        this(eventContext, domainDescriptor, new WebThemePanel(eventContext, domainDescriptor.getName()),
                new PartnerEditorDialog(Registry.getFrame()), new EditThemeDialog(Registry.getFrame()),
                new LogoFileSelectionDialog(Registry.getFrame()), new ImageDialog(Registry.getFrame()),
                new MessageView(Registry.getFrame()),
                new StoreWebThemeTask(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame())),
                new DeleteThemeTask(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame())));
    }

    /**
     * Gives an empty array when the domain has no WebThemeServiceDescriptor, so the panel starts
     * empty rather than receiving null.
     */
    private WebTheme[] findThemes(DomainDescriptor descriptor) {
        WebThemeServiceDescriptor serviceDescriptor = (WebThemeServiceDescriptor) descriptor.findServiceDescriptor(WebThemeServiceDescriptor.class);
        return serviceDescriptor != null ? serviceDescriptor.getThemes() : new WebTheme[0];
    }

    /**
     * Opens the new-theme dialog with every field blank. The owner choices are the administrator
     * logins from getAdministratorLogins.
     */
    public void resetTheme(WebThemePanel source) {
        try {
            checkLicense();
            newThemeDialog.setTypes(getAdministratorLogins());
            newThemeDialog.setName("");
            newThemeDialog.setSelectedType("");
            newThemeDialog.setValue(getThemeName(""));
            newThemeDialog.setImage(new byte[0]);
            newThemeDialog.show(this);
        } catch (Exception ignore) {
        }
    }

    /**
     * Prefills the edit dialog from the chosen theme, with its owner preselected among the
     * administrator logins.
     */
    public void applyTheme(WebThemePanel source, WebTheme theme) {
        try {
            checkLicense();
            editThemeDialog.setItems(getAdministratorLogins());
            editThemeDialog.setName(theme.getName());
            editThemeDialog.setSelectedItem(theme.getOwner());
            editThemeDialog.setValue(getThemeName(theme.getName()));
            editThemeDialog.setImageData(theme.getLogo());
            editThemeDialog.show(this);
        } catch (Exception ignore) {
        }
    }

    /**
     * Only asks for confirmation; a confirmed answer arrives in onConfirmedWith, which starts the
     * deletion.
     */
    public void applyThemeName(WebThemePanel source, String name) {
        try {
            checkLicense();
            messageView.confirm(this, name);
        } catch (Exception ignore) {
        }
    }

    /**
     * Shows the theme's logo in the preview dialog; no theme is removed here, and onResult closes
     * the preview.
     */
    public void removeTheme(WebThemePanel source, WebTheme theme) {
        try {
            checkLicense();
            logoPreviewDialog.setImage(theme.getLogo());
            logoPreviewDialog.show(this);
        } catch (Exception ignore) {
        }
    }

    /**
     * For example, a name "sales" becomes ThemeRequestMatcher.buildPath(domainName, "sales"),
     * while an empty name gives an empty string instead of a path.
     */
    public String getThemeName(String name) {
        return name.length() != 0 ? ThemeRequestMatcher.buildPath(domainName, name) : "";
    }

    /**
     * Confirmation of the new-theme dialog. A failed check shows its message and throws before
     * close, so the dialog stays open for correction. Only after all checks pass is the dialog
     * closed and the theme handed to saveTask.
     */
    public void remove(PartnerEditorDialog source) {
        try {
            validateNewTheme(source);
            source.close();
            WebTheme theme = createTheme(source);
            saveTask.storeTheme(this, domainName, theme);
        } catch (Exception ignore) {
        }
    }

    /**
     * Fetches the domain's accounts with an AccountListRequest and keeps the login of each account
     * that has an administration setting. A nonzero WebThemePanel.breakFlag stops the loop after
     * the first account. When there are accounts, an empty entry is appended last. With none, the
     * result is an empty immutable list.
     */
    private List<String> getAdministratorLogins() throws Exception {
        int breakFlag = WebThemePanel.breakFlag;
        Account[] accounts = new AccountListRequest(eventContext, domainName).execute().getAccounts();
        if (accounts == null || accounts.length == 0) {
            return Collections.emptyList();
        } else {
            List<String> logins = new ArrayList<String>();
            for (Account account : accounts) {
                if (account.getAdministration() != null) {
                    logins.add(account.getLogin());
                }
                if (breakFlag != 0) {
                    break;
                }
            }
            logins.add("");
            return logins;
        }
    }

    /**
     * Checks run in this order and stop at the first failure, so only one message is shown: blank
     * name, then a name the panel already has, then a missing logo.
     */
    private void validateNewTheme(PartnerEditorDialog dialog) throws Exception {
        validateThemeName(dialog.getName());
        checkThemeNotExists(dialog.getName());
        validateLogo(dialog.getImage());
    }

    private void validateThemeName(String name) throws Exception {
        if (name.length() == 0) {
            messageView.showInfo(this);
            throw new Exception();
        }
    }

    private void checkThemeNotExists(String name) throws Exception {
        if (themeRegistry.hasTheme(name)) {
            messageView.showInfoWithText(this, name);
            throw new Exception();
        }
    }

    /**
     * A null or zero-length image is rejected; any non-empty byte array passes without a format
     * check.
     */
    private void validateLogo(byte[] image) throws Exception {
        if (image != null && image.length != 0) {
            return;
        }
        messageView.showWarning(this);
        throw new Exception();
    }

    private WebTheme createTheme(PartnerEditorDialog dialog) {
        return new WebTheme(dialog.getName(), dialog.getSelectedType(), dialog.getImage());
    }

    /**
     * Cancelling the new-theme dialog only closes it; nothing is stored.
     */
    public void update(PartnerEditorDialog source) {
        source.close();
    }

    /**
     * Refreshes the dialog's path field for the given name.
     */
    public void acceptWithMessage(PartnerEditorDialog source, String name) {
        source.setValue(getThemeName(name));
    }

    /**
     * Confirmation of the edit dialog. Only the logo is validated, and the name is not checked
     * against the panel here. On failure the dialog stays open.
     */
    public void onRemoved(EditThemeDialog source) {
        try {
            validateEditedTheme(source);
            source.close();
            WebTheme theme = createEditedTheme(source);
            saveTask.storeTheme(this, domainName, theme);
        } catch (Exception ignore) {
        }
    }

    private void validateEditedTheme(EditThemeDialog dialog) throws Exception {
        validateLogo(dialog.getImageData());
    }

    private WebTheme createEditedTheme(EditThemeDialog dialog) {
        return new WebTheme(dialog.getName(), dialog.getSelectedItem(), dialog.getImageData());
    }

    public void onUpdated(EditThemeDialog source) {
        source.close();
    }

    /**
     * None of the message view callbacks needs any action except onConfirmedWith.
     */
    public void onAcknowledged(MessageView source) {
    }

    public void onDismissed(MessageView source) {
    }

    public void onWarned(MessageView source) {
    }

    public void onFailed(MessageView source) {
    }

    public void onDeclined(MessageView source) {
    }

    public void onNotified(MessageView source) {
    }

    /**
     * Starts the deletion; the panel drops the theme only when DeleteThemeTask calls back through
     * handleWithMessage.
     */
    public void onConfirmedWith(MessageView source, String name) {
        deleteTask.deleteTheme(this, domainName, name);
    }

    public void onViewFocused(MessageView source) {
    }

    public void onViewHelp(MessageView source) {
    }

    /**
     * Success callback from saveTask; adds the stored theme to the panel.
     */
    public void applyTheme(StoreWebThemeTask source, WebTheme theme) {
        themeRegistry.addTheme(theme);
    }

    public void clearTheme(StoreWebThemeTask source) {
    }

    /**
     * Success callback from deleteTask; removes the theme with that name from the panel.
     */
    public void handleWithMessage(DeleteThemeTask caller, String name) {
        themeRegistry.removeTheme(name);
    }

    public void handle(DeleteThemeTask source) {
    }

    /**
     * Both dialogs share one logo chooser. onSelect writes the chosen image into both, so the
     * dialog that is not showing just holds it until it is filled again.
     */
    public void accept(PartnerEditorDialog dialog) {
        logoFileDialog.show(this);
    }

    public void onAdded(EditThemeDialog dialog) {
        logoFileDialog.show(this);
    }

    /**
     * A read error is shown to the user instead of being thrown, and neither dialog's image is
     * changed.
     */
    public void onSelect(FileSelectionView source, File file) {
        try {
            byte[] image = readLogoFile(file);
            newThemeDialog.setImage(image);
            editThemeDialog.setImageData(image);
        } catch (Exception e) {
            messageView.showError(this, e);
        }
    }

    public void onCancel(FileSelectionView source) {
    }

    public void onResult(ImageDialog source) {
        source.close();
    }

    public WebThemePanel getThemeRegistry() {
        return themeRegistry;
    }

    /**
     * Theme actions are allowed only when the server parameters allow
     * DirectoryMonitorServiceDescriptor. Otherwise a notice with the license type is shown and a
     * bare Exception ends the calling handler.
     */
    private void checkLicense() throws Exception {
        if (!Registry.getServerParameters().allowsDescriptor(DirectoryMonitorServiceDescriptor.class)) {
            messageView.showNotice(this, Registry.getServerParameters().getLicense().getType());
            throw new Exception();
        }
    }

    /**
     * Reads the whole file into one byte array.
     */
    private byte[] readLogoFile(File file) throws Exception {
        return IOTools.readFile(file);
    }

}
