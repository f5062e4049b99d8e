/*
 * Builds and runs a modal dialog for entering a host name and a port number. The content pane has
 * a white header label, a MigLayout host and port panel, and an OK/Cancel button panel. Window
 * listeners, button listeners and key strokes call confirm or cancel, and these forward to the
 * DialogOwnerListener given to show. The window's close button does nothing by itself and is
 * routed to cancel, so the listener decides when to call close. Accessors read and write the
 * fields before or after the dialog is shown.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DialogOwner {

    /**
     * Fixed dialog size in pixels: 400 wide and 250 high.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 250);
    /**
     * The bundle name comes from the static strings table, which is ready before any instance
     * exists because static initialization finishes first.
     */
    private final Resources resources = new Resources(strings[8]);
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Null until show is called; confirm and cancel dereference it, so they depend on show having
     * set it.
     */
    private DialogOwnerListener listener;

    public DialogOwner(Component parent) {
        this.dialog = UITools.createDialog(parent);
        this.headerLabel = new JLabel();
        this.hostLabel = new JLabel();
        this.hostField = new JTextField();
        this.portLabel = new JLabel();
        // Limits the spinner to ports 1 through 65535.
        this.portSpinner = new PortSpinner(1, 65535);
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        initialize();
    }

    private void initialize() {
        configureDialog();
        registerListeners();
        applyLocalizedText();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // With DO_NOTHING_ON_CLOSE the window stays open when its close button is pressed; the
        // window listener calls onWindowClose, and the dialog goes away only when close is called.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Runs after setSize, so the position is computed from the final dialog size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        JPanel p = new JPanel(new BorderLayout(0, 0));
        // strings[18], [19] and [17] are the BorderLayout constraints for the header, host and
        // button panels.
        p.add(createHeaderPanel(), strings[18]);
        p.add(createHostPanel(), strings[19]);
        p.add(createButtonPanel(), strings[17]);
        return p;
    }

    private JPanel createHeaderPanel() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        p.setBackground(Color.WHITE);
        p.add(headerLabel);
        p.setBorder(new ButtomEtchedBorder());
        return p;
    }

    private JPanel createHostPanel() {
        // The three MigLayout arguments are the layout, column and row constraints, in that order.
        JPanel p = new JPanel(new MigLayout(strings[10], strings[9], strings[13]));
        p.add(hostLabel);
        p.add(hostField, strings[11]);
        p.add(portLabel);
        p.add(portSpinner, strings[12]);
        p.setBorder(UITools.createDataBorder());
        return p;
    }

    private JPanel createButtonPanel() {
        // Row constraints are empty, so rows use MigLayout's default sizing.
        JPanel p = new JPanel(new MigLayout(strings[16], strings[15], ""));
        p.add(okButton, strings[14]);
        p.add(cancelButton);
        p.setBorder(UITools.createRecommendedBorder());
        return p;
    }

    private void registerListeners() {
        dialog.addWindowListener(new DialogWindowListener(this));
        okButton.addActionListener(new OkButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));
        Registry.getClipboardMenuController().bind(hostField);
        setupKeyStrokes();
    }

    protected void confirm() {
        // Lets the listener decide what OK does, including whether to call close.
        listener.execute(this);
    }

    protected void cancel() {
        listener.cancel(this);
    }

    protected void onWindowClose() {
        // Closing the window counts as cancel, so the listener sees one path for both.
        cancel();
    }

    private void setupKeyStrokes() {
        // Enter and Escape are bound on the content pane to the actions of the OK and Cancel
        // buttons, with strings[20] and strings[21] as the names of the bindings.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[20], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[21], cancelButton.getAction());
    }

    private void applyLocalizedText() {
        dialog.setTitle(resources.getString(strings[1]));
        headerLabel.setText(resources.getString(strings[5]));
        hostLabel.setText(resources.getString(strings[7]));
        portLabel.setText(resources.getString(strings[4]));
        okButton.setText(resources.getString(strings[3]));
        // Mnemonics are read as single characters from the same bundle as the button texts.
        okButton.setMnemonic(resources.getChar(strings[2]));
        cancelButton.setText(resources.getString(strings[0]));
        cancelButton.setMnemonic(resources.getChar(strings[6]));
        // Runs after both texts are set, since a button's preferred width depends on its text.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    public void show(DialogOwnerListener listener) {
        // The listener is stored before setVisible because a modal dialog's setVisible blocks
        // until it is hidden, and the button callbacks already need the listener during that time.
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        // dispose hides the modal dialog and frees its native resources, which lets the blocked
        // setVisible call in show return.
        dialog.dispose();
    }

    public String getHost() {
        return hostField.getText();
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public int getPort() {
        // Returns a value within the spinner's 1 to 65535 range.
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    public Component getDialogComponent() {
        // Returns the JDialog itself.
        return dialog;
    }

    // XOR-decodes the string constants.
    private static char[] decodeChars(String input) {
        // Only a one-character input is changed, by XOR with a fixed mask; a longer input passes
        // through unchanged.
        char chars[] = input.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 0x25);
        return chars;
    }

    private static String decodeString(char input[]) {
        int length = input.length;
        char chars[] = input;
        // XORs each character in place with one of five keys that repeat by index modulo 5.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;

                case 1:
                    key = 118;
                    break;

                case 2:
                    key = 119;
                    break;

                case 3:
                    key = 11;
                    break;

                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built during class initialization; the twenty-two slots are referred to by fixed indexes
     * throughout the class.
     */
    private static final String strings[] = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };
}
