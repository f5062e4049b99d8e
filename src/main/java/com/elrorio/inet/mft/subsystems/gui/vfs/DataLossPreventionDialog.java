/*
 * Builds and drives a modal Swing dialog for one data loss prevention entry: a combo box of names,
 * a combo box of DataLossPrevention.Access values, and an enabled check box. The constructor
 * creates every component, then initialize sets up the renderer, layout, texts and listeners.
 * After that a caller fills the choices with setNames and setAccesses and sets the selections.
 * show stores the listener and blocks while the modal dialog is visible. OK and Cancel reach the
 * listener's saveEntry and onEditCancelled through onOk and onCancel, and close disposes the
 * window. Resource keys and layout constraints come from a static string table indexed by
 * position.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class DataLossPreventionDialog
{
    /**
     * Fixed width of 350 and height of 280 pixels, applied in configureWindow. The dialog is sized
     * explicitly rather than packed to fit its contents.
     */
    private static final Dimension dialogSize = new Dimension(350, 280);

    /**
     * Reads the static strings table even though that table is declared further down: static
     * fields are set when the class loads, before any instance field initializer runs. Every text
     * and mnemonic in applyTexts is looked up through this object.
     */
    final Resources resources = new Resources(DataLossPreventionDialog.strings[19]);

    private final JDialog dialog;
    private final JLabel descriptionLabel;
    private final JLabel nameLabel;
    private final JComboBox nameComboBox;
    private final JLabel accessLabel;
    private final JComboBox accessComboBox;
    private final JCheckBox enabledCheckBox;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Stays null until show is called. onOk and onCancel dereference it.
     */
    private DataLossPreventionDialogListener listener;

    /* **********************************************************************
     * Constructor
     * ********************************************************************** */
    public DataLossPreventionDialog(Component source)
    {
        dialog = UITools.createDialog(source);

        descriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameComboBox = new JComboBox();
        accessLabel = new JLabel();
        accessComboBox = new JComboBox();
        enabledCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();

        // Runs last, because initialize and its helpers read every component field assigned above.
        initialize();
    }

    public JDialog getDialog()
    {
        return dialog;
    }

    /* **********************************************************************
     * Methods
     * ********************************************************************** */
    public void show(DataLossPreventionDialogListener listener)
    {
        // Assigned before setVisible because the dialog is modal. setVisible(true) does not return
        // until the dialog is hidden or disposed, and any OK or Cancel press in the meantime calls
        // into this listener.
        Assert.notNull(listener);

        this.listener = listener;

        dialog.setVisible(true);
    }

    public void close()
    {
        // Disposing the modal dialog also lets the blocked setVisible call in show return.
        dialog.dispose();
    }

    /**
     * Replaces the whole choice list in the collection's iteration order. The default combo box
     * model selects the first item added to an empty list, so the first name becomes selected. An
     * empty collection leaves the box empty, and getSelectedName then returns null.
     */
    public void setNames(Collection<String> nameList)
    {
        nameComboBox.removeAllItems();

        for (String name : nameList)
        {
            nameComboBox.addItem(name);
        }
    }

    public String getSelectedName()
    {
        // The cast holds because setNames adds only strings.
        return (String)nameComboBox.getSelectedItem();
    }

    public void setSelectedName(String name)
    {
        // The box is never made editable, so a name that is not in the list leaves the current
        // selection unchanged.
        nameComboBox.setSelectedItem(name);
    }

    /**
     * Same refill rule as setNames: the old entries are cleared, and the first access added
     * becomes selected.
     */
    public void setAccesses(DataLossPrevention.Access[] accesses)
    {
        accessComboBox.removeAllItems();

        for (DataLossPrevention.Access access : accesses)
        {
            accessComboBox.addItem(access);
        }
    }

    public DataLossPrevention.Access getSelectedAccess()
    {
        // The cast holds because setAccesses adds only Access values.
        return (DataLossPrevention.Access)accessComboBox.getSelectedItem();
    }

    public void setSelectedAccess(DataLossPrevention.Access access)
    {
        accessComboBox.setSelectedItem(access);
    }

    /**
     * Reports the enabled check box, not either combo box.
     */
    public boolean isSelected()
    {
        return enabledCheckBox.isSelected();
    }

    public void setSelected(boolean value)
    {
        enabledCheckBox.setSelected(value);
    }


    /**
     * Same effect as setSelected(true).
     */
    public void select()
    {
        enabledCheckBox.setSelected(true);
    }

    /* **********************************************************************
     * Custom Functionality
     * ********************************************************************** */
    protected void onOk()
    {
        // Passes this dialog so the listener can read the name, access and enabled state through
        // the getters. This method does not close the dialog.
        listener.saveEntry(this);
    }

    protected void onCancel()
    {
        listener.onEditCancelled(this);
    }
    
    /* **********************************************************************
     * Implementation
     * ********************************************************************** */
    private void initialize()
    {
        // configureWindow must run before addListeners, because setupStrokes reads the content
        // pane that configureWindow installs.
        initRenderers();
        configureWindow();
        applyTexts();
        addListeners();
    }

    private void initRenderers()
    {
        // Only the access box gets a custom renderer. The names are plain strings and use the
        // default rendering.
        accessComboBox.setRenderer(new LabelCellRenderer(this));
    }

    private void configureWindow()
    {
        dialog.setContentPane(createContentPane());
        // The title-bar close button neither hides nor disposes the dialog by itself. It only
        // raises window events for the window listener added in addListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centred only after setSize, because the position is computed from the dialog's current
        // size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void applyTexts()
    {
        dialog.setTitle(resources.getString(strings[14]));
        descriptionLabel.setText(resources.getString(strings[16]));
        nameLabel.setText(resources.getString(strings[11]));
        accessLabel.setText(resources.getString(strings[13]));
        enabledCheckBox.setText(resources.getString(strings[17]));
        okButton.setText(resources.getString(strings[15]));
        okButton.setMnemonic(resources.getChar(strings[10]));
        cancelButton.setText(resources.getString(strings[12]));
        cancelButton.setMnemonic(resources.getChar(strings[18]));

        // Done after both button texts are set, because the widths depend on the text.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void addListeners()
    {
        dialog.addWindowListener(new DataLossPreventionWindowCloseListener(this));
        okButton.addActionListener(new DialogOkListener(this));
        cancelButton.addActionListener(new DialogCancelListener(this));

        // By now configureWindow has installed the JPanel from createContentPane as the content
        // pane, so the JComponent cast in setupStrokes holds.
        setupStrokes();
    }

    private JComponent createContentPane()
    {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));

        // The header, data and button panels are placed with BorderLayout constraint strings taken
        // from the table.
        contentPane.add(createHeaderPanel(), strings[21]);
        contentPane.add(createDataPanel(), strings[20]);
        contentPane.add(createButtonPanel(), strings[22]);

        return contentPane;
    }

    private JPanel createHeaderPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(descriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel()
    {
        // MigLayout takes layout, column and row constraints, in that order. All three come from
        // the table here.
        JPanel dataPanel = new JPanel(new MigLayout(strings[2], strings[5], strings[7]));

        dataPanel.add(nameLabel);
        dataPanel.add(nameComboBox, strings[3]);
        dataPanel.add(accessLabel);
        dataPanel.add(accessComboBox, strings[4]);
        dataPanel.add(enabledCheckBox, strings[6]);
        dataPanel.setBorder(UITools.createDataBorder());

        return dataPanel;
    }

    private JPanel createButtonPanel()
    {
        // Shares its layout constraints with the data panel but has its own column constraints and
        // an empty row constraint.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[2], strings[0], ""));

        buttonPanel.add(okButton, strings[1]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());

        return buttonPanel;
    }

    private void setupStrokes()
    {
        // Binds Enter to the OK button's action and Escape to the Cancel button's action on the
        // content pane, each under a key name from the table.
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, strings[8], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[9], cancelButton.getAction());
    }
    

    // String table, stored XOR-encoded and decoded at class load
    private static final String[] strings = new String[]
    {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * A string shorter than two chars gets an extra XOR with 0x3e on its first char before decode
     * applies the positional key.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();

        if (chars.length < 2)
            chars[0] ^= 0x3e;

        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by position modulo 5, so the key
     * pattern repeats every five chars. For example, position 7 gives 7 % 5 = 2 and therefore key
     * 114. The decoded array is interned, so equal entries share one String instance.
     */
    private static String decode(char[] chars)
    {
        int length = chars.length;

        for (int i = 0; i < length; i ++)
        {
            char c = chars[i];
            int key;

            switch (i % 5)
            {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 62;
                    break;
            }

            chars[i] = (char)(c ^ key);
        }

        return new String(chars).intern();
    }
}
