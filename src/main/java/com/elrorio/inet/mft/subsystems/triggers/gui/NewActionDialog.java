/*
 * Builds a modal Swing dialog where the user picks an action from a combo box and edits it in a
 * matching card, then passes each user gesture to one Listener instead of acting on it itself. The
 * constructor creates the widgets and runs init. init fills the card panel from the given
 * ActionItems, connects Swing listeners to the public handler methods, lays out the description,
 * data and button panels, and applies localized texts. show must receive the Listener before the
 * dialog becomes visible, because the handlers forward to it, and the Listener decides when to
 * call hide. Focus tracking on the two add buttons remembers the last text field so that
 * setVariable can insert into it.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.TextElement;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * GUI element for performing new action selections
 */
public class NewActionDialog {

    /**
     * Fixed dialog size applied in init; the dialog is not packed, so its content must fit within
     * 550 by 450 pixels.
     */
    private static final Dimension SIZE = new Dimension(550, 450);
    /**
     * Loaded once per class from a classpath resource whose name comes from the same decoding
     * routine as the string table.
     */
    private static final Icon HELP_ICON = new ImageIcon(NewActionDialog.class.getResource(decodeString(toXorChars(""))), "");

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JLabel actionLabel;
    private final JComboBox actionBox;
    private final JLabel helpLabel;
    private final JPanel actionPanel;
    private final JButton addVariableButton;
    private final JButton addFunctionButton;
    private final JButton submitButton;
    private final JButton cancelButton;
    /**
     * Receives the user gestures; it is set by show, so it stays null until show has been called.
     */
    private NewActionDialog.Listener listener;
    /**
     * Target for setVariable: the text component that last passed focus to an add button, or a
     * NullElement placeholder when none did.
     */
    private TextElement variableField;

