/*
 * Modal Swing dialog for editing one account template. The constructor builds every control and
 * lays them out in six tabs, then fills them from the default template or from a given one.
 * populateFromTemplate copies an AccountTemplate into the controls, and createTemplate reads them
 * back into a new AccountTemplate: it converts megabytes and days to bytes and milliseconds and
 * turns unchecked optional features into null. The caller shows the dialog, which blocks while
 * modal, then reads isAccepted and, if set, calls createTemplate. Variable insertion goes through
 * a VariableContext that calls back onVariableSelected, which writes into the text element
 * remembered by trackFocusOwner.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.BrowseFileAction;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IpMaskDialog;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IpMaskPanel;
import com.elrorio.inet.mft.subsystems.gui.parts.access.IpMaskPresenter;
import com.elrorio.inet.mft.subsystems.gui.parts.access.MaskDialogs;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableContext;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableListener;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableSelectorAdapter;
import com.elrorio.inet.mft.subsystems.gui.vfs.FileDescriptorPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.FileSelectionPanel;
import com.elrorio.inet.vfs.AccountTemplate;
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
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.elements.TextElement;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Package-private and final. It implements VariableListener so that the variable selector created
 * in the constructor can report a chosen variable, or its own closing, back to this dialog.
 */
final class AccountTemplateDialog extends JDialog implements VariableListener {

    /**
     * Fixed size applied in configureDialog before the dialog is centred on its parent, so the
     * scrolling account tab has to fit inside it.
     */
    private static final Dimension dialogSize = new Dimension(550, 600);
    /**
     * Pattern handed to the JSpinner.DateEditor of the expiration spinner, so it decides how the
     * expiration date is displayed and parsed while editing.
     */
    private static final String dateFormat = xorToString(xorChars(""));
    /**
     * Factor between spinner megabytes and stored bytes: 1024 * 1024 = 1,048,576. buildQuota
     * multiplies by it and populateFromTemplate divides by it.
     */
    private static final int bytesPerMegabyte = 1024 * 1024;
    /**
     * Maps each key listed in the redirection combo to one shared instance, one
     * DirectoryRedirection and one ManagementRedirection. createTemplate stores the map's instance
     * itself in every template, and redirectionKey maps a template's redirection back to a key by
     * its class.
     */
    private static final Map<String, LoginRedirection> loginRedirections = CollectionTools.map(
            Pair.pair(xorToString(xorChars("")), new DirectoryRedirection()),
            Pair.pair(xorToString(xorChars("")), new ManagementRedirection())
    );

    /**
     * Context passed to every StringResource lookup, to the validation Notification and to the
     * browse action's label lookups.
     */
    private final EventContext eventContext;

    /**
     * Same array the group combo is built from; findGroupByName searches it to turn a stored group
     * name back into a combo item.
     */
    private final Group[] groups;

    // Headers
    private final JLabel headerLabel;

    // General Tab
    private final JLabel nameLabel;
    /**
     * Cleared after the default template is loaded by the first constructor and made read-only by
     * the editing constructor; validateInput requires it to be filled in.
     */
    private final JTextField nameField;


    // Account Tab
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JCheckBox ownerCheckBox;
    /**
     * Items are the owner name strings, so setSelectedItem in populateFromTemplate matches a
     * stored owner by String equality.
     */
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheckBox;
    /**
     * Holds a Date from its SpinnerDateModel; createTemplate reads it only while
     * expirationCheckBox is selected.
     */
    private final JSpinner expirationSpinner;
    private final JLabel expirationLabel;
    private final JCheckBox groupCheckBox;
    /**
     * Items are Group objects rather than names; createTemplate stores only the selected group's
     * name.
     */
    private final JComboBox groupCombo;
    private final JLabel bindedKeysLabel;
    /**
     * Entries are key names; createTemplate casts each selected element back to String through
     * toStringArray.
     */
    private final SelectableList<String> bindedKeysList;
    private final JLabel redirectionLabel;
    /**
     * Items are the keys of loginRedirections, so the selected item's text is always a key that
     * createTemplate can look up.
     */
    private final JComboBox redirectionCombo;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangingCheckBox;
    private final JCheckBox emailTransferCheckBox;
    private final JCheckBox phoneAuthCheckBox;
    private final JCheckBox ignoreAgingCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel companyLabel;
    private final JTextField companyField;
    private final JLabel phoneLabel;
    /**
     * The phone is stored only when both the code and the number are valid strings; the extension
     * is passed through as typed.
     */
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel phoneExtensionLabel;
    private final JTextField phoneExtensionField;

    // Resources Tab
    private final FileDescriptorPanel filePanel;
    /**
     * Wraps filePanel. Its getResources result feeds the template, the group-or-resource
     * validation rule and the default restricted directory.
     */
    private final FileSelectionPanel resourceSelector;

    // Quota Tab
    private final JCheckBox uploadsQuotaCheckBox;
    /**
     * Value in megabytes; the reset spinner beside it counts days. Both are converted by
     * buildQuota.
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
    private final JCheckBox maxUploadsCheckBox;
    /**
     * Its enabled state is tied to maxUploadsCheckBox through Enabler.bind in bindClipboardMenus,
     * not through an EnablingController.
     */
    private final IntegerSpinner maxUploadsSpinner;
    private final JCheckBox maxDownloadsCheckBox;
    private final IntegerSpinner maxDownloadsSpinner;

    // Administration Tab
    private final JCheckBox administrationCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCheckBox;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox groupAssignmentCheckBox;
    private final JCheckBox resourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    /**
     * Filled by typing, by the browse button's directory chooser, or by fillRestrictDirIfEmpty
     * when it is still empty.
     */
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheckBox;
    private final JCheckBox phoneAuthAdminCheckBox;
    private final JCheckBox urlBrandingCheckBox;
    private final JCheckBox maxUrlBrandingsCheckBox;
    /**
     * Starts disabled in buildAdministrationPanel; updateUrlBrandingSpinner sets it from its check
     * box again.
     */
    private final IntegerSpinner maxUrlBrandingsSpinner;
    private final JCheckBox dropZoneCheckBox;
    private final JCheckBox maxDropZonesCheckBox;
    /**
     * Starts disabled in buildAdministrationPanel; updateDropZoneSpinner sets it from its check
     * box again.
     */
    private final IntegerSpinner maxDropZonesSpinner;
    private final JCheckBox publicContactCheckBox;
    private final JCheckBox pgpKeyCheckBox;
    private final JButton browseButton;

    // Main Panel
    private final JTabbedPane tabbedPane;
    /**
     * The listeners of the three buttons are attached in buildButtonPanel, and their texts and
     * mnemonics in applyLabelTexts.
     */
    private final JButton okButton;
    private final JButton cancelButton;
    private final JButton variableButton;

