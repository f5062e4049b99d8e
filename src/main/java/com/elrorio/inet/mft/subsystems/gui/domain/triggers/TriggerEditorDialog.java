/*
 * Builds a modal Swing dialog with nine rows, each a label, a text field and a clickable icon,
 * plus OK and Cancel buttons, and forwards user actions to a StartableTask listener. The
 * constructor creates every component and then runs initialize, which names the icons, builds the
 * layout, wires listeners and applies texts in that order. All texts, icon names, key-binding
 * names and layout constraints come from the static labels table, built with iconPath in the
 * static initializer through toXorChars and decodeString. Field contents travel as String arrays
 * through the getValuesN and setValuesN pairs. show must supply the listener before the click,
 * confirm or cancel callbacks run, because each of them dereferences it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class TriggerEditorDialog {

    /**
     * Fixed dialog size that configureDialog applies; the static block sets it to 400 wide by 470
     * high.
     */
    private static final Dimension dialogSize;

    /**
     * Classpath resource shared by all nine icons; each icon still gets its own ImageIcon loaded
     * from it.
     */
    private static final String iconPath;
    /**
     * Serves as the separator for StringTools split and combine, as the text that clearValues
     * writes, and as the index base in toXorChars and decodeString.
     */
    private static final String emptyText = "";
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel label1;
    private final JTextField field1;
    private final JLabel icon1;
    private final JLabel label2;
    private final JTextField field2;
    private final JLabel icon2;
    private final JLabel label3;
    private final JTextField field3;
    private final JLabel icon3;
    private final JLabel label4;
    private final JTextField field4;
    private final JLabel icon4;
    private final JLabel label5;
    private final JTextField field5;
    private final JLabel icon5;
    private final JLabel label6;
    private final JTextField field6;
    private final JLabel icon6;
    private final JLabel label7;
    private final JTextField field7;
    private final JLabel icon7;
    private final JLabel label8;
    private final JTextField field8;
    private final JLabel icon8;
    private final JLabel label9;
    private final JTextField field9;
    private final JLabel icon9;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Stays null until show is called and is replaced on each later call to show.
     */
    private StartableTask listener;

    /**
     * Holds 36 entries read by fixed index: the resource bundle name (29), resource keys, icon
     * names, key-binding names and layout constraints.
     */
    private static final String[] labels;

    public TriggerEditorDialog() {
        // The flag is read before any component is built; after initialize, AbstractEvent.flag is
        // inverted only if the flag was set at entry.
        boolean toggle = ControlFlags.enabled;
        // Must be created before initialize, because applyTexts reads every text and mnemonic from
        // it.
        resources = new Resources(labels[29]);
        dialog = UITools.createDialog(Registry.getFrame());
        headerLabel = new JLabel();
        label1 = new JLabel();
        field1 = new JTextField();
        icon1 = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyText));
        label2 = new JLabel();
        field2 = new JTextField();
        icon2 = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyText));
        label3 = new JLabel();
        field3 = new JTextField();
        icon3 = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyText));
        label4 = new JLabel();
        field4 = new JTextField();
        icon4 = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyText));
        label5 = new JLabel();
        field5 = new JTextField();
        icon5 = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyText));
        label6 = new JLabel();
        field6 = new JTextField();
        icon6 = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyText));
        label7 = new JLabel();
        field7 = new JTextField();
        icon7 = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyText));
        label8 = new JLabel();
        field8 = new JTextField();
        icon8 = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyText));
        label9 = new JLabel();
        field9 = new JTextField();
        icon9 = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyText));
        okButton = new JButton();
        cancelButton = new JButton();
        // Runs only after every final component field is assigned, since its steps add, name and
        // wire all of them.
        initialize();
        if (toggle) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * The listener is stored before setVisible because a modal setVisible(true) blocks until the
     * dialog is hidden, and callbacks fired meanwhile read the listener. Assert.notNull rejects a
     * null listener.
     */
    public void show(StartableTask givenListener) {
        Assert.notNull(givenListener);
        this.listener = givenListener;
        dialog.setVisible(true);
    }

    /**
     * Disposing hides the dialog and releases its native window, so a pending modal show call
     * returns.
     */
    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Splits the field text with StringTools on emptyText; getValues2 through getValues9 follow
     * the same pattern for their own fields.
     */
    public String[] getValues1() {
        return StringTools.split(field1.getText(), emptyText, false);
    }

    /**
     * Joins the array with the same separator that getValues1 splits on and replaces the field
     * text; the other setters mirror it.
     */
    public void setValues1(String[] values) {
        field1.setText(StringTools.combine(emptyText, values));
    }

    public String[] getValues2() {
        return StringTools.split(field2.getText(), emptyText, false);
    }

    public void setValues2(String[] values) {
        field2.setText(StringTools.combine(emptyText, values));
    }

    public String[] getValues3() {
        return StringTools.split(field3.getText(), emptyText, false);
    }

    public void setValues3(String[] values) {
        field3.setText(StringTools.combine(emptyText, values));
    }

    public String[] getValues4() {
        return StringTools.split(field4.getText(), emptyText, false);
    }

    public void setValues4(String[] values) {
        field4.setText(StringTools.combine(emptyText, values));
    }

    public String[] getValues5() {
        return StringTools.split(field5.getText(), emptyText, false);
    }

    public void setValues5(String[] values) {
        field5.setText(StringTools.combine(emptyText, values));
    }

    public String[] getValues6() {
        return StringTools.split(field6.getText(), emptyText, false);
    }

    public void setValues6(String[] values) {
        field6.setText(StringTools.combine(emptyText, values));
    }

    public String[] getValues7() {
        return StringTools.split(field7.getText(), emptyText, false);
    }

    public void setValues7(String[] values) {
        field7.setText(StringTools.combine(emptyText, values));
    }

    public String[] getValues8() {
        return StringTools.split(field8.getText(), emptyText, false);
    }

    public void setValues8(String[] values) {
        field8.setText(StringTools.combine(emptyText, values));
    }

    public String[] getValues9() {
        return StringTools.split(field9.getText(), emptyText, false);
    }

    public void setValues9(String[] values) {
        field9.setText(StringTools.combine(emptyText, values));
    }

    /**
     * Passes the name that assignIconNames gave the icon, so the listener can tell which of the
     * nine rows was clicked.
     */
    protected void onLabelClicked(JLabel candidateLabel) {
        listener.onIconClicked(this, candidateLabel.getName());
    }

    /**
     * Empties only the nine text fields; labels, listener and dialog state are left as they are.
     */
    public void clearValues() {
        field1.setText(emptyText);
        field2.setText(emptyText);
        field3.setText(emptyText);
        field4.setText(emptyText);
        field5.setText(emptyText);
        field6.setText(emptyText);
        field7.setText(emptyText);
        field8.setText(emptyText);
        field9.setText(emptyText);
    }

    /**
     * Passes this dialog so the listener can read the fields through getValuesN and close it.
     */
    protected void onConfirm() {
        listener.onConfirmed(this);
    }

    protected void onCancel() {
        listener.onCancelled(this);
    }

    /**
     * configureDialog must come before addListeners, which casts the content pane it installs to
     * JComponent. applyTexts runs last so makeSameWidth measures the final button texts.
     */
    private void initialize() {
        assignIconNames();
        configureDialog();
        addListeners();
        applyTexts();
    }

    /**
     * Icon names come from labels[17] to labels[25] in a shuffled order and become the identifier
     * that onLabelClicked reports.
     */
    private void assignIconNames() {
        icon1.setName(labels[25]);
        icon2.setName(labels[18]);
        icon3.setName(labels[24]);
        icon4.setName(labels[19]);
        icon5.setName(labels[21]);
        icon6.setName(labels[17]);
        icon7.setName(labels[23]);
        icon8.setName(labels[20]);
        icon9.setName(labels[22]);
    }

    /**
     * With DO_NOTHING_ON_CLOSE the window's close control neither hides nor disposes the dialog.
     * Closing is left to close() and to the window listener added in addListeners.
     */
    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centering comes after setSize because the position is computed from the dialog's size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * One IconMouseHandler instance is shared by all nine icons, and each text field is bound to
     * the shared clipboard menu controller.
     */
    private void addListeners() {
        dialog.addWindowListener(new TriggerEditorWindowHandler(this));
        IconMouseHandler iconMouseHandler = new IconMouseHandler(this);
        icon1.addMouseListener(iconMouseHandler);
        icon2.addMouseListener(iconMouseHandler);
        icon3.addMouseListener(iconMouseHandler);
        icon4.addMouseListener(iconMouseHandler);
        icon5.addMouseListener(iconMouseHandler);
        icon6.addMouseListener(iconMouseHandler);
        icon7.addMouseListener(iconMouseHandler);
        icon8.addMouseListener(iconMouseHandler);
        icon9.addMouseListener(iconMouseHandler);
        okButton.addActionListener(new OkActionHandler(this));
        cancelButton.addActionListener(new CancelActionHandler(this));
        // Enter and Escape are registered on the content pane under the names labels[15] and
        // labels[16], using each button's Action.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, labels[15], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, labels[16], cancelButton.getAction());
        Registry.getClipboardMenuController().bind(field1);
        Registry.getClipboardMenuController().bind(field2);
        Registry.getClipboardMenuController().bind(field3);
        Registry.getClipboardMenuController().bind(field4);
        Registry.getClipboardMenuController().bind(field5);
        Registry.getClipboardMenuController().bind(field6);
        Registry.getClipboardMenuController().bind(field7);
        Registry.getClipboardMenuController().bind(field8);
        Registry.getClipboardMenuController().bind(field9);
    }

    /**
     * Titles, labels and button texts are looked up by key in resources; mnemonics come from
     * resources.getChar.
     */
    private void applyTexts() {
        dialog.setTitle(resources.getString(labels[1]));
        headerLabel.setText(resources.getString(labels[7]));
        label1.setText(resources.getString(labels[10]));
        label2.setText(resources.getString(labels[0]));
        label3.setText(resources.getString(labels[4]));
        label4.setText(resources.getString(labels[14]));
        label5.setText(resources.getString(labels[11]));
        label6.setText(resources.getString(labels[5]));
        label7.setText(resources.getString(labels[12]));
        label8.setText(resources.getString(labels[6]));
        label9.setText(resources.getString(labels[9]));
        okButton.setText(resources.getString(labels[3]));
        okButton.setMnemonic(resources.getChar(labels[13]));
        cancelButton.setText(resources.getString(labels[2]));
        cancelButton.setMnemonic(resources.getChar(labels[8]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * Header, fields and buttons go into BorderLayout regions named by labels[28], labels[27] and
     * labels[26], with no gaps between them.
     */
    private JComponent buildContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(buildHeaderPanel(), labels[28]);
        panel.add(buildFieldsPanel(), labels[27]);
        panel.add(buildButtonPanel(), labels[26]);
        return panel;
    }

    private JPanel buildHeaderPanel() {
        // The header is left-aligned with 12-pixel gaps on a white background, separated from the
        // fields by an etched bottom border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildFieldsPanel() {
        // The MigLayout layout, column and row constraints come from labels[30], labels[34] and
        // labels[35]. Components are placed in the order they are added, so each row is added as
        // label, field, icon.
        JPanel panel = new JPanel(
                new MigLayout(labels[30], labels[34], labels[35])
        );
        panel.add(label1);
        panel.add(field1);
        // Each icon gets the constraint labels[33], which the MigLayout uses to place it.
        panel.add(icon1, labels[33]);
        panel.add(label2);
        panel.add(field2);
        panel.add(icon2, labels[33]);
        panel.add(label3);
        panel.add(field3);
        panel.add(icon3, labels[33]);
        panel.add(label4);
        panel.add(field4);
        panel.add(icon4, labels[33]);
        panel.add(label5);
        panel.add(field5);
        panel.add(icon5, labels[33]);
        panel.add(label6);
        panel.add(field6);
        panel.add(icon6, labels[33]);
        panel.add(label7);
        panel.add(field7);
        panel.add(icon7, labels[33]);
        panel.add(label8);
        panel.add(field8);
        panel.add(icon8, labels[33]);
        panel.add(label9);
        panel.add(field9);
        panel.add(icon9, labels[33]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        // The button panel reuses the layout constraints labels[30], with column constraints
        // labels[31] and no row constraints.
        JPanel panel = new JPanel(
                new MigLayout(labels[30], labels[31], emptyText)
        );
        // Only the OK button gets the extra constraint labels[32]; the Cancel button follows it in
        // add order.
        panel.add(okButton, labels[32]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    static {
        // Entries are filled into a local array of 36 and published to labels only after every
        // slot is set.
        String[] labelTexts = new String[36];
        iconPath = decodeString(toXorChars(emptyText));
        labelTexts[0] = decodeString(toXorChars(emptyText));
        labelTexts[1] = decodeString(toXorChars(emptyText));
        labelTexts[2] = decodeString(toXorChars(emptyText));
        labelTexts[3] = decodeString(toXorChars(emptyText));
        labelTexts[4] = decodeString(toXorChars(emptyText));
        labelTexts[5] = decodeString(toXorChars(emptyText));
        labelTexts[6] = decodeString(toXorChars(emptyText));
        labelTexts[7] = decodeString(toXorChars(emptyText));
        labelTexts[8] = decodeString(toXorChars(emptyText));
        labelTexts[9] = decodeString(toXorChars(emptyText));
        labelTexts[10] = decodeString(toXorChars(emptyText));
        labelTexts[11] = decodeString(toXorChars(emptyText));
        labelTexts[12] = decodeString(toXorChars(emptyText));
        labelTexts[13] = decodeString(toXorChars(emptyText));
        labelTexts[14] = decodeString(toXorChars(emptyText));
        labelTexts[15] = decodeString(toXorChars(emptyText));
        labelTexts[16] = decodeString(toXorChars(emptyText));
        labelTexts[17] = decodeString(toXorChars(emptyText));
        labelTexts[18] = decodeString(toXorChars(emptyText));
        labelTexts[19] = decodeString(toXorChars(emptyText));
        labelTexts[20] = decodeString(toXorChars(emptyText));
        labelTexts[21] = decodeString(toXorChars(emptyText));
        labelTexts[22] = decodeString(toXorChars(emptyText));
        labelTexts[23] = decodeString(toXorChars(emptyText));
        labelTexts[24] = decodeString(toXorChars(emptyText));
        labelTexts[25] = decodeString(toXorChars(emptyText));
        labelTexts[26] = decodeString(toXorChars(emptyText));
        labelTexts[27] = decodeString(toXorChars(emptyText));
        labelTexts[28] = decodeString(toXorChars(emptyText));
        labelTexts[29] = decodeString(toXorChars(emptyText));
        labelTexts[30] = decodeString(toXorChars(emptyText));
        labelTexts[31] = decodeString(toXorChars(emptyText));
        labelTexts[32] = decodeString(toXorChars(emptyText));
        labelTexts[33] = decodeString(toXorChars(emptyText));
        labelTexts[34] = decodeString(toXorChars(emptyText));
        labelTexts[35] = decodeString(toXorChars(emptyText));
        labels = labelTexts;

        dialogSize = new Dimension(400, 470);
    }

    /**
     * An array shorter than two chars has the char at index emptyText.length() XORed with 58;
     * longer arrays are returned unchanged.
     */
    private static char[] toXorChars(String givenValue) {
        char[] chars = givenValue.toCharArray();
        int decodeChar = chars.length;
        int encodeMask = 58;
        if (decodeChar < 2) {
            chars[emptyText.length()] ^= encodeMask;
        }
        return chars;
    }

    /**
     * Each char at index i is XORed in place with one of five key chars picked by i % 5. For
     * example, index 7 gives 7 % 5 = 2, which selects 'm'.
     */
    private static String decodeString(char[] givenValue) {
        int charsLength = givenValue.length;
        char[] chars = givenValue;
        for (int i = emptyText.length(); charsLength > i; i++) {
            chars[i] ^= (i % 5) == 0 ? 'U' : (i % 5) == 1 ? ']' : (i % 5) == 2 ? 'm' : (i % 5) == 3 ? 'N' : ':';
        }
        String decodedString = new String(chars);
        // Interning makes equal results share a single String instance.
        return decodedString.intern();
    }
}
