/*
 * Swing wizard step for creating an account, laid out as five tabs: account details, resources,
 * quotas, IP access and administration. The constructor builds every widget, lays them out, labels
 * them, then picks a default template and copies its values into the widgets through
 * applyTemplate. A template picked later in the combo goes to a listener that receives this panel.
 * isCorrect checks the free-text fields before the wizard moves on, and buildAccount reads the
 * widgets back into a new Account. Quotas are edited in megabytes and days but stored in bytes and
 * milliseconds, and the static tables are filled once when the class loads, before any panel
 * exists.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IpMaskDialog;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IpMaskPanel;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IpMaskPresenter;
import com.elrorio.inet.mft.subsystems.gui.parts.access.MaskDialogs;
import com.elrorio.inet.mft.subsystems.gui.vfs.FileDescriptorPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.FileSelectionPanel;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.DirectoryRedirection;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.inet.vfs.LoginRedirection;
import com.elrorio.inet.vfs.ManagementRedirection;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Package-private step panel; the wizard reads its title through toString and its result through
 * buildAccount.
 */
final class AccountEditorPanel extends WizardStepPanel {

    /**
     * Pattern for the expiration spinner's date editor, assigned in the static initializer.
     */
    private static final String dateFormat;
    /**
     * Factor between the megabytes shown in the quota spinners and the bytes kept in Quota, so
     * 1024*1024 = 1048576; createQuota multiplies by it and applyTemplate divides by it.
     */
    private static final int bytesPerMegabyte = 1024*1024;
    /**
     * Maps each login-redirection label shown in the combo to one redirection instance;
     * buildAccount hands the map's own instance to the account, and redirectionKey finds the label
     * for a template's redirection by its class.
     */
    private static final Map<String,LoginRedirection> loginRedirections;

    private final JLabel templateLabel  = new JLabel();
    /**
     * Holds the AccountTemplate array given to the constructor; a TemplateSelectionListener built
     * with this panel is registered on it.
     */
    private final JComboBox templateCombo;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JCheckBox ownerCheckBox;
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheckBox;
    private final JSpinner expirationSpinner;
    private final JLabel expirationLabel;
    private final JLabel groupsLabel;
    private final SelectableList<String> groupsList;
    private final JLabel keysLabel;
    private final SelectableList<String> bindedKeysList;
    private final JLabel loginRedirectionLabel;
    private final JComboBox loginRedirectionCombo;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangingCheckBox;
    private final JCheckBox emailTransferCheckBox;
    private final JCheckBox phoneAuthCheckBox;
    private final JCheckBox ignoreAgingRulesCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel companyLabel;
    private final JTextField companyField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel phoneExtensionLabel;
    private final JTextField phoneExtensionField;
    /**
     * Component shown as the resources tab; fileSelectionPanel is created around it and holds the
     * resources that buildAccount and findLocalRealPath read.
     */
    private final FileDescriptorPanel descriptorPanel;
    private final FileSelectionPanel fileSelectionPanel;
    private final JCheckBox uploadsQuotaCheckBox;
    private final IntegerSpinner uploadsQuotaSpinner;
    private final JLabel uploadsQuotaLabel;
    private final IntegerSpinner uploadsResetSpinner;
    private final JLabel uploadsResetLabel;
    private final JCheckBox downloadsQuotaCheckBox;
    private final IntegerSpinner downloadsQuotaSpinner;
    private final JLabel downloadsQuotaLabel;
    private final IntegerSpinner downloadsResetSpinner;
    private final JLabel downloadsResetLabel;
    private final JCheckBox transfersQuotaCheckBox;
    private final IntegerSpinner transfersQuotaSpinner;
    private final JLabel transfersQuotaLabel;
    private final IntegerSpinner transfersResetSpinner;
    private final JLabel transfersResetLabel;
    private final JLabel sessionLimitsLabel ;
    private final LabelField serverLabelField;
    private final JLabel serverLabel;
    private final LabelField ftpLabelField;
    private final JLabel ftpLabel;
    private final LabelField sftpLabelField;
    private final JCheckBox maxUploadsCheckBox;
    private final IntegerSpinner maxUploadsSpinner;
    private final JCheckBox maxDownloadsCheckBox;
    private final IntegerSpinner maxDownloadsSpinner;
    private final JCheckBox administrationCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCheckBox;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox groupAssignmentCheckBox;
    private final JCheckBox resourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheckBox;
    private final JCheckBox setPhoneAuthCheckBox;
    private final JCheckBox urlBrandingCheckBox;
    private final JCheckBox maxUrlBrandingsCheckBox;
    private final IntegerSpinner maxUrlBrandingsSpinner;
    private final JCheckBox dropZoneCheckBox;
    private final JCheckBox maxDropZonesCheckBox;
    private final IntegerSpinner maxDropZonesSpinner;
    private final JButton browseButton;
    private final JCheckBox publicContactCheckBox;
    private final JCheckBox pgpKeyCheckBox;
    /**
     * Panel shown as the IP access tab.
     */
    private final IpMaskPanel accessModel;
    /**
     * Loads an IPAccessVerifier into accessModel and builds one back from it for buildAccount.
     */
    private final IpMaskPresenter accessController;
    /**
     * Holds the five tabs that buildLayout adds to the body panel.
     */
    private final JTabbedPane tabbedPane;

