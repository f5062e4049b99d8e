/*
 * Wraps a modal JDialog that shows a log in a read-only text pane, with a header message and
 * print, export and close buttons. show stores a PrintHandler and makes the dialog visible. The
 * print and export buttons reach print and export through their listeners, which call the
 * handler's setPrintable and onAttach, and reset calls onDetach. The handler is null until show
 * has run, so those three methods depend on it. Layout constraints, content type, labels and
 * mnemonics all come from the static resourceKeys array, either directly or through a Resources
 * lookup.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class LogViewerDialog
{
    /**
     * Instance initializer that runs before the constructor body; the static key array is already
     * filled at this point.
     */
    private final Resources resources = new Resources(resourceKeys[0]);

    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JTextPane logText;
    private final JButton printButton;
    private final JButton exportButton;
    private final JButton closeButton;
    /**
     * Set only by show; print, export and reset dereference it.
     */
    private PrintHandler listener;

    /**
     * Fixed dialog size of 720 by 590 pixels, applied before centering.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(720, 590);

    public LogViewerDialog(Component parent)
    {
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        logText = new JTextPane();
        printButton = new JButton();
        exportButton = new JButton();
        closeButton = new JButton();
        initComponents();
    }

    /**
     * Because the dialog is modal, setVisible blocks, and this method returns only after the
     * dialog is hidden or disposed.
     */
    public void show(PrintHandler listener)
    {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void dispose()
    {
        dialog.dispose();
    }

    public JDialog getDialog()
    {
        return dialog;
    }

    public void setText(String contents)
    {
        logText.setText(contents);
    }

    protected void print()
    {
        // Wraps the text pane itself, so the printed output follows the text that is currently
        // displayed.
        listener.setPrintable(new PrintableComponent(logText));
    }

    protected void export()
    {
        listener.onAttach(this);
    }

    protected void reset()
    {
        listener.onDetach(this);
    }

    /**
     * The text pane is configured before the content pane is built around it, and labels are set
     * last, after the listeners.
     */
    private void initComponents()
    {
        configureTextPane();
        configureDialog();
        addListeners();
        setLabels();
    }

    private void configureTextPane()
    {
        configureEditor();
    }

    private void configureDialog()
    {
        dialog.setContentPane(createContentPane());
        // The window's close box does nothing by default, so any reaction to it comes from the
        // window listener registered in addListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centers the dialog over the component it was created for, using the size set just
        // before.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void addListeners()
    {
        dialog.addWindowListener(new LogCloseListener(this));
        printButton.addActionListener(new PrintActionListener(this));
        exportButton.addActionListener(new ExportActionListener(this));
        closeButton.addActionListener(new DialogActionListener(this));
    }

    private void setLabels()
    {
        dialog.setTitle(resources.getString(resourceKeys[9]));
        messageLabel.setText(resources.getString(resourceKeys[16]));
        printButton.setText(resources.getString(resourceKeys[12]));
        // Mnemonic characters are read separately from the button texts through resources.getChar.
        printButton.setMnemonic(resources.getChar(resourceKeys[13]));
        exportButton.setText(resources.getString(resourceKeys[10]));
        exportButton.setMnemonic(resources.getChar(resourceKeys[14]));
        // Print and export are passed to makeSameWidth together, while close is sized on its own.
        UITools.makeSameWidth(printButton, exportButton);
        closeButton.setText(resources.getString(resourceKeys[15]));
        closeButton.setMnemonic(resources.getChar(resourceKeys[11]));
    }

    private void configureEditor()
    {
        logText.setContentType(resourceKeys[1]);
        logText.setEditable(false);
    }

    private JComponent createContentPane()
    {
        JPanel result = new JPanel(new BorderLayout(0, 0));
        // Header, body and footer region constraints come from keys 8, 6 and 7; createBody reuses
        // key 6 for the scroll pane inside it.
        result.add(createHeader(), resourceKeys[8]);
        result.add(createBody(), resourceKeys[6]);
        result.add(createFooter(), resourceKeys[7]);
        return result;
    }

    private JPanel createHeader()
    {
        // Left-aligned flow with 12 pixel gaps on a white background, separated from the body by a
        // bottom etched border.
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        result.setBackground(Color.WHITE);
        result.add(messageLabel);
        result.setBorder(new ButtomEtchedBorder());
        return result;
    }

    private JPanel createBody()
    {
        JPanel result = new JPanel(new BorderLayout(0, 0));
        result.add(new JScrollPane(logText), resourceKeys[6]);
        result.setBorder(UITools.createDataBorder());
        return result;
    }

    private JPanel createFooter()
    {
        // Print and export share component constraint key 2, close uses key 4, and the layout and
        // column constraints come from keys 5 and 3.
        JPanel result = new JPanel(new MigLayout(resourceKeys[5], resourceKeys[3], ""));
        result.add(printButton, resourceKeys[2]);
        result.add(exportButton, resourceKeys[2]);
        result.add(closeButton, resourceKeys[4]);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    static private char[] toXorChars(String val)
    {
        char[] chars = val.toCharArray();
        // Only a one-character input is changed, by XOR with 0x0F.
        if (chars.length < 2) { chars[0] ^= 0x0F; }
        return chars;
    }
    
    static private String xorToString(final char[] chars)
    {
        // XORs each character in place with one of five fixed values chosen by index modulo 5, and
        // returns the interned string.
        for (int i = 0, l = chars.length; i < l; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 97; break;
                case 1: key = 37; break;
                case 2: key = 66; break;
                case 3: key = 102; break;
                default: key = 15; break;
            }
            chars[i] = (char)(chars[i] ^ key); 
        }
        return new String(chars).intern();
    }
    
    /**
     * Filled once at class load and addressed only by position, so the order of entries matters to
     * every lookup above.
     */
    private static final String[] resourceKeys = new String[]
    {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };
}
