/*
 * Shows a modal dialog that describes one OpenPGP public key. A header shows its first user ID,
 * and a scrollable HTML pane lists the signatures on it. The constructor builds every component
 * once. showKeyInfo fills the header and the list, and show stores the callback before making the
 * dialog visible. Pressing the close button calls confirm, which reports onChange to the callback,
 * while dismiss disposes the window. Signer names come from the supplied secret key rings when one
 * of them holds the signing key, and otherwise from the signer's key ID in hex.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.HexFormat;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class KeyInfoDialog {

    /**
     * Fixed width and height in pixels, applied in configureDialog.
     */
    private static final Dimension dialogSize = new Dimension(500, 360);

    /**
     * Texts, formats and the mnemonic are looked up by key from this resource bundle.
     */
    private final Resources resources = new Resources(resourceKeys[2]);
    private final JDialog dialog;
    private final JLabel userIdLabel;
    private final JTextPane signaturesPane;
    private final JButton closeButton;

    /**
     * Set by show and used by confirm, so confirm must not run before show.
     */
    private KeyInfoListener callback;

    public KeyInfoDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        userIdLabel = new JLabel();
        signaturesPane = new JTextPane();
        closeButton = new JButton();
        initComponents();
    }

    /**
     * The callback is stored first because setVisible on a modal dialog does not return until the
     * dialog is hidden. While it is open, the close button may already call confirm.
     */
    public void show(KeyInfoListener callback) {
        Assert.notNull(callback);
        this.callback = callback;
        dialog.setVisible(true);
    }

    public void dismiss() {
        dialog.dispose();
    }

    /**
     * Uses only the first user ID of the key. The text is the header string, then one formatted
     * entry per signature, then the footer string, all set into the HTML pane as a single string.
     */
    public void showKeyInfo(PGPPublicKey key, Collection<PGPSecretKeyRing> secrets) {
        String userId = key.getUserIDs().next().toString();
        userIdLabel.setText(resources.getString(resourceKeys[6], resources.prepareHTML(userId)));

        // Signatures are copied into a collection first, and the loop walks them in that copied
        // order.
        Collection<PGPSignature> sigs = Algorithms.copy(key.getSignatures());
        StringBuilder text = new StringBuilder(resources.getString(resourceKeys[4]));

        // Entries are numbered from 1. Each entry gets its number, the escaped signer name, the
        // formatted creation time, the type description and the signature version.
        int count = 1;
        for (PGPSignature sig : sigs) {
            String signer = findSignerName(sig, secrets);
            Object[] values = new Object[] {
                    count++,
                    resources.prepareHTML(signer),
                    resources.getString(resourceKeys[3], sig.getCreationTime()),
                    describeSignatureType(sig),
                    sig.getVersion()
            };

            String signature = resources.getString(resourceKeys[7], values);
            text.append(signature);
        }

        text.append(resources.getString(resourceKeys[5]));
        signaturesPane.setText(text.toString());
    }

    protected void confirm() {
        callback.onChange(this);
    }

    /**
     * The pane's content type is set before any text is placed in it. The content pane exists
     * before keystrokes are registered on it.
     */
    private void initComponents() {
        configureSignaturesPane();
        configureDialog();
        applyTexts();
        bindListeners();
    }

    private void configureSignaturesPane() {
        signaturesPane.setEditable(false);
        signaturesPane.setContentType(resourceKeys[15]);
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // Closing the window does nothing by default; the window listener added in bindListeners
        // handles the close request.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // The size is set before positioning, so the dialog is centred over its parent using its
        // final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(resourceKeys[11]));
        closeButton.setText(resources.getString(resourceKeys[10]));
        closeButton.setMnemonic(resources.getChar(resourceKeys[9]));
    }

    private void bindListeners() {
        dialog.addWindowListener(new WindowCloseAdapter4(this));
        closeButton.addActionListener(new ConfirmActionListener(this));
        registerStrokes();
    }

    /**
     * Places the header, the signature list and the buttons in a border layout, with region names
     * taken from the key table.
     */
    private JComponent buildContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(buildHeaderPanel(), resourceKeys[16]);
        panel.add(buildSignaturesPanel(), resourceKeys[8]);
        panel.add(buildButtonPanel(), resourceKeys[17]);
        return panel;
    }

    private JPanel buildHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(userIdLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildSignaturesPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(new JScrollPane(signaturesPane), resourceKeys[8]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(resourceKeys[13], resourceKeys[14], ""));
        panel.add(closeButton, resourceKeys[12]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Enter and Escape anywhere in the content pane are bound, under separate action names, to the
     * close button's action.
     */
    private void registerStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, resourceKeys[0], closeButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, resourceKeys[1], closeButton.getAction());
    }

    /**
     * First looks for a secret key ring that holds the signing key ID and uses that secret key's
     * first user ID. Otherwise the ID is cast to int, which keeps only its low 32 bits, and those
     * four bytes are shown as hex separated by spaces. For example, 0x1122334455667788 keeps
     * 0x55667788.
     */
    private String findSignerName(PGPSignature signature, Collection<PGPSecretKeyRing> secrets) {
        long signerId = signature.getKeyID();
        PGPSecretKeyRing secret = Algorithms.find(secrets, new SecretKeyIdPredicate(signerId), null);
        if (secret != null) {
            return secret.getSecretKey(signerId).getUserIDs().next().toString();
        }

        byte[] idBytes = new byte[4];
        BigEndianBits bits = new BigEndianBits();
        bits.putInt((int) signerId, idBytes, 0);
        return HexFormat.formatData(idBytes, " ");
    }

    /**
     * Builds a lookup key by appending the signature type number in decimal to a fixed prefix, so
     * type 0x13 gives the prefix followed by 19. Types with no entry fall back to a generic text.
     */
    private String describeSignatureType(PGPSignature signature) {
        String key = resourceKeys[18] + signature.getSignatureType();
        return resources.contains(key) ? resources.getString(key) : resources.getString(resourceKeys[19]);
    }

    /**
     * Resource keys, the pane content type and layout constraints, built once when the class
     * loads.
     */
    private static final String[] resourceKeys;


    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // Decodes an obfuscated string in place.
    private static String fromXorChars(char[] chars) {
        int i = 0;
        for (int ul = chars.length; i < ul; i++) {
            chars[i] ^= (i % 5 == 0 ? 0x6F : (i % 5 == 1 ? 0x5B : (i % 5 == 2 ? 0x17 : (i % 5 == 3 ? 0x2F : (i % 5 == 4 ? 0x59 : 0x0)))));
        }
        return new String(chars).intern();
    }

    static {
        resourceKeys = new String[20];
        resourceKeys[0] = fromXorChars(toXorChars(""));
        resourceKeys[1] = fromXorChars(toXorChars(""));
        resourceKeys[2] = fromXorChars(toXorChars(""));
        resourceKeys[3] = fromXorChars(toXorChars(""));
        resourceKeys[4] = fromXorChars(toXorChars(""));
        resourceKeys[5] = fromXorChars(toXorChars(""));
        resourceKeys[6] = fromXorChars(toXorChars(""));
        resourceKeys[7] = fromXorChars(toXorChars(""));
        resourceKeys[8] = fromXorChars(toXorChars(""));
        resourceKeys[9] = fromXorChars(toXorChars(""));
        resourceKeys[10] = fromXorChars(toXorChars(""));
        resourceKeys[11] = fromXorChars(toXorChars(""));
        resourceKeys[12] = fromXorChars(toXorChars(""));
        resourceKeys[13] = fromXorChars(toXorChars(""));
        resourceKeys[14] = fromXorChars(toXorChars(""));
        resourceKeys[15] = fromXorChars(toXorChars(""));
        resourceKeys[16] = fromXorChars(toXorChars(""));
        resourceKeys[17] = fromXorChars(toXorChars(""));
        resourceKeys[18] = fromXorChars(toXorChars(""));
        resourceKeys[19] = fromXorChars(toXorChars(""));
    }
}
