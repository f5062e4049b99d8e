/*
 * Builds a modal, fixed-size dialog that offers two mutually exclusive radio choices with confirm
 * and cancel buttons, and reports the user's decision to an ImportCallbacks object. The
 * constructor creates the widgets and runs init, which groups the radios, builds the content pane,
 * sets texts from a resource bundle and attaches listeners, in that order. show stores the
 * callbacks and then opens the dialog. onConfirm and onCancel forward to those callbacks and pass
 * this panel, so the receiver can read isFirstSelected and call close. Resource keys and layout
 * constraints come from a static string table built when the class loads.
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

public class KeyRemovalPanel {

    private static final Dimension DIALOG_SIZE = new Dimension(300, 230);
    /**
     * The static table below is filled during class initialization, before any instance exists, so
     * indexing it here works even though it is declared later in the class.
     */
    private final Resources resources = new Resources(strings[8]);
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JRadioButton firstRadio;
    private final JRadioButton secondRadio;
    private final JButton confirmButton;
    private final JButton cancelButton;
    /**
     * Null until show runs; onConfirm and onCancel depend on show having been called first.
     */
    private ImportCallbacks callbacks;

    /**
     * Each entry is built once, when the class loads, by passing a literal through toChars and
     * then decode; the entries serve as resource keys and layout constraints.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public KeyRemovalPanel(Component parentComponent) {
        this.dialog = UITools.createDialog(parentComponent);
        this.messageLabel = new JLabel();
        this.firstRadio = new JRadioButton();
        this.secondRadio = new JRadioButton();
        this.confirmButton = new JButton();
        this.cancelButton = new JButton();
        init();
    }

    public void show(ImportCallbacks callbacks) {
        Assert.notNull(callbacks);
        // Stored before the dialog opens because setVisible on a modal dialog blocks until the
        // dialog closes, and the callbacks can fire during that time.
        this.callbacks = callbacks;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * True by default because initRadioGroup preselects the first radio; the button group keeps
     * exactly one of the two selected from then on.
     */
    public boolean isFirstSelected() {
        return firstRadio.isSelected();
    }

    protected void onConfirm() {
        // Passes this panel so the callback can query the selection and close the dialog.
        callbacks.onSigningRequested(this);
    }

    protected void onCancel() {
        callbacks.onSigningCancelled(this);
    }

    private void init() {
        // Order matters: setupKeyStrokes, reached through initListeners, casts the content pane
        // installed by initDialog to JComponent, so initDialog must run first.
        initRadioGroup();
        initDialog();
        initTexts();
        initListeners();
    }

    private void initRadioGroup() {
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(firstRadio);
        buttonGroup.add(secondRadio);
        firstRadio.setSelected(true);
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        // Closing through the window frame does nothing by itself; the window listener added in
        // initListeners handles that case.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centering runs after setSize so the position is computed from the final 300 by 230 size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void initTexts() {
        dialog.setTitle(resources.getString(strings[3]));
        messageLabel.setText(resources.getString(strings[1]));
        firstRadio.setText(resources.getString(strings[4]));
        secondRadio.setText(resources.getString(strings[5]));
        confirmButton.setText(resources.getString(strings[6]));
        // Each mnemonic is a single character read from the bundle together with the button text.
        confirmButton.setMnemonic(resources.getChar(strings[7]));
        cancelButton.setText(resources.getString(strings[0]));
        cancelButton.setMnemonic(resources.getChar(strings[2]));
        UITools.makeSameWidth(confirmButton, cancelButton);
    }

    private void initListeners() {
        dialog.addWindowListener(new ZiCloseAdapter(this));
        confirmButton.addActionListener(new ExitActionListener(this));
        cancelButton.addActionListener(new ClearFieldsListener(this));
        setupKeyStrokes();
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        // The three sub-panels go into BorderLayout regions whose names come from the string
        // table.
        contentPane.add(createHeaderPanel(), strings[10]);
        contentPane.add(createRadioPanel(), strings[11]);
        contentPane.add(createButtonPanel(), strings[9]);
        return contentPane;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned flow with 12-pixel gaps around the message, on a white background.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(messageLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel createRadioPanel() {
        // MigLayout takes layout, column and row constraints in that order; both radios get the
        // same component constraint.
        JPanel radioPanel = new JPanel(new MigLayout(strings[16], strings[17], strings[14]));
        radioPanel.add(firstRadio, strings[15]);
        radioPanel.add(secondRadio, strings[15]);
        radioPanel.setBorder(UITools.createDataBorder());
        return radioPanel;
    }

    private JPanel createButtonPanel() {
        // Uses the same layout constraints as the radio panel but no row constraints; only the
        // confirm button gets an extra component constraint.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[16], strings[18], ""));
        buttonPanel.add(confirmButton, strings[19]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void setupKeyStrokes() {
        // Both keystrokes are registered on the content pane under names from the string table,
        // and each is bound to the action held by the confirm button.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[12],
                confirmButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[13],
                confirmButton.getAction());
    }

    private static char[] toChars(String encodedValue) {
        char[] chars = encodedValue.toCharArray();
        // A value of fewer than two characters has its first char XORed once more with '&' before
        // decode runs.
        if (chars.length < 2) chars[0] ^= '&';
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(char[] chars) {
        char[] result = chars;
        final char[] chars1 = result;
        for (int i = 0, chars1Length = chars1.length; i < chars1Length; i++) {
            char c = chars1[i];
            // The key cycles with period five: position 7 uses 7 % 5 = 2 and so takes the third
            // key, the same one as position 2.
            result[i] = (char) (c ^ switch (i % 5) {
                case 0:
                    yield 106;
                case 1:
                    yield 29;
                case 2:
                    yield 39;
                case 3:
                    yield 98;
                default:
                    yield 38;
            });
        }
        // Interning returns the shared pooled instance for equal text.
        return String.valueOf(result).intern();
    }
}
