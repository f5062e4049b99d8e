/*
 * Modal Swing dialog that shows a key's first user ID and lets the user pick a PGP secret key ring
 * from a combo box, with accept and decline buttons. The constructor loads resources, creates the
 * widgets and runs initComponents. open stores the controller and shows the dialog, and the
 * protected onAccept and onDecline forward this dialog to that controller. Resource keys and
 * layout constraints come from a static string table decoded at class load.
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
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class SecretKeyRingDialog {

    private static final Dimension dialogSize = new Dimension(350, 200);

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel userIdLabel;
    private final JLabel promptLabel;
    private final JComboBox ringComboBox;
    private final JButton acceptButton;
    private final JButton declineButton;

    private KeyEntryListener controller;

    public SecretKeyRingDialog(Component parent) {
        // Built from the table's entry 1, which static initialization has filled before any
        // constructor runs.
        resources = new Resources(strings[1]);
        dialog = UITools.createDialog(parent);

        userIdLabel = new JLabel();
        promptLabel = new JLabel();
        ringComboBox = new JComboBox();
        acceptButton = new JButton();
        declineButton = new JButton();

        initComponents();
    }

    /**
     * Stored before setVisible because the modal dialog blocks there, and actions during that time
     * use the controller.
     */
    public void open(KeyEntryListener controller) {
        Assert.notNull(controller);
        this.controller = controller;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Requires at least one user ID, since next() on an empty iterator throws
     * NoSuchElementException. The first ID is passed through prepareHTML and then formatted into
     * the header text.
     */
    public void setKeyUserId(PGPPublicKey publicKey) {
        String safeName = publicKey.getUserIDs().next().toString();
        userIdLabel.setText(resources.getString(strings[0],
                resources.prepareHTML(safeName)));
    }

    /**
     * Clears the box, then adds rings in iteration order, stopping after the first when
     * KeyManagerPanel.flag is nonzero. The first ring added becomes the selection.
     */
    public void setRings(Collection<PGPSecretKeyRing> rings) {
        int flag = KeyManagerPanel.flag;
        ringComboBox.removeAllItems();
        for(PGPSecretKeyRing r : rings) {
            ringComboBox.addItem(r);
            if(flag != 0) {
                break;
            }
        }
    }

    /**
     * Returns null when no ring is present.
     */
    public PGPSecretKeyRing getSelectedRing() {
        return (PGPSecretKeyRing) ringComboBox.getSelectedItem();
    }

    /**
     * Forwards to the controller's onEntrySelected; open must have run first.
     */
    protected void onAccept() {
        controller.onEntrySelected(this);
    }

    /**
     * Forwards to the controller's onEntryChanged with this dialog.
     */
    protected void onDecline() {
        controller.onEntryChanged(this);
    }

    /**
     * setupStrokes, reached through initListeners, casts the content pane that layoutDialog
     * installs, so layoutDialog must come first.
     */
    private void initComponents() {
        initRenderer();
        layoutDialog();
        initText();
        initListeners();
    }

    private void initRenderer() {
        ringComboBox.setRenderer(new KeyRingCellRenderer());
    }

    private void layoutDialog() {
        dialog.setContentPane(createContentPane());

        // Closing from the title bar does nothing by itself; the window listener added later
        // decides what happens.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize so that centering uses the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void initText() {
        dialog.setTitle(resources.getString(strings[4]));

        promptLabel.setText(resources.getString(strings[9]));
        acceptButton.setText(resources.getString(strings[7]));
        acceptButton.setMnemonic(resources.getChar(strings[6]));
        declineButton.setText(resources.getString(strings[5]));
        declineButton.setMnemonic(resources.getChar(strings[8]));

        UITools.makeSameWidth(acceptButton, declineButton);
    }

    /**
     * Each listener object is given this dialog.
     */
    private void initListeners() {
        dialog.addWindowListener(new FjCloseAdapter(this));
        acceptButton.addActionListener(new ActionDelegateE(this));
        declineButton.addActionListener(new OwnerActionListener(this));

        setupStrokes();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        panel.add(createHeaderPanel(), strings[16]);
        panel.add(createFormPanel(), strings[18]);
        panel.add(createButtonPanel(), strings[17]);

        return panel;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        panel.setBackground(Color.WHITE);
        panel.add(userIdLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createFormPanel() {
        // MigLayout constraint order is layout, columns, rows; entry 10 is shared with the button
        // panel.
        JPanel panel = new JPanel(new MigLayout(strings[10], strings[11],
                strings[12]));

        panel.add(promptLabel);
        panel.add(ringComboBox, strings[13]);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[10], strings[15], ""));

        panel.add(acceptButton, strings[14]);
        panel.add(declineButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void setupStrokes() {
        // Enter and Escape both map to the accept button's action, under names from the table. The
        // cast holds because the content pane is a JPanel.
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER, strings[2], acceptButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, strings[3], acceptButton.getAction());
    }

    /**
     * All 19 entries are decoded once at class initialization, and each is used above.
     */
    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    /**
     * Inputs of two or more chars pass through; a one-char input has its char XORed with 0x08.
     */
    private static char[] encodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x00000008;
        }
        return chars;
    }

    /**
     * XORs each char in place with the constant picked by index % 5, so index 9 uses the last one,
     * then interns the string.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0, length = chars.length; index < length; ++index) {
            char c = chars[index];
            switch (index % 5) {
                case 0:
                    c ^= 33;
                    break;
                case 1:
                    c ^= 88;
                    break;
                case 2:
                    c ^= 117;
                    break;
                case 3:
                    c ^= 57;
                    break;
                default:
                    c ^= 8;
                    break;
            }
            chars[index] = c;
        }
        return new String(chars).intern();
    }
}