    /**
     * Opened by insertVariable. It is built around a VariableSelectorAdapter of this dialog, so
     * selections come back through onVariableSelected and onVariableClosed.
     */
    private final VariableContext variableSelector;

    // Access Settings
    private final IpMaskPanel accessModel;
    /**
     * Reads and writes the IPAccessVerifier shown in the access tab, whose panel belongs to
     * accessModel. createTemplate asks it to build the verifier.
     */
    private final IpMaskPresenter accessController;

    /**
     * Set to true only by hideAccepted and to false by handleClose. It starts false, so a dialog
     * hidden by any other path reports not accepted.
     */
    private boolean accepted;
    /**
     * Target for variable insertion. It starts as a NullElement, and trackFocusOwner assigns only
     * non-null elements.
     */
    private TextElement focusedElement;

    /**
     * Table indexed by the numbers in the trailing comments. Entries serve as StringResource keys,
     * MigLayout constraint strings and BorderLayout positions, so moving an entry silently changes
     * every strings[n] use that points at that index.
     */
    private static final String[] strings = {
            xorToString(xorChars("")),/**0**/
            xorToString(xorChars("")),/**1**/
            xorToString(xorChars("")),/**2**/
            xorToString(xorChars("")),/**3**/
            xorToString(xorChars("")),/**4**/
            xorToString(xorChars("")),/**5**/
            xorToString(xorChars("")),/**6**/
            xorToString(xorChars("")),/**7**/
            xorToString(xorChars("")),/**8**/
            xorToString(xorChars("")),/**9**/
            xorToString(xorChars("")),/**10**/
            xorToString(xorChars("")),/**11**/
            xorToString(xorChars("")),/**12**/
            xorToString(xorChars("")),/**13**/
            xorToString(xorChars("")),/**14**/
            xorToString(xorChars("")),/**15**/
            xorToString(xorChars("")),/**16**/
            xorToString(xorChars("")),/**17**/
            xorToString(xorChars("")),/**18**/
            xorToString(xorChars("")),/**19**/
            xorToString(xorChars("")),/**20**/
            xorToString(xorChars("")),/**21**/
            xorToString(xorChars("")),/**22**/
            xorToString(xorChars("")),/**23**/
            xorToString(xorChars("")),/**24**/
            xorToString(xorChars("")),/**25**/
            xorToString(xorChars("")),/**26**/
            xorToString(xorChars("")),/**27**/
            xorToString(xorChars("")),/**28**/
            xorToString(xorChars("")),/**29**/
            xorToString(xorChars("")),/**30**/
            xorToString(xorChars("")),/**31**/
            xorToString(xorChars("")),/**32**/
            xorToString(xorChars("")),/**33**/
            xorToString(xorChars("")),/**34**/
            xorToString(xorChars("")),/**35**/
            xorToString(xorChars("")),/**36**/
            xorToString(xorChars("")),/**37**/
            xorToString(xorChars("")),/**38**/
            xorToString(xorChars("")),/**39**/
            xorToString(xorChars("")),/**40**/
            xorToString(xorChars("")),/**41**/
            xorToString(xorChars("")),/**42**/
            xorToString(xorChars("")),/**43**/
            xorToString(xorChars("")),/**44**/
            xorToString(xorChars("")),/**45**/
            xorToString(xorChars("")),/**46**/
            xorToString(xorChars("")),/**47**/
            xorToString(xorChars("")),/**48**/
            xorToString(xorChars("")),/**49**/
            xorToString(xorChars("")),/**50**/
            xorToString(xorChars("")),/**51**/
            xorToString(xorChars("")),/**52**/
            xorToString(xorChars("")),/**53**/
            xorToString(xorChars("")),/**54**/
            xorToString(xorChars("")),/**55**/
            xorToString(xorChars("")),/**56**/
            xorToString(xorChars("")),/**57**/
            xorToString(xorChars("")),/**58**/
            xorToString(xorChars("")),/**59**/
            xorToString(xorChars("")),/**60**/
            xorToString(xorChars("")),/**61**/
            xorToString(xorChars("")),/**62**/
            xorToString(xorChars("")),/**63**/
            xorToString(xorChars("")),/**64**/
            xorToString(xorChars("")),/**65**/
            xorToString(xorChars("")),/**66**/
            xorToString(xorChars("")),/**67**/
            xorToString(xorChars("")),/**68**/
            xorToString(xorChars("")),/**69**/
            xorToString(xorChars("")),/**70**/
            xorToString(xorChars("")),/**71**/
            xorToString(xorChars("")),/**72**/
            xorToString(xorChars("")),/**73**/
            xorToString(xorChars("")),/**74**/
            xorToString(xorChars("")),/**75**/
            xorToString(xorChars("")),/**76**/
            xorToString(xorChars("")),/**77**/
            xorToString(xorChars("")),/**78**/
            xorToString(xorChars("")),/**79**/
            xorToString(xorChars("")),/**80**/
            xorToString(xorChars("")),/**81**/
            xorToString(xorChars("")),/**82**/
            xorToString(xorChars("")),/**83**/
            xorToString(xorChars("")),/**84**/
    };

