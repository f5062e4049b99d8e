/*
 * Builds and drives a modal Swing dialog of ten permission check boxes, with OK and Cancel
 * buttons. The constructor creates all components, and initialize lays them out, sets their texts
 * and attaches listeners. Callers then set each box with its setter or with selectAll, call show,
 * and read the boxes back with the matching getters. OK and Cancel reach the listener's
 * onPermissionsSaved and onPermissionsCancelled through onOk and onCancel, and close disposes the
 * window. Resource keys, layout constraints and stroke names come from a static string table
 * indexed by position.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class PermissionsDialog
{
    /**
     * Fixed width of 380 and height of 350 pixels, applied in configureWindow instead of packing
     * to fit the contents.
     */
    private static final Dimension dialogSize = new Dimension(380, 350);

    /**
     * Can index the static strings table declared below, because static fields are set when the
     * class loads, before this instance initializer runs. applyTexts resolves every label, title
     * and mnemonic through this object.
     */
    private final Resources resources = new Resources(PermissionsDialog.strings[0]);

    private final JDialog dialog;
    private final JLabel descriptionLabel;
    private final JCheckBox readCheckBox;
    private final JCheckBox writeCheckBox;
    private final JCheckBox listCheckBox;
    private final JCheckBox deleteCheckBox;
    private final JCheckBox renameCheckBox;
    private final JCheckBox moveCheckBox;
    private final JCheckBox copyCheckBox;
    private final JCheckBox uploadCheckBox;
    private final JCheckBox sendCheckBox;
    private final JCheckBox downloadCheckBox;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Stays null until show is called. onOk and onCancel dereference it.
     */
    private PermissionsDialogListener listener;

    /* **********************************************************************
     * Constructor
     * ********************************************************************** */
    public PermissionsDialog(Component source)
    {
        dialog = UITools.createDialog(source);

        descriptionLabel = new JLabel();
        uploadCheckBox = new JCheckBox();
        readCheckBox = new JCheckBox();
        downloadCheckBox = new JCheckBox();
        writeCheckBox = new JCheckBox();
        renameCheckBox = new JCheckBox();
        listCheckBox = new JCheckBox();
        moveCheckBox = new JCheckBox();
        copyCheckBox = new JCheckBox();
        deleteCheckBox = new JCheckBox();
        sendCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();

        // The order in which the check boxes are created does not matter. Their on-screen order
        // comes only from the order of the add calls in createOptionsPanel. initialize must run
        // after every field is assigned, because its helpers read all of them.
        initialize();
    }

    public JDialog getDialog()
    {
        return dialog;
    }

    /* **********************************************************************
     * Methods
     * ********************************************************************** */
    public void show(PermissionsDialogListener listener)
    {
        // Assigned before setVisible because the dialog is modal. setVisible(true) blocks until
        // the dialog is hidden or disposed, and OK or Cancel pressed during that time calls into
        // this listener.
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
     * Each getter and setter pair maps straight onto one check box. Nothing here keeps the options
     * consistent with one another; for example, write may be on while read is off.
     */
    public boolean isReadOption()
    {
        return readCheckBox.isSelected();
    }

    public void setReadOption(boolean value)
    {
        readCheckBox.setSelected(value);
    }

    public boolean isWriteOption()
    {
        return writeCheckBox.isSelected();
    }

    public void setWriteOption(boolean value)
    {
        writeCheckBox.setSelected(value);
    }

    public boolean isDeleteOption()
    {
        return deleteCheckBox.isSelected();
    }

    public void setDeleteOption(boolean value)
    {
        deleteCheckBox.setSelected(value);
    }
    
    public boolean isListOption()
    {
        return listCheckBox.isSelected();
    }

    public void setListOption(boolean value)
    {
        listCheckBox.setSelected(value);
    }

    public boolean isRenameOption()
    {
        return renameCheckBox.isSelected();
    }

    public void setRenameOption(boolean value)
    {
        renameCheckBox.setSelected(value);
    }

    public boolean isMoveOption()
    {
        return moveCheckBox.isSelected();
    }

    public void setMoveOption(boolean value)
    {
        moveCheckBox.setSelected(value);
    }

    public boolean isCopyOption()
    {
        return copyCheckBox.isSelected();
    }

    public void setCopyOption(boolean value)
    {
        copyCheckBox.setSelected(value);
    }

    public boolean isUploadOption()
    {
        return uploadCheckBox.isSelected();
    }

    public void setUploadOption(boolean value)
    {
        uploadCheckBox.setSelected(value);
    }
    
    public boolean isDownloadOption()
    {
        return downloadCheckBox.isSelected();
    }

    public void setDownloadOption(boolean value)
    {
        downloadCheckBox.setSelected(value);
    }
    
    public boolean isSendOption()
    {
        return sendCheckBox.isSelected();
    }

    public void setSendOption(boolean value)
    {
        sendCheckBox.setSelected(value);
    }

    /**
     * Turns all ten boxes on. There is no matching method to clear them, so switching options off
     * goes through the individual setters.
     */
    public void selectAll()
    {
        readCheckBox.setSelected(true);
        writeCheckBox.setSelected(true);
        listCheckBox.setSelected(true);
        deleteCheckBox.setSelected(true);
        renameCheckBox.setSelected(true);
        moveCheckBox.setSelected(true);
        uploadCheckBox.setSelected(true);
        copyCheckBox.setSelected(true);
        downloadCheckBox.setSelected(true);
        sendCheckBox.setSelected(true);
    }

    /* **********************************************************************
     * Custom Functionality
     * ********************************************************************** */
    protected void onOk()
    {
        // Passes this dialog so the listener can read the ten options through the getters. This
        // method does not close the dialog.
        listener.onPermissionsSaved(this);
    }

    protected void onCancel()
    {
        // Like onOk, this leaves closing the dialog to the caller.
        listener.onPermissionsCancelled(this);
    }
    
    /* **********************************************************************
     * Implementation
     * ********************************************************************** */
    private void initialize()
    {
        // configureWindow must come before addListeners, because setupStrokes reads the content
        // pane that configureWindow installs.
        configureWindow();
        applyTexts();
        addListeners();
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
        dialog.setTitle(resources.getString(strings[4]));
        descriptionLabel.setText(resources.getString(strings[2]));
        readCheckBox.setText(resources.getString(strings[10]));
        writeCheckBox.setText(resources.getString(strings[9]));
        listCheckBox.setText(resources.getString(strings[13]));
        deleteCheckBox.setText(resources.getString(strings[1]));
        renameCheckBox.setText(resources.getString(strings[16]));
        moveCheckBox.setText(resources.getString(strings[15]));
        copyCheckBox.setText(resources.getString(strings[5]));
        uploadCheckBox.setText(resources.getString(strings[12]));
        sendCheckBox.setText(resources.getString(strings[14]));
        downloadCheckBox.setText(resources.getString(strings[11]));
        okButton.setText(resources.getString(strings[8]));
        okButton.setMnemonic(resources.getChar(strings[7]));
        cancelButton.setText(resources.getString(strings[6]));
        cancelButton.setMnemonic(resources.getChar(strings[3]));

        // Run after both button texts are set, because the widths depend on the text.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void addListeners()
    {
        dialog.addWindowListener(new PermissionsWindowCloseListener(this));
        okButton.addActionListener(new PermissionsOkListener(this));
        cancelButton.addActionListener(new PermissionsCancelListener(this));

        // The content pane is already the JPanel built by createContentPane, so the JComponent
        // cast in setupStrokes holds.
        setupStrokes();
    }

    private JComponent createContentPane()
    {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));

        // The header, options and button panels are placed with BorderLayout constraint strings
        // taken from the table.
        contentPane.add(createHeaderPanel(), strings[27]);
        contentPane.add(createOptionsPanel(), strings[26]);
        contentPane.add(createButtonPanel(), strings[25]);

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

    private JPanel createOptionsPanel()
    {
        // The boxes are added in five pairs: upload/read, download/write, rename/list, copy/delete
        // and send/move. The second box of each of the first four pairs carries the component
        // constraint strings[23]. The last pair has no component constraint, so move is added with
        // defaults. To change the grid, edit both this add order and the constraints taken from
        // the table.
        JPanel dataPanel = new JPanel(new MigLayout(strings[20], strings[22], strings[24]));

        dataPanel.add(uploadCheckBox);
        dataPanel.add(readCheckBox, strings[23]);
        dataPanel.add(downloadCheckBox);
        dataPanel.add(writeCheckBox, strings[23]);
        dataPanel.add(renameCheckBox);
        dataPanel.add(listCheckBox, strings[23]);
        dataPanel.add(copyCheckBox);
        dataPanel.add(deleteCheckBox, strings[23]);
        dataPanel.add(sendCheckBox);
        dataPanel.add(moveCheckBox);
        dataPanel.setBorder(UITools.createDataBorder());

        return dataPanel;
    }

    private JPanel createButtonPanel()
    {
        // Shares its layout constraints, strings[20], with the options panel but uses its own
        // column constraints and an empty row constraint.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[20], strings[21], ""));

        // Only OK carries a component constraint, and Cancel follows it with defaults.
        buttonPanel.add(okButton, strings[19]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());

        return buttonPanel;
    }

    private void setupStrokes()
    {
        // Binds Enter to the OK button's action and Escape to the Cancel button's action on the
        // content pane, each registered under a key name from the table.
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, strings[18], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[17], cancelButton.getAction());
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
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * A string shorter than two chars gets an extra XOR with 0x18 on its first char before decode
     * applies the positional key. Only this constant differs from the helper in the other dialog.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();

        if (chars.length < 2)
            chars[0] ^= 0x18;

        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by position modulo 5: 77, 35, 115, 22
     * and 24. For example, position 13 gives 13 % 5 = 3 and therefore key 22. The array is
     * overwritten and then turned into an interned String, so equal entries share one instance.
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
                    key = 77;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 24;
                    break;
            }

            chars[i] = (char)(c ^ key);
        }

        return new String(chars).intern();
    }
}
