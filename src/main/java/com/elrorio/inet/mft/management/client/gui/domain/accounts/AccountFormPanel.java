/*
 * Builds one tabbed wizard step that edits a single account. The constructor creates every
 * control, lays them out in five tabs, sets their texts from string resources and then loads the
 * given account's values into them. Data moves in two separate passes: populateFields copies the
 * account into the controls once, and buildAccount later reads the controls into a new Account
 * started from the original. Quota sizes are megabytes and days in the spinners but bytes and
 * milliseconds in Quota objects; createQuota and populateFields convert between the two. isCorrect
 * checks the e-mail and phone fields on its own and buildAccount does no checking, while the
 * static labels and loginRedirections tables are shared by every instance.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IpMaskDialog;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IpMaskPanel;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IpMaskPresenter;
import com.elrorio.inet.mft.subsystems.gui.parts.access.MaskDialogs;
import com.elrorio.inet.mft.subsystems.gui.vfs.FileDescriptorPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.FileSelectionPanel;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.DirectoryRedirection;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.inet.vfs.LoginRedirection;
import com.elrorio.inet.vfs.ManagementRedirection;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

final class AccountFormPanel extends WizardStepPanel {

    /**
     * Pattern handed to the expiration spinner's DateEditor; like every other constant here it is
     * produced once, when the class is loaded, by decodeXorString.
     */
    private static final String dateFormat = decodeXorString(toXorChars(""));
    /**
     * 1024 * 1024 = 1048576 bytes; createQuota multiplies spinner megabytes by it and
     * populateFields divides stored byte counts by it.
     */
    private static final int bytesPerMegabyte = 1024 * 1024;

    /**
     * Maps each item shown in the redirection combo to the LoginRedirection instance that
     * buildAccount stores on the account; redirectionKey maps back by comparing runtime classes,
     * so if two values shared a class, the first key reached by the iteration would win.
     */
    private static final Map<String, LoginRedirection> loginRedirections = CollectionTools.map(
            Pair.pair(decodeXorString(toXorChars("")), new DirectoryRedirection()),
            Pair.pair(decodeXorString(toXorChars("")), new ManagementRedirection())
    );

    /**
     * Account being edited; this class reads it to fill the controls, uses it as the base of
     * buildAccount's copy and as the source of fillDefaultRestrictDir's resources, and calls no
     * setter on it.
     */
    private final Account account;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel loginLabel;
    private final JTextField loginField;
    /**
     * Gives buildAccount the newly chosen password, if any; a null from getPassword leaves the
     * password as the copy constructor set it.
     */
    private final ResetPasswordAction resetPasswordAction;
    private final JCheckBox ownerCheckBox;
    /**
     * Lists the owner names passed to the constructor; its selection is read only while
     * ownerCheckBox is selected.
     */
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheckBox;
    /**
     * Date spinner for the expiration; its value is stored only while expirationCheckBox is
     * selected, otherwise the account gets a null expiration date.
     */
    private final JSpinner expirationSpinner;
    private final JLabel expirationLabel;
    private final JLabel groupsLabel;
    /**
     * Every group name of the constructor argument, with the account's groups preselected;
     * buildAccount stores exactly the selected names.
     */
    private final SelectableList<String> groupsList;
    private final JLabel bindedKeysLabel;
    private final SelectableList<String> bindedKeysList;
    private final JLabel redirectionLabel;
    private final JComboBox redirectionCombo;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangingCheckBox;
    private final JCheckBox emailTransferCheckBox;
    private final JCheckBox phoneAuthCheckBox;
    private final JCheckBox ignorePasswordAgingCheckBox;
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
     * Shown as its own tab; fileSelectionPanel fills it and supplies the resource list that
     * buildAccount stores.
     */
    private final FileDescriptorPanel fileDescriptorPanel;
    private final FileSelectionPanel fileSelectionPanel;
    private final JCheckBox uploadsQuotaCheckBox;
    /**
     * Quota size in megabytes, as createQuota and populateFields treat it; uploadsResetSpinner
     * next to it holds the reset period in days.
     */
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
    private final JLabel uploadsLabel;
    /**
     * Read-only usage summary built once from the constructor's usedQuota; nothing in this class
     * refreshes it while the form is open.
     */
    private final LabelField uploadsQuotaField;
    private final JLabel downloadsLabel;
    private final LabelField downloadsQuotaField;
    private final JLabel transfersLabel;
    private final LabelField transfersQuotaField;
    private final JCheckBox maxUploadsCheckBox;
    private final IntegerSpinner maxUploadsSpinner;
    private final JCheckBox maxDownloadsCheckBox;
    private final IntegerSpinner maxDownloadsSpinner;
    /**
     * Master switch for the administration tab: when clear, buildAccount stores a null
     * administration and ignores all nested options.
     */
    private final JCheckBox administrationCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCheckBox;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox groupAssignmentCheckBox;
    private final JCheckBox resourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    /**
     * Path used as the restriction directory when restrictDirCheckBox is selected;
     * fillDefaultRestrictDir fills it only while it is empty.
     */
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheckBox;
    private final JCheckBox setPhoneAuthCheckBox;
    private final JCheckBox urlBrandingCheckBox;
    private final JCheckBox maxUrlBrandingsCheckBox;
    private final IntegerSpinner maxUrlBrandingsSpinner;
    private final JCheckBox dropZoneCheckBox;
    private final JCheckBox maxDropZonesCheckBox;
    private final IntegerSpinner maxDropZonesSpinner;
    private final JCheckBox publicContactCheckBox;
    private final JCheckBox pgpKeyCheckBox;
    private final JButton browseButton;
    private final IpMaskPanel ipMaskPanel;
    /**
     * Owns the IP mask tab: it loads a verifier into ipMaskPanel and builds the verifier that
     * buildAccount stores.
     */
    private final IpMaskPresenter ipMaskPresenter;
    private final JTabbedPane tabs;
    /**
     * Fixed table read by index throughout the class: resource keys for texts, MigLayout and
     * BorderLayout constraints, validation patterns and message keys. Each entry is referenced
     * only by its position, so inserting or reordering entries changes what every later index
     * refers to.
     */
    private static final String[] labels = new String[]{
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars(""))
    };

    /**
     * Requires a non-null account (checked by Assert.notNull) and a non-null usedQuota, whose
     * three quotas are read at once; ownerNames, groupNames, keyAliases and resourceNames are used
     * as arrays. groupNames and keyAliases are sorted in place, so the caller's arrays change
     * order. Every final field is assigned before initialize and populateFields run, because both
     * of them read the fields.
     */
    public AccountFormPanel(EventContext context, String domainName, Account account,
            String[] ownerNames, String[] groupNames, String[] keyAliases, String[] resourceNames,
            AccountTransferQuota usedQuota) throws Throwable {
        super(context, new JPanel());
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        Assert.notNull(account);
        this.account = account;
        this.usernameLabel = new JLabel();
        this.usernameField = new JTextField();
        this.loginLabel = new JLabel();
        this.loginField = new JTextField();
        this.resetPasswordAction = new ResetPasswordAction(this.context, domainName, account);
        this.ownerCheckBox = new JCheckBox();
        this.ownerCombo = new JComboBox<>(ownerNames);
        // Links the combo's enabled state to the check box; with no owner names the block below
        // disables both and clears the check box, and populateFields will not select it because
        // the combo holds no items.
        new EnablingController(this.ownerCheckBox, new JComponent[]{this.ownerCombo});
        if (ownerNames.length == 0) {
            this.ownerCheckBox.setSelected(false);
            this.ownerCheckBox.setEnabled(false);
            this.ownerCombo.setEnabled(false);
        }

        this.expirationCheckBox = new JCheckBox();
        // Starts at the current time with no lower or upper bound (both null); the step field 6 is
        // Calendar.DAY_OF_YEAR, so the arrows move the date by one day.
        this.expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, 6));
        this.expirationSpinner.setEditor(new JSpinner.DateEditor(this.expirationSpinner, dateFormat));
        this.expirationLabel = new JLabel();
        this.groupsLabel = new JLabel();
        // Sorting before the list is built makes the groups appear alphabetically; keyAliases is
        // sorted the same way just below.
        Arrays.sort(groupNames);
        this.groupsList = new SelectableList<>(groupNames, false);
        new SelectableListListener(this.groupsList.asJList());
        this.bindedKeysLabel = new JLabel();
        Arrays.sort(keyAliases);
        this.bindedKeysList = new SelectableList<>(keyAliases, false);
        new SelectableListListener(this.bindedKeysList.asJList());
        this.redirectionLabel = new JLabel();
        // The combo's items are the map keys, in the order Algorithms.toArray takes them from the
        // key set; buildAccount looks the chosen text up in the same map.
        this.redirectionCombo = new JComboBox<>(Algorithms.toArray(loginRedirections.keySet(), String.class));
        this.enabledCheckBox = new JCheckBox();
        this.securedCheckBox = new JCheckBox();
        this.passwordChangingCheckBox = new JCheckBox();
        this.emailTransferCheckBox = new JCheckBox();
        this.phoneAuthCheckBox = new JCheckBox();
        this.ignorePasswordAgingCheckBox = new JCheckBox();
        this.emailLabel = new JLabel();
        this.emailField = new JTextField();
        this.companyLabel = new JLabel();
        this.companyField = new JTextField();
        this.phoneLabel = new JLabel();
        this.phoneCodeField = new JTextField(4);
        this.phoneNumberField = new JTextField(11);
        this.phoneExtensionLabel = new JLabel();
        this.phoneExtensionField = new JTextField(7);
        this.fileDescriptorPanel = new FileDescriptorPanel();
        // The selection panel is created with the application frame as parent and drives
        // fileDescriptorPanel, which appears as its own tab.
        this.fileSelectionPanel = FileSelectionPanel.create(Registry.getFrame(), this.fileDescriptorPanel);
        // Loads the account's current resources together with the resource names passed in, so
        // editing starts from what the account already has.
        this.fileSelectionPanel.load(domainName, account.getResources(), resourceNames);
        this.tabs = new JTabbedPane();
        this.uploadsQuotaCheckBox = new JCheckBox();
        this.uploadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.uploadsQuotaLabel = new JLabel();
        this.uploadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.uploadsResetLabel = new JLabel();
        // Each quota check box enables its size and reset spinners together; the same pattern
        // repeats for downloads and transfers.
        new EnablingController(this.uploadsQuotaCheckBox, new JComponent[]{this.uploadsQuotaSpinner, this.uploadsResetSpinner});
        // When the server parameters disallow account quotas the three controls are disabled, yet
        // populateFields may still select the check box, and buildAccount reads only isSelected,
        // so an existing quota is written back unchanged.
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            this.uploadsQuotaCheckBox.setEnabled(false);
            this.uploadsQuotaSpinner.setEnabled(false);
            this.uploadsResetSpinner.setEnabled(false);
        }

        this.downloadsQuotaCheckBox = new JCheckBox();
        this.downloadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.downloadsQuotaLabel = new JLabel();
        this.downloadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.downloadsResetLabel = new JLabel();
        new EnablingController(this.downloadsQuotaCheckBox, new JComponent[]{this.downloadsQuotaSpinner, this.downloadsResetSpinner});
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            this.downloadsQuotaCheckBox.setEnabled(false);
            this.downloadsQuotaSpinner.setEnabled(false);
            this.downloadsResetSpinner.setEnabled(false);
        }

        this.transfersQuotaCheckBox = new JCheckBox();
        this.transfersQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.transfersQuotaLabel = new JLabel();
        this.transfersResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.transfersResetLabel = new JLabel();
        new EnablingController(this.transfersQuotaCheckBox, new JComponent[]{this.transfersQuotaSpinner, this.transfersResetSpinner});
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            this.transfersQuotaCheckBox.setEnabled(false);
            this.transfersQuotaSpinner.setEnabled(false);
            this.transfersResetSpinner.setEnabled(false);
        }

        // Couples the uploads and downloads check boxes with the transfers check box through
        // BoxController, after all three have been created.
        new BoxController(new JCheckBox[]{this.uploadsQuotaCheckBox, this.downloadsQuotaCheckBox},
                new JCheckBox[]{this.transfersQuotaCheckBox});
        this.uploadsLabel = new JLabel();
        // Each summary comes from describeTransferQuota, which handles a null quota inside
        // usedQuota with a separate text.
        this.uploadsQuotaField = new LabelField(this.describeTransferQuota(usedQuota.getUploadsQuota()));
        this.downloadsLabel = new JLabel();
        this.downloadsQuotaField = new LabelField(this.describeTransferQuota(usedQuota.getDownloadsQuota()));
        this.transfersLabel = new JLabel();
        this.transfersQuotaField = new LabelField(this.describeTransferQuota(usedQuota.getTransfersQuota()));
        this.maxUploadsCheckBox = new JCheckBox();
        this.maxUploadsSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.maxDownloadsCheckBox = new JCheckBox();
        this.maxDownloadsSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.administrationCheckBox = new JCheckBox();
        this.manageNonOwnedCheckBox = new JCheckBox();
        this.maxOwnedCheckBox = new JCheckBox();
        this.maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.groupAssignmentCheckBox = new JCheckBox();
        this.resourceMappingCheckBox = new JCheckBox();
        this.restrictDirCheckBox = new JCheckBox();
        this.restrictDirField = new JTextField();
        // The browse action receives the directory chooser and restrictDirField; its mnemonic is
        // the first character of the labels[63] resource text.
        this.browseButton = new JButton(new BrowseFileAction(new StringResource(this.context, labels[64]).toString(),
                (new StringResource(this.context, labels[63])).toString().charAt(0),
                this.createFileChooser(), this.restrictDirField));
        this.shareQuotasCheckBox = new JCheckBox();
        this.setPhoneAuthCheckBox = new JCheckBox();
        this.urlBrandingCheckBox = new JCheckBox();
        this.maxUrlBrandingsCheckBox = new JCheckBox();
        this.maxUrlBrandingsSpinner = new IntegerSpinner(1L, 10000L, 1L, 10L);
        this.dropZoneCheckBox = new JCheckBox();
        this.maxDropZonesCheckBox = new JCheckBox();
        this.maxDropZonesSpinner = new IntegerSpinner(1L, 1000L, 1L, 1L);
        this.publicContactCheckBox = new JCheckBox();
        this.pgpKeyCheckBox = new JCheckBox();
        this.ipMaskPanel = new IpMaskPanel();
        // The presenter shares the panel's component as parent of both its mask dialog and its
        // message dialogs.
        this.ipMaskPresenter = new IpMaskPresenter(this.ipMaskPanel,
                new IpMaskDialog(this.ipMaskPanel.getPanel()), new MaskDialogs(this.ipMaskPanel.getPanel()));
        // Starts from an empty NullVerifier; populateFields replaces it with the account's own
        // verifier as its last step.
        this.ipMaskPresenter.loadVerifier(new IPAccessVerifier.NullVerifier());
        // initialize must come before populateFields: selecting check boxes while loading then
        // happens after the EnablingController links for expiration and administration have been
        // created during layout.
        this.initialize();
        this.populateFields(groupNames);
        if (AbstractEvent.flipped) {
            ControlFlags.stopAfterFirst = !stopAfterFirst;
        }
    }

    /**
     * Starts from a copy of the original account and overwrites every property the form edits;
     * anything the form does not set, login included, stays as the copy constructor left it. Each
     * optional setting becomes null, or an empty owner, whenever its check box is clear, whether
     * or not that check box is enabled. No validation happens here; isCorrect is the separate
     * check.
     */
    public Account buildAccount() {
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        Account account = new Account(this.account);
        account.setUsername(this.usernameField.getText());
        // A null result means no new password was chosen.
        char[] password = this.resetPasswordAction.getPassword();
        if (password != null) {
            account.setPassword(password);
        }

        // Resources come from the selection panel's current state, not from the original account.
        account.setResources(this.fileSelectionPanel.getResources());
        // An unselected owner is stored as an empty string rather than null.
        account.setOwner(this.ownerCheckBox.isSelected() ? (String) this.ownerCombo.getSelectedItem() : "");
        // The spinner model holds a Date, so its value is cast straight to Date.
        account.setExpirationDate(this.expirationCheckBox.isSelected() ? (Date) this.expirationSpinner.getValue() : null);
        account.setGroups(CollectionTools.set((String[]) this.groupsList.getSelectedElements()));
        // bindedKeysList elements are turned into a String array one by one by toStringArray.
        account.setBindedKeys(this.toStringArray((Object[]) this.bindedKeysList.getSelectedElements()));
        account.setSecured(this.securedCheckBox.isSelected());
        account.setEnabled(this.enabledCheckBox.isSelected());
        account.setPasswordChangingAllowed(this.passwordChangingCheckBox.isSelected());
        account.setEmailFileTransferAllowed(this.emailTransferCheckBox.isSelected());
        account.setEmailAddress(this.emailField.getText());
        account.setUsePhoneAuthentication(this.phoneAuthCheckBox.isSelected());
        account.setIgnorePasswordAgingRules(this.ignorePasswordAgingCheckBox.isSelected());
        // A company is created only when the text passes StringTools.isValidString; otherwise the
        // account gets null.
        account.setCompany(StringTools.isValidString(this.companyField.getText()) ? new Company(this.companyField.getText()) : null);
        // A phone is stored only when both code and number pass isValidString; the extension may
        // be blank. The digit patterns of isCorrect are not applied here.
        if (StringTools.isValidString(this.phoneCodeField.getText()) && StringTools.isValidString(this.phoneNumberField.getText())) {
            account.setPhone(new Phone(this.phoneCodeField.getText(),
                    this.phoneNumberField.getText(), this.phoneExtensionField.getText()));
            if (stopAfterFirst) {
                account.setPhone(null);
            }
        } else {
            account.setPhone(null);
        }

        // Example: 250 in the size spinner and 7 in the reset spinner give a Quota of 262144000
        // bytes (250 * 1048576) and 604800000 ms (7 * 86400000).
        account.setUploadsQuota(this.uploadsQuotaCheckBox.isSelected() ?
                this.createQuota(this.uploadsQuotaSpinner.getLongValue(), this.uploadsResetSpinner.getLongValue()) : null);
        account.setDownloadsQuota(this.downloadsQuotaCheckBox.isSelected() ?
                this.createQuota(this.downloadsQuotaSpinner.getLongValue(), this.downloadsResetSpinner.getLongValue()) : null);
        account.setTransfersQuota(this.transfersQuotaCheckBox.isSelected() ?
                this.createQuota(this.transfersQuotaSpinner.getLongValue(), this.transfersResetSpinner.getLongValue()) : null);
        // Session limits are boxed so that a clear check box can be stored as null.
        account.setMaxUploadsPerSession(this.maxUploadsCheckBox.isSelected() ? Integer.valueOf(this.maxUploadsSpinner.getIntValue()) : null);
        account.setMaxDownloadsPerSession(this.maxDownloadsCheckBox.isSelected() ? Integer.valueOf(this.maxDownloadsSpinner.getIntValue()) : null);
        // Nested options are read only while administration is selected. Arguments follow
        // DomainAdministration's constructor order: max owned count, manage non-owned, group
        // assignment, resource mapping, restrict dir, share quotas, phone auth, URL branding, max
        // URL brandings, drop zone, max drop zones, public contact, PGP key; each count or path is
        // null when its own check box is clear.
        if (this.administrationCheckBox.isSelected()) {
            account.setAdministration(new DomainAdministration(
                    this.maxOwnedCheckBox.isSelected() ? Integer.valueOf(this.maxOwnedSpinner.getIntValue()) : null,
                    this.manageNonOwnedCheckBox.isSelected(),
                    this.groupAssignmentCheckBox.isSelected(),
                    this.resourceMappingCheckBox.isSelected(),
                    this.restrictDirCheckBox.isSelected() ? this.restrictDirField.getText() : null,
                    this.shareQuotasCheckBox.isSelected(),
                    this.setPhoneAuthCheckBox.isSelected(),
                    this.urlBrandingCheckBox.isSelected(),
                    this.maxUrlBrandingsCheckBox.isSelected() ? Integer.valueOf(this.maxUrlBrandingsSpinner.getIntValue()) : null,
                    this.dropZoneCheckBox.isSelected(),
                    this.maxDropZonesCheckBox.isSelected() ? Integer.valueOf(this.maxDropZonesSpinner.getIntValue()) : null,
                    this.publicContactCheckBox.isSelected(),
                    this.pgpKeyCheckBox.isSelected()));
            if (stopAfterFirst) {
                account.setAdministration(null);
            }
        } else {
            account.setAdministration(null);
        }

        // Looks the redirection up by the combo's text, so the combo must have a selected item for
        // toString to succeed.
        account.setLoginRedirection(loginRedirections.get(this.redirectionCombo.getSelectedItem().toString()));
        // The verifier is built from whatever masks the IP tab holds at this moment.
        account.setIpAccessVerifier(this.ipMaskPresenter.buildVerifier());
        return account;
    }

    /**
     * Returns true when the e-mail field is empty or fully matches the labels[69] pattern and each
     * phone field is empty or fully matches labels[71]. Checks run in the order e-mail, code,
     * number, extension; the first failure throws VerificationException, which leaves the try
     * block, so only that one field is reported and the later fields are not checked.
     */
    public boolean isCorrect() {
        try {
            // String.matches needs the whole text to match the pattern, not just part of it.
            ComponentVerifier.isTrue(this.emailField.getText().length() == 0 ||
                    this.emailField.getText().matches(labels[69]), this.emailField, labels[72]);
            // The three phone parts share one pattern and one message key.
            ComponentVerifier.isTrue(this.phoneCodeField.getText().length() == 0 ||
                    this.phoneCodeField.getText().matches(labels[71]), this.phoneCodeField, labels[68]);
            ComponentVerifier.isTrue(this.phoneNumberField.getText().length() == 0 ||
                    this.phoneNumberField.getText().matches(labels[71]), this.phoneNumberField, labels[68]);
            ComponentVerifier.isTrue(this.phoneExtensionField.getText().length() == 0 ||
                    this.phoneExtensionField.getText().matches(labels[71]), this.phoneExtensionField, labels[68]);
            return true;
        } catch (VerificationException exception) {
            (new Notification(this.context, labels[70], exception.getMessage())).show();
            // Focus goes to the component carried by the exception, the field that failed.
            exception.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * The step's title; applyLabels also uses it as the header title.
     */
    @Override
    public String toString() {
        return (new StringResource(this.context, labels[0])).toString();
    }

    /**
     * Converts megabytes and days to bytes and milliseconds; 86400000 is 24 * 60 * 60 * 1000. The
     * byte product is computed in long, so 1000000 MB gives 1048576000000 without int overflow.
     */
    private Quota createQuota(long megabytes, long days) {
        return new Quota((long) bytesPerMegabyte * megabytes, 86400000L * days);
    }

    /**
     * Returns the labels[65] message filled with the transferred bytes first and the limit second,
     * both formatted by ByteFormat, or the plain labels[66] text when quota is null.
     */
    private String describeTransferQuota(TransferQuota quota) {
        if (quota != null) {
            Object[] messageArguments = new Object[]{ByteFormat.format(quota.getTransferredBytes()),
                    ByteFormat.format(quota.getValue())};
            return (new StringResource(this.context, labels[65])).toString(messageArguments);
        } else {
            return (new StringResource(this.context, labels[66])).toString();
        }
    }

    /**
     * Sets the text of every label and check box from string resources and finally sets the wizard
     * header to this step's title plus the labels[24] text. A single resource serves all three
     * size labels (labels[23]) and another all three reset labels (labels[25]).
     */
    private void applyLabels() {
        this.usernameLabel.setText((new StringResource(this.context, labels[54])).toString());
        this.loginLabel.setText((new StringResource(this.context, labels[60])).toString());
        this.ownerCheckBox.setText((new StringResource(this.context, labels[61])).toString());
        this.expirationCheckBox.setText((new StringResource(this.context, labels[46])).toString());
        this.expirationLabel.setText((new StringResource(this.context, labels[62])).toString());
        this.groupsLabel.setText((new StringResource(this.context, labels[50])).toString());
        this.bindedKeysLabel.setText((new StringResource(this.context, labels[37])).toString());
        this.redirectionLabel.setText((new StringResource(this.context, labels[39])).toString());
        this.enabledCheckBox.setText((new StringResource(this.context, labels[36])).toString());
        this.securedCheckBox.setText((new StringResource(this.context, labels[59])).toString());
        this.passwordChangingCheckBox.setText((new StringResource(this.context, labels[44])).toString());
        this.emailTransferCheckBox.setText((new StringResource(this.context, labels[49])).toString());
        this.phoneAuthCheckBox.setText((new StringResource(this.context, labels[51])).toString());
        this.ignorePasswordAgingCheckBox.setText((new StringResource(this.context, labels[26])).toString());
        this.emailLabel.setText((new StringResource(this.context, labels[58])).toString());
        this.companyLabel.setText((new StringResource(this.context, labels[42])).toString());
        this.phoneLabel.setText((new StringResource(this.context, labels[31])).toString());
        this.phoneExtensionLabel.setText((new StringResource(this.context, labels[56])).toString());
        this.uploadsQuotaCheckBox.setText((new StringResource(this.context, labels[38])).toString());
        this.uploadsQuotaLabel.setText((new StringResource(this.context, labels[23])).toString());
        this.uploadsResetLabel.setText((new StringResource(this.context, labels[25])).toString());
        this.downloadsQuotaCheckBox.setText((new StringResource(this.context, labels[32])).toString());
        this.downloadsQuotaLabel.setText((new StringResource(this.context, labels[23])).toString());
        this.downloadsResetLabel.setText((new StringResource(this.context, labels[25])).toString());
        this.transfersQuotaCheckBox.setText((new StringResource(this.context, labels[45])).toString());
        this.transfersQuotaLabel.setText((new StringResource(this.context, labels[23])).toString());
        this.transfersResetLabel.setText((new StringResource(this.context, labels[25])).toString());
        this.uploadsLabel.setText((new StringResource(this.context, labels[55])).toString());
        this.downloadsLabel.setText((new StringResource(this.context, labels[35])).toString());
        this.transfersLabel.setText((new StringResource(this.context, labels[28])).toString());
        this.maxUploadsCheckBox.setText((new StringResource(this.context, labels[22])).toString());
        this.maxDownloadsCheckBox.setText((new StringResource(this.context, labels[27])).toString());
        this.administrationCheckBox.setText((new StringResource(this.context, labels[48])).toString());
        this.manageNonOwnedCheckBox.setText((new StringResource(this.context, labels[20])).toString());
        this.maxOwnedCheckBox.setText((new StringResource(this.context, labels[40])).toString());
        this.groupAssignmentCheckBox.setText((new StringResource(this.context, labels[30])).toString());
        this.resourceMappingCheckBox.setText((new StringResource(this.context, labels[43])).toString());
        this.restrictDirCheckBox.setText((new StringResource(this.context, labels[33])).toString());
        this.shareQuotasCheckBox.setText((new StringResource(this.context, labels[52])).toString());
        this.setPhoneAuthCheckBox.setText((new StringResource(this.context, labels[57])).toString());
        this.urlBrandingCheckBox.setText((new StringResource(this.context, labels[41])).toString());
        this.maxUrlBrandingsCheckBox.setText((new StringResource(this.context, labels[47])).toString());
        this.dropZoneCheckBox.setText((new StringResource(this.context, labels[34])).toString());
        this.maxDropZonesCheckBox.setText((new StringResource(this.context, labels[21])).toString());
        this.publicContactCheckBox.setText((new StringResource(this.context, labels[29])).toString());
        this.pgpKeyCheckBox.setText((new StringResource(this.context, labels[53])).toString());
        this.header.setMessage(this.toString(), (new StringResource(this.context, labels[24])).toString());
    }

    /**
     * Directory chooser for the restriction path: mode 1 is JFileChooser.DIRECTORIES_ONLY, so only
     * folders can be chosen.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle((new StringResource(this.context, labels[67])).toString());
        chooser.setFileSelectionMode(1);
        return chooser;
    }

    /**
     * Runs once from the constructor after all fields are assigned: build the tabs, lock the login
     * field, attach helpers, then set texts; populateFields follows it.
     */
    private void initialize() {
        this.layoutTabs();
        this.makeLoginReadOnly();
        this.bindClipboard();
        this.applyLabels();
    }

    /**
     * Besides attaching the clipboard menu to each free-text field, links the per-session limit
     * check boxes to their spinners through Enabler.
     */
    private void bindClipboard() {
        Enabler.bind(this.maxUploadsCheckBox, this.maxUploadsSpinner);
        Enabler.bind(this.maxDownloadsCheckBox, this.maxDownloadsSpinner);
        Registry.getClipboardMenuController().bind(this.usernameField);
        Registry.getClipboardMenuController().bind(this.loginField);
        Registry.getClipboardMenuController().bind(this.emailField);
        Registry.getClipboardMenuController().bind(this.companyField);
        Registry.getClipboardMenuController().bind(this.phoneCodeField);
        Registry.getClipboardMenuController().bind(this.phoneNumberField);
        Registry.getClipboardMenuController().bind(this.phoneExtensionField);
        Registry.getClipboardMenuController().bind(this.restrictDirField);
    }

    /**
     * The login is shown but buildAccount never reads this field, so the form cannot change it.
     */
    private void makeLoginReadOnly() {
        this.loginField.setEditable(false);
    }

    /**
     * Tab order is account, files, quotas, IP masks, administration; each tab builder also
     * registers the enabling links its controls need.
     */
    private void layoutTabs() {
        this.body.setLayout(new BorderLayout(0, 0));
        this.tabs.addTab((new StringResource(this.context, labels[1])).toString(), this.createAccountTab());
        this.tabs.addTab((new StringResource(this.context, labels[5])).toString(),
                this.fileDescriptorPanel.getComponent());
        this.tabs.addTab((new StringResource(this.context, labels[4])).toString(), this.createQuotaTab());
        this.tabs.addTab((new StringResource(this.context, labels[3])).toString(), this.ipMaskPanel.getPanel());
        this.tabs.addTab((new StringResource(this.context, labels[2])).toString(), this.createAdministrationTab());
        // labels[6] is the same BorderLayout constraint the account tab uses for its scroll pane.
        this.body.add(this.tabs, labels[6]);
        this.body.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Builds the general tab as a MigLayout panel (constraints labels[10], labels[12], labels[19])
     * wrapped in a scroll pane. MigLayout places controls in the order they are added, so the add
     * order here is the order on screen.
     */
    private JPanel createAccountTab() {
        // The expiration link is registered here rather than in the constructor, so it exists
        // before populateFields selects the check box.
        new EnablingController(this.expirationCheckBox, new JComponent[]{this.expirationSpinner});
        JPanel mainPanel = new JPanel(
                new MigLayout(labels[10], labels[12], labels[19]));
        mainPanel.add(this.usernameLabel, labels[14]);
        mainPanel.add(this.usernameField, labels[8]);
        mainPanel.add(this.loginLabel, labels[14]);
        mainPanel.add(this.loginField, labels[17]);
        mainPanel.add(new JButton(this.resetPasswordAction), labels[15]);
        mainPanel.add(this.emailLabel, labels[14]);
        mainPanel.add(this.emailField, labels[8]);
        mainPanel.add(this.companyLabel, labels[14]);
        mainPanel.add(this.companyField, labels[8]);
        mainPanel.add(this.phoneLabel, labels[14]);
        mainPanel.add(this.phoneCodeField, labels[9]);
        mainPanel.add(this.phoneNumberField, labels[16]);
        // Added without a constraint, so it takes the cell right after the number field.
        mainPanel.add(this.phoneExtensionLabel);
        mainPanel.add(this.phoneExtensionField, labels[18]);
        mainPanel.add(this.bindedKeysLabel, labels[13]);
        mainPanel.add(new JScrollPane(this.bindedKeysList.asJList()), labels[7]);
        mainPanel.add(this.redirectionLabel, labels[14]);
        mainPanel.add(this.redirectionCombo, labels[15]);
        // The owner check box acts as the label of the owner combo; the expiration check box does
        // the same for its spinner further down.
        mainPanel.add(this.ownerCheckBox);
        mainPanel.add(this.ownerCombo, labels[15]);
        mainPanel.add(this.groupsLabel, labels[13]);
        mainPanel.add(new JScrollPane(this.groupsList.asJList()), labels[7]);
        mainPanel.add(this.expirationCheckBox);
        mainPanel.add(this.expirationSpinner, labels[11]);
        mainPanel.add(this.expirationLabel, labels[18]);
        mainPanel.add(this.enabledCheckBox, labels[8]);
        mainPanel.add(this.securedCheckBox, labels[8]);
        mainPanel.add(this.phoneAuthCheckBox, labels[8]);
        mainPanel.add(this.passwordChangingCheckBox, labels[8]);
        mainPanel.add(this.emailTransferCheckBox, labels[8]);
        mainPanel.add(this.ignorePasswordAgingCheckBox, labels[8]);
        mainPanel.setBorder(UITools.createRecommendedBorder());
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(new JScrollPane(mainPanel), labels[6]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Usage summaries come first, then for each quota its check box, size spinner, size label,
     * reset spinner and reset label, then the two session limits.
     */
    private JPanel createQuotaTab() {
        JPanel quotaPanel =
                new JPanel(new MigLayout(labels[10], labels[74],
                        labels[19]));
        quotaPanel.add(this.uploadsLabel);
        quotaPanel.add(this.uploadsQuotaField, labels[15]);
        quotaPanel.add(this.downloadsLabel);
        quotaPanel.add(this.downloadsQuotaField, labels[15]);
        quotaPanel.add(this.transfersLabel);
        quotaPanel.add(this.transfersQuotaField, labels[15]);
        quotaPanel.add(this.uploadsQuotaCheckBox);
        quotaPanel.add(this.uploadsQuotaSpinner, labels[73]);
        quotaPanel.add(this.uploadsQuotaLabel);
        quotaPanel.add(this.uploadsResetSpinner);
        quotaPanel.add(this.uploadsResetLabel, labels[15]);
        quotaPanel.add(this.downloadsQuotaCheckBox);
        quotaPanel.add(this.downloadsQuotaSpinner, labels[73]);
        quotaPanel.add(this.downloadsQuotaLabel);
        quotaPanel.add(this.downloadsResetSpinner);
        quotaPanel.add(this.downloadsResetLabel, labels[15]);
        quotaPanel.add(this.transfersQuotaCheckBox);
        quotaPanel.add(this.transfersQuotaSpinner, labels[73]);
        quotaPanel.add(this.transfersQuotaLabel);
        quotaPanel.add(this.transfersResetSpinner);
        quotaPanel.add(this.transfersResetLabel, labels[15]);
        quotaPanel.add(this.maxUploadsCheckBox);
        quotaPanel.add(this.maxUploadsSpinner, labels[15]);
        quotaPanel.add(this.maxDownloadsCheckBox);
        quotaPanel.add(this.maxDownloadsSpinner, labels[15]);
        quotaPanel.setBorder(UITools.createRecommendedBorder());
        return quotaPanel;
    }

    /**
     * The administration check box enables or disables all thirteen option check boxes, while each
     * numeric or path option has its own link to its spinner, or to its field and browse button.
     * The two count spinners for URL brandings and drop zones are disabled after their links are
     * made, and updateMaxUrlBrandingsEnabled and updateMaxDropZonesEnabled bring them back in line
     * with their check boxes.
     */
    private JPanel createAdministrationTab() {
        new EnablingController(this.maxOwnedCheckBox, new JComponent[]{this.maxOwnedSpinner});
        new EnablingController(this.restrictDirCheckBox, new JComponent[]{this.restrictDirField, this.browseButton});
        new EnablingController(this.maxUrlBrandingsCheckBox, new JComponent[]{this.maxUrlBrandingsSpinner});
        new EnablingController(this.maxDropZonesCheckBox, new JComponent[]{this.maxDropZonesSpinner});
        new EnablingController(this.administrationCheckBox,
                new JComponent[]{this.manageNonOwnedCheckBox, this.maxOwnedCheckBox, this.groupAssignmentCheckBox,
                        this.resourceMappingCheckBox, this.restrictDirCheckBox, this.shareQuotasCheckBox,
                        this.setPhoneAuthCheckBox, this.urlBrandingCheckBox,
                        this.maxUrlBrandingsCheckBox, this.dropZoneCheckBox,
                        this.maxDropZonesCheckBox, this.publicContactCheckBox, this.pgpKeyCheckBox});
        // The listener is given this panel itself as its only argument.
        this.administrationCheckBox.addItemListener(new OwnerToggleListener(this));
        JPanel adminPanel = new JPanel(
                new MigLayout(labels[77], labels[79], labels[78]));
        adminPanel.add(this.administrationCheckBox, labels[76]);
        adminPanel.add(this.manageNonOwnedCheckBox);
        adminPanel.add(this.maxOwnedCheckBox, labels[80]);
        adminPanel.add(this.maxOwnedSpinner);
        adminPanel.add(this.groupAssignmentCheckBox);
        adminPanel.add(this.resourceMappingCheckBox);
        adminPanel.add(this.restrictDirCheckBox, labels[81]);
        adminPanel.add(this.restrictDirField, labels[75]);
        adminPanel.add(this.browseButton, labels[16]);
        adminPanel.add(this.shareQuotasCheckBox);
        adminPanel.add(this.setPhoneAuthCheckBox);
        adminPanel.add(this.urlBrandingCheckBox);
        adminPanel.add(this.maxUrlBrandingsCheckBox, labels[80]);
        this.maxUrlBrandingsSpinner.setEnabled(false);
        adminPanel.add(this.maxUrlBrandingsSpinner, labels[16]);
        adminPanel.add(this.dropZoneCheckBox);
        adminPanel.add(this.maxDropZonesCheckBox, labels[80]);
        this.maxDropZonesSpinner.setEnabled(false);
        adminPanel.add(this.maxDropZonesSpinner, labels[16]);
        adminPanel.add(this.publicContactCheckBox);
        adminPanel.add(this.pgpKeyCheckBox);
        adminPanel.setBorder(UITools.createRecommendedBorder());
        return adminPanel;
    }

    /**
     * Copies the account into the controls once, after layout. Each optional value selects its
     * check box when present and clears it otherwise, while the spinner still gets a default: 1000
     * MB, 1 day, or a count of 1.
     */
    private void populateFields(String[] groupNames) {
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        this.usernameField.setText(this.account.getUsername());
        this.loginField.setText(this.account.getLogin());
        // Needs a valid owner string and at least one combo item; a non-editable JComboBox keeps
        // its current selection when asked for a name it doesn't contain.
        if (StringTools.isValidString(this.account.getOwner()) && this.ownerCombo.getItemCount() > 0) {
            this.ownerCheckBox.setSelected(true);
            this.ownerCombo.setSelectedItem(this.account.getOwner());
            if (stopAfterFirst) {
                this.ownerCheckBox.setSelected(false);
            }
        } else {
            this.ownerCheckBox.setSelected(false);
        }

        if (this.account.getExpirationDate() != null) {
            this.expirationCheckBox.setSelected(true);
            this.expirationSpinner.setValue(this.account.getExpirationDate());
            if (stopAfterFirst) {
                this.expirationCheckBox.setSelected(false);
            }
        } else {
            this.expirationCheckBox.setSelected(false);
        }

        // The account's groups are passed as an array and become the list's selection.
        this.groupsList.setSelectedElements(Algorithms.toArray(this.account.getGroups(), String.class));
        // Bound keys may be null on the account; then nothing is preselected.
        if (this.account.getBindedKeys() != null) {
            this.bindedKeysList.setSelectedElements(this.account.getBindedKeys());
        }

        // redirectionKey calls getClass on the account's redirection, so the account must carry a
        // non-null one.
        this.redirectionCombo.setSelectedItem(this.redirectionKey(this.account.getLoginRedirection()));
        this.enabledCheckBox.setSelected(this.account.isEnabled());
        this.securedCheckBox.setSelected(this.account.isSecured());
        this.passwordChangingCheckBox.setSelected(this.account.getPasswordChangingAllowed());
        this.emailTransferCheckBox.setSelected(this.account.isEmailFileTransferAllowed());
        this.phoneAuthCheckBox.setSelected(this.account.isUsePhoneAuthentication());
        this.ignorePasswordAgingCheckBox.setSelected(this.account.isIgnorePasswordAgingRules());
        this.emailField.setText(this.account.getEmailAddress());
        // Absent company or phone parts become empty text, which buildAccount again turns into
        // null.
        this.companyField.setText(this.account.getCompany() != null ? this.account.getCompany().getName() : "");
        this.phoneCodeField.setText(this.account.getPhone() != null ? this.account.getPhone().getCode() : "");
        this.phoneNumberField.setText(this.account.getPhone() != null ? this.account.getPhone().getNumber() : "");
        this.phoneExtensionField
                .setText(this.account.getPhone() != null ? this.account.getPhone().getExtension() : "");
        this.uploadsQuotaCheckBox.setSelected(this.account.getUploadsQuota() != null);
        // Stored bytes are divided by 1048576 with integer division, e.g. 5767168 bytes (5.5 MB)
        // shows as 5, and buildAccount would then store 5242880.
        this.uploadsQuotaSpinner.setLongValue(
                this.account.getUploadsQuota() != null ? this.account.getUploadsQuota().getBytes() / (long) bytesPerMegabyte
                        : 1000L);
        // Milliseconds are divided by 86400000, e.g. 604800000 shows as 7; a period shorter than
        // one day truncates to 0.
        this.uploadsResetSpinner.setLongValue(
                this.account.getUploadsQuota() != null ? this.account.getUploadsQuota().getResetPeriod() / 86400000L : 1L);
        this.downloadsQuotaCheckBox.setSelected(this.account.getDownloadsQuota() != null);
        this.downloadsQuotaSpinner.setLongValue(
                this.account.getDownloadsQuota() != null ? this.account.getDownloadsQuota().getBytes() / (long) bytesPerMegabyte
                        : 1000L);
        this.downloadsResetSpinner.setLongValue(
                this.account.getDownloadsQuota() != null ? this.account.getDownloadsQuota().getResetPeriod() / 86400000L : 1L);
        this.transfersQuotaCheckBox.setSelected(this.account.getTransfersQuota() != null);
        this.transfersQuotaSpinner.setLongValue(
                this.account.getTransfersQuota() != null ? this.account.getTransfersQuota().getBytes() / (long) bytesPerMegabyte
                        : 1000L);
        this.transfersResetSpinner.setLongValue(
                this.account.getTransfersQuota() != null ? this.account.getTransfersQuota().getResetPeriod() / 86400000L : 1L);
        // Session limits use 1 as the spinner value when the account has none.
        this.maxUploadsCheckBox.setSelected(this.account.getMaxUploadsPerSession() != null);
        this.maxUploadsSpinner.setIntValue(
                this.account.getMaxUploadsPerSession() != null ? this.account.getMaxUploadsPerSession() : 1);
        this.maxDownloadsCheckBox.setSelected(this.account.getMaxDownloadsPerSession() != null);
        this.maxDownloadsSpinner.setIntValue(
                this.account.getMaxDownloadsPerSession() != null ? this.account.getMaxDownloadsPerSession() : 1);
        // Administration options are loaded only when present; when absent only the master check
        // box is cleared and the nested controls keep their constructed state.
        DomainAdministration administration = this.account.getAdministration();
        if (administration != null) {
            this.administrationCheckBox.setSelected(true);
            this.manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
            if (administration.getMaxOwnedCount() != null) {
                this.maxOwnedCheckBox.setSelected(true);
                this.maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
                if (stopAfterFirst) {
                    this.maxOwnedCheckBox.setSelected(false);
                }
            } else {
                this.maxOwnedCheckBox.setSelected(false);
            }

            this.groupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            this.resourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());
            if (administration.getRestrictDir() != null) {
                this.restrictDirCheckBox.setSelected(true);
                this.restrictDirField.setText(administration.getRestrictDir());
                if (stopAfterFirst) {
                    this.restrictDirCheckBox.setSelected(false);
                }
            } else {
                this.restrictDirCheckBox.setSelected(false);
            }

            this.shareQuotasCheckBox.setSelected(administration.isShareQuotas());
            this.setPhoneAuthCheckBox.setSelected(administration.isAllowSetPhoneAuth());
            this.urlBrandingCheckBox.setSelected(administration.isAllowUrlBranding());
            // Same pattern as max owned: the check box tracks presence and the spinner falls back
            // to 1.
            this.maxUrlBrandingsCheckBox.setSelected(administration.getMaxUrlBrandings() != null);
            this.maxUrlBrandingsSpinner.setIntValue(
                    administration.getMaxUrlBrandings() != null ? administration.getMaxUrlBrandings() : 1);
            this.dropZoneCheckBox.setSelected(administration.isAllowDropZone());
            this.maxDropZonesCheckBox.setSelected(administration.getMaxDropZones() != null);
            this.maxDropZonesSpinner
                    .setIntValue(administration.getMaxDropZones() != null ? administration.getMaxDropZones() : 1);
            this.publicContactCheckBox.setSelected(administration.isAllowManagePublicContact());
            this.pgpKeyCheckBox.setSelected(administration.isAllowSystemPgpKeyAssignment());
            if (stopAfterFirst) {
                this.administrationCheckBox.setSelected(false);
            }
        } else {
            this.administrationCheckBox.setSelected(false);
        }

        // Replaces the NullVerifier loaded by the constructor with the account's verifier.
        this.ipMaskPresenter.loadVerifier(this.account.getIpAccessVerifier());
    }

    /**
     * Reverse lookup of loginRedirections: returns the first key whose instance has exactly the
     * same runtime class as redirection (a subclass does not match), or null when no class
     * matches.
     */
    private String redirectionKey(LoginRedirection redirection) {
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        Iterator iterator = loginRedirections.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (loginRedirections.get(key).getClass() == redirection.getClass()) {
                return key;
            }

            if (stopAfterFirst) {
                break;
            }
        }

        return null;
    }

    private Object findGroupByName(String name, Group[] groups) {
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        Group[] groupArray = groups;
        int i = 0;

        for (int length = groupArray.length; i < length; ++i) {
            Group group = groupArray[i];
            if (group.getName().equals(name)) {
                return group;
            }

            if (stopAfterFirst) {
                break;
            }
        }

        return null;
    }

    /**
     * Casts each element to String into a new array of the same length; an element that is not a
     * String raises ClassCastException.
     */
    private String[] toStringArray(Object[] objectArray) {
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        String[] stringArray = new String[objectArray.length];
        int i = 0;

        while (i < stringArray.length) {
            stringArray[i] = (String) objectArray[i];
            ++i;
            if (stopAfterFirst) {
                break;
            }
        }

        return stringArray;
    }

    /**
     * Acts only while the restriction field is empty: then it fills it with the real path from
     * findLocalRealPath and selects the check box. It uses the resources of the account given to
     * the constructor, not the current selection in fileSelectionPanel, and a non-empty field is
     * left as is even when its check box is clear.
     */
    final void fillDefaultRestrictDir() {
        if (this.restrictDirField.getText().length() == 0) {
            String defaultRestrictDir = this.findLocalRealPath(this.account);
            if (defaultRestrictDir != null) {
                this.restrictDirCheckBox.setSelected(true);
                this.restrictDirField.setText(defaultRestrictDir);
            }
        }

    }

    /**
     * Picks among the account's local resources: the first one found is the default, replaced by
     * the first whose virtual path equals PathTools.separator(), which ends the search. Example:
     * resources [remote, local at a subfolder, local at the separator path] give the real path of
     * the third; with no local resource it returns null.
     */
    private String findLocalRealPath(Account account) {
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        List resources = Arrays.asList(account.getResources());
        VirtualLocalFileDescriptor defaultResource = null;
        Iterator iterator = resources.iterator();

        while (iterator.hasNext()) {
            VirtualFileDescriptor resource =
                    (VirtualFileDescriptor) iterator.next();
            if (resource instanceof VirtualLocalFileDescriptor) {
                if (defaultResource == null) {
                    defaultResource = (VirtualLocalFileDescriptor) resource;
                }

                if (PathTools.separator().equals(resource.getPath())) {
                    defaultResource = (VirtualLocalFileDescriptor) resource;
                    if (!stopAfterFirst) {
                        break;
                    }
                }

                if (stopAfterFirst) {
                    break;
                }
            }
        }

        return defaultResource != null ? defaultResource.getRealPath() : null;
    }

    /**
     * Keeps the spinner's enabled state equal to the check box selection, in addition to the
     * EnablingController linking the same pair.
     */
    final void updateMaxUrlBrandingsEnabled() {
        this.maxUrlBrandingsSpinner.setEnabled(this.maxUrlBrandingsCheckBox.isSelected());
    }

    /**
     * Same as updateMaxUrlBrandingsEnabled, for the drop zones spinner and its check box.
     */
    final void updateMaxDropZonesEnabled() {
        this.maxDropZonesSpinner.setEnabled(this.maxDropZonesCheckBox.isSelected());
    }

    // First step of decoding an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A string of two or more characters is returned unchanged; a one-character string first
        // has its character XORed with 39.
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 39);
        }

        return chars;
    }

    // XORs each character with a repeating five-value key and interns the result.
    private static String decodeXorString(char[] chars) {
        int i = 0;

        for (int length = chars.length; i < length; ++i) {
            int c = chars[i];
            byte key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 39;
            }

            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
