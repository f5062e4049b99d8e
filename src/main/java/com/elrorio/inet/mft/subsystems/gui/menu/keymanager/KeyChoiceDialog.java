/*
 * Shows a modal dialog offering three mutually exclusive choices: default, import and export. The
 * choice is reported back through a KeyPanelListener22. The constructor creates the components and
 * wires texts, layout and listeners. show stores the listener and then blocks while the dialog is
 * visible, and the OK and Cancel handlers call onOk and onCancel, which forward this dialog to the
 * listener. Callers read the outcome through isDefaultOptionSelected and isImportOptionSelected,
 * then call close to dispose the window.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class KeyChoiceDialog {

    /**
     * Static, so it is decoded before the instance field resources below is initialised from
     * strings[20]. Every lookup in the class depends on the entries' positions.
     */
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };
    private final Resources resources = new Resources(strings[20]);

    /**
     * A fixed size is applied in configureDialog, not a packed one.
     */
    private static final Dimension dialogSize = new Dimension(300, 270);

    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JRadioButton defaultOption;
    private final JRadioButton importOption;
    private final JRadioButton exportOption;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set only by show, so onOk and onCancel rely on show having been called first.
     */
    private KeyPanelListener22 listener;


    public KeyChoiceDialog(Component parent) {
        dialog = UITools.createDialog(parent);

        messageLabel = new JLabel();
        defaultOption = new JRadioButton();
        importOption = new JRadioButton();
        exportOption = new JRadioButton();
        okButton = new JButton();
        cancelButton = new JButton();

        initComponents();
    }


    public void show(KeyPanelListener22 listener) {
        Assert.notNull(listener);

        this.listener = listener;
        // The dialog is made modal in configureDialog, so this call blocks until the dialog is
        // hidden or disposed. The listener must therefore be stored before this line, because the
        // button handlers run during that wait.
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }


    /**
     * No export query exists. Because the group starts with one option selected and clicking a
     * grouped radio button cannot clear the selection, export is the case where both this method
     * and isImportOptionSelected return false.
     */
    public boolean isDefaultOptionSelected() {
        return defaultOption.isSelected();
    }
    
    public boolean isImportOptionSelected() {
        return importOption.isSelected();
    }


    /**
     * Hands this dialog to the listener, which can read the selected option and call close.
     */
    protected void onOk() {
        listener.onConfirm(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }


    /**
     * The group and default selection are set up before the content pane is built. Texts come
     * next, and listeners and key strokes are added last, once the content pane exists.
     */
    private void initComponents() {
        initOptionGroup();

        configureDialog();
        setTexts();
        addListeners();
    }

    private void initOptionGroup() {
        ButtonGroup group = new ButtonGroup();
        group.add(defaultOption);
        group.add(importOption);
        group.add(exportOption);

        defaultOption.setSelected(true);
    }



    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does not hide or dispose the dialog by itself. It goes away through
        // close() or through whatever the registered window listener does.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Placed after setSize so that centring uses the final dialog size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void setTexts() {
        dialog.setTitle(resources.getString(strings[13]));

        messageLabel.setText(resources.getString(strings[8]));

        defaultOption.setText(resources.getString(strings[6]));
        importOption.setText(resources.getString(strings[9]));
        exportOption.setText(resources.getString(strings[12]));

        okButton.setText(resources.getString(strings[11]));
        okButton.setMnemonic(resources.getChar(strings[10]));
        cancelButton.setText(resources.getString(strings[7]));
        cancelButton.setMnemonic(resources.getChar(strings[5]));

        // Runs after both button texts are set, so the matching is based on their final labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void addListeners() {
        dialog.addWindowListener(new WindowCloseAdapter6(this));

        okButton.addActionListener(new KeyChoiceOkListener(this));
        cancelButton.addActionListener(new ApplyActionListener(this));


        setupKeyStrokes();
    }


    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // The three panels fill BorderLayout regions named by strings[19], strings[17] and
        // strings[18].
        panel.add(createHeaderPanel(), strings[19]);
        panel.add(createOptionsPanel(), strings[17]);
        panel.add(createButtonPanel(), strings[18]);

        return panel;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned FlowLayout with 12-pixel horizontal and vertical gaps around the message on
        // a white background.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createOptionsPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[16], strings[14]));

        // All three options share the strings[15] component constraint inside one MigLayout grid.
        panel.add(defaultOption, strings[15]);
        panel.add(importOption, strings[15]);
        panel.add(exportOption, strings[15]);

        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // Row constraints are left empty. Only the OK button gets the strings[4] constraint.
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[3], ""));

        panel.add(okButton, strings[4]);
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void setupKeyStrokes() {
        // Both keys are registered on the content pane under the action keys strings[0] and
        // strings[1], each bound to the Action returned by okButton.getAction().
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[0], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[1], okButton.getAction());
    }
    
    
    /**
     * Copies the string into a new char array. For a single-character input, that character is
     * first XORed with 32 before decodeString runs.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 32);
        }
        return chars;
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String decodeString(char[] chars) {
        // Changes the array in place. For example, index 6 gives 6 % 5 = 1, so it uses key 105.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 37;
                case 1 -> 105;
                case 2 -> 124;
                case 3 -> 56;
                default -> 32;
            });
        }
        return new String(chars).intern();
    }

}
