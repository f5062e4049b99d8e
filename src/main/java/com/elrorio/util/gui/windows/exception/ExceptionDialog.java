package com.elrorio.util.gui.windows.exception;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class ExceptionDialog implements ExceptionView {

    private final Resources resources;
    private final JLabel messageLabel;
    private final JTextArea detailsArea;
    private final JScrollPane detailsPane;
    private final JButton closeButton;
    private final JButton detailsButton;
    private final JPanel detailsPanel;
    private final JPanel southPanel;
    private final JDialog dialog;
    private boolean detailsVisible;
    private Listener listener;

    public ExceptionDialog(Icon icon, Component parent) {
        boolean state = swapState;
        this.resources = new Resources(strings[12]);
        this.messageLabel = new JLabel(icon);
        this.detailsArea = new JTextArea();
        this.detailsPane = new JScrollPane(detailsArea);
        this.closeButton = new JButton();
        this.detailsButton = new JButton();
        this.detailsPanel = new JPanel();
        this.southPanel = new JPanel();
        this.dialog = UITools.createDialog(parent);

        initComponents();
        if (state)
            AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    public ExceptionDialog(Component parent) {
        this(new ImageIcon(ExceptionDialog.class.getResource(strings[3]), ""), parent);
    }

    public void setVisible(Listener listener, String message, String details) {
        Assert.notNull(listener);

        this.listener = listener;

        messageLabel.setText(message);

        detailsArea.setCaretPosition(0);
        detailsArea.setText(details);

        hideDetails();

        dialog.setVisible(true);
    }

    public void setUnvisible() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    public boolean detailsVisible() {
        return detailsVisible;
    }

    public void showDetails() {
        boolean state = swapState;
        detailsPane.setPreferredSize(new Dimension(Math.max(dialog.getSize().width - 30, 400), 200));
        detailsPanel.setVisible(true);
        detailsButton.setText(resources.getString(strings[17]));
        UITools.makeSameWidth(closeButton, detailsButton);
        detailsVisible = true;
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
        if(AbstractEvent.flipped)
            swapState = !state;
    }

    public void hideDetails() {
        detailsPanel.setVisible(false);
        detailsButton.setText(resources.getString(strings[6]));
        UITools.makeSameWidth(closeButton, detailsButton);
        detailsVisible = false;
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void windowClosing() {
        closeButtonActionPerformed();
    }

    private void closeButtonActionPerformed() {
        listener.onClose(this);
    }

    private void detailsButtonActionPerformed() {
        listener.onDetails(this);
    }

    private void initComponents() {
        ExceptionDialog dialog1 = this;
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dialog1.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setResizable(false);

        decorateDialog();
        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDataPanel(), strings[10]);
        initSouthPanel();
        panel.add(southPanel, strings[11]);
        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(messageLabel);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private void initSouthPanel() {
        southPanel.setLayout(new BorderLayout(0, 0));
        southPanel.add(createButtonBar(), strings[10]);
        initDetailsPanel();
        southPanel.add(detailsPanel, strings[11]);
        Container container = new Container();
        container.setMinimumSize(new Dimension(430, 0));
        container.setPreferredSize(new Dimension(430, 0));
        southPanel.add(container, strings[13]);
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[15], ""));

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeButtonActionPerformed();
            }
        });

        panel.add(closeButton, strings[14]);

        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                detailsButtonActionPerformed();
            }
        });

        panel.add(detailsButton, strings[16]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    public void initDetailsPanel() {
        detailsPanel.setLayout(new MigLayout(strings[2], strings[1], ""));

        detailsArea.setEditable(false);

        detailsPanel.add(detailsPane, strings[0]);
        detailsPanel.setBorder(UITools.createButtonsBorder());
    }

    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10, strings[5], detailsButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27, strings[4], closeButton.getAction());
    }

    private void initComponentsI18n() {
        dialog.setTitle(resources.getString(strings[9]));
        closeButton.setText(resources.getString(strings[8]));
        closeButton.setMnemonic(resources.getChar(strings[7]));
    }

    private void decorateDialog() {
        if (!javax.swing.JDialog.isDefaultLookAndFeelDecorated())
            return;

        if (UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
            dialog.setUndecorated(true);
            SwingUtilities.getRootPane(dialog).setWindowDecorationStyle(JRootPane.ERROR_DIALOG);
        }
    }

    public static boolean swapState;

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
    };

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 7;

        return chars;
    }

    // XORs each character with a repeating five-character key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        for (int i = 0; length > i; i++) {
            decoded[i] ^= "mvf\\\u0007".charAt(i % 5);
        }
        return new String(decoded).intern();
    }
}