    /**
     * Builds all widgets, then lays them out and selects a template, in that order, because
     * applyTemplate writes into widgets that must already exist. templates must hold at least one
     * entry, since findTemplate falls back to templates[0]. The groups and keys arrays are sorted
     * in place, so the caller sees them reordered.
     */
    public AccountEditorPanel(EventContext context, String domainName,
            final String[] owners, String[] groups, String[] keys, String[] resources, final AccountTemplate[] templates)
            throws Throwable
    {
        // The new JPanel goes to WizardStepPanel; buildLayout later fills the inherited body
        // field.
        super(context, new JPanel());
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;

        templateCombo = new JComboBox(templates);
        templateCombo.addItemListener(new TemplateSelectionListener(this));

        usernameLabel = new JLabel();
        usernameField = new JTextField();

        nameLabel = new JLabel();
        nameField = new JTextField();

        passwordLabel = new JLabel();
        passwordField = new JPasswordField();

        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();

        ownerCheckBox = new JCheckBox();
        ownerCombo = new JComboBox(owners);
        // The controller object is not stored; it is created only for what it does to the owner
        // checkbox and combo.
        new EnablingController(ownerCheckBox, ownerCombo);
        // With no owners to pick, both owner controls are locked off. applyTemplate also skips the
        // owner when the combo is empty, so buildAccount then always sets the owner to "".
        if (owners.length == 0) {
            ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerCombo.setEnabled(false);
        }

        expirationCheckBox = new JCheckBox();
        // Starts at the current date with no lower or upper bound, and the arrow buttons step by
        // one day.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, dateFormat));
        expirationLabel = new JLabel();

        groupsLabel =  new JLabel();
        // Sorting in place makes the group list alphabetical; it also reorders the caller's array.
        Arrays.sort(groups);
        groupsList = new SelectableList<String>(groups, false);
        // The listener object is created only for its effect on the list and is not kept.
        new SelectableListListener(groupsList.asJList());

        keysLabel =  new JLabel();
        Arrays.sort(keys);
        bindedKeysList = new SelectableList<String>(keys, false);
        new SelectableListListener(bindedKeysList.asJList());

        loginRedirectionLabel = new JLabel();
        // Combo items are the map's keys in the map's own iteration order; buildAccount later
        // looks the selected key up in the same map.
        loginRedirectionCombo = new JComboBox(Algorithms.toArray(loginRedirections.keySet(), String.class));

        enabledCheckBox = new JCheckBox();
        securedCheckBox = new JCheckBox();
        passwordChangingCheckBox = new JCheckBox();
        emailTransferCheckBox = new JCheckBox();
        phoneAuthCheckBox = new JCheckBox();
        ignoreAgingRulesCheckBox = new JCheckBox();

        emailLabel = new JLabel();
        emailField = new JTextField();

        companyLabel = new JLabel();
        companyField = new JTextField();

        phoneLabel = new JLabel();
        // The column counts 4, 11 and 7 only set the preferred widths of the code, number and
        // extension fields.
        phoneCodeField = new JTextField(4);
        phoneNumberField = new JTextField(11);
        phoneExtensionLabel = new JLabel();
        phoneExtensionField = new JTextField(7);

        descriptorPanel = new FileDescriptorPanel();
        fileSelectionPanel = FileSelectionPanel.create(Registry.getFrame(), descriptorPanel);
        // Starts with no resources chosen and the given resources offered; applyTemplate then sets
        // the template's resources.
        fileSelectionPanel.load(domainName, new VirtualFileDescriptor[0], resources);

        tabbedPane = new JTabbedPane();

        uploadsQuotaCheckBox = new JCheckBox();
        // Amount in megabytes; createQuota turns it into bytes.
        uploadsQuotaSpinner = new IntegerSpinner(0, 1000*1000, 10L, 1000L);
        uploadsQuotaLabel = new JLabel();
        // Reset period in days; createQuota turns it into milliseconds.
        uploadsResetSpinner = new IntegerSpinner(1, 1000, 1L);
        uploadsResetLabel = new JLabel();
        new EnablingController(uploadsQuotaCheckBox, uploadsQuotaSpinner, uploadsResetSpinner);
        // When the server does not allow account quotas, all three upload controls are disabled.
        // buildAccount reads only the checkbox's selection, not whether it is enabled, so a
        // template that selects the box still yields an uploads quota.
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            uploadsQuotaCheckBox.setEnabled(false);
            uploadsQuotaSpinner.setEnabled(false);
            uploadsResetSpinner.setEnabled(false);
        }