    /**
     * NewActionDialog
     *
     * @param parent  Component
     * @param actions ActionItems
     */
    public NewActionDialog(Component parent, ActionItem[] actions) {
        // The flag is read once into a local. When it is set, the static AbstractEvent.flipped
        // value is toggled after init finishes, once for each dialog constructed.
        boolean breakEnabled = loopBreakEnabled;
        // The resource bundle name used for all localized texts comes from the string table.
        this.resources = new Resources(stringTable[7]);
        this.dialog = UITools.createDialog(parent);
        this.panelDescriptionLabel = new JLabel();
        this.actionLabel = new JLabel();
        // The combo box model holds the ActionItems directly, so its entries and the cards built
        // in initActionPanel follow the same order.
        this.actionBox = new JComboBox(actions);
        this.helpLabel = new JLabel(HELP_ICON);
        this.actionPanel = new JPanel(new CardLayout());
        this.addVariableButton = new JButton();
        this.addFunctionButton = new JButton();
        this.submitButton = new JButton();
        this.cancelButton = new JButton();
        // Starts with the placeholder so that setVariable has a target before any add button has
        // been focused.
        variableField = new TextElement.NullElement();
        // init reads the final fields above, so it must run after they are all assigned.
        init();
        if (breakEnabled) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * getDialog
     *
     * @return JDialog
     */
    public JDialog getDialog() {
        return dialog;
    }

    /**
     * show
     *
     * @param listener Listener
     */
    public void show(NewActionDialog.Listener listener) {
        // The listener is stored before setVisible because the dialog is modal: setVisible blocks
        // until the dialog is disposed, and events during that time are forwarded to this
        // listener.
        Assert.notNull(listener);
        this.listener = listener;
        this.dialog.setVisible(true);
    }

    /**
     * hide
     */
    public void hide() {
        // dispose ends the modal loop, so the show call that opened the dialog returns.
        dialog.dispose();
    }

    /**
     * reset
     *
     * @param newText String
     */
    public void reset(String newText) {
        boolean breakEnabled = loopBreakEnabled;
        // Passes the same text to the presenter of every action, not only the selected one; when
        // loopBreakEnabled is set, only the first item is reset.
        for (int i = 0, actionBoxItemCount = actionBox.getItemCount(); i < actionBoxItemCount; i++) {
            ActionItem item = (ActionItem) actionBox.getItemAt(i);
            item.getPresenter().reset(newText);
            if (breakEnabled) {
                break;
            }
        }
    }

    /**
     * setVariable
     *
     * @param variable String
     */
    public void setVariable(String variable) {
        // Inserts into the component recorded by addButtonFocusGained, so it is meant to be called
        // from onAddVariable or onAddFunction, after the focus change has been captured.
        variableField.insertText(variable);
    }

    /**
     * getSelectedPresenter
     *
     * @return ActionPresenter
     */
    public ActionPresenter getSelectedPresenter() {
        ActionItem item = (ActionItem) actionBox.getSelectedItem();
        return item.getPresenter();
    }

    /**
     * windowClosing
     */
    public void windowClosing() {
        // Closing the window through its frame behaves like Cancel; because the close operation is
        // DO_NOTHING_ON_CLOSE, the dialog stays open until the listener calls hide.
        cancelButtonActionPerformed();
    }

    /**
     * actionBoxItemChanged
     */
    public void actionBoxItemChanged() {
        ActionItem item = (ActionItem) actionBox.getSelectedItem();
        // getSelectedItem is null when the action list is empty, in which case no card is
        // switched.
        if (item == null) return;
        // Cards are keyed by the item's toString value, the same names used in initActionPanel;
        // two items with equal toString values share one name and cannot both be shown.
        CardLayout layout = (CardLayout) actionPanel.getLayout();
        layout.show(actionPanel, item.toString());
    }

    /**
     * submitButtonActionPerformed
     */
    public void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    /**
     * cancelButtonActionPerformed
     */
    public void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * addVariableButtonActionPerformed
     */
    public void addVariableButtonActionPerformed() {
        listener.onAddVariable(this);
    }

    /**
     * addFunctionButtonActionPerformed
     */
    public void addFunctionButtonActionPerformed() {
        listener.onAddFunction(this);
    }

    /**
     * addButtonFocusGained - remembers the text component that lost focus to
     * the add button, so that a variable can later be inserted into it
     *
     * @param e FocusEvent
     */
    public void addButtonFocusGained(FocusEvent e) {
        Component c = e.getOppositeComponent();
        // Swing reports the component that lost focus as the opposite component; it may be null or
        // a non-text widget, and then the placeholder is stored. For example, focus moving from a
        // text field to the add-variable button records that field, so a later setVariable inserts
        // there.
        variableField = c instanceof JTextComponent ?
                new TextElement.JTextComponentElement((JTextComponent) c) : new TextElement.NullElement();
    }

    /**
     * helpLabelClicked
     */
    public void helpLabelClicked() {
        listener.onHelp(this);
    }

    /////////////////////////////
    // GUI initialization

    private void init() {
        // The cards must exist before the layout is built. setupStrokes comes after setContentPane
        // because it binds keys on the content pane that setContentPane installs.
        initActionPanel();
        initListeners();
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Centering uses the size set on the line above, so these two calls must stay in this
        // order.
        dialog.setLocationRelativeTo(dialog.getParent());
        setupStrokes();
        initI18n();
    }

    private void initActionPanel() {
        boolean breakEnabled = loopBreakEnabled;
        actionPanel.setBorder(null);
        for (int i = 0, actionBoxItemCount = actionBox.getItemCount(); i < actionBoxItemCount; i++) {
            ActionItem item = (ActionItem) actionBox.getItemAt(i);
            // Each card is registered under item.toString(), the key that actionBoxItemChanged
            // uses to show it.
            actionPanel.add(item.getComponent(), item.toString());
            if (breakEnabled) break;
        }
        // Shows the card for the initially selected item, since adding the item listener
        // afterwards means no event reports that first selection.
        actionBoxItemChanged();
    }

    private void initListeners() {
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                NewActionDialog.this.windowClosing();
            }
        });
        // The ItemListener fires for both the deselected and the newly selected item, so
        // actionBoxItemChanged runs twice per change; both calls show the currently selected card.
        actionBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                NewActionDialog.this.actionBoxItemChanged();
            }
        });
        helpLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                NewActionDialog.this.helpLabelClicked();
            }
        });
        // Both add buttons record the previously focused text field when they gain focus, which on
        // a mouse click happens before their action event fires.
        addVariableButton.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                NewActionDialog.this.addButtonFocusGained(evt);
            }
        });
        addVariableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                NewActionDialog.this.addVariableButtonActionPerformed();
            }
        });
        addFunctionButton.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                NewActionDialog.this.addButtonFocusGained(evt);
            }
        });
        addFunctionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                NewActionDialog.this.addFunctionButtonActionPerformed();
            }
        });
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                NewActionDialog.this.submitButtonActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                NewActionDialog.this.cancelButtonActionPerformed();
            }
        });
    }

    private JComponent createContentPane() {
        JPanel pane = new JPanel(new BorderLayout(0, 0));
        // Table entries supply the BorderLayout position constraints for the description, data and
        // button panels.
        pane.add(createDescriptionPanel(), stringTable[4]);
        pane.add(createDataPanel(), stringTable[5]);
        pane.add(createButtonBar(), stringTable[6]);
        return pane;
    }

    private JPanel createDescriptionPanel() {
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());
        return descriptionPanel;
    }

    private JPanel createDataPanel() {
        // The MigLayout layout, column and row constraints, and the per-component constraints
        // below, all come from the string table.
        JPanel dataPanel = new JPanel(new MigLayout(stringTable[25], stringTable[21], stringTable[24]));
        dataPanel.add(actionLabel);
        dataPanel.add(actionBox);
        dataPanel.add(helpLabel, stringTable[22]);
        dataPanel.add(actionPanel, stringTable[23]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private JPanel createButtonBar() {
        JPanel buttonPanel = new JPanel(new MigLayout(stringTable[1], stringTable[3], ""));
        buttonPanel.add(addVariableButton, stringTable[2]);
        buttonPanel.add(addFunctionButton);
        buttonPanel.add(submitButton, stringTable[0]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void setupStrokes() {
        // Enter and Escape are bound on the content pane to the Action objects of the submit and
        // cancel buttons, under action-map keys taken from the table.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, stringTable[20], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, stringTable[19], cancelButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(stringTable[9]));
        panelDescriptionLabel.setText(resources.getString(stringTable[17]));
        actionLabel.setText(resources.getString(stringTable[18]));
        addVariableButton.setText(resources.getString(stringTable[16]));
        addVariableButton.setMnemonic(resources.getChar(stringTable[13]));
        addFunctionButton.setText(resources.getString(stringTable[10]));
        addFunctionButton.setMnemonic(resources.getChar(stringTable[8]));
        submitButton.setText(resources.getString(stringTable[12]));
        submitButton.setMnemonic(resources.getChar(stringTable[11]));
        cancelButton.setText(resources.getString(stringTable[14]));
        cancelButton.setMnemonic(resources.getChar(stringTable[15]));
        // Runs after the texts are set, so the matched width reflects the localized labels.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    ////////////////////////////
    // listener

    public interface Listener {

        /**
         * Called for the submit button; the dialog does not hide itself, so the implementation
         * decides whether to call hide.
         */
        void onSubmit(NewActionDialog dialog);

        void onCancel(NewActionDialog dialog);

        void onAddVariable(NewActionDialog dialog);

        void onAddFunction(NewActionDialog dialog);

        void onHelp(NewActionDialog dialog);
    }

    /**
     * Each encoded entry passes through toXorChars and then decodeString during class
     * initialization; the rest of the class refers to entries by index, so they must not be
     * reordered.
     */
    private static final String[] stringTable = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };
    /**
     * Public static switch read by the constructor, reset and initActionPanel; when true, their
     * loops stop after the first action item, and each new dialog toggles AbstractEvent.flipped.
     */
    public static boolean loopBreakEnabled = false;

    /**
     * Returns a new char array built from the string; a one-character value has its single char
     * XORed with 'q' before the positional decoding.
     */
    private static char[] toXorChars(String value) {
        char[] r = value.toCharArray();
        if (r.length < 2) {
            r[0] ^= 'q';
        }
        return r;
    }

    //--------------------------------------
    //  decodeString
    //----------------------------------------

    private static String decodeString(char[] v) {
        int l = v.length;
        for (int u = 0; u < l; u++) {
            char d = v[u];
            int mask;
            // Each char is XORed in place with a mask chosen by its position modulo 5, cycling
            // through 25, 'a', '|', 'C' and 'q'; for example, position 7 gives 7 % 5 = 2 and the
            // mask '|'.
            switch (u % 5) {
                case 1:
                    mask = 'a';
                    break;
                case 2:
                    mask = '|';
                    break;
                case 3:
                    mask = 'C';
                    break;
                case 4:
                    mask = 'q';
                    break;
                default:
                    mask = 25;
            }
            v[u] = (char) (d ^ mask);
        }
        // Interning returns the JVM's canonical instance, so equal decoded entries are the same
        // String object.
        return new String(v).intern();
    }
}
