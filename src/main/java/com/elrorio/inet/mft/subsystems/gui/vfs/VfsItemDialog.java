/*
 * Builds a modal Swing dialog for editing one virtual file system item: a name, either a typed
 * path or an entry picked from a list, copy and attribute checkboxes, and buttons for browsing,
 * encryption, DLP rules, permissions and variables. The constructor creates every component, and
 * init lays them out, labels them and wires their listeners. Callers fill values through the
 * setters, call show with a VfsItemDialogListener, and read results back through the getters. Each
 * button press is forwarded to that listener with this dialog as the argument. Two flags,
 * dlpEnabled and sharingEnabled, gate the encryption and DLP checkboxes in the setters, in
 * updateEnabledState and in the Enabler bindings.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.TextElement;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import com.elrorio.inet.vfs.PathTools;

import net.miginfocom.swing.MigLayout;

public class VfsItemDialog
{

    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JRadioButton pathRadio;
    private final JTextField pathField;
    private final JButton browseButton;
    private final JRadioButton selectRadio;
    private final JComboBox itemCombo;
    private final JCheckBox includeSubfoldersCheck;
    private final JCheckBox overwriteCheck;
    private final JCheckBox encryptionCheck;
    private final JButton encryptionButton;
    private final JCheckBox dlpCheck;
    private final JButton dlpButton;
    private final JCheckBox hiddenCheck;
    private final JCheckBox readOnlyCheck;
    private final JButton permissionsButton;
    private final JButton variablesButton;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Assigned only by show; each on-prefixed forwarding method dereferences it, so none of them
     * may run before show has been called.
     */
    private VfsItemDialogListener listener;
    private final Resources resources;
    /**
     * Target of insertText; trackFocusOwner replaces it at each reported focus change, and it is
     * never null because a NullElement is used whenever no text component is involved.
     */
    private TextElement focusedElement;
    /**
     * Package-private so DlpEnabledCondition can read it; despite its name it gates the encryption
     * checkbox in setDlpEnabled and updateEnabledState, not the DLP checkbox.
     */
    boolean dlpEnabled;
    /**
     * Gates the DLP checkbox in setSharingEnabled and updateEnabledState; a
     * SharingEnabledCondition built from this dialog is bound to the DLP controls.
     */
    boolean sharingEnabled;


    /**
     * Fixed size, applied in configureDialog before the dialog is centred on its parent.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(500, 530);

    /**
     * Every final component is created before init runs, because the layout, text and listener
     * steps inside init all use these fields; focusedElement starts as a NullElement, so
     * insertText has a target before any focus change.
     */
    public VfsItemDialog(Component owner)
    {
        this.resources = new Resources(encodedStrings[36]);
        this.dialog = UITools.createDialog(owner);
        this.headerLabel = new JLabel();
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.pathRadio = new JRadioButton();
        this.pathField = new JTextField();
        this.browseButton = new JButton();
        this.selectRadio = new JRadioButton();
        this.itemCombo = new JComboBox();
        this.includeSubfoldersCheck = new JCheckBox();
        this.overwriteCheck = new JCheckBox();
        this.encryptionCheck = new JCheckBox();
        this.encryptionButton = new JButton();
        this.dlpCheck = new JCheckBox();
        this.dlpButton = new JButton();
        this.hiddenCheck = new JCheckBox();
        this.readOnlyCheck = new JCheckBox();
        this.permissionsButton = new JButton();
        this.variablesButton = new JButton();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.focusedElement = new TextElement.NullElement();

        init();
    }


    public JDialog getDialog()
    {
        return this.dialog;
    }

    /**
     * The listener is stored before setVisible because the dialog is modal: setVisible(true)
     * blocks until the dialog is hidden or disposed, and the button handlers need the listener
     * while it is open. Assert.notNull rejects a null listener before anything is shown.
     */
    public void show(VfsItemDialogListener listener)
    {
        Assert.notNull(listener);
        this.listener = listener;
        this.dialog.setVisible(true);
    }

    /**
     * Disposing a modal dialog also ends the setVisible call that is blocked inside show.
     */
    public void close()
    {
        this.dialog.dispose();
    }


    public String getName()
    {
        return this.nameField.getText();
    }

    /**
     * A null or empty name becomes the path separator, the same default that resetToDefaults
     * writes; for example, setName("") shows the separator.
     */
    public void setName(String name)
    {
        this.nameField.setText(name != null && name.length() > 0 ? name : PathTools.separator());
    }

    public String getPath()
    {
        return this.pathField.getText();
    }

    public void setPath(String path)
    {
        this.pathField.setText(path);
    }

    public void setPathRadio(boolean state)
    {
        this.pathRadio.setSelected(state);
    }

    public boolean isPathRadio()
    {
        return this.pathRadio.isSelected();
    }

    /**
     * Replaces the combo contents and then recomputes enabled states. updateEnabledState runs
     * first, so the path-side controls follow the current radio. selectRadio is enabled only when
     * at least one item exists, and the combo only when items exist and selectRadio is selected.
     * For example, setItems() with no arguments disables both, even if selectRadio was already
     * selected.
     */
    public void setItems(String... items)
    {
        this.itemCombo.removeAllItems();
        for (String item : items)
        {
            this.itemCombo.addItem(item);
        }
        updateEnabledState(this.pathRadio.isSelected());
        boolean nonEmpty = this.itemCombo.getItemCount() > 0;
        this.selectRadio.setEnabled(nonEmpty);
        setItemsEnabled(nonEmpty && this.selectRadio.isSelected());
    }

    /**
     * Expects a selection to exist: JComboBox returns null from getSelectedItem when nothing is
     * selected, and toString is then called on that result.
     */
    public String getSelectedItem()
    {
        return this.itemCombo.getSelectedItem().toString();
    }

    /**
     * The combo is made non-editable in applyInitialState, and a non-editable JComboBox ignores a
     * value that is not in its list, leaving the selection unchanged.
     */
    public void setSelectedItem(String value)
    {
        this.itemCombo.setSelectedItem(value);
    }

    public void setSelectRadio(boolean state)
    {
        this.selectRadio.setSelected(state);
    }

    public boolean isSelectRadio()
    {
        return this.selectRadio.isSelected();
    }

    public boolean isIncludeSubfolders()
    {
        return this.includeSubfoldersCheck.isSelected();
    }

    public void setIncludeSubfolders(boolean state)
    {
        this.includeSubfoldersCheck.setSelected(state);
    }

    public boolean isOverwrite()
    {
        return this.overwriteCheck.isSelected();
    }

    public void setOverwrite(boolean state)
    {
        this.overwriteCheck.setSelected(state);
    }

    public boolean isReadOnly()
    {
        return this.readOnlyCheck.isSelected();
    }

    public void setReadOnly(boolean state)
    {
        this.readOnlyCheck.setSelected(state);
    }

    public boolean isHidden()
    {
        return this.hiddenCheck.isSelected();
    }

    public void setHidden(boolean state)
    {
        this.hiddenCheck.setSelected(state);
    }

    public boolean isEncryption()
    {
        return this.encryptionCheck.isSelected();
    }

    public void setEncryption(boolean state)
    {
        this.encryptionCheck.setSelected(state);
    }

    /**
     * Enables the encryption checkbox from the flag alone and, unlike updateEnabledState, does not
     * consult pathRadio. The encryption button is enabled only when the checkbox is also selected;
     * for example, setDlpEnabled(true) with the box unchecked enables the box but leaves the
     * button disabled.
     */
    public void setDlpEnabled(boolean value)
    {
        dlpEnabled = value;
        this.encryptionCheck.setEnabled(value);
        this.encryptionButton.setEnabled(value && this.encryptionCheck.isSelected());
    }
    
    public boolean isDlp()
    {
        return this.dlpCheck.isSelected();
    }

    public void setDlp(boolean state)
    {
        this.dlpCheck.setSelected(state);
    }

    /**
     * Same pattern as setDlpEnabled, applied to the DLP checkbox and its rules button and driven
     * by sharingEnabled.
     */
    public void setSharingEnabled(boolean value)
    {
        sharingEnabled = value;
        this.dlpCheck.setEnabled(value);
        this.dlpButton.setEnabled(value && this.dlpCheck.isSelected());
    }

    /**
     * Inserts into whatever trackFocusOwner last recorded from the Variables button's focus
     * events; if that was a NullElement, no text component receives the text.
     */
    public void insertText(String text)
    {
        this.focusedElement.insertText(text);
    }

    /**
     * Restores field values only; it does not call updateEnabledState and does not touch the
     * combo's items, so enabled states are left as they were.
     */
    public void resetToDefaults()
    {
        this.nameField.setText(PathTools.separator());
        this.pathField.setText("");
        this.pathRadio.setSelected(true);
        this.selectRadio.setSelected(false);
        this.includeSubfoldersCheck.setSelected(true);
        this.overwriteCheck.setSelected(true);
        this.encryptionCheck.setSelected(false);
        this.dlpCheck.setSelected(false);
        this.readOnlyCheck.setSelected(false);
        this.hiddenCheck.setSelected(false);
    }


    /**
     * Enables or disables only the combo; setItems calls it with the combined rule that items
     * exist and selectRadio is selected.
     */
    protected void setItemsEnabled(boolean enabled)
    {
        this.itemCombo.setEnabled(enabled);
    }

    /**
     * Sets the path-side controls directly from pathSelected. The encryption and DLP checkboxes
     * also need their flag; for example, pathSelected true with dlpEnabled false leaves
     * encryptionCheck disabled. The encryption and DLP buttons are not changed here.
     */
    protected void updateEnabledState(boolean pathSelected)
    {
        this.pathField.setEnabled(pathSelected);
        this.browseButton.setEnabled(pathSelected);
        this.includeSubfoldersCheck.setEnabled(pathSelected);
        this.overwriteCheck.setEnabled(pathSelected);
        this.encryptionCheck.setEnabled(pathSelected && dlpEnabled);
        this.dlpCheck.setEnabled(pathSelected && sharingEnabled);
    }

    /**
     * This and the following on-prefixed methods each pass this dialog to the listener, which then
     * reads and writes values through the public accessors; all of them need show to have run
     * first.
     */
    protected void onBrowse()
    {
        this.listener.onBrowse(this);
    }

    protected void onPermissions()
    {
        this.listener.onPermissions(this);
    }

    protected void onDlpRules()
    {
        this.listener.onDlpRules(this);
    }

    protected void onEncryption()
    {
        this.listener.onEncryption(this);
    }

    protected void onOk()
    {
        this.listener.onOk(this);
    }

    protected void onCancel()
    {
        this.listener.onCancel(this);
    }

    protected void onVariables()
    {
        this.listener.onVariables(this);
    }

    /**
     * Records the component on the other side of the focus change. A non-text component, or a null
     * opposite (instanceof is false for null), gives a NullElement.
     */
    protected void trackFocusOwner(FocusEvent event)
    {
        Component component = event.getOppositeComponent();
        this.focusedElement = component instanceof JTextComponent ?
                new TextElement.JTextComponentElement((JTextComponent) component) :
                new TextElement.NullElement();
    }


    /**
     * The order matters: configureDialog installs the content pane that setupKeyStrokes, reached
     * from bindListeners, casts to JComponent and binds keys on, and applyInitialState selects
     * pathRadio before the Enabler bindings are created.
     */
    private void init()
    {
        configureDialog();
        applyTexts();
        applyInitialState();
        bindListeners();
    }

    private void configureDialog()
    {
        this.dialog.setContentPane(buildContentPane());
        // Closing the window does nothing by itself; the window listener added in bindListeners
        // receives the closing event instead.
        this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Being modal makes show block inside setVisible until the dialog goes away.
        this.dialog.setModal(true);
        this.dialog.setSize(DIALOG_SIZE);
        // Runs after setSize because centring on the parent uses the dialog's current size.
        this.dialog.setLocationRelativeTo(this.dialog.getParent());
    }

    private void applyTexts()
    {
        // Every title, label and mnemonic is looked up in the resources bundle, using keys taken
        // from the string table.
        this.dialog.setTitle(this.resources.getString(encodedStrings[24]));
        this.headerLabel.setText(this.resources.getString(encodedStrings[35]));
        this.nameLabel.setText(this.resources.getString(encodedStrings[14]));
        this.pathRadio.setText(this.resources.getString(encodedStrings[29]));
        this.browseButton.setText(this.resources.getString(encodedStrings[33]));
        this.browseButton.setMnemonic(this.resources.getChar(encodedStrings[16]));
        this.selectRadio.setText(this.resources.getString(encodedStrings[21]));
        this.includeSubfoldersCheck.setText(this.resources.getString(encodedStrings[30]));
        this.overwriteCheck.setText(this.resources.getString(encodedStrings[15]));
        this.encryptionCheck.setText(this.resources.getString(encodedStrings[22]));
        this.encryptionButton.setText(this.resources.getString(encodedStrings[20]));
        this.dlpCheck.setText(this.resources.getString(encodedStrings[13]));
        this.dlpButton.setText(this.resources.getString(encodedStrings[26]));
        this.hiddenCheck.setText(this.resources.getString(encodedStrings[28]));
        this.readOnlyCheck.setText(this.resources.getString(encodedStrings[19]));
        this.permissionsButton.setText(this.resources.getString(encodedStrings[34]));
        this.permissionsButton.setMnemonic(this.resources.getChar(encodedStrings[32]));
        this.variablesButton.setText(this.resources.getString(encodedStrings[17]));
        this.variablesButton.setMnemonic(this.resources.getChar(encodedStrings[18]));
        this.okButton.setText(this.resources.getString(encodedStrings[23]));
        this.okButton.setMnemonic(this.resources.getChar(encodedStrings[31]));
        this.cancelButton.setText(this.resources.getString(encodedStrings[27]));
        this.cancelButton.setMnemonic(this.resources.getChar(encodedStrings[25]));
        UITools.makeSameWidth(this.okButton, this.cancelButton);
    }

    private void bindListeners()
    {
        // The ButtonGroup makes the path and select radios mutually exclusive, so selecting one
        // clears the other.
        ButtonGroup pathTypeGroup = new ButtonGroup();
        pathTypeGroup.add(this.pathRadio);
        pathTypeGroup.add(this.selectRadio);

        // These bindings cover the same component groups that updateEnabledState sets directly;
        // DlpEnabledCondition reads dlpEnabled at each check, so the conditional binding follows
        // the flag's current value.
        Enabler.bind(this.pathRadio, this.pathField, this.browseButton, this.includeSubfoldersCheck, this.overwriteCheck);
        Enabler.bindWithCondition(this.pathRadio, new DlpEnabledCondition(this), this.encryptionCheck, this.encryptionButton);
        Enabler.bindWithCondition(this.pathRadio, new SharingEnabledCondition(this), this.dlpCheck, this.dlpButton);
        Enabler.bind(this.selectRadio, this.itemCombo);
        // Each option button is bound to its own checkbox, matching the rule in setDlpEnabled and
        // setSharingEnabled that a button follows its checkbox's selection.
        Enabler.bind(this.encryptionCheck, this.encryptionButton);
        Enabler.bind(this.dlpCheck, this.dlpButton);

        this.dialog.addWindowListener(new VfsItemDialogCloseAdapter(this));
        this.browseButton.addActionListener(new BrowseButtonListener(this));
        this.encryptionButton.addActionListener(new EncryptionButtonListener(this));
        this.dlpButton.addActionListener(new DlpButtonListener(this));
        this.permissionsButton.addActionListener(new PermissionsButtonListener(this));
        this.variablesButton.addActionListener(new VariablesButtonListener(this));
        this.variablesButton.addFocusListener(new VariablesButtonFocusListener(this));
        this.okButton.addActionListener(new OkButtonListener(this));
        this.cancelButton.addActionListener(new CancelButtonListener(this));

        // Only the name and path fields receive the clipboard menu.
        Registry.getClipboardMenuController().bind(this.nameField);
        Registry.getClipboardMenuController().bind(this.pathField);

        setupKeyStrokes();
    }

    private void applyInitialState()
    {
        // Starts in typed-path mode. The combo is non-editable, so only listed items can be
        // chosen. The encryption and DLP buttons start disabled because their checkboxes start
        // unselected.
        this.pathRadio.setSelected(true);
        this.itemCombo.setEditable(false);
        this.encryptionButton.setEnabled(false);
        this.dlpButton.setEnabled(false);
    }


    private JComponent buildContentPane()
    {
        JPanel content = new JPanel(new BorderLayout(0, 0));
        content.add(buildHeaderPanel(), encodedStrings[11]);
        content.add(buildFormPanel(), encodedStrings[10]);
        content.add(buildButtonPanel(), encodedStrings[12]);
        return content;
    }

    private JPanel buildHeaderPanel()
    {
        // A left-aligned flow with 12-pixel gaps on a white background.
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        header.setBackground(Color.WHITE);
        header.add(this.headerLabel);
        header.setBorder(new ButtomEtchedBorder());
        return header;
    }

    private JPanel buildFormPanel()
    {
        String columnSpec = encodedStrings[9];
        String rowSpec = encodedStrings[1];

        // MigLayout fills cells in the order components are added, so reordering these lines moves
        // controls on screen; each component's constraint comes from the string table.
        JPanel form = new JPanel(new MigLayout(encodedStrings[2], columnSpec, rowSpec));
        form.add(this.nameLabel);
        form.add(this.nameField, encodedStrings[0]);
        form.add(this.pathRadio);
        form.add(this.pathField, encodedStrings[4]);
        form.add(this.browseButton, encodedStrings[7]);
        form.add(this.selectRadio);
        form.add(this.itemCombo, encodedStrings[5]);
        form.add(this.includeSubfoldersCheck, encodedStrings[3]);
        form.add(this.overwriteCheck, encodedStrings[3]);
        form.add(this.encryptionCheck, encodedStrings[8]);
        form.add(this.encryptionButton, encodedStrings[5]);
        form.add(this.dlpCheck, encodedStrings[8]);
        form.add(this.dlpButton, encodedStrings[5]);
        form.add(this.hiddenCheck, encodedStrings[0]);
        form.add(this.readOnlyCheck, encodedStrings[0]);
        form.add(this.permissionsButton, encodedStrings[6]);
        form.setBorder(UITools.createDataBorder());
        return form;
    }

    private JPanel buildButtonPanel()
    {
        String columnSpec = encodedStrings[37];
        String rowSpec = "";

        // Uses the same layout constraint as the form panel; the buttons appear in the order
        // Variables, OK, Cancel.
        JPanel buttons = new JPanel(new MigLayout(encodedStrings[2], columnSpec, rowSpec));
        buttons.add(this.variablesButton);
        buttons.add(this.okButton, encodedStrings[38]);
        buttons.add(this.cancelButton);
        buttons.setBorder(UITools.createRecommendedBorder());
        return buttons;
    }

    private void setupKeyStrokes()
    {
        // Binds Enter and Escape on the content pane to the Action objects of the OK and Cancel
        // buttons.
        UITools.setupStroke((JComponent) this.dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[40], this.okButton.getAction());
        UITools.setupStroke((JComponent) this.dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[39], this.cancelButton.getAction());
    }

    /**
     * Indexed by position throughout the class for resource keys and layout constraints, and built
     * once when the class is initialised.
     */
    private static final String[] encodedStrings = { decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), };

    // XORs each character with a repeating five-value key and interns the result
    private static String decodeString(char[] encoded)
    {
        // decoded is the same array as encoded, so the caller's array is rewritten in place rather
        // than copied.
        char[] decoded = encoded;
        for (int i = 0, n = decoded.length; n > i; i++)
        {
            // i % 5 selects which of the five key values applies, so position 5 uses the same
            // value as position 0.
            switch (i % 5)
            {
                case 0:
                    decoded[i] = (char) (decoded[i] ^ 106);
                    continue;
                case 1:
                    decoded[i] = (char) (decoded[i] ^ 22);
                    continue;
                case 2:
                    decoded[i] = (char) (decoded[i] ^ 61);
                    continue;
                case 3:
                    decoded[i] = (char) (decoded[i] ^ 82);
                    continue;
                default:
                    decoded[i] = (char) (decoded[i] ^ 6);
            }
        }
        // Interning makes equal decoded strings share a single instance.
        return (new String(decoded)).intern();
    }

    private static char[] prepareChars(String input)
    {
        char[] chars = input.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 6;
        }
        return chars;
    }

}
