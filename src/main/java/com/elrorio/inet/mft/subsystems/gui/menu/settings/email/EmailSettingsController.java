/*
 * Drives the email service settings step: start reads a descriptor from the Registry, fills three
 * panels from it (server settings, extra properties, allowed domains) and only then tells the
 * settings callback the step is accepted. The controller registers itself as handler on those
 * panels and dialogs, so their events come back here and are routed to dialogs or to a private
 * list of allowed domains. That list is changed in place by add, edit and remove, and is pushed to
 * the domain panel after each change. apply checks two fields and reports the step applied or
 * skipped; revert rebuilds a descriptor from the panels and hands it to a background task whose
 * outcome reaches the callback later.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.operation.EmailServiceConfigListener;
import com.elrorio.inet.mft.subsystems.gui.operation.EmailServiceConfigTask;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableContext;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableListener;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableSelectorAdapter;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.swing.BusyDialog;

import java.awt.Component;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class EmailSettingsController implements SettingsStep, EmailSettingsListener, EmailSettingsHandler, EmailDialogController,
		ListEntryDialogListener, EmailPanelController, EmailFormView, VariableListener, EmailServiceConfigListener {

	/**
	 * Fixed choices given to the settings panel by setServerNames before the configured server
	 * value is selected.
	 */
	private static final String[] defaultValues = new String[] { descramble(scramble("")),
			descramble(scramble("")), descramble(scramble("")) };

	private final EmailSettingsPanel           model;
	private final EmailPropertiesPanel         propertiesModel;
	private final VariableContext              variableEditor;
	private final String[]                     choices;
	private final EmailSettingsPanel2          domainEditor;
	private final EmailEditDialog              addDialog;
	private final ListEntryDialog              editDialog;
	private final EmailDialogs                 fileDialogs;
	private final EmailServiceConfigTask       busyRunner;
	/**
	 * Set by start; apply, cancel and the task callbacks all use it, so they need start to have
	 * run first.
	 */
	private       SettingsCallback             listener;
    /**
     * Loaded from the Registry in start; its configuration and properties seed every panel field.
     */
    private       EmailServiceDescriptor       descriptor;
    /**
     * Working copy of the configuration's allowed top-level domains, created in loadDomains;
     * buildDescriptor copies it again, so a built descriptor does not share this list.
     */
    private       List<String>                 allowedDomains;
    /**
     * Slot opened by onEdit; editEntry overwrites this index, and validateEditedDomain skips it
     * when looking for duplicates.
     */
    private       int                          selectedIndex;

    /**
     * Builds the controller with fresh dialogs, a variable selector and a background task, all
     * given the same parent component.
     */
    public static EmailSettingsController create(
    		final Component parent,
            final EmailSettingsPanel model,
            final EmailPropertiesPanel propertiesModel,
            final String[] choices, final EmailSettingsPanel2 domainEditor)
    {
        return new EmailSettingsController(model, propertiesModel,
        		new VariableContext(new VariableSelectorAdapter(parent)), choices, domainEditor, new EmailEditDialog(
        				parent), new ListEntryDialog(parent), new EmailDialogs(parent), new EmailServiceConfigTask(
        				new BusyDialog(parent), new ErrorReporter(parent)));
    }

	public EmailSettingsController(final EmailSettingsPanel model, final EmailPropertiesPanel propertiesModel,
            final VariableContext variableEditor, final String[] choices, final EmailSettingsPanel2 domainEditor,
            final EmailEditDialog addDialog, final ListEntryDialog editDialog, final EmailDialogs fileDialogs,
            final EmailServiceConfigTask busyRunner)
    {
		Assert.notNull(model);
		this.model = model;
		Assert.notNull(propertiesModel);
		this.propertiesModel = propertiesModel;
		Assert.notNull(variableEditor);
		this.variableEditor = variableEditor;
		Assert.notNull(choices);
		this.choices = choices;
		Assert.notNull(domainEditor);
		this.domainEditor = domainEditor;
		Assert.notNull(addDialog);
		this.addDialog = addDialog;
		Assert.notNull(editDialog);
		this.editDialog = editDialog;
		Assert.notNull(fileDialogs);
		this.fileDialogs = fileDialogs;
		Assert.notNull(busyRunner);
		this.busyRunner = busyRunner;
    }

    /**
     * The descriptor must be loaded before loadForms reads its configuration, and the callback
     * hears about acceptance only after every panel is filled.
     */
    public void start(final SettingsCallback listener) {
        Assert.notNull(listener);
        this.listener = listener;
        loadDescriptor();
        loadForms();
        this.listener.onStepAccepted(this);
    }

    /**
     * The checks run in order, so when both fail only the first dialog appears; either failure
     * shows a dialog and reports the step as skipped instead of applied.
     */
    public void apply() {
        try {
            validateUsername();
            validatePassword();
            listener.onStepApplied(this);
        } catch (final SettingsLoadException e) {
            fileDialogs.showError(this);
            listener.onStepSkipped(this);
        } catch (final SettingsSaveException e) {
            fileDialogs.showWarning(this);
            listener.onStepSkipped(this);
        }
    }

    /**
     * Snapshots the current panel state into a new descriptor and starts the task; the result
     * arrives through onCompleted or onCancelled.
     */
    public void revert() {
        final EmailServiceDescriptor descriptor = buildDescriptor();
        busyRunner.begin(this, descriptor);
    }

    public void cancel() {
        listener.onStepCancelled(this);
    }

    /**
     * Any change notice from the settings panel opens the file chooser; an approved path comes
     * back through showError.
     */
    public void onSettingsChanged(final EmailSettingsPanel source) {
        fileDialogs.chooseFile(this);
    }

    public void onAdd() {
        addDialog.clearText();
        addDialog.show(this);
    }

    /**
     * The index is stored before the dialog opens, because the modal show blocks and editEntry
     * needs it to know which entry is replaced.
     */
    public void onEdit(final String currentValue, final int currentIndex) {
        selectedIndex = currentIndex;
        editDialog.setText(currentValue);
        editDialog.show(this);
    }

    /**
     * Removal waits for confirmation: a Yes answer arrives in showStatus, anything else in the
     * empty cancelRemove.
     */
    public void onRemove(final String value) {
        fileDialogs.confirmRemove(this, value);
    }

    /**
     * Validation runs before dispose, so a rejected entry leaves the dialog open behind the
     * message. Empty text shows the failure box; a duplicate shows the notice with the typed text,
     * e.g. with [a.com] typing a.com is refused.
     */
    public void onConfirm(final EmailEditDialog dialog) {
        try {
            validateNewDomain();
            addDialog.dispose();
            allowedDomains.add(addDialog.getText());
            domainEditor.setItems(allowedDomains);
        } catch (final EmailException e) {
            fileDialogs.showFailure(this);
        } catch (final SettingsValidationException e) {
            fileDialogs.showNotice(this, addDialog.getText());
        }
    }

    public void onCancel(final EmailEditDialog dialog) {
        addDialog.dispose();
    }

    /**
     * Same flow as onConfirm, but the text replaces the entry at selectedIndex; e.g. with [a, b]
     * and index 1 open, typing a is refused while keeping b is accepted.
     */
    public void editEntry(final ListEntryDialog dialog) {
        try {
            validateEditedDomain();
            editDialog.dispose();
            allowedDomains.set(selectedIndex, editDialog.getText());
            domainEditor.setItems(allowedDomains);
        } catch (final EmailException e) {
            fileDialogs.showFailure(this);
        } catch (final SettingsValidationException e) {
            fileDialogs.showNotice(this, editDialog.getText());
        }
    }

    public void onEditCancelled(final ListEntryDialog dialog) {
        editDialog.dispose();
    }

    /**
     * Opens the variable selector with the given choices; a picked expression returns through
     * onVariableSelected and is inserted into the properties panel.
     */
    public void onPanelAction(final EmailPropertiesPanel source) {
        variableEditor.open(this, choices);
    }

    /**
     * Receives the chosen file path from EmailDialogs.chooseFile and stores it as the panel's
     * from-address value.
     */
    public void showError(final String file) {
        model.setFromAddress(file);
    }

    public void saveSettings() {
    }

    public void testConnection() {
    }

    /**
     * Reached after the user confirms removal; List.remove(Object) drops the first entry equal to
     * the given text, then the panel is refreshed.
     */
    public void showStatus(final String msg) {
        allowedDomains.remove(msg);
        domainEditor.setItems(allowedDomains);
    }

    public void cancelRemove() {
    }

    public void onVariableSelected(final VariableContext source, final String textExpression) {
        propertiesModel.insertText(textExpression);
    }

    public void onVariableClosed(final VariableContext source) {
    }

    /**
     * A finished task reports the step as reverted to the callback.
     */
    public void onCompleted(final EmailServiceConfigTask task) {
        listener.onStepReverted(this);
    }

    /**
     * A cancelled task reports the step as completed, not reverted.
     */
    public void onCancelled(final EmailServiceConfigTask task) {
        listener.onStepCompleted(this);
    }

    private void loadDescriptor() {
        descriptor = (EmailServiceDescriptor)Registry.get(registryKey);
    }

    private void loadForms() {
        loadSettings();
        loadProperties();
        loadDomains();
    }

    /**
     * Each choice list is set before its selected value: server names before the server, and the
     * alias lists before the two chosen aliases.
     */
    private void loadSettings() {
        model.setController(this);
        final EmailServiceConfiguration config = descriptor.getConfiguration();
        model.setSslEnabled(config.isEnabled());
        model.setHost(config.getHost());
        model.setPort(config.getPort());
        model.setServerNames(defaultValues);
        model.setServer(config.getConnectionType());
        model.setUser(config.getUsername());
        model.setPassword(config.getPassword());
        model.setFromAddress(config.getDebugFile());
        model.setReplyTo(config.getSender());
        model.setUserNames(getPublicKeyAliases());
        model.setUser2(config.getEncryptionKeyAlias());
        model.setReplyToNames(getSecretKeyAliases());
        model.setReplyTo2(config.getSigningKeyAlias());
    }

    private void loadProperties() {
        propertiesModel.setController(this);
        propertiesModel.setProperties(descriptor.getProperties());
    }

    private void loadDomains() {
        domainEditor.setHandler(this);
        final EmailServiceConfiguration config = descriptor.getConfiguration();
        // A new LinkedList is used so that add, set and remove here never change the
        // configuration's own list.
        allowedDomains = new LinkedList<String>(config.getAllowedTopLevelDomains());
        domainEditor.setEnableChecked(config.isEnableAdHocTransfer());
        domainEditor.setComboChecked(config.isEnablePasswordProtection());
        domainEditor.setValue(config.getPasswordProtectionType());
        domainEditor.setRange(config.getLinkExpiresRange());
        domainEditor.setMaxSize(config.getMaxDownloadsDefault());
        domainEditor.setFirstOptionChecked(config.isPublicContactRecipientsAllowed());
        domainEditor.setSecondOptionChecked(config.isTopLevelDomainRecipientsAllowed());
        domainEditor.setItems(allowedDomains);
    }

    /**
     * The constructor arguments are positional, so their order here must match
     * EmailServiceConfiguration's constructor.
     */
    private EmailServiceDescriptor buildDescriptor() {
        final EmailServiceConfiguration configuration = new EmailServiceConfiguration(model.getHost(),
                                        model.getPort(),
                                        model.getServer(),
                                        model.getUser(),
                                        model.getPassword(),
                                        model.getUser2(),
                                        model.getReplyTo2(),
                                        model.getReplyTo(),
                                        model.getFromAddress(),
                                        domainEditor.isEnableChecked(),
                                        domainEditor.isComboChecked(),
                                        domainEditor.getValue(),
                                        domainEditor.getRange(),
                                        domainEditor.getMaxSize(),
                                        domainEditor.isFirstOptionChecked(),
                                        domainEditor.isSecondOptionChecked(),
                                        new LinkedList(allowedDomains),
                                model.isSslEnabled());
        // The properties come straight from the properties panel and are paired with the new
        // configuration.
        final Properties props = propertiesModel.getProperties();
        return new EmailServiceDescriptor(configuration, props);
    }

    /**
     * Joins public and secret aliases into one array, public first; e.g. public [p1] and secret
     * [s1] give [p1, s1]. Any exception yields an empty array, so the form still loads.
     */
    private String[] getPublicKeyAliases() {
        try {
            final Keys keys = Registry.getKeys();
            final List<String> publicAliases = new LinkedList<String>(Arrays.asList(keys.getPgpKeys().getPublicAliases()));
            publicAliases.addAll(Arrays.asList(keys.getPgpKeys().getSecretAliases()));
            return publicAliases.toArray(new String[publicAliases.size()]);
        } catch (final Exception e) {
            return new String[0];
        }
    }

    /**
     * Only secret aliases are offered for the list whose selection is the signing-key alias; any
     * exception yields an empty array.
     */
    private String[] getSecretKeyAliases() {
        try {
            return Registry.getKeys().getPgpKeys().getSecretAliases();
        } catch (final Exception e) {
            return new String[0];
        }
    }

    /**
     * Reads the host field; when the SSL flag is on, an empty value raises SettingsLoadException,
     * which apply shows through showError.
     */
    private void validateUsername() throws SettingsLoadException {
        final String username = model.getHost();
        if (model.isSslEnabled() && username.length() == 0) {
            throw new SettingsLoadException(null);
        }
    }

    /**
     * Reads the reply-to field; when the SSL flag is on, an empty value raises
     * SettingsSaveException, which apply shows through showWarning.
     */
    private void validatePassword() throws SettingsSaveException {
        final String password = model.getReplyTo();
        if (model.isSslEnabled() && password.length() == 0) {
            throw new SettingsSaveException(null);
        }
    }

    /**
     * Empty text raises EmailException before the duplicate check; text equal, case-sensitively,
     * to an existing entry raises SettingsValidationException.
     */
    private void validateNewDomain() throws EmailException, SettingsValidationException {
        final String domain = addDialog.getText();
        if (domain.length() == 0) {
            throw new EmailException(null);
        }
        if (allowedDomains.contains(domain)) {
            throw new SettingsValidationException(null);
        }
    }

    /**
     * Like validateNewDomain, but the entry at selectedIndex is ignored, so saving an edit
     * unchanged is allowed.
     */
    private void validateEditedDomain() throws EmailException, SettingsValidationException {
        final String domain = editDialog.getText();
        if (domain.length() == 0) {
            throw new EmailException(null);
        }
        for (int i = 0, size = allowedDomains.size(); i < size; ++i)
        {
            if (allowedDomains.get(i).equals(domain) && i != selectedIndex) {
                throw new SettingsValidationException(null);
            }
        }
    }
    private static char[] scramble(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length < 0x2) {
            buffer[0] ^= 0x52;
        }
        return buffer;
    }

    private static String descramble(char[] buffer) {
        for (int i = 0, len = buffer.length; i < len; ++i) {
            int key;
            switch (i % 0x5) {
                case 0x0: key = 0x62; break;
                case 0x1: key = 0x46; break;
                case 0x2: key = 0x11; break;
                case 0x3: key = 0x69; break;
                default: key = 0x52;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }

    private static final String registryKey = descramble(scramble(""));
}
