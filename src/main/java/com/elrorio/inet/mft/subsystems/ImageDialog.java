/*
 * Modal dialog that shows an image decoded from raw bytes, in a scrollable label above a single
 * close button. The constructor builds the content, attaches the window, button and key handlers,
 * and then applies the localized title and button text. Callers set the image, then call show with
 * a ResultListener; because the dialog is modal, show blocks until the dialog is hidden or
 * disposed. onClose and onCancel both report to that listener, and only close disposes the window.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ImageDialog
{
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel imageLabel;
    private final JButton closeButton;

    /**
     * Set by show; onCancel dereferences it, so show must be called before any close handling
     * happens.
     */
    private ResultListener listener;

    /**
     * Fixed size of 300 by 250 pixels; larger images can be scrolled inside the label's scroll
     * pane.
     */
    private static final Dimension dialogSize;
    private static final String[] strings;

    static
    {
        Object object;
        dialogSize = new Dimension(300, 250);
        object = (new String[]{
                unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars(""))
        });
        strings = ((String []) (object));

    }

    public ImageDialog(final Component parent)
    {
        // The resource bundle name comes from the static strings table, which is filled before any
        // instance is created.
        resources = new Resources(strings[9]);
        dialog = UITools.createDialog(parent);
        imageLabel = new JLabel();
        closeButton = new JButton();
        initialize();
    }

    private void initialize()
    {
        // The content pane must be installed before attachListeners, because installKeyStroke
        // registers its binding on dialog.getContentPane().
        configureDialog();
        attachListeners();
        applyResources();
    }

    private void configureDialog()
    {
        dialog.setContentPane(createContentPane());
        // With DO_NOTHING_ON_CLOSE, the window's close box does not hide the dialog; hiding or
        // disposing is left to the window listener and to close.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Modal, so setVisible(true) in show blocks the caller until the dialog is hidden or
        // disposed.
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // setLocationRelativeTo centres the dialog using its current size, so setSize has to run
        // first.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane()
    {
        final JPanel contentPane;
        ( contentPane = new JPanel(new BorderLayout(0, 0))).add(createImagePanel(), strings[4]);
        contentPane.add(createButtonPanel(), strings[5]);
        return contentPane;
    }

    private JPanel createImagePanel()
    {
        final JPanel imagePanel;
        (imagePanel = new JPanel(new BorderLayout())).add(new JScrollPane(imageLabel), strings[4]);
        imagePanel.setBorder(UITools.createDataBorder());
        return imagePanel;
    }

    private JPanel createButtonPanel()
    {
        final JPanel buttonPanel;
        // MigLayout takes layout, column and row constraints here; the row constraints are empty.
        buttonPanel = new JPanel(new MigLayout(strings[2], strings[0], ""));
        buttonPanel.add(closeButton, strings[1]);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void attachListeners()
    {
        dialog.addWindowListener(new WindowCloseHandler(this));
        // Both handlers receive this dialog object rather than the JDialog.
        closeButton.addActionListener(new OuterServiceActionListener(this));
        installKeyStroke();
    }

    protected void onCancel()
    {
        // Reports the result only; the dialog stays open until close is called.
        listener.onResult(this);
    }

    protected void onClose()
    {
        onCancel();
    }

    private void installKeyStroke()
    {
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10, strings[3], closeButton.getAction());
    }

    private void applyResources()
    {
        dialog.setTitle(resources.getString(strings[6]));
        closeButton.setText(resources.getString(strings[8]));
        // The mnemonic character is read from the resource bundle alongside the button text.
        closeButton.setMnemonic(resources.getChar(strings[7]));
    }

    public void show(final ResultListener listener)
    {
        // The listener is checked with Assert.notNull before it is stored.
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close()
    {
        // Releases the window; it must be called separately, since the result callbacks do not
        // dispose the dialog.
        dialog.dispose();
    }

    public void setImage(final byte[] data)
    {
        // ImageIcon decodes the bytes with the AWT toolkit, which reads formats such as GIF, JPEG
        // and PNG.
        imageLabel.setIcon(new ImageIcon(data));
    }
    private static char[] scrambleChars(final String chars)
    {
        char[] charArray;
        charArray = chars.toCharArray();
        if (charArray.length < 2)
        {
            charArray[0] = (char)(charArray[0] ^ 120);
        }
        return charArray;
    }
    /**
     * Each character is XOR-ed with one of five keys chosen by its position modulo 5, and the
     * resulting string is interned.
     */
    private static String unscramble(char[] charArray)
    {
        int length = charArray.length;
        for (int i = 0; i < length; i++)
        {
            char[] referenceArray = charArray;
            int index = i;
            char c = referenceArray[index];
            int keyChar;
            switch (i % 5)
            {
                case 0:
                    keyChar = 26;
                    break;
                case 1:
                    keyChar = 57;
                    break;
                case 2:
                    keyChar = 124;
                    break;
                case 3:
                    keyChar = 43;
                    break;
                default:
                    keyChar = 120;
                    break;
            }
            referenceArray[index] = (char)(c ^ keyChar);
        }
        return (new String(charArray)).intern();
    }
}
