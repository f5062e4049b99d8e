/*
 * Swing page showing a domain's read-only name and an editable description, with OK and Cancel
 * buttons below them. The constructor creates the widgets, then initialize makes the name field
 * read-only and lays out a data panel and a button panel in a BorderLayout. It also sets the
 * localized labels and mnemonics, wires the buttons and binds a clipboard menu to the description
 * area. OkActionListener and CancelActionListener call fireOk and fireCancel, which forward to the
 * one DomainNameListener installed by setListener. The bundle name, resource keys and layout
 * constraints come from the strings table, built at class load by the local decode helper.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.name;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DomainNameView implements TabContent {

    // shared state flag, toggled together with AbstractEvent.a
    public static boolean flowFlag;

    /**
     * Positional table: index 15 is passed to Resources, indices 16 and 17 serve as BorderLayout
     * constraints, and the rest are resource keys and MigLayout constraints, so changing the order
     * shifts every use.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    private final Resources resources = new Resources(strings[15]);

    private final JPanel panel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel descriptionLabel;
    private final JTextArea descriptionArea;
    private final JButton okButton;
    private final JButton cancelButton;

    private DomainNameListener listener;


    public DomainNameView() {
        boolean flag = flowFlag;
        panel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        descriptionLabel = new JLabel();
        // Four rows by twenty columns sets the text area's preferred size.
        descriptionArea = new JTextArea(4, 20);
        okButton = new JButton();
        cancelButton = new JButton();

        initialize();
        if (flag) {
            AbstractEvent.a = !AbstractEvent.a;
        }
    }

    public String getTitle() {
        return resources.getString(strings[14]);
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * fireOk and fireCancel dereference listener, so setListener must be called before either
     * button is pressed; Assert.notNull rejects null.
     */
    public void setListener(DomainNameListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public String getNameText() {
        return nameField.getText();
    }

    public void setNameText(String text) {
        nameField.setText(text);
    }

    public String getDescriptionText() {
        return descriptionArea.getText();
    }

    public void setDescriptionText(String text) {
        descriptionArea.setText(text);
    }

    protected void fireOk() {
        listener.onOk(this);
    }

    protected void fireCancel() {
        listener.onCancel(this);
    }

    private void initialize() {
        makeNameNonEditable();

        layoutPanels();
        setLabels();
        addListeners();
    }

    /**
     * Only the description is editable; the presenter saves under the name it read from the
     * descriptor, not under this field's text.
     */
    private void makeNameNonEditable() {
        nameField.setEditable(false);
    }

    private void layoutPanels() {
        panel.setLayout(new BorderLayout(0, 0));

        panel.add(createDataPanel(), strings[16]);
        panel.add(createButtonPanel(), strings[17]);
    }

    private void setLabels() {
        nameLabel.setText(resources.getString(strings[5]));

        descriptionLabel.setText(resources.getString(strings[8]));

        okButton.setText(resources.getString(strings[7]));
        okButton.setMnemonic(resources.getChar(strings[4]));

        cancelButton.setText(resources.getString(strings[3]));
        cancelButton.setMnemonic(resources.getChar(strings[6]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void addListeners() {
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));

        // The clipboard menu is bound only to the description area, the one editable text
        // component.
        Registry.getClipboardMenuController().bind(descriptionArea);
    }

    private JComponent createDataPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[11], strings[12]));

        panel.add(nameLabel);
        panel.add(nameField, strings[10]);

        panel.add(descriptionLabel, strings[13]);
        // The scroll pane lets text longer than four rows scroll inside the area's preferred size.
        panel.add(new JScrollPane(descriptionArea), strings[9]);

        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[2], ""));

        panel.add(okButton, strings[0]);
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * A one-character input gets one extra XOR on that character before decode runs.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys chosen by its index modulo 5, so indices 1, 6
        // and 11 share a key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