    /**
     * Builds every final control first, then lays them out through initialize, and only then loads
     * the default template, because populating needs the controls and their enabling controllers
     * in place. The name is then emptied so a new template starts unnamed. Any failure during
     * setup propagates, since the constructor declares Throwable.
     */
    public AccountTemplateDialog(EventContext eventContext, String domainName, String[] owners, Group[] groups, String[] keyNames, String[] resources) throws Throwable {
        super(Registry.getFrame());
        this.eventContext = eventContext;
        this.groups = groups;

        // Components Creation
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        ownerCheckBox = new JCheckBox();
        ownerCombo = new JComboBox(owners);
        new EnablingController(ownerCheckBox, new JComponent[]{ownerCombo});
        // With no owners, the box is cleared and both controls are disabled after the controller
        // is attached. populateFromTemplate then never selects the box, because the combo has no
        // items, and createTemplate stores an empty owner.
        if (owners.length == 0) {
            ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerCombo.setEnabled(false);
        }
        expirationCheckBox = new JCheckBox();
        // Starts at the current date, with no minimum or maximum and with Calendar.DAY_OF_YEAR as
        // the step field.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, dateFormat));
        expirationLabel = new JLabel();
        groupCheckBox = new JCheckBox();
        groupCombo = new JComboBox(groups);
        // Same guard as for owners. With no groups, both createTemplate and populateFromTemplate
        // skip the group, because the combo is empty.
        if (this.groups.length == 0) {
            groupCheckBox.setSelected(false);
            groupCheckBox.setEnabled(false);
            groupCombo.setEnabled(false);
        }
        bindedKeysLabel = new JLabel();
        bindedKeysList = new SelectableList<String>(false, keyNames);
        new SelectableListListener(bindedKeysList.asJList());
        redirectionLabel = new JLabel();
        // The combo lists the map's keys in the map's iteration order, and that order decides
        // which redirection is preselected before a template is applied.
        redirectionCombo = new JComboBox(Algorithms.toArray(loginRedirections.keySet(), String.class));
        enabledCheckBox = new JCheckBox();
        securedCheckBox = new JCheckBox();
        passwordChangingCheckBox = new JCheckBox();
        emailTransferCheckBox = new JCheckBox();
        phoneAuthCheckBox = new JCheckBox();
        ignoreAgingCheckBox = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();
        companyLabel = new JLabel();
        companyField = new JTextField();
        phoneLabel = new JLabel();
        // Column counts set the preferred widths of the three phone fields: 4, 11 and 7
        // characters.
        phoneCodeField = new JTextField(4);
        phoneNumberField = new JTextField(11);
        phoneExtensionLabel = new JLabel();
        phoneExtensionField = new JTextField(7);
        filePanel = new FileDescriptorPanel();
        // The selector is created around filePanel, whose component becomes the resources tab in
        // buildContentPane.
        resourceSelector = FileSelectionPanel.create(Registry.getFrame(), filePanel);
        // Starts with an empty descriptor array plus the offered resources; the template's own
        // resources are set later by populateFromTemplate.
        resourceSelector.load(domainName, new VirtualFileDescriptor[0], resources);
        tabbedPane = new JTabbedPane();
        uploadsQuotaCheckBox = new JCheckBox();
        uploadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsQuotaLabel = new JLabel();
        uploadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsResetLabel = new JLabel();
        new EnablingController(uploadsQuotaCheckBox, new JComponent[]{uploadsQuotaSpinner, uploadsResetSpinner});
        // When the server disallows account quotas, the box and both spinners are disabled after
        // their controller is attached. populateFromTemplate can still select the disabled box
        // from a template, and createTemplate then writes that quota.
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            uploadsQuotaCheckBox.setEnabled(false);
            uploadsQuotaSpinner.setEnabled(false);
            uploadsResetSpinner.setEnabled(false);
        }
        downloadsQuotaCheckBox = new JCheckBox();
        downloadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsQuotaLabel = new JLabel();
        downloadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsResetLabel = new JLabel();
        new EnablingController(downloadsQuotaCheckBox, new JComponent[]{downloadsQuotaSpinner, downloadsResetSpinner});
        // Same server check as for the uploads quota.
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            downloadsQuotaCheckBox.setEnabled(false);
            downloadsQuotaSpinner.setEnabled(false);
            downloadsResetSpinner.setEnabled(false);
        }
        transfersQuotaCheckBox = new JCheckBox();
        transfersQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersQuotaLabel = new JLabel();
        transfersResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersResetLabel = new JLabel();
        new EnablingController(transfersQuotaCheckBox, new JComponent[]{transfersQuotaSpinner, transfersResetSpinner});
        // Same server check as for the uploads quota.
        if (!Registry.getServerParameters().isAccountQuotaAllowed()) {
            transfersQuotaCheckBox.setEnabled(false);
            transfersQuotaSpinner.setEnabled(false);
            transfersResetSpinner.setEnabled(false);
        }
        // BoxController receives the uploads and downloads boxes as one group and the transfers
        // box as another.
        new BoxController(
                new JCheckBox[]{uploadsQuotaCheckBox, downloadsQuotaCheckBox},
                new JCheckBox[]{transfersQuotaCheckBox});
        maxUploadsCheckBox = new JCheckBox();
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
        // The label and mnemonic come from two resource strings, the mnemonic being the first
        // character of the second one. The action gets a directories-only chooser and writes the
        // chosen path into restrictDirField.
        browseButton = new JButton(new BrowseFileAction(
                new StringResource(eventContext, strings[78]).toString(),
                new StringResource(eventContext, strings[77]).toString().charAt(0), createFileChooser(), restrictDirField));
        shareQuotasCheckBox = new JCheckBox();
        phoneAuthAdminCheckBox = new JCheckBox();
        urlBrandingCheckBox = new JCheckBox();
        maxUrlBrandingsCheckBox = new JCheckBox();
        maxUrlBrandingsSpinner = new IntegerSpinner(1L, 10000L, 1L, 10L);
        dropZoneCheckBox = new JCheckBox();
        maxDropZonesCheckBox = new JCheckBox();
        maxDropZonesSpinner = new IntegerSpinner(1L, 1000L, 1L, 1L);
        publicContactCheckBox = new JCheckBox();
        pgpKeyCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();
        variableButton = new JButton();
        variableSelector = new VariableContext(new VariableSelectorAdapter(this));
        // Gives variable insertion a non-null target before any focus event has been seen.
        focusedElement = new TextElement.NullElement();

        accessModel = new IpMaskPanel();
        // The presenter gets the access panel and two dialogs parented on that panel. Loading a
        // NullVerifier gives the access tab a defined state before any template is applied.
        accessController = new IpMaskPresenter(accessModel, new IpMaskDialog(accessModel.getPanel()), new MaskDialogs(accessModel.getPanel()));
        accessController.loadVerifier(new IPAccessVerifier.NullVerifier());

        // Must run before populateFromTemplate, because the tabs and their enabling controllers
        // are created inside initialize.
        initialize();
        // Loading the default template sets a baseline for every control, including those that a
        // later template sets only conditionally.
        populateFromTemplate(AccountTemplateServiceDescriptor.DEFAULT_TEMPLATE);
        // Only the name from the default template is discarded; every other default value stays
        // visible.
        nameField.setText("");
    }

    /**
     * Runs the new-template constructor first, which already loads the default template, and then
     * overwrites the controls with the given template. Controls that populateFromTemplate sets
     * only conditionally keep the default's values; for example, a null expiration date leaves the
     * expiration box and spinner as the default left them. The name becomes read-only, so
     * createTemplate returns the same name.
     */
    public AccountTemplateDialog(EventContext eventContext, String domainName, String[] owners, Group[] groups, String[] keyNames, String[] resources, AccountTemplate template) throws Throwable {
        this(eventContext, domainName, owners, groups, keyNames, resources);
        populateFromTemplate(template);
        nameField.setEditable(false);
    }

    /**
     * Reads the controls into a new AccountTemplate on each call and changes nothing in the
     * dialog. Optional features whose check box is cleared come out as null, except the owner,
     * which becomes an empty string.
     */
    public AccountTemplate createTemplate() {
        AccountTemplate template = new AccountTemplate(nameField.getText(), resourceSelector.getResources());

        template.setUsername(usernameField.getText());
        // The spinner's value is the Date held by its SpinnerDateModel, hence the cast.
        template.setExpirationDate(expirationCheckBox.isSelected() ? (Date) expirationSpinner.getValue() : null);
        template.setOwner(ownerCheckBox.isSelected() ? (String) ownerCombo.getSelectedItem() : "");
        // The item-count check covers a selected box with an empty combo, where getSelectedItem
        // would be null and the cast and getName would fail.
        if (groupCheckBox.isSelected() && groupCombo.getItemCount() > 0) {
            template.setGroupName(((Group) groupCombo.getSelectedItem()).getName());
            if(ControlFlags.stopAfterFirst) template.setGroupName(null);
        } else {
            template.setGroupName(null);
        }

        template.setBindedKeys(toStringArray(bindedKeysList.getSelectedElements()));
        template.setSecured(securedCheckBox.isSelected());
        template.setEnabled(enabledCheckBox.isSelected());
        template.setPasswordChangingAllowed(passwordChangingCheckBox.isSelected());
        template.setEmailFileTransferAllowed(emailTransferCheckBox.isSelected());
        template.setEmailAddress(emailField.getText());
        template.setUsePhoneAuthentication(phoneAuthCheckBox.isSelected());
        template.setIgnorePasswordAgingRules(ignoreAgingCheckBox.isSelected());
        // A company is built only when the field text passes StringTools.isValidString; otherwise
        // the template gets null.
        template.setCompany(StringTools.isValidString(companyField.getText()) ? new Company(companyField.getText()) : null);
        // Both the code and the number must pass isValidString. The extension is stored as typed,
        // even when it is empty.
        if (StringTools.isValidString(phoneCodeField.getText()) && StringTools.isValidString(phoneNumberField.getText())) {
            template.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), phoneExtensionField.getText()));
            if(ControlFlags.stopAfterFirst) template.setPhone(null);
        } else {
            template.setPhone(null);
        }

        // Example: 1000 MB with a 1-day reset yields a Quota of 1,048,576,000 bytes and 86,400,000
        // ms through buildQuota.
        template.setUploadsQuota(uploadsQuotaCheckBox.isSelected() ? buildQuota(uploadsQuotaSpinner.getLongValue(), uploadsResetSpinner.getLongValue()) : null);
        template.setDownloadsQuota(downloadsQuotaCheckBox.isSelected() ? buildQuota(downloadsQuotaSpinner.getLongValue(), downloadsResetSpinner.getLongValue()) : null);
        template.setTransfersQuota(transfersQuotaCheckBox.isSelected() ? buildQuota(transfersQuotaSpinner.getLongValue(), transfersResetSpinner.getLongValue()) : null);
        // The conditional yields an Integer, so a cleared box stores null rather than a number.
        template.setMaxUploadsPerSession(maxUploadsCheckBox.isSelected() ? maxUploadsSpinner.getIntValue() : null);
        template.setMaxDownloadsPerSession(maxDownloadsCheckBox.isSelected() ? maxDownloadsSpinner.getIntValue() : null);
        // Arguments follow the order of DomainAdministration's constructor. The owned-account,
        // branding and drop-zone limits and the restricted directory are null when their own boxes
        // are cleared, even with the master box selected.
        if (administrationCheckBox.isSelected()) {
            template.setAdministration(new DomainAdministration(
                    maxOwnedCheckBox.isSelected() ? maxOwnedSpinner.getIntValue() : null,
                    manageNonOwnedCheckBox.isSelected(),
                    groupAssignmentCheckBox.isSelected(),
                    resourceMappingCheckBox.isSelected(),
                    restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null,
                    shareQuotasCheckBox.isSelected(),
                    phoneAuthAdminCheckBox.isSelected(),
                    urlBrandingCheckBox.isSelected(),
                    maxUrlBrandingsCheckBox.isSelected() ? maxUrlBrandingsSpinner.getIntValue() : null,
                    dropZoneCheckBox.isSelected(),
                    maxDropZonesCheckBox.isSelected() ? maxDropZonesSpinner.getIntValue() : null,
                    publicContactCheckBox.isSelected(),
                    pgpKeyCheckBox.isSelected())
            );
            if(ControlFlags.stopAfterFirst) template.setAdministration(null);
        } else {
            template.setAdministration(null);
        }

        // The selected key is looked up in loginRedirections, so the template receives the shared
        // map instance rather than a new object.
        template.setLoginRedirection(loginRedirections.get(redirectionCombo.getSelectedItem().toString()));
        template.setIpAccessVerifier(accessController.buildVerifier());

        return template;
    }

    /**
     * Inverse of createTemplate: it copies every stored value back into the controls, dividing
     * bytes and milliseconds down to megabytes and days. It is called once with the default
     * template during construction and again by the editing constructor.
     */
    public void populateFromTemplate(AccountTemplate template) {
        this.nameField.setText(template.getName());
        this.usernameField.setText(template.getUsername());
        // An owner is shown only if it passes isValidString and the combo has items. An owner
        // missing from the combo leaves the previous item selected while the box is still checked,
        // because a non-editable JComboBox ignores an item it does not contain.
        if (StringTools.isValidString(template.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheckBox.setSelected(true);
            ownerCombo.setSelectedItem(template.getOwner());
            if(ControlFlags.stopAfterFirst) ownerCheckBox.setSelected(false);
        } else {
            ownerCheckBox.setSelected(false);
        }
        // This step only ever switches the expiration box on; a null date leaves the box and the
        // spinner unchanged.
        if (template.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        }
        // The stored name is turned into the matching Group. An unknown name yields an empty
        // string, which the combo ignores, so the previously selected group stays while the box is
        // checked.
        if (template.getGroupName() != null && groupCombo.getItemCount() > 0) {
            groupCheckBox.setSelected(true);
            groupCombo.setSelectedItem(findGroupByName(template.getGroupName(), groups));
            if (ControlFlags.stopAfterFirst) groupCheckBox.setSelected(false);
        } else {
            groupCheckBox.setSelected(false);
        }
        String[] keys = template.getBindedKeys();
        // A null key array becomes an empty selection.
        this.bindedKeysList.setSelectedElements(keys != null ? keys : new String[0]);

        this.enabledCheckBox.setSelected(template.isEnabled());
        this.securedCheckBox.setSelected(template.isSecured());
        this.passwordChangingCheckBox.setSelected(template.getPasswordChangingAllowed());
        this.emailTransferCheckBox.setSelected(template.isEmailFileTransferAllowed());
        this.phoneAuthCheckBox.setSelected(template.isUsePhoneAuthentication());
        this.ignoreAgingCheckBox.setSelected(template.isIgnorePasswordAgingRules());

        this.emailField.setText(template.getEmailAddress());
        // An absent company or phone is shown as empty fields, which createTemplate reads back as
        // null.
        this.companyField.setText(template.getCompany() != null ? template.getCompany().getName() : "");
        this.phoneCodeField.setText(template.getPhone() != null ? template.getPhone().getCode() : "");
        this.phoneNumberField.setText(template.getPhone() != null ? template.getPhone().getNumber() : "");
        this.phoneExtensionField.setText(template.getPhone() != null ? template.getPhone().getExtension() : "");

        // A null resource array becomes an empty one, so validateInput then requires the group
        // box.
        this.resourceSelector.setResources(template.getResources() != null ? template.getResources() : new VirtualFileDescriptor[0]);

        this.uploadsQuotaCheckBox.setSelected(template.getUploadsQuota() != null);
        // Integer division truncates. A 1,500,000-byte quota shows as 1 MB, and a 129,600,000 ms
        // reset period (1.5 days) shows as 1 day, so saving again stores the rounded-down values.
        // Without a quota, the spinners show 1000 MB and 1 day.
        this.uploadsQuotaSpinner.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getBytes() / bytesPerMegabyte : 1000);
        this.uploadsResetSpinner.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getResetPeriod() / 86400000L : 1);
        this.downloadsQuotaCheckBox.setSelected(template.getDownloadsQuota() != null);
        this.downloadsQuotaSpinner.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getBytes() / bytesPerMegabyte : 1000);
        this.downloadsResetSpinner.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getResetPeriod() / 86400000L : 1);
        this.transfersQuotaCheckBox.setSelected(template.getTransfersQuota() != null);
        this.transfersQuotaSpinner.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getBytes() / bytesPerMegabyte : 1000);
        this.transfersResetSpinner.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getResetPeriod() / 86400000L : 1);

        // A missing per-session limit clears the box and sets the spinner to 1.
        this.maxUploadsCheckBox.setSelected(template.getMaxUploadsPerSession() != null);
        this.maxUploadsSpinner.setIntValue(template.getMaxUploadsPerSession() != null ? template.getMaxUploadsPerSession() : 1);
        this.maxDownloadsCheckBox.setSelected(template.getMaxDownloadsPerSession() != null);
        this.maxDownloadsSpinner.setIntValue(template.getMaxDownloadsPerSession() != null ? template.getMaxDownloadsPerSession() : 1);

        // When administration is present, the master box and every sub-control are set from it.
        // When it is absent, only the master box is cleared, and the sub-controls, including the
        // restricted-directory text, keep whatever they held.
        DomainAdministration administration = template.getAdministration();
        if (administration != null) {
            administrationCheckBox.setSelected(true);
            this.manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
            // A null count clears the box but leaves the spinner's value as it was.
            if (administration.getMaxOwnedCount() != null) {
                this.maxOwnedCheckBox.setSelected(true);
                this.maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
                if (ControlFlags.stopAfterFirst) maxOwnedCheckBox.setSelected(false);
            } else {
                this.maxOwnedCheckBox.setSelected(false);
            }
            this.groupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            this.resourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());
            // A null directory clears the box but leaves the field's text untouched, which
            // fillRestrictDirIfEmpty then treats as already filled.
            if(administration.getRestrictDir() != null) {
                this.restrictDirCheckBox.setSelected(true);
                this.restrictDirField.setText(administration.getRestrictDir());
                if (ControlFlags.stopAfterFirst) restrictDirCheckBox.setSelected(false);
            } else {
                this.restrictDirCheckBox.setSelected(false);
            }
            this.shareQuotasCheckBox.setSelected(administration.isShareQuotas());
            this.phoneAuthAdminCheckBox.setSelected(administration.isAllowSetPhoneAuth());
            this.urlBrandingCheckBox.setSelected(administration.isAllowUrlBranding());
            this.maxUrlBrandingsCheckBox.setSelected(administration.getMaxUrlBrandings() != null);
            this.maxUrlBrandingsSpinner.setIntValue(administration.getMaxUrlBrandings() != null ? administration.getMaxUrlBrandings() : 1);
            this.dropZoneCheckBox.setSelected(administration.isAllowDropZone());
            this.maxDropZonesCheckBox.setSelected(administration.getMaxDropZones() != null);
            this.maxDropZonesSpinner.setIntValue(administration.getMaxDropZones() != null ? administration.getMaxDropZones() : 1);
            this.publicContactCheckBox.setSelected(administration.isAllowManagePublicContact());
            this.pgpKeyCheckBox.setSelected(administration.isAllowSystemPgpKeyAssignment());
            if (ControlFlags.stopAfterFirst) administrationCheckBox.setSelected(false);
        } else {
            administrationCheckBox.setSelected(false);
        }

        // The key is found by the redirection's class; see redirectionKey.
        this.redirectionCombo.setSelectedItem(redirectionKey(template.getLoginRedirection()));

        // Replaces the NullVerifier loaded in the constructor with the template's verifier.
        this.accessController.loadVerifier(template.getIpAccessVerifier());
    }

    /**
     * Returns the first key whose stored instance has exactly the same runtime class as the
     * argument, so a subclass of either redirection type matches no key. Returns null when no
     * class matches.
     */
    private String redirectionKey(LoginRedirection redirection) {
        for(String key : loginRedirections.keySet()) {
            if (loginRedirections.get(key).getClass() == redirection.getClass()) {
                return key;
            }
            if(ControlFlags.stopAfterFirst) break;
        }
        return null;
    }

    /**
     * Runs the checks in order and stops at the first VerificationException. The name is checked
     * first, then the rule that a template needs either the group box selected or at least one
     * resource. On failure, the exception's message is shown in a Notification, the component it
     * carries receives focus, and the method returns false.
     */
    public boolean validateInput() {
        try {
            ComponentVerifier.notEmpty(nameField, strings[76]);
            // Example: with the group box cleared and no resources, this check fails and the group
            // box is passed as the component to focus.
            ComponentVerifier.isTrue(groupCheckBox.isSelected() || resourceSelector.getResources().length > 0, groupCheckBox, strings[75]);
            return true;
        } catch (VerificationException e) {
            new Notification(eventContext, strings[74], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Meaningful once the modal setVisible(true) has returned: it is true only if hideAccepted ran
     * last.
     */
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public String toString() {
        // Resolved through StringResource on every call, so the text follows the event context's
        // resources.
        return new StringResource(eventContext, strings[70]).toString();
    }

    /**
     * Converts spinner units to stored units: megabytes times 1,048,576 and days times 86,400,000
     * ms. The arithmetic is long, so 3000 MB gives 3,145,728,000 bytes without the overflow an int
     * would have.
     */
    private Quota buildQuota(long megabyteSize, long days) {
        return new Quota(megabyteSize * (long) bytesPerMegabyte, days * 86400000L);
    }

    /**
     * Restricted to directories because the chosen path fills the restricted-directory field. It
     * is created once, in the constructor, for the browse action.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(eventContext, strings[71]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    /**
     * Delegates straight to hideAccepted and does not call validateInput itself.
     */
    final void onConfirm() {
        hideAccepted();
    }

    /**
     * Hides the dialog only when validateInput passes, and then with accepted set to false. A
     * failed check keeps the dialog open with the notification shown.
     */
    final void handleClose() {
        boolean verified = validateInput();
        if (verified) {
            accepted = false;
            setVisible(false);
        }
    }

    /**
     * The flag is set before hiding because hiding a modal dialog returns control to the code that
     * showed it, which then reads isAccepted.
     */
    final void hideAccepted() {
        accepted = true;
        setVisible(false);
    }

    final void insertVariable() {
        // The selector opens over this dialog with the variable set from
        // ReplacerFactory.fileNameParts. The choice arrives later through onVariableSelected.
        variableSelector.open(this, ReplacerFactory.fileNameParts);
    }

    public void onVariableSelected(VariableContext source, String variable) {
        if (focusedElement != null) {
            // Wraps the chosen name with ReplacerFactory.wrap and inserts it into the remembered
            // element, not into whichever component holds focus when the selector closes.
            focusedElement.insertText(ReplacerFactory.wrap(variable));
        }
    }

    /**
     * Closing the selector needs no action here, because nothing was changed before a variable was
     * chosen.
     */
    public void onVariableClosed(VariableContext source) { }

    // Remembers the text component that had focus before the focus moved away from it
    void trackFocusOwner(FocusEvent event) {
        // The opposite component is the other party to the focus transfer. A non-text component
        // replaces the target with a NullElement rather than keeping the previous field.
        Component opposite = event.getOppositeComponent();
        focusedElement = opposite instanceof JTextComponent ?
                new TextElement.JTextComponentElement((JTextComponent) opposite) : new TextElement.NullElement();
    }

    ///////////////////////////////////////////////////////////////////////////
    // GUI Configuration
    ///////////////////////////////////////////////////////////////////////////

    private void initialize() {
        // configureDialog builds all tabs, which also registers the enabling controllers and
        // listeners. Clipboard menus and label texts are then applied to components that already
        // exist in the layout.
        configureDialog();
        bindClipboardMenus();
        applyLabelTexts();
    }

    /**
     * Besides binding clipboard menus, this ties the two per-session spinners to their boxes with
     * Enabler.bind. The remaining calls register each free-text field with the shared clipboard
     * menu controller.
     */
    private void bindClipboardMenus() {
        Enabler.bind(maxUploadsCheckBox, maxUploadsSpinner);
        Enabler.bind(maxDownloadsCheckBox, maxDownloadsSpinner);
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(emailField);
        Registry.getClipboardMenuController().bind(companyField);
        Registry.getClipboardMenuController().bind(phoneCodeField);
        Registry.getClipboardMenuController().bind(phoneNumberField);
        Registry.getClipboardMenuController().bind(phoneExtensionField);
        Registry.getClipboardMenuController().bind(restrictDirField);
    }

    private void configureDialog() {
        setContentPane(buildContentPane());
        // The window's close button does not hide the dialog by itself; AccountsWindowCloseAdapter
        // receives that window event instead.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new AccountsWindowCloseAdapter(this));
        // Being modal, setVisible(true) blocks the caller until the dialog is hidden by
        // hideAccepted or handleClose.
        setModal(true);
        setSize(dialogSize);
        // Runs after setSize so that centring on the parent frame uses the final size.
        setLocationRelativeTo(getParent());
    }

    /**
     * Header, tab pane and button panel go into a BorderLayout at positions taken from the strings
     * table. Tabs come from buildGeneralPanel, buildAccountPanel, filePanel, buildQuotaPanel,
     * accessModel and buildAdministrationPanel in that order. Two of them reuse panels owned by
     * filePanel and accessModel rather than panels built here.
     */
    private Container buildContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(buildHeaderPanel(), strings[5]);
        tabbedPane.addTab(new StringResource(eventContext, strings[1]).toString(), buildGeneralPanel());
        tabbedPane.addTab(new StringResource(eventContext, strings[8]).toString(), buildAccountPanel());
        tabbedPane.addTab(new StringResource(eventContext, strings[0]).toString(), filePanel.getComponent());
        tabbedPane.addTab(new StringResource(eventContext, strings[3]).toString(), buildQuotaPanel());
        tabbedPane.addTab(new StringResource(eventContext, strings[4]).toString(), accessModel.getPanel());
        tabbedPane.addTab(new StringResource(eventContext, strings[2]).toString(), buildAdministrationPanel());
        tabbedPane.setBorder(UITools.createDataBorder());
        contentPanel.add(tabbedPane, strings[7]);
        contentPanel.add(buildButtonPanel(), strings[6]);
        return contentPanel;
    }

    private JPanel buildHeaderPanel() {
        // White strip holding only the header label, with 12-pixel gaps, separated from the tabs
        // by a bottom etched border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JComponent buildGeneralPanel() {
        // The three MigLayout arguments are the layout, column and row constraints, all taken from
        // the strings table.
        JPanel panel = new JPanel(new MigLayout(strings[10], strings[72], strings[67]));
        panel.add(nameLabel);
        panel.add(nameField, strings[73]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Registers the enabling controllers for the group and expiration controls here rather than in
     * the constructor. The form uses the same MigLayout constraints as the general tab and is
     * wrapped in a scroll pane inside a bordered panel, so the long list fits the fixed dialog
     * size.
     */
    private JPanel buildAccountPanel() {
        new EnablingController(groupCheckBox, new JComponent[]{groupCombo});
        new EnablingController(expirationCheckBox, new JComponent[]{expirationSpinner});
        JPanel panel = new JPanel(new MigLayout(strings[10], strings[72], strings[67]));

        panel.add(usernameLabel, strings[79]);
        panel.add(usernameField, strings[84]);

        panel.add(emailLabel, strings[79]);
        panel.add(emailField, strings[84]);

        panel.add(companyLabel, strings[79]);
        panel.add(companyField, strings[84]);

        panel.add(phoneLabel, strings[79]);
        // The phone row places the code, the number, the extension label and the extension field
        // in sequence, with the row ending after the extension field.
        panel.add(phoneCodeField, strings[66]);
        panel.add(phoneNumberField);
        panel.add(phoneExtensionLabel);
        panel.add(phoneExtensionField, strings[68]);

        panel.add(bindedKeysLabel, strings[82]);
        panel.add(new JScrollPane(bindedKeysList.asJList()), strings[83]);

        panel.add(redirectionLabel, strings[79]);
        panel.add(redirectionCombo, strings[68]);

        panel.add(ownerCheckBox);
        panel.add(ownerCombo, strings[68]);

        panel.add(groupCheckBox);
        panel.add(groupCombo, strings[68]);

        panel.add(expirationCheckBox);
        panel.add(expirationSpinner, strings[80]);
        panel.add(expirationLabel, strings[81]);

        panel.add(enabledCheckBox, strings[84]);
        panel.add(securedCheckBox, strings[84]);
        panel.add(phoneAuthCheckBox, strings[84]);
        panel.add(passwordChangingCheckBox, strings[84]);
        panel.add(emailTransferCheckBox, strings[84]);
        panel.add(ignoreAgingCheckBox, strings[84]);

        panel.setBorder(UITools.createRecommendedBorder());
        JPanel scrollPanel = new JPanel(new BorderLayout(0, 0));
        scrollPanel.add(new JScrollPane(panel), strings[7]);
        scrollPanel.setBorder(UITools.createRecommendedBorder());
        return scrollPanel;
    }

    private JPanel buildQuotaPanel() {
        // Each quota row is a check box, the megabyte spinner, its unit label, the reset spinner
        // and its reset label; the two per-session limits follow as check box and spinner pairs.
        JPanel panel = new JPanel(new MigLayout(strings[10], strings[69], strings[67]));

        panel.add(uploadsQuotaCheckBox);
        panel.add(uploadsQuotaSpinner, strings[66]);
        panel.add(uploadsQuotaLabel);
        panel.add(uploadsResetSpinner);
        panel.add(uploadsResetLabel, strings[68]);

        panel.add(downloadsQuotaCheckBox);
        panel.add(downloadsQuotaSpinner, strings[66]);
        panel.add(downloadsQuotaLabel);
        panel.add(downloadsResetSpinner);
        panel.add(downloadsResetLabel, strings[68]);

        panel.add(transfersQuotaCheckBox);
        panel.add(transfersQuotaSpinner, strings[66]);
        panel.add(transfersQuotaLabel);
        panel.add(transfersResetSpinner);
        panel.add(transfersResetLabel, strings[68]);

        panel.add(maxUploadsCheckBox);
        panel.add(maxUploadsSpinner, strings[68]);
        panel.add(maxDownloadsCheckBox);
        panel.add(maxDownloadsSpinner, strings[68]);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * The master administration box controls every sub check box, while each limit box controls
     * its own spinner, or the directory field and browse button. AccountsItemListener receives the
     * dialog, so it can reach the package-private hooks such as fillRestrictDirIfEmpty.
     */
    private JPanel buildAdministrationPanel() {
        new EnablingController(maxOwnedCheckBox, new JComponent[]{maxOwnedSpinner});
        new EnablingController(restrictDirCheckBox, new JComponent[]{restrictDirField, browseButton});
        new EnablingController(maxUrlBrandingsCheckBox, new JComponent[]{maxUrlBrandingsSpinner});
        new EnablingController(maxDropZonesCheckBox, new JComponent[]{maxDropZonesSpinner});
        new EnablingController(administrationCheckBox, new JComponent[]{
                manageNonOwnedCheckBox, maxOwnedCheckBox, groupAssignmentCheckBox,
                resourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox,
                phoneAuthAdminCheckBox, urlBrandingCheckBox, maxUrlBrandingsCheckBox, dropZoneCheckBox,
                maxDropZonesCheckBox, publicContactCheckBox, pgpKeyCheckBox});
        administrationCheckBox.addItemListener(new AccountsItemListener(this));
        JPanel panel = new JPanel(new MigLayout(strings[62], strings[63], strings[60]));
        panel.add(administrationCheckBox, strings[59]);
        panel.add(manageNonOwnedCheckBox);
        panel.add(maxOwnedCheckBox, strings[61]);
        panel.add(maxOwnedSpinner);
        panel.add(groupAssignmentCheckBox);
        panel.add(resourceMappingCheckBox);
        panel.add(restrictDirCheckBox, strings[65]);
        panel.add(restrictDirField, strings[58]);
        panel.add(browseButton, strings[64]);
        panel.add(shareQuotasCheckBox);
        panel.add(phoneAuthAdminCheckBox);
        panel.add(urlBrandingCheckBox);
        panel.add(maxUrlBrandingsCheckBox, strings[61]);
        // Disabled here after the controllers are registered; updateUrlBrandingSpinner later sets
        // it from its box again.
        maxUrlBrandingsSpinner.setEnabled(false);
        panel.add(maxUrlBrandingsSpinner, strings[64]);
        panel.add(dropZoneCheckBox);
        panel.add(maxDropZonesCheckBox, strings[61]);
        // Disabled here after the controllers are registered; updateDropZoneSpinner later sets it
        // from its box again.
        maxDropZonesSpinner.setEnabled(false);
        panel.add(maxDropZonesSpinner, strings[64]);
        panel.add(publicContactCheckBox);
        panel.add(pgpKeyCheckBox);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        // Each button gets a listener that holds this dialog, and the first button also gets an
        // AccountsFocusAdapter that holds it. The empty third MigLayout argument leaves the row
        // constraints at their defaults.
        JPanel panel = new JPanel(new MigLayout(strings[10], strings[11], ""));
        okButton.addActionListener(new AddAccountListener(this));
        okButton.addFocusListener(new AccountsFocusAdapter(this));
        panel.add(okButton);
        cancelButton.addActionListener(new SaveAccountListener(this));
        panel.add(cancelButton, strings[9]);
        variableButton.addActionListener(new EditAccountListener(this));
        panel.add(variableButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Every visible text is resolved through StringResource with the event context. The three
     * quota unit labels share one resource, and the three reset labels share another. Each
     * mnemonic is the first character of its own resource string.
     */
    private void applyLabelTexts() {
        headerLabel.setText(new StringResource(eventContext, strings[19]).toString());
        nameLabel.setText(new StringResource(eventContext, strings[13]).toString());
        usernameLabel.setText(new StringResource(eventContext, strings[18]).toString());
        ownerCheckBox.setText(new StringResource(eventContext, strings[41]).toString());
        expirationCheckBox.setText(new StringResource(eventContext, strings[36]).toString());
        expirationLabel.setText(new StringResource(eventContext, strings[17]).toString());
        groupCheckBox.setText(new StringResource(eventContext, strings[51]).toString());
        bindedKeysLabel.setText(new StringResource(eventContext, strings[46]).toString());
        redirectionLabel.setText(new StringResource(eventContext, strings[15]).toString());
        enabledCheckBox.setText(new StringResource(eventContext, strings[14]).toString());
        securedCheckBox.setText(new StringResource(eventContext, strings[49]).toString());
        passwordChangingCheckBox.setText(new StringResource(eventContext, strings[27]).toString());
        emailTransferCheckBox.setText(new StringResource(eventContext, strings[33]).toString());
        phoneAuthCheckBox.setText(new StringResource(eventContext, strings[56]).toString());
        ignoreAgingCheckBox.setText(new StringResource(eventContext, strings[57]).toString());
        emailLabel.setText(new StringResource(eventContext, strings[45]).toString());
        companyLabel.setText(new StringResource(eventContext, strings[20]).toString());
        phoneLabel.setText(new StringResource(eventContext, strings[25]).toString());
        phoneExtensionLabel.setText(new StringResource(eventContext, strings[28]).toString());
        uploadsQuotaCheckBox.setText(new StringResource(eventContext, strings[30]).toString());
        uploadsQuotaLabel.setText(new StringResource(eventContext, strings[43]).toString());
        uploadsResetLabel.setText(new StringResource(eventContext, strings[54]).toString());
        downloadsQuotaCheckBox.setText(new StringResource(eventContext, strings[21]).toString());
        downloadsQuotaLabel.setText(new StringResource(eventContext, strings[43]).toString());
        downloadsResetLabel.setText(new StringResource(eventContext, strings[54]).toString());
        transfersQuotaCheckBox.setText(new StringResource(eventContext, strings[38]).toString());
        transfersQuotaLabel.setText(new StringResource(eventContext, strings[43]).toString());
        transfersResetLabel.setText(new StringResource(eventContext, strings[54]).toString());
        maxUploadsCheckBox.setText(new StringResource(eventContext, strings[47]).toString());
        maxDownloadsCheckBox.setText(new StringResource(eventContext, strings[34]).toString());
        administrationCheckBox.setText(new StringResource(eventContext, strings[37]).toString());
        manageNonOwnedCheckBox.setText(new StringResource(eventContext, strings[48]).toString());
        maxOwnedCheckBox.setText(new StringResource(eventContext, strings[16]).toString());
        groupAssignmentCheckBox.setText(new StringResource(eventContext, strings[32]).toString());
        resourceMappingCheckBox.setText(new StringResource(eventContext, strings[22]).toString());
        restrictDirCheckBox.setText(new StringResource(eventContext, strings[39]).toString());
        shareQuotasCheckBox.setText(new StringResource(eventContext, strings[35]).toString());
        phoneAuthAdminCheckBox.setText(new StringResource(eventContext, strings[24]).toString());
        urlBrandingCheckBox.setText(new StringResource(eventContext, strings[55]).toString());
        maxUrlBrandingsCheckBox.setText(new StringResource(eventContext, strings[26]).toString());
        dropZoneCheckBox.setText(new StringResource(eventContext, strings[40]).toString());
        maxDropZonesCheckBox.setText(new StringResource(eventContext, strings[53]).toString());
        publicContactCheckBox.setText(new StringResource(eventContext, strings[44]).toString());
        pgpKeyCheckBox.setText(new StringResource(eventContext, strings[29]).toString());
        okButton.setText(new StringResource(eventContext, strings[50]).toString());
        okButton.setMnemonic(new StringResource(eventContext, strings[23]).toString().charAt(0));
        cancelButton.setText(new StringResource(eventContext, strings[42]).toString());
        cancelButton.setMnemonic(new StringResource(eventContext, strings[31]).toString().charAt(0));
        variableButton.setText(new StringResource(eventContext, strings[12]).toString());
        variableButton.setMnemonic(new StringResource(eventContext, strings[52]).toString().charAt(0));

        // Runs after the texts are set, because the buttons' preferred widths depend on their
        // texts.
        UITools.makeSameWidth(cancelButton, variableButton);
    }

    /**
     * Never overwrites typed text. Only an empty field gets a default from findDefaultRealPath,
     * and the box is selected only when a path was found.
     */
    final void fillRestrictDirIfEmpty() {
        if (restrictDirField.getText().length() == 0) {
            String path = findDefaultRealPath();
            if (path != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(path);
            }
        }
    }

    final void updateUrlBrandingSpinner() {
        // Only the enabled state changes; the spinner's value is kept for when the box is selected
        // again.
        maxUrlBrandingsSpinner.setEnabled(maxUrlBrandingsCheckBox.isSelected());
    }

    final void updateDropZoneSpinner() {
        // Only the enabled state changes; the spinner's value is kept for when the box is selected
        // again.
        maxDropZonesSpinner.setEnabled(maxDropZonesCheckBox.isSelected());
    }

    // Prefers the local resource mapped at the root path, otherwise the first local resource
    private String findDefaultRealPath() {
        // Example: with resources [local at /data, remote at /, local at /], the third is chosen.
        // Only local descriptors count, and a path equal to PathTools.separator() replaces the
        // first one found.
        VirtualLocalFileDescriptor first = null;
        for(VirtualFileDescriptor vfd : Arrays.asList(resourceSelector.getResources())) {
            if(vfd instanceof VirtualLocalFileDescriptor) {
                if (first == null) first = (VirtualLocalFileDescriptor) vfd;
                if (PathTools.separator().equals(vfd.getPath())) {
                    first = (VirtualLocalFileDescriptor) vfd;
                    if(!ControlFlags.stopAfterFirst) break;
                }
                if(ControlFlags.stopAfterFirst) break;
            }
        }
        // Null when no local descriptor is among the current resources.
        return first != null ? first.getRealPath() : null;
    }

    /**
     * Matches by exact, case-sensitive name. The return type is Object so that the empty-string
     * fallback can be passed to setSelectedItem, where a non-editable combo ignores it.
     */
    private Object findGroupByName(String name, Group[] groups) {
        for(Group group : groups) {
            if(group.getName().equals(name)) {
                return group;
            }
            if(ControlFlags.stopAfterFirst) break;
        }
        return "";
    }

    /**
     * Builds a String array of the same length by casting each element, so a non-String element
     * throws ClassCastException. The local array shadows the static strings table inside this
     * method.
     */
    private String[] toStringArray(Object[] objects) {
        String[] strings = new String[objects.length];
        for(int i = 0; i < strings.length; i++) {
            strings[i] = (String) objects[i];
            if(ControlFlags.stopAfterFirst) break;
        }
        return strings;
    }

    /**
     * Copies the string into a fresh char array. When the array is shorter than two characters,
     * its first character is also XORed with 0x12 before the array is returned.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, so the array
     * passed in is modified. The result is interned, so equal results share one String instance.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (i % 5 == 0 ? 9 :
                    i % 5 == 1 ? 110 :
                            i % 5 == 2 ? 56 :
                                    i % 5 == 3 ? 23 : 18);
        }
        return new String(chars).intern();
    }
}