        downloadsQuotaCheckBox = new JCheckBox();
        downloadsQuotaSpinner = new IntegerSpinner(0, 1000*1000, 10L, 1000L);
        downloadsQuotaLabel = new JLabel();
        downloadsResetSpinner = new IntegerSpinner(1, 1000, 1L);
        downloadsResetLabel = new JLabel();
        new EnablingController(downloadsQuotaCheckBox, downloadsQuotaSpinner, downloadsResetSpinner);
        // Same server check as for uploads, applied to the download controls.
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            downloadsQuotaCheckBox.setEnabled(false);
            downloadsQuotaSpinner.setEnabled(false);
            downloadsResetSpinner.setEnabled(false);
        }

        transfersQuotaCheckBox = new JCheckBox();
        transfersQuotaSpinner = new IntegerSpinner(0, 1000*1000, 10L, 1000L);
        transfersQuotaLabel = new JLabel();
        transfersResetSpinner = new IntegerSpinner(1, 1000, 1L);
        transfersResetLabel = new JLabel();
        new EnablingController(transfersQuotaCheckBox, transfersQuotaSpinner, transfersResetSpinner);
        // Same server check again, applied to the combined transfer controls.
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            transfersQuotaCheckBox.setEnabled(false);
            transfersQuotaSpinner.setEnabled(false);
            transfersResetSpinner.setEnabled(false);
        }
        // Groups the two per-direction quota boxes on one side and the transfers box on the other;
        // the controller instance is not kept.
        new BoxController(
            new JCheckBox[]{uploadsQuotaCheckBox, downloadsQuotaCheckBox},
            new JCheckBox[]{transfersQuotaCheckBox});

        // Localized text shown by the three session LabelFields until other values are set.
        String notLimited = new StringResource(this.context, stringTable[35]).toString();
        sessionLimitsLabel =  new JLabel();
        serverLabelField = new LabelField(notLimited);
        serverLabel = new JLabel();
        ftpLabelField = new LabelField(notLimited);
        ftpLabel = new JLabel();
        sftpLabelField = new LabelField(notLimited);
        maxUploadsCheckBox = new JCheckBox();
        // The same IntegerSpinner arguments are used for the per-session download limit and for
        // the administration owned-count spinner.
        maxUploadsSpinner = new IntegerSpinner(1L, 1000L, 1L);
        maxDownloadsCheckBox = new JCheckBox();
        maxDownloadsSpinner = new IntegerSpinner(1L, 1000L, 1L);

        administrationCheckBox = new JCheckBox();
        manageNonOwnedCheckBox = new JCheckBox();
        maxOwnedCheckBox = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        groupAssignmentCheckBox = new JCheckBox();
        resourceMappingCheckBox = new JCheckBox();
        restrictDirCheckBox = new JCheckBox();
        restrictDirField = new JTextField();
        // Browse button for the restrict-directory field. It takes its text from one resource and
        // its mnemonic from the first character of another, and gets a directories-only chooser
        // plus restrictDirField.
        browseButton = new JButton(new BrowseFileAction(new StringResource(this.context, stringTable[36]).toString(),
                new StringResource(this.context, stringTable[34]).toString().charAt(0),
                createFileChooser(), restrictDirField));
        shareQuotasCheckBox = new JCheckBox();
        setPhoneAuthCheckBox = new JCheckBox();
        urlBrandingCheckBox = new JCheckBox();
        maxUrlBrandingsCheckBox = new JCheckBox();
        // The extra fourth argument differs between this spinner and the drop-zone spinner below.
        maxUrlBrandingsSpinner = new IntegerSpinner(1L, 10000L, 1L, 10L);
        dropZoneCheckBox = new JCheckBox();
        maxDropZonesCheckBox = new JCheckBox();
        maxDropZonesSpinner = new IntegerSpinner(1L, 1000L, 1L, 1L);
        publicContactCheckBox = new JCheckBox();
        pgpKeyCheckBox = new JCheckBox();

        accessModel = new IpMaskPanel();
        // The mask dialogs are parented on the access panel, so they open over that tab.
        accessController = new IpMaskPresenter(accessModel,
                new IpMaskDialog(accessModel.getPanel()), new MaskDialogs(accessModel.getPanel()));
        // Starts from a NullVerifier so the presenter has a verifier before any template is
        // applied.
        accessController.loadVerifier(new IPAccessVerifier.NullVerifier());

        // Layout and labels must exist before a template is applied, since applyTemplate writes
        // into the widgets they set up.
        initialize();
        AccountTemplate template = findTemplate(templates);
        // A JComboBox fires an item event only when its selection changes. When the chosen
        // template is already the first item, selected by default, no event fires, so the explicit
        // applyTemplate call below is what fills the widgets in that case.
        templateCombo.setSelectedItem(template);
        applyTemplate(template);
        if (stopAfterFirst) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Builds a new Account from the current widget state. Every optional value depends only on its
     * checkbox: an unchecked box yields null, or "" for the owner. The password comes from
     * JPasswordField.getPassword, which returns a new char array. The account's administration is
     * only set when the administration box is checked; otherwise it is left as Account creates it.
     */
    public Account buildAccount() {
        Account account = new Account(
            usernameField.getText(), nameField.getText(), passwordField.getPassword(),
            fileSelectionPanel.getResources(), (expirationCheckBox.isSelected())
                ? (Date)expirationSpinner.getValue()
                : null);

        account.setOwner((ownerCheckBox.isSelected()) ? (String)ownerCombo.getSelectedItem() : "");
        // Selected groups are passed on as a set.
        account.setGroups(CollectionTools.set(groupsList.getSelectedElements()));
        // JList selections come back as Object[], so they are cast element by element into a
        // String[].
        account.setBindedKeys(toStringArray(bindedKeysList.getSelectedElements()));
        account.setSecured(securedCheckBox.isSelected());
        account.setEnabled(enabledCheckBox.isSelected());
        account.setPasswordChangingAllowed(passwordChangingCheckBox.isSelected());
        account.setEmailFileTransferAllowed(emailTransferCheckBox.isSelected());
        account.setEmailAddress(emailField.getText());
        account.setUsePhoneAuthentication(phoneAuthCheckBox.isSelected());
        account.setIgnorePasswordAgingRules(ignoreAgingRulesCheckBox.isSelected());

        // The company is created only from a valid string; otherwise it is null.
        Company company = (StringTools.isValidString(companyField.getText())) ? new Company(companyField.getText()) : null;
        account.setCompany(company);

        // A phone needs both a code and a number. The extension is passed as typed, so it may be
        // empty; without code or number the phone is cleared to null.
        boolean validPhone = StringTools.isValidString(phoneCodeField.getText()) &&
                StringTools.isValidString(phoneNumberField.getText());
        if (validPhone) {
            account.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), phoneExtensionField.getText()));
            if (ControlFlags.stopAfterFirst) account.setPhone(null);
        } else {
            account.setPhone(null);
        }

        // Each quota is built from its megabyte and day spinners. For example, 10 MB reset every 7
        // days becomes Quota(10485760 bytes, 604800000 ms).
        account.setUploadsQuota(
            (uploadsQuotaCheckBox.isSelected()) ?
                createQuota(uploadsQuotaSpinner.getLongValue(), uploadsResetSpinner.getLongValue()) :
                null);
        account.setDownloadsQuota(
            (downloadsQuotaCheckBox.isSelected()) ?
                createQuota(downloadsQuotaSpinner.getLongValue(), downloadsResetSpinner.getLongValue()) :
                null);
        account.setTransfersQuota(
            (transfersQuotaCheckBox.isSelected()) ?
                createQuota(transfersQuotaSpinner.getLongValue(), transfersResetSpinner.getLongValue()) :
                null);

        // Per-session limits are boxed Integers, or null when their box is not checked.
        account.setMaxUploadsPerSession(
            (maxUploadsCheckBox.isSelected()) ? Integer.valueOf(maxUploadsSpinner.getIntValue()) : null);
        account.setMaxDownloadsPerSession(
            (maxDownloadsCheckBox.isSelected()) ? Integer.valueOf(maxDownloadsSpinner.getIntValue()) : null);

        // Optional limits inside the administration block follow the same rule: the count or
        // directory is passed only when its own box is checked, else null.
        if (administrationCheckBox.isSelected()) {
            account.setAdministration(new DomainAdministration(
                    (maxOwnedCheckBox.isSelected()) ? Integer.valueOf(maxOwnedSpinner.getIntValue()) : null,
                    manageNonOwnedCheckBox.isSelected(),
                    groupAssignmentCheckBox.isSelected(),
                    resourceMappingCheckBox.isSelected(),
                    (restrictDirCheckBox.isSelected()) ? restrictDirField.getText() : null,
                    shareQuotasCheckBox.isSelected(),
                    setPhoneAuthCheckBox.isSelected(),
                    urlBrandingCheckBox.isSelected(),
                    (maxUrlBrandingsCheckBox.isSelected()) ? Integer.valueOf(maxUrlBrandingsSpinner.getIntValue()) : null,
                    dropZoneCheckBox.isSelected(),
                    (maxDropZonesCheckBox.isSelected()) ? Integer.valueOf(maxDropZonesSpinner.getIntValue()) : null,
                    publicContactCheckBox.isSelected(),
                    pgpKeyCheckBox.isSelected()));
        }

        // Turns the selected combo label back into its redirection through the same map that
        // filled the combo.
        account.setLoginRedirection(loginRedirections.get(loginRedirectionCombo.getSelectedItem().toString()));
        // The presenter builds a fresh verifier from the masks currently shown in the access
        // panel.
        account.setIpAccessVerifier(accessController.buildVerifier());

        return account;
    }

    /**
     * Returns a new copy of the typed password each call, so the caller may clear it without
     * touching the field.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Runs the checks in order: name not empty, then the two password fields equal, then email,
     * then the phone parts. The first failing check throws a VerificationException; a notification
     * then shows its message and focus moves to the failing component. Username and the other
     * widgets are not checked here.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, stringTable[12]);
            // Arrays.equals compares the two password arrays character by character, so two empty
            // passwords count as matching.
            ComponentVerifier.isTrue(
                Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                passwordField, stringTable[14]);
            // An empty email is accepted; otherwise String.matches requires the whole text to
            // match the pattern, not just part of it.
            ComponentVerifier.isTrue(emailField.getText().length() == 0 ||
                emailField.getText().matches(stringTable[15]),
                emailField, stringTable[11]);

            // The code, number and extension are each tested against the same pattern, and each
            // may be left empty.
            ComponentVerifier.isTrue(phoneCodeField.getText().length() == 0 || phoneCodeField.getText().matches(stringTable[9]), phoneCodeField, stringTable[10]);
            ComponentVerifier.isTrue(phoneNumberField.getText().length() == 0 || phoneNumberField.getText().matches(stringTable[9]), phoneNumberField, stringTable[10]);
            ComponentVerifier.isTrue(phoneExtensionField.getText().length() == 0 || phoneExtensionField.getText().matches(stringTable[9]), phoneExtensionField, stringTable[10]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, stringTable[13], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Localized step title; applyLabels also uses it as the header title.
     */
    @Override
    public String toString() {
        return new StringResource(context, stringTable[8]).toString();
    }

    // quota is given in megabytes, reset period in days
    private Quota createQuota(long quota, long resetPeriod) {
        // One day is 86400000 ms. For example, 1000 MB and 30 days give 1048576000 bytes and
        // 2592000000 ms; quota is a long, so the product is computed in long arithmetic.
        return new Quota(quota*bytesPerMegabyte, resetPeriod*86400000L);
    }

    /**
     * Returns the first template whose name equals a fixed table entry, ignoring case, else
     * templates[0]; an empty array throws ArrayIndexOutOfBoundsException.
     */
    private AccountTemplate findTemplate(AccountTemplate[] templates) {
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        for (AccountTemplate template : templates) {
            if (template.getName().equalsIgnoreCase(stringTable[38])) return template;
            if (stopAfterFirst) break;
        }
        return templates[0];
    }

    /**
     * Copies a template into the widgets, roughly the reverse of buildAccount. Groups and keys are
     * replaced only when the template has them, so otherwise the previous selection stays.
     * Converting bytes and milliseconds back truncates: a 1.5 MB quota shows as 1, a 36-hour reset
     * as 1 day. Missing quotas show defaults of 1000 MB and 1 day behind an unchecked box.
     */
    void applyTemplate(AccountTemplate template) {
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        usernameField.setText(template.getUsername());
        // The owner is selected only if the template names one and the combo has items. Selecting
        // a name not among the items leaves the combo's previous selection in place, as a
        // non-editable JComboBox does.
        if (StringTools.isValidString(template.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheckBox.setSelected(true);
            ownerCombo.setSelectedItem(template.getOwner());
            if (stopAfterFirst) ownerCheckBox.setSelected(false);
        } else {
            ownerCheckBox.setSelected(false);
        }

        if (template.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        } else {
            expirationCheckBox.setSelected(false);
        }

        // A template carries at most one group, so at most one group is selected from it.
        if (template.getGroupName() != null) {
            groupsList.setSelectedElements(new String[]{template.getGroupName()});
        }
        if (template.getBindedKeys() != null) {
            bindedKeysList.setSelectedElements(template.getBindedKeys());
        }
        
        enabledCheckBox.setSelected(template.isEnabled());
        securedCheckBox.setSelected(template.isSecured());
        passwordChangingCheckBox.setSelected(template.getPasswordChangingAllowed());
        emailTransferCheckBox.setSelected(template.isEmailFileTransferAllowed());
        phoneAuthCheckBox.setSelected(template.isUsePhoneAuthentication());
        ignoreAgingRulesCheckBox.setSelected(template.isIgnorePasswordAgingRules());

        // Unlike company and phone, the email text is taken from the template as is, with no null
        // check here.
        emailField.setText(template.getEmailAddress());
        companyField.setText((template.getCompany() != null) ? template.getCompany().getName() : "");
        phoneCodeField.setText((template.getPhone() != null) ? template.getPhone().getCode() : "");
        phoneNumberField.setText((template.getPhone() != null) ? template.getPhone().getNumber() : "");
        phoneExtensionField.setText((template.getPhone() != null) ? template.getPhone().getExtension() : "");

        // The template's redirection must not be null, since redirectionKey reads its class.
        loginRedirectionCombo.setSelectedItem(redirectionKey(template.getLoginRedirection()));
        // Replaces whatever masks the presenter held, including the initial NullVerifier.
        accessController.loadVerifier(template.getIpAccessVerifier());

        fileSelectionPanel.setResources(template.getResources());

        uploadsQuotaCheckBox.setSelected(template.getUploadsQuota() != null);
        // Example: a 524288000-byte quota divided by 1048576 shows as 500 MB.
        uploadsQuotaSpinner.setLongValue((template.getUploadsQuota() != null)
            ? template.getUploadsQuota().getBytes()/bytesPerMegabyte
            : 1000);
        uploadsResetSpinner.setLongValue((template.getUploadsQuota() != null)
            ? template.getUploadsQuota().getResetPeriod()/86400000L
            : 1);
        downloadsQuotaCheckBox.setSelected(template.getDownloadsQuota() != null);
        downloadsQuotaSpinner.setLongValue((template.getDownloadsQuota() != null)
            ? template.getDownloadsQuota().getBytes()/bytesPerMegabyte
            : 1000);
        downloadsResetSpinner.setLongValue((template.getDownloadsQuota() != null)
            ? template.getDownloadsQuota().getResetPeriod()/86400000L
            : 1);
        transfersQuotaCheckBox.setSelected(template.getTransfersQuota() != null);
        transfersQuotaSpinner.setLongValue((template.getTransfersQuota() != null)
            ? template.getTransfersQuota().getBytes()/bytesPerMegabyte
            : 1000);
        transfersResetSpinner.setLongValue((template.getTransfersQuota() != null)
            ? template.getTransfersQuota().getResetPeriod()/86400000L
            : 1);

        maxUploadsCheckBox.setSelected(template.getMaxUploadsPerSession() != null);
        // The Integer limit is auto-unboxed for the spinner; 1 is shown behind an unchecked box
        // when the template has no limit.
        maxUploadsSpinner.setIntValue((template.getMaxUploadsPerSession() != null) ? template.getMaxUploadsPerSession() : 1);

        maxDownloadsCheckBox.setSelected(template.getMaxDownloadsPerSession() != null);
        maxDownloadsSpinner.setIntValue((template.getMaxDownloadsPerSession() != null)
            ? template.getMaxDownloadsPerSession() : 1);

        // Without an administration block only the master box is cleared; the sub-controls keep
        // their earlier values but follow the master box through the controller set up in
        // createAdministrationTab.
        DomainAdministration administration = template.getAdministration();
        if (administration != null) {
            administrationCheckBox.setSelected(true);
            manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
            // A null owned count clears its box and leaves the spinner value as it was.
            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheckBox.setSelected(true);
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
                if (stopAfterFirst) maxOwnedCheckBox.setSelected(false);
            } else {
                maxOwnedCheckBox.setSelected(false);
            }

            groupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            resourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());

            // A restrict directory from the template selects its box and fills the field; without
            // one, the box is cleared and the field keeps its text.
            if (administration.getRestrictDir() != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
                if (stopAfterFirst) restrictDirCheckBox.setSelected(false);
            } else {
                restrictDirCheckBox.setSelected(false);
            }

            shareQuotasCheckBox.setSelected(administration.isShareQuotas());
            setPhoneAuthCheckBox.setSelected(administration.isAllowSetPhoneAuth());
            urlBrandingCheckBox.setSelected(administration.isAllowUrlBranding());

            maxUrlBrandingsCheckBox.setSelected(administration.getMaxUrlBrandings() != null);
            // 1 is shown behind an unchecked box when the template sets no maximum.
            maxUrlBrandingsSpinner.setIntValue((administration.getMaxUrlBrandings() != null) ? administration.getMaxUrlBrandings() : 1);

            dropZoneCheckBox.setSelected(administration.isAllowDropZone());

            maxDropZonesCheckBox.setSelected(administration.getMaxDropZones() != null);
            maxDropZonesSpinner.setIntValue((administration.getMaxDropZones() != null) ? administration.getMaxDropZones() : 1);

            publicContactCheckBox.setSelected(administration.isAllowManagePublicContact());
            pgpKeyCheckBox.setSelected(administration.isAllowSystemPgpKeyAssignment());
            if (stopAfterFirst) administrationCheckBox.setSelected(false);
        } else {
            administrationCheckBox.setSelected(false);
        }
    }

    /**
     * Finds the combo label whose redirection has exactly the same runtime class as the given one;
     * a subclass does not match, and null is returned when nothing matches.
     */
    private String redirectionKey(LoginRedirection redirection) {
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        for (String key : loginRedirections.keySet()) {
            if (loginRedirections.get(key).getClass() == redirection.getClass()) return key;
            if (stopAfterFirst) break;
        }
        return null;
    }

    /**
     * Fills every label and checkbox text from localized resources. The three quota rows share the
     * same unit and reset label entries, and the header gets the step title plus a description.
     */
    private void applyLabels() {
        templateLabel.setText(new StringResource(context, stringTable[53]).toString());
        usernameLabel.setText(new StringResource(context, stringTable[45]).toString());
        nameLabel.setText(new StringResource(context, stringTable[58]).toString());
        passwordLabel.setText(new StringResource(context, stringTable[61]).toString());
        confirmPasswordLabel.setText(new StringResource(context, stringTable[86]).toString());
        ownerCheckBox.setText(new StringResource(context, stringTable[63]).toString());
        expirationCheckBox.setText(new StringResource(context, stringTable[64]).toString());
        expirationLabel.setText(new StringResource(context, stringTable[81]).toString());
        groupsLabel.setText(new StringResource(context, stringTable[54]).toString());
        keysLabel.setText(new StringResource(context, stringTable[67]).toString());
        loginRedirectionLabel.setText(new StringResource(context, stringTable[46]).toString());
        enabledCheckBox.setText(new StringResource(context, stringTable[85]).toString());
        securedCheckBox.setText(new StringResource(context, stringTable[71]).toString());
        passwordChangingCheckBox.setText(new StringResource(context, stringTable[68]).toString());
        emailTransferCheckBox.setText(new StringResource(context, stringTable[51]).toString());
        phoneAuthCheckBox.setText(new StringResource(context, stringTable[42]).toString());
        ignoreAgingRulesCheckBox.setText(new StringResource(context, stringTable[84]).toString());
        emailLabel.setText(new StringResource(context, stringTable[52]).toString());
        companyLabel.setText(new StringResource(context, stringTable[44]).toString());
        phoneLabel.setText(new StringResource(context, stringTable[41]).toString());
        phoneExtensionLabel.setText(new StringResource(context, stringTable[78]).toString());
        uploadsQuotaCheckBox.setText(new StringResource(context, stringTable[59]).toString());
        uploadsQuotaLabel.setText(new StringResource(context, stringTable[62]).toString());
        uploadsResetLabel.setText(new StringResource(context, stringTable[70]).toString());
        downloadsQuotaCheckBox.setText(new StringResource(context, stringTable[82]).toString());
        downloadsQuotaLabel.setText(new StringResource(context, stringTable[62]).toString());
        downloadsResetLabel.setText(new StringResource(context, stringTable[70]).toString());
        transfersQuotaCheckBox.setText(new StringResource(context, stringTable[74]).toString());
        transfersQuotaLabel.setText(new StringResource(context, stringTable[62]).toString());
        transfersResetLabel.setText(new StringResource(context, stringTable[70]).toString());
        sessionLimitsLabel.setText(new StringResource(context,  stringTable[50]).toString());
        serverLabel.setText(new StringResource(context,  stringTable[43]).toString());
        ftpLabel.setText(new StringResource(context, stringTable[48]).toString());
        maxUploadsCheckBox.setText(new StringResource(context, stringTable[47]).toString());
        maxDownloadsCheckBox.setText(new StringResource(context, stringTable[55]).toString());
        administrationCheckBox.setText(new StringResource(context, stringTable[79]).toString());
        manageNonOwnedCheckBox.setText(new StringResource(context, stringTable[69]).toString());
        maxOwnedCheckBox.setText(new StringResource(context, stringTable[72]).toString());
        groupAssignmentCheckBox.setText(new StringResource(context, stringTable[80]).toString());
        resourceMappingCheckBox.setText(new StringResource(context, stringTable[66]).toString());
        restrictDirCheckBox.setText(new StringResource(context, stringTable[60]).toString());
        shareQuotasCheckBox.setText(new StringResource(context, stringTable[75]).toString());
        setPhoneAuthCheckBox.setText(new StringResource(context, stringTable[57]).toString());
        urlBrandingCheckBox.setText(new StringResource(context, stringTable[56]).toString());
        maxUrlBrandingsCheckBox.setText(new StringResource(context, stringTable[77]).toString());
        dropZoneCheckBox.setText(new StringResource(context, stringTable[65]).toString());
        maxDropZonesCheckBox.setText(new StringResource(context, stringTable[73]).toString());
        publicContactCheckBox.setText(new StringResource(context, stringTable[49]).toString());
        pgpKeyCheckBox.setText(new StringResource(context, stringTable[76]).toString());

        header.setMessage(toString(), new StringResource(context, stringTable[83]).toString());
    }

    /**
     * Directories-only chooser for the browse button. It is called while the constructor is still
     * creating fields, which works because context is set by the superclass constructor first.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, stringTable[37]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    /**
     * Layout comes first so the tabs exist, then clipboard bindings, then texts; applyLabels also
     * writes the inherited header.
     */
    private void initialize() {
        buildLayout();
        bindClipboard();
        applyLabels();
    }

    /**
     * Also binds the two session-limit boxes to their spinners, which get no EnablingController of
     * their own. Each text and password field then gets the shared clipboard menu.
     */
    private void bindClipboard() {
        Enabler.bind(maxUploadsCheckBox, maxUploadsSpinner);
        Enabler.bind(maxDownloadsCheckBox, maxDownloadsSpinner);

        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(emailField);
        Registry.getClipboardMenuController().bind(companyField);
        Registry.getClipboardMenuController().bind(phoneCodeField);
        Registry.getClipboardMenuController().bind(phoneNumberField);
        Registry.getClipboardMenuController().bind(phoneExtensionField);
        Registry.getClipboardMenuController().bind(restrictDirField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmPasswordField);
    }

    /**
     * Tab order: account, resources, quotas, IP access, administration. The tabbed pane fills the
     * body through a BorderLayout constraint taken from the table.
     */
    private void buildLayout() {
        body.setLayout(new BorderLayout(0, 0));
        tabbedPane.addTab(new StringResource(context, stringTable[21]).toString(), createAccountTab());
        tabbedPane.addTab(new StringResource(context, stringTable[20]).toString(), descriptorPanel.getComponent());
        tabbedPane.addTab(new StringResource(context, stringTable[19]).toString(), createQuotaTab());
        tabbedPane.addTab(new StringResource(context, stringTable[18]).toString(), accessModel.getPanel());
        tabbedPane.addTab(new StringResource(context, stringTable[17]).toString(), createAdministrationTab());
        body.add(tabbedPane, stringTable[16]);
        body.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * The expiration box controls its spinner from here rather than from the constructor. Rows use
     * MigLayout constraints from the table, and the grid is wrapped in a scroll pane so a short
     * window can still reach the lower rows.
     */
    private JPanel createAccountTab() {
        new EnablingController(expirationCheckBox, expirationSpinner);

        JPanel panel = new JPanel(new MigLayout(stringTable[25], stringTable[28], stringTable[22]));
        panel.add(templateLabel, stringTable[27]);
        panel.add(templateCombo, stringTable[30]);
        panel.add(usernameLabel, stringTable[27]);
        panel.add(usernameField, stringTable[26]);
        panel.add(nameLabel, stringTable[27]);
        panel.add(nameField, stringTable[26]);
        panel.add(passwordLabel, stringTable[27]);
        panel.add(passwordField, stringTable[31]);
        panel.add(confirmPasswordLabel, stringTable[27]);
        panel.add(confirmPasswordField, stringTable[31]);
        panel.add(emailLabel, stringTable[27]);
        panel.add(emailField, stringTable[26]);
        panel.add(companyLabel, stringTable[27]);
        panel.add(companyField, stringTable[26]);
        panel.add(phoneLabel, stringTable[27]);
        panel.add(phoneCodeField, stringTable[33]);
        panel.add(phoneNumberField, stringTable[1]);
        panel.add(phoneExtensionLabel);
        panel.add(phoneExtensionField, stringTable[24]);
        panel.add(keysLabel, stringTable[29]);
        JScrollPane bindedKeysScroll = new JScrollPane(bindedKeysList.asJList());
        panel.add(bindedKeysScroll, stringTable[23]);
        panel.add(loginRedirectionLabel, stringTable[27]);
        // A non-editable combo lets the user pick only one of the map's labels, which buildAccount
        // depends on to find a redirection.
        loginRedirectionCombo.setEditable(false);
        panel.add(loginRedirectionCombo, stringTable[30]);
        panel.add(ownerCheckBox);
        panel.add(ownerCombo, stringTable[30]);
        panel.add(groupsLabel, stringTable[29]);
        JScrollPane groupsScroll = new JScrollPane(groupsList.asJList());
        panel.add(groupsScroll, stringTable[23]);
        panel.add(expirationCheckBox);
        panel.add(expirationSpinner, stringTable[32]);
        panel.add(expirationLabel, stringTable[24]);
        panel.add(enabledCheckBox, stringTable[26]);
        panel.add(securedCheckBox, stringTable[26]);
        panel.add(phoneAuthCheckBox, stringTable[26]);
        panel.add(passwordChangingCheckBox, stringTable[26]);
        panel.add(emailTransferCheckBox, stringTable[26]);
        panel.add(ignoreAgingRulesCheckBox, stringTable[26]);

        panel.setBorder(UITools.createRecommendedBorder());

        JPanel mainPanel = new JPanel(new BorderLayout(0, 0));
        mainPanel.add(new JScrollPane(panel), stringTable[16]);
        mainPanel.setBorder(UITools.createRecommendedBorder());
        return mainPanel;
    }

    /**
     * Each quota row holds, in order: checkbox, amount spinner, unit label, reset spinner, reset
     * label. The two session-limit rows follow.
     */
    private JPanel createQuotaTab() {
        JPanel quotaPanel = new JPanel(new MigLayout(stringTable[25], stringTable[40], stringTable[22]));
        quotaPanel.add(uploadsQuotaCheckBox);
        quotaPanel.add(uploadsQuotaSpinner, stringTable[39]);
        quotaPanel.add(uploadsQuotaLabel);
        quotaPanel.add(uploadsResetSpinner);
        quotaPanel.add(uploadsResetLabel, stringTable[30]);
        quotaPanel.add(downloadsQuotaCheckBox);
        quotaPanel.add(downloadsQuotaSpinner, stringTable[39]);
        quotaPanel.add(downloadsQuotaLabel);
        quotaPanel.add(downloadsResetSpinner);
        quotaPanel.add(downloadsResetLabel, stringTable[30]);
        quotaPanel.add(transfersQuotaCheckBox);
        quotaPanel.add(transfersQuotaSpinner, stringTable[39]);
        quotaPanel.add(transfersQuotaLabel);
        quotaPanel.add(transfersResetSpinner);
        quotaPanel.add(transfersResetLabel, stringTable[30]);

        quotaPanel.add(maxUploadsCheckBox);
        quotaPanel.add(maxUploadsSpinner, stringTable[30]);
        quotaPanel.add(maxDownloadsCheckBox);
        quotaPanel.add(maxDownloadsSpinner, stringTable[30]);

        quotaPanel.setBorder(UITools.createRecommendedBorder());

        return quotaPanel;
    }

    /**
     * Inner controllers tie each optional value to its own box. The last controller ties all the
     * administration sub-boxes to the master box, and a listener given this panel is added to the
     * master box afterwards.
     */
    private JPanel createAdministrationTab() {
        new EnablingController(maxOwnedCheckBox, maxOwnedSpinner);
        new EnablingController(restrictDirCheckBox, restrictDirField, browseButton);
        new EnablingController(maxUrlBrandingsCheckBox, maxUrlBrandingsSpinner);
        new EnablingController(maxDropZonesCheckBox, maxDropZonesSpinner);
        new EnablingController(
            administrationCheckBox, manageNonOwnedCheckBox, maxOwnedCheckBox, groupAssignmentCheckBox,
            resourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox, setPhoneAuthCheckBox,
            urlBrandingCheckBox, maxUrlBrandingsCheckBox, dropZoneCheckBox, maxDropZonesCheckBox, publicContactCheckBox,
            pgpKeyCheckBox);
        administrationCheckBox.addItemListener(new AdministrationToggleListener(this));

        JPanel administrationPanel = new JPanel(new MigLayout(stringTable[0], stringTable[4], stringTable[2]));
        administrationPanel.add(administrationCheckBox, stringTable[5]);
        administrationPanel.add(manageNonOwnedCheckBox);
        administrationPanel.add(maxOwnedCheckBox, stringTable[3]);
        administrationPanel.add(maxOwnedSpinner);
        administrationPanel.add(groupAssignmentCheckBox);
        administrationPanel.add(resourceMappingCheckBox);
        administrationPanel.add(restrictDirCheckBox, stringTable[7]);
        administrationPanel.add(restrictDirField, stringTable[6]);
        administrationPanel.add(browseButton, stringTable[1]);
        administrationPanel.add(shareQuotasCheckBox);
        administrationPanel.add(setPhoneAuthCheckBox);
        administrationPanel.add(urlBrandingCheckBox);
        administrationPanel.add(maxUrlBrandingsCheckBox, stringTable[3]);
        // Starts disabled; updateMaxUrlBrandingsEnabled matches it to its box again later.
        maxUrlBrandingsSpinner.setEnabled(false);
        administrationPanel.add(maxUrlBrandingsSpinner, stringTable[1]);
        administrationPanel.add(dropZoneCheckBox);
        administrationPanel.add(maxDropZonesCheckBox, stringTable[3]);
        // Starts disabled; updateMaxDropZonesEnabled matches it to its box again later.
        maxDropZonesSpinner.setEnabled(false);
        administrationPanel.add(maxDropZonesSpinner, stringTable[1]);
        administrationPanel.add(publicContactCheckBox);
        administrationPanel.add(pgpKeyCheckBox);

        administrationPanel.setBorder(UITools.createRecommendedBorder());
        return administrationPanel;
    }

    /**
     * Copies into a new array of the same length, casting each element; a non-String element
     * throws ClassCastException.
     */
    private String[] toStringArray(Object[] array) {
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        String[] stringArray = new String[array.length];
        for (int k = 0; k < stringArray.length; k++) {
            stringArray[k] = (String)array[k];
            if (stopAfterFirst) break;
        }
        return stringArray;
    }

    /**
     * Fills the restrict directory only while the field is empty, so text already typed or loaded
     * from a template is kept. When a local resource exists, its real path is written and the box
     * selected; otherwise nothing changes.
     */
    final void fillDefaultRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            String realPath = findLocalRealPath();
            if (realPath != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(realPath);
            }
        }
    }

    // prefers the local resource mapped to the root path, else the first local one
    private String findLocalRealPath() {
        // Walks the resources as a fixed-size list view of the panel's array.
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        VirtualLocalFileDescriptor localRealPath = null;
        List<VirtualFileDescriptor> resources = Arrays.asList(fileSelectionPanel.getResources());
        for (VirtualFileDescriptor resource : resources) {
            // Non-local resources are skipped, even one mapped to the root path.
            if (!(resource instanceof VirtualLocalFileDescriptor)) continue;
            // Example: for [local "/data", local "/"], "/data" is remembered first and then
            // replaced by the root-mapped resource, whose real path is returned.
            if (localRealPath == null) localRealPath = (VirtualLocalFileDescriptor)resource;
            if (PathTools.separator().equals(resource.getPath())) {
                localRealPath = (VirtualLocalFileDescriptor)resource;
                if (!stopAfterFirst) break;
            }
            if (stopAfterFirst) break;
        }
        return (localRealPath != null)
            ? localRealPath.getRealPath()
            : null;
    }

    /**
     * Makes the URL-branding spinner match its checkbox, since the spinner was disabled by hand
     * when the tab was built.
     */
    final void updateMaxUrlBrandingsEnabled() {
        maxUrlBrandingsSpinner.setEnabled(maxUrlBrandingsCheckBox.isSelected());
    }

    /**
     * Same as for URL brandings, for the drop-zone spinner and its checkbox.
     */
    final void updateMaxDropZonesEnabled() {
        maxDropZonesSpinner.setEnabled(maxDropZonesCheckBox.isSelected());
    }

    /**
     * XORs each character with a five-character key repeated along the input, changing the given
     * array in place, and returns the interned result.
     */
    private static String decodeString(char[] chars) {
        char[] key = new char[] { 69, 56, 1, 66 % 95, '\'' };
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= key[i % 5];
        }

        return new String(chars).intern();
    }

    /**
     * Returns the string's characters as a new array; a one-character input also has that
     * character XORed before it is returned.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '\'';
        }
        return chars;
    }
    /**
     * Shared, read-only after class loading: localized resource keys, MigLayout and BorderLayout
     * constraints, the email and phone patterns used with matches, and the default template name.
     */
    private static final String[] stringTable;
    static {
        // Runs once when the class loads, before any constructor, so dateFormat, stringTable and
        // loginRedirections are set before a panel reads them.
        stringTable = new String[87];
        dateFormat = decodeString(xorChars(""));
        stringTable[0] = decodeString(xorChars(""));
        stringTable[1] = decodeString(xorChars(""));
        stringTable[2] = decodeString(xorChars(""));
        stringTable[3] = decodeString(xorChars(""));
        stringTable[4] = decodeString(xorChars(""));
        stringTable[5] = decodeString(xorChars(""));
        stringTable[6] = decodeString(xorChars(""));
        stringTable[7] = decodeString(xorChars(""));
        stringTable[8] = decodeString(xorChars(""));
        stringTable[9] = decodeString(xorChars(""));
        stringTable[10] = decodeString(xorChars(""));
        stringTable[11] = decodeString(xorChars(""));
        stringTable[12] = decodeString(xorChars(""));
        stringTable[13] = decodeString(xorChars(""));
        stringTable[14] = decodeString(xorChars(""));
        stringTable[15] = decodeString(xorChars(""));
        stringTable[16] = decodeString(xorChars(""));
        stringTable[17] = decodeString(xorChars(""));
        stringTable[18] = decodeString(xorChars(""));
        stringTable[19] = decodeString(xorChars(""));
        stringTable[20] = decodeString(xorChars(""));
        stringTable[21] = decodeString(xorChars(""));
        stringTable[22] = decodeString(xorChars(""));
        stringTable[23] = decodeString(xorChars(""));
        stringTable[24] = decodeString(xorChars(""));
        stringTable[25] = decodeString(xorChars(""));
        stringTable[26] = decodeString(xorChars(""));
        stringTable[27] = decodeString(xorChars(""));
        stringTable[28] = decodeString(xorChars(""));
        stringTable[29] = decodeString(xorChars(""));
        stringTable[30] = decodeString(xorChars(""));
        stringTable[31] = decodeString(xorChars(""));
        stringTable[32] = decodeString(xorChars(""));
        stringTable[33] = decodeString(xorChars(""));
        stringTable[34] = decodeString(xorChars(""));
        stringTable[35] = decodeString(xorChars(""));
        stringTable[36] = decodeString(xorChars(""));
        stringTable[37] = decodeString(xorChars(""));
        stringTable[38] = decodeString(xorChars(""));
        stringTable[39] = decodeString(xorChars(""));
        stringTable[40] = decodeString(xorChars(""));
        stringTable[41] = decodeString(xorChars(""));
        stringTable[42] = decodeString(xorChars(""));
        stringTable[43] = decodeString(xorChars(""));
        stringTable[44] = decodeString(xorChars(""));
        stringTable[45] = decodeString(xorChars(""));
        stringTable[46] = decodeString(xorChars(""));
        stringTable[47] = decodeString(xorChars(""));
        stringTable[48] = decodeString(xorChars(""));
        stringTable[49] = decodeString(xorChars(""));
        stringTable[50] = decodeString(xorChars(""));
        stringTable[51] = decodeString(xorChars(""));
        stringTable[52] = decodeString(xorChars(""));
        stringTable[53] = decodeString(xorChars(""));
        stringTable[54] = decodeString(xorChars(""));
        stringTable[55] = decodeString(xorChars(""));
        stringTable[56] = decodeString(xorChars(""));
        stringTable[57] = decodeString(xorChars(""));
        stringTable[58] = decodeString(xorChars(""));
        stringTable[59] = decodeString(xorChars(""));
        stringTable[60] = decodeString(xorChars(""));
        stringTable[61] = decodeString(xorChars(""));
        stringTable[62] = decodeString(xorChars(""));
        stringTable[63] = decodeString(xorChars(""));
        stringTable[64] = decodeString(xorChars(""));
        stringTable[65] = decodeString(xorChars(""));
        stringTable[66] = decodeString(xorChars(""));
        stringTable[67] = decodeString(xorChars(""));
        stringTable[68] = decodeString(xorChars(""));
        stringTable[69] = decodeString(xorChars(""));
        stringTable[70] = decodeString(xorChars(""));
        stringTable[71] = decodeString(xorChars(""));
        stringTable[72] = decodeString(xorChars(""));
        stringTable[73] = decodeString(xorChars(""));
        stringTable[74] = decodeString(xorChars(""));
        stringTable[75] = decodeString(xorChars(""));
        stringTable[76] = decodeString(xorChars(""));
        stringTable[77] = decodeString(xorChars(""));
        stringTable[78] = decodeString(xorChars(""));
        stringTable[79] = decodeString(xorChars(""));
        stringTable[80] = decodeString(xorChars(""));
        stringTable[81] = decodeString(xorChars(""));
        stringTable[82] = decodeString(xorChars(""));
        stringTable[83] = decodeString(xorChars(""));
        stringTable[84] = decodeString(xorChars(""));
        stringTable[85] = decodeString(xorChars(""));
        stringTable[86] = decodeString(xorChars(""));
        // Two entries, one DirectoryRedirection and one ManagementRedirection, created once and
        // shared by every panel.
        loginRedirections =
            CollectionTools.map(
                Pair.pair(decodeString(xorChars("")), new DirectoryRedirection()),
                Pair.pair(decodeString(xorChars("")), new ManagementRedirection()));
    }

}
