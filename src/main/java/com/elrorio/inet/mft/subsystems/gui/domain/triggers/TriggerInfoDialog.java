package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class TriggerInfoDialog {

    private static final String contentType;
    private static final Dimension DIALOG_SIZE;
    private static final String firstToken;
    private static final String secondToken;
    private static final String thirdToken;
    private final Resources resources;
    private final JDialog dialog;
    private final JTextPane textPane;
    private final JButton okButton;
    private InfoListener listener;
    private static final String[] strings;

    static {
        String[] s = new String[16];
        s[0] = decodeString(decodeChars(""));
        s[1] = decodeString(decodeChars(""));
        s[2] = decodeString(decodeChars(""));
        s[3] = decodeString(decodeChars(""));
        s[4] = decodeString(decodeChars(""));
        s[5] = decodeString(decodeChars(""));
        s[6] = decodeString(decodeChars(""));
        s[7] = decodeString(decodeChars(""));
        s[8] = decodeString(decodeChars(""));
        s[9] = decodeString(decodeChars(""));
        s[10] = decodeString(decodeChars(""));
        s[11] = decodeString(decodeChars(""));
        s[12] = decodeString(decodeChars(""));
        s[13] = decodeString(decodeChars(""));
        s[14] = decodeString(decodeChars(""));
        s[15] = decodeString(decodeChars(""));
        strings = s;
        contentType = decodeString(decodeChars(""));
        DIALOG_SIZE = new Dimension(720, 590);
        firstToken = decodeString(decodeChars(""));
        secondToken = decodeString(decodeChars(""));
        thirdToken = decodeString(decodeChars(""));
    }

    public TriggerInfoDialog(Component parent) {
        resources = new Resources(strings[10]);
        dialog = UITools.createDialog(parent);
        textPane = new JTextPane();
        okButton = new JButton();
        initialize();
    }

    public void show(InfoListener listener, Resources resources) {
        Assert.notNull(listener);
        this.listener = listener;
        String s = buildText(resources);
        textPane.setText(s);
        dialog.setVisible(true);
    }

    public void acknowledge(InfoListener listener) {
        JOptionPane.showMessageDialog(dialog.getParent(), resources.getString(strings[8]), resources.getString(strings[7]), JOptionPane.ERROR_MESSAGE);
        listener.onInfoConfirmed(this);
    }

    public void close() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    private void initialize() {
        createDialog();
        addListeners();
        applyTexts();
    }

    private void createDialog() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createTextPanel(), strings[9]);
        contentPane.add(createButtonPanel(), strings[11]);
        return contentPane;
    }

    private Component createTextPanel() {
        JPanel textPanel = new JPanel(new BorderLayout(0, 0));
        textPane.setContentType(contentType);
        textPane.setEditable(false);
        textPanel.add(new JScrollPane(textPane), strings[9]);
        textPanel.setBorder(UITools.createDataBorder());
        return textPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[12], strings[14], ""));
        buttonPanel.add(okButton, strings[13]);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void addListeners() {
        dialog.addWindowListener(new InfoCloseListener(this));
        okButton.addActionListener(new InfoOkAction(this));
        bindEscapeKey();
    }

    private String buildText(Resources resources) {
        return this.resources.getString(strings[0]).replace(firstToken, resources.getString(strings[3])).
                replace(secondToken, resources.getString(strings[2])).
                replace(thirdToken, resources.getString(strings[1]));
    }

    protected void confirm() {
        listener.onInfoDismissed(this);
    }

    protected void dismiss() {
        confirm();
    }

    private void bindEscapeKey() {
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, strings[15], okButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[5]));
        okButton.setText(resources.getString(strings[4]));
        okButton.setMnemonic(resources.getChar(strings[6]));
    }

    // Decoding helpers for the obfuscated string constants.
    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();

        if (charArray.length < 2) {
            charArray[0] ^= '\u0004';
        }

        return charArray;
    }

    private static String decodeString(final char[] array) {
        final int length = array.length;
        final char[] array2 = array;
        for (int i = 0, length2 = length; i < length2; ++i) {
            final char[] array3 = array2;
            final int n = i;
            char c;
            switch (i % 5) {
                case 0: {
                    c = 'T';
                    break;
                }
                case 1: {
                    c = '\u0007';
                    break;
                }
                case 2: {
                    c = 'V';
                    break;
                }
                case 3: {
                    c = '_';
                    break;
                }
                default: {
                    c = '\u0004';
                    break;
                }
            }
            array3[n] ^= c;
        }

        return new String(array2).intern();
    }
}
