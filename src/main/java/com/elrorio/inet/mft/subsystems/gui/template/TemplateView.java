/*
 * Builds a modal Swing dialog for editing an account template: a white header, a tabbed area and a
 * button row. The general tab holds the name, and the details tab holds the username, the enabled
 * checkbox, the owner combo, the selectable key list, email and phone fields. The constructor runs
 * initialize, which builds the layout, sets the texts, configures the list and attaches the
 * listeners, in that order. open stores the controller and shows the dialog, and close hides and
 * disposes it. onConfirm, onBrowse and onCancel forward to that controller.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.vfs.FileDescriptorPanel;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.TextElement;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class TemplateView {
    /**
     * Table of resource keys and layout constraint strings, filled once in the static block below
     * and read by position, so moving an entry changes which label or constraint a builder
     * receives.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String[] strings;
    private static final String unusedString;

    static {
        // The length must cover the highest index read by the builders, which is 34.
        strings = new String[35];
        unusedString = decodeString(toCharArray(""));
        strings[0] = decodeString(toCharArray(""));
        strings[1] = decodeString(toCharArray(""));
        strings[2] = decodeString(toCharArray(""));
        strings[3] = decodeString(toCharArray(""));
        strings[4] = decodeString(toCharArray(""));
        strings[5] = decodeString(toCharArray(""));
        strings[6] = decodeString(toCharArray(""));
        strings[7] = decodeString(toCharArray(""));
        strings[8] = decodeString(toCharArray(""));
        strings[9] = decodeString(toCharArray(""));
        strings[10] = decodeString(toCharArray(""));
        strings[11] = decodeString(toCharArray(""));
        strings[12] = decodeString(toCharArray(""));
        strings[13] = decodeString(toCharArray(""));
        strings[14] = decodeString(toCharArray(""));
        strings[15] = decodeString(toCharArray(""));
        strings[16] = decodeString(toCharArray(""));
        strings[17] = decodeString(toCharArray(""));
        strings[18] = decodeString(toCharArray(""));
        strings[19] = decodeString(toCharArray(""));
        strings[20] = decodeString(toCharArray(""));
        strings[21] = decodeString(toCharArray(""));
        strings[22] = decodeString(toCharArray(""));
        strings[23] = decodeString(toCharArray(""));
        strings[24] = decodeString(toCharArray(""));
        strings[25] = decodeString(toCharArray(""));
        strings[26] = decodeString(toCharArray(""));
        strings[27] = decodeString(toCharArray(""));
        strings[28] = decodeString(toCharArray(""));
        strings[29] = decodeString(toCharArray(""));
        strings[30] = decodeString(toCharArray(""));
        strings[31] = decodeString(toCharArray(""));
        strings[32] = decodeString(toCharArray(""));
        strings[33] = decodeString(toCharArray(""));
        strings[34] = decodeString(toCharArray(""));
    }

    /**
     * Initial dialog size in pixels, applied in configureDialog before the dialog is centred on
     * its owner.
     */
    private static final Dimension SIZE = new Dimension(600, 500);
    /**
     * 1024 × 1024 bytes.
     */
    private static final int MEGABYTE = 1048576;
    /**
     * Instance initializers run after the static block, so strings[24] is already filled when this
     * Resources object is created.
     */
    private final Resources resources = new Resources(strings[24]);
    private final JLabel headerLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel usernameLabel = new JLabel();
    private final JTextField usernameField = new JTextField();
    private final JCheckBox enabledCheckBox = new JCheckBox();
    private final JComboBox ownerComboBox = new JComboBox();
    private final JLabel keysLabel = new JLabel();
    private final JLabel emailLabel = new JLabel();
    private final JTextField emailField = new JTextField();
    private final JLabel phoneLabel = new JLabel();
    /**
     * The 5 and 15 are column counts, which Swing uses to compute each field's preferred width.
     */
    private final JTextField phoneCodeField = new JTextField(5);
    private final JTextField phoneNumberField = new JTextField(15);
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final JButton actionButton = new JButton();
    private final JButton okButton = new JButton();
    private final JButton cancelButton = new JButton();
    /**
     * Owned by the application frame from Registry; configureDialog centres the dialog on this
     * parent.
     */
    private final JDialog dialog = UITools.createDialog(Registry.getFrame());
    private final FileDescriptorPanel vfsPanel = new FileDescriptorPanel();
    /**
     * Package-visible so SelectionKeyListener can read the highlighted index from the underlying
     * JList.
     */
    final SelectableList<String> keyList = new SelectableList<String>(new String[0], false);
    /**
     * Null until open is called, so onConfirm, onBrowse or onCancel before open would throw a
     * NullPointerException.
     */
    private TemplateController controller;
    /**
     * Starts as a NullElement, so insertText before any focus change goes to that element and not
     * to a null reference.
     */
    private TextElement focusedText = new TextElement.NullElement();
    public static boolean sharedFlag;

    public TemplateView() {
        boolean flag = sharedFlag;
        initialize();
        if (flag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * The controller is stored before setVisible because the dialog is modal: setVisible blocks
     * until close, and any events during that time need the controller.
     */
    public void open(TemplateController vfsManagerTemplateController) {
        Assert.notNull(vfsManagerTemplateController);
        controller = vfsManagerTemplateController;
        dialog.setVisible(true);
    }

    /**
     * Hiding and then disposing releases the dialog's native window resources.
     */
    public void close() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    /**
     * The dialog uses DO_NOTHING_ON_CLOSE, so a window close is routed here and treated exactly
     * like the Cancel action.
     */
    public void onClose() {
        onCancel();
    }

    public void showInvalidNameError() {
        boolean flag = sharedFlag;
        // Shows an error built from two resource texts, then moves focus back to the name field so
        // the user can correct it.
        MessageDialog.showError(dialog, resources.getString(strings[23]), resources.getString(strings[22]));
        nameField.requestFocus();
        if (AbstractEvent.flipped) {
            sharedFlag = !flag;
        }
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    public boolean isEnabled() {
        return enabledCheckBox.isSelected();
    }

    /**
     * Sets the checked state only; whether the user can click the box is controlled by
     * setCheckboxEnabled.
     */
    public void setEnabled(boolean enabled) {
        enabledCheckBox.setSelected(enabled);
    }

    public String getOwner() {
        // Requires a selected item: getSelectedItem() returns null when nothing is selected, and
        // toString would then throw.
        return ownerComboBox.getSelectedItem().toString();
    }

    public void setOwner(String owner) {
        // For a non-editable combo, an owner that is not among the items leaves the current
        // selection unchanged.
        ownerComboBox.setSelectedItem(owner);
    }

    public void setOwnerEnabled(boolean enabled) {
        ownerComboBox.setEnabled(enabled);
    }

    public void setCheckboxEnabled(boolean enabled) {
        enabledCheckBox.setEnabled(enabled);
    }

    public String getEmail() {
        return emailField.getText();
    }

    public void setEmail(String email) {
        emailField.setText(email);
    }

    public String getPhoneCode() {
        return phoneCodeField.getText();
    }

    public void setPhoneCode(String phoneCode) {
        phoneCodeField.setText(phoneCode);
    }

    public String getPhoneNumber() {
        return phoneNumberField.getText();
    }

    public void setPhoneNumber(String phoneNumber) {
        phoneNumberField.setText(phoneNumber);
    }

    public String getDescription() {
        return null;
    }

    public void setDescription(String description) {

    }

    public String[] getSelectedKeys() {
        String[] selectedKeys = keyList.getSelectedElements();
        // Returns a new array of the same length, filled by ArrayTools.copy from the list's
        // selected elements.
        return ArrayTools.copy(selectedKeys, new String[selectedKeys.length]);
    }

    public void setSelectedKeys(String[] bindedKeys) {
        // resetView passes an empty array here to clear every key selection.
        keyList.setSelectedElements(bindedKeys);
    }

    public long getSize() {
        return 0L;
    }

    public void setSize(long size) {

    }

    public Quota getQuota() {
        return null;
    }

    public void setQuota(Quota quota) {

    }

    public Quota getUserQuota() {
        return null;
    }

    public void setUserQuota(Quota quota) {

    }

    public Quota getFolderQuota() {
        return null;
    }

    public void setFolderQuota(Quota quota) {

    }

    public boolean isRecursive() {
        return false;
    }

    public void setRecursive(boolean recursive) {

    }

    public boolean isHidden() {
        return false;
    }

    public void setHidden(boolean hidden) {

    }

    public boolean isReadOnly() {
        return false;
    }

    public void setReadOnly(boolean readOnly) {

    }

    public boolean isLocked() {
        return false;
    }

    public void setLocked(boolean locked) {

    }

    public boolean isSecure() {
        return false;
    }

    public void setSecure(boolean secure) {

    }

    public VirtualFileDescriptor[] getFiles() {
        return new VirtualFileDescriptor[0];
    }

    public void setFiles(VirtualFileDescriptor[] vfileDescriptors) {

    }

    public Integer getLimit() {
        return null;
    }

    public void setLimit(Integer limit) {

    }

    public boolean isActive() {
        return false;
    }

    public void setActive(boolean active) {

    }

    public boolean isSuspended() {
        return false;
    }

    public void setSuspended(boolean suspended) {

    }

    public boolean isAllowed() {
        return false;
    }

    public void setAllowed(boolean allowed) {

    }

    public String getPath() {
        return null;
    }

    public void setPath(String path) {

    }

    public boolean isWritable() {
        return false;
    }

    public void setWritable(boolean writable) {

    }

    public boolean isDeletable() {
        return false;
    }

    public void setDeletable(boolean deletable) {

    }

    public void insertText(String text) {
        // Writes into the element that onFocusLost last recorded; when focus last went to a
        // non-text component, this is a NullElement.
        focusedText.insertText(text);
    }

    public void onConfirm() {
        controller.onAdd(this);
    }

    public void onBrowse() {
        controller.onBrowse(this);
    }

    public void onCancel() {
        controller.onCancel(this);
    }

    public void onFocusLost(FocusEvent e) {
        // For a focus-lost event, the opposite component is the one gaining focus. It is null when
        // focus leaves the application, and then the instanceof test fails and a NullElement is
        // used.
        Component opposite = e.getOppositeComponent();
        focusedText = opposite instanceof JTextComponent ? new TextElement.JTextComponentElement((JTextComponent) opposite) : new TextElement.NullElement();
    }

    public void toggleSelection(int i) {
        // The index comes from getSelectedIndex, which is -1 when no row is highlighted; it is
        // passed through unchanged.
        keyList.toggleSelection(i);
    }

    public void setComboEnabled(boolean enabled) {
        setOwnerEnabled(enabled);
    }

    private void initialize() {
        // The content pane must exist before setTexts, because tab titles are set by index on tabs
        // created during building; listeners are attached last, once all components are in place.
        configureDialog();
        setTexts();
        configureList();
        bindListeners();
    }

    private void configureList() {
        // Single selection keeps exactly one highlighted row, and SelectionKeyListener passes that
        // row's index to toggleSelection.
        keyList.asJList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        keyList.asJList().setLayoutOrientation(JList.VERTICAL);
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // The close button does nothing by itself; the WindowCloseListener attached in
        // bindListeners handles the close.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Modal, so open does not return until the dialog is hidden.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Runs after setSize, so centring uses the final dialog size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindListeners() {
        dialog.addWindowListener(new WindowCloseListener(this));
        enabledCheckBox.addItemListener(new CheckBoxItemListener(this));
        keyList.asJList().addMouseListener(new ListMouseListener(this));
        keyList.asJList().addKeyListener(new SelectionKeyListener(this));
        actionButton.addActionListener(new ActionButtonListener(this));
        actionButton.addFocusListener(new ActionButtonFocusListener(this));
        okButton.addActionListener(new OkButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));
        // Binds Enter and Escape on the tabbed pane to the OK and Cancel buttons' actions.
        setupStrokes();
        // Attaches the shared clipboard menu to each of the five editable text fields.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(emailField);
        Registry.getClipboardMenuController().bind(phoneCodeField);
        Registry.getClipboardMenuController().bind(phoneNumberField);

    }

    private JPanel buildContentPane() {
        // Header, tabs and button row are placed with BorderLayout constraint strings taken from
        // the table.
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(buildHeader(), strings[33]);
        contentPane.add(buildTabs(), strings[32]);
        contentPane.add(buildButtonPanel(), strings[34]);
        return contentPane;
    }

    private JPanel buildHeader() {
        // Left-aligned flow with 12-pixel gaps; the white background and bottom etched border set
        // the header apart from the tabs.
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        header.setBackground(Color.WHITE);
        header.add(headerLabel);
        header.setBorder(new ButtomEtchedBorder());
        return header;
    }

    private JComponent buildTabs() {
        JPanel tabs = new JPanel(new BorderLayout(0, 0));
        // Tabs are added with empty titles; setTexts fills them later by index, so the order of
        // these addTab calls decides which title each tab gets.
        tabbedPane.addTab("", buildGeneralTab());
        tabbedPane.addTab("", buildDetailsTab());
        tabs.add(tabbedPane, strings[32]);
        tabs.setBorder(UITools.createRecommendedBorder());
        return tabs;
    }

    private JComponent buildGeneralTab() {
        // MigLayout takes layout, column and row constraints in that order; the general and
        // details tabs share the same three strings, so they line up alike.
        JPanel generalPanel = new JPanel(new MigLayout(strings[19], strings[28], strings[31]));
        generalPanel.add(nameLabel);
        generalPanel.add(nameField, strings[26]);
        generalPanel.setBorder(UITools.createRecommendedBorder());
        return generalPanel;
    }

    private JComponent buildDetailsTab() {
        JPanel detailsPanel = new JPanel(new MigLayout(strings[19], strings[28], strings[31]));
        detailsPanel.add(usernameLabel);
        detailsPanel.add(usernameField, strings[26]);
        detailsPanel.add(enabledCheckBox);
        detailsPanel.add(ownerComboBox, strings[25]);
        detailsPanel.add(keysLabel);
        detailsPanel.add(new JScrollPane(keyList.asJList()), strings[29]);
        // An empty label fills a layout cell with the same constraint as the owner combo.
        detailsPanel.add(new JLabel(), strings[25]);
        detailsPanel.add(emailLabel);
        detailsPanel.add(emailField, strings[26]);
        detailsPanel.add(phoneLabel);
        detailsPanel.add(phoneCodeField, strings[30]);
        detailsPanel.add(phoneNumberField, strings[27]);
        detailsPanel.setBorder(UITools.createRecommendedBorder());
        return detailsPanel;
    }

    private JPanel buildButtonPanel() {
        // The button row has no row constraints; only the OK button gets an extra cell constraint.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[19], strings[20], ""));
        buttonPanel.add(actionButton);
        buttonPanel.add(okButton, strings[21]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createButtonsBorder());
        return buttonPanel;
    }

    private void setupStrokes() {
        UITools.setupStroke(tabbedPane, KeyEvent.VK_ENTER, strings[1], okButton.getAction());
        UITools.setupStroke(tabbedPane, KeyEvent.VK_ESCAPE, strings[0], cancelButton.getAction());
    }

    private void setTexts() {
        headerLabel.setText(resources.getString(strings[2]));
        tabbedPane.setTitleAt(0, resources.getString(strings[11]));
        tabbedPane.setTitleAt(1, resources.getString(strings[4]));
        tabbedPane.setTitleAt(2, resources.getString(strings[17]));
        nameLabel.setText(resources.getString(strings[10]));
        usernameLabel.setText(resources.getString(strings[14]));
        enabledCheckBox.setText(resources.getString(strings[5]));
        keysLabel.setText(resources.getString(strings[7]));
        emailLabel.setText(resources.getString(strings[18]));
        phoneLabel.setText(resources.getString(strings[12]));
        dialog.setTitle(resources.getString(strings[9]));
        actionButton.setText(resources.getString(strings[16]));
        actionButton.setMnemonic(resources.getChar(strings[13]));
        okButton.setText(resources.getString(strings[15]));
        okButton.setMnemonic(resources.getChar(strings[8]));
        cancelButton.setText(resources.getString(strings[3]));
        cancelButton.setMnemonic(resources.getChar(strings[6]));
        // Runs after both button texts are set, so the shared width is computed from the final
        // labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private static char[] toCharArray(String str) {
        char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x07);
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, working in place
     * on the given array. It then interns the result so equal texts share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x29 : i % 5 == 1 ? 0x37 : i % 5 == 2 ? 0x0A : i % 5 == 3 ? 0x17 : 0x07));
        }
        return new String(chars).intern();
    }
}
