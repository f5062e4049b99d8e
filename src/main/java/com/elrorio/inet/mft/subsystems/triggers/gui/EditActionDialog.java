/*
 * Modal dialog that shows one ActionItem editor at a time in a CardLayout, with buttons to insert
 * a variable or a function and to submit or cancel. Every button, the window close and the Enter
 * and Escape keys only forward to the Listener given to show(). Validation, closing and opening
 * pickers are left to that listener. Insertion depends on focus tracking: when an add button gains
 * focus, the component that just lost focus becomes variableField, and setVariable() inserts into
 * it. selectPresenter() switches the visible card and sets what getPresenter() returns.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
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
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class EditActionDialog {

    private static final String[] encodedTexts;
    /**
     * Fixed dialog size applied in init(): 550 by 450 pixels.
     */
    private static final Dimension SIZE;
    /**
     * Editors for the supported action types. Each item's toString() is also its card name in
     * actionPanel, so two items with the same name would map to one card.
     */
    private final ActionItem [] items;
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JPanel actionPanel;
    private final JButton addVariableButton;
    private final JButton addFunctionButton;
    private final JButton submitButton;
    private final JButton cancelButton;
    private Listener listener;
    /**
     * Target of setVariable(). It starts as a NullElement and is replaced each time an add button
     * gains focus.
     */
    private TextElement variableField;
    /**
     * Set to items[0] by initActionPanel, then changed only by selectPresenter().
     */
    private ActionItem currentItem;

    static {
        SIZE = new Dimension(550, 450);
        encodedTexts = new String[] {
                (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
        };
    }

    public EditActionDialog(Component parent, ActionItem [] items) {

        // The shared flag is read before init(), so the flip below is relative to its value when
        // construction began.
        boolean loopBreakEnabled = NewActionDialog.loopBreakEnabled;
        Assert.notNull(items);
        this.items = items;

        this.resources = new Resources(encodedTexts[2]);
        this.dialog = UITools.createDialog(parent);
        this.panelDescriptionLabel = new JLabel();
        this.actionPanel = new JPanel(new CardLayout());
        this.addVariableButton = new JButton();
        this.addFunctionButton = new JButton();
        this.submitButton = new JButton();
        this.cancelButton = new JButton();
        variableField = new TextElement.NullElement();

        // init() uses every component field above, so all of them must exist before this call.
        init();
        // When AbstractEvent.invertFlags is set, the shared NewActionDialog.loopBreakEnabled is
        // inverted. That changes how later reset() calls, later dialogs' initActionPanel() and
        // ComponentFactory lookups iterate.
        if (AbstractEvent.invertFlags) {
            NewActionDialog.loopBreakEnabled = !loopBreakEnabled;
        }
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * The dialog is modal, so setVisible(true) blocks until hide() disposes it. The listener is
     * therefore stored first, so button events during display can reach it.
     */
    public void show(Listener listener) {

        Assert.notNull(listener);
        this.listener = listener;

        this.dialog.setVisible(true);
    }

    public void hide() {
        // Disposing the dialog ends the modal block in show().
        this.dialog.dispose();
    }

    public void setVariable(String expression) {
        variableField.insertText(expression);
    }

    /**
     * Passes the trigger key to each item's presenter, or only to the first item's when
     * NewActionDialog.loopBreakEnabled is set.
     */
    public void reset(String triggerKey) {

        if (NewActionDialog.loopBreakEnabled) {

            for (ActionItem item : items) {
                item.getPresenter().reset(triggerKey);
                break;
            }
        }
        else {

            for (ActionItem item : items) {
                item.getPresenter().reset(triggerKey);
            }
        }
    }

    /**
     * Finds the item whose ActionItem.Supports accepts actionClass, shows its card by the item's
     * toString() name, and makes its presenter the one getPresenter() returns.
     */
    public ActionPresenter selectPresenter(Class actionClass) {

        currentItem = Algorithms.find(items, new ActionItem.Supports(actionClass));
        CardLayout layout = (CardLayout) actionPanel.getLayout();
        layout.show(actionPanel, currentItem.toString());

        return currentItem.getPresenter();
    }

    public ActionPresenter getPresenter() {
        return currentItem.getPresenter();
    }

    public interface Listener {

        void onSubmit(EditActionDialog component);

        void onCancel(EditActionDialog component);

        void onAddVariable(EditActionDialog component);

        void onAddFunction(EditActionDialog component);
    }

    /**
     * The window's default close is DO_NOTHING_ON_CLOSE, so closing the window goes through the
     * same listener.onCancel path as the cancel button.
     */
    public void windowClosing() {
        cancelButtonActionPerformed();
    }

    public void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    public void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    public void addVariableButtonActionPerformed() {
        listener.onAddVariable(this);
    }

    public void addFunctionButtonActionPerformed() {
        listener.onAddFunction(this);
    }

    /**
     * The opposite component is the one that just lost focus. After a user types in a field and
     * clicks an add button, that field becomes the insert target. A non-text component, or a null
     * opposite, sets a NullElement instead, since instanceof is false for null.
     */
    public void addButtonFocusGained(FocusEvent event) {

        Component component = event.getOppositeComponent();
        variableField = component instanceof JTextComponent
                ? new TextElement.JTextComponentElement((JTextComponent) component)
                : new TextElement.NullElement();
    }

    /**
     * The action panel is filled before createContentPane places it. setupStrokes needs the
     * content pane already set, and setLocationRelativeTo runs after setSize so positioning uses
     * the final size.
     */
    private void init() {
        initActionPanel();
        initListeners();
        dialog.setContentPane(createContentPane());
        // Closing is routed through windowClosing() instead of hiding directly, so the listener
        // always sees a cancel.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
        setupStrokes();
        initI18n();
    }

    private void initActionPanel() {

        actionPanel.setBorder(null);

        // With loopBreakEnabled set, only the first item gets a card; otherwise every item is
        // added under its toString() name.
        if (NewActionDialog.loopBreakEnabled) {

            for (ActionItem item : items) {
                actionPanel.add(item.getComponent(), item.toString());
                break;
            }
        }
        else {

            for (ActionItem item : items) {
                actionPanel.add(item.getComponent(), item.toString());
            }
        }

        // The first item is the current one even before selectPresenter is called.
        currentItem = items[0];
    }

    private void initListeners() {

        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                EditActionDialog.this.windowClosing();
            }
        });

        // Both add buttons share addButtonFocusGained, so focusing either one records the
        // previously focused text field as the insert target.
        addVariableButton.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                EditActionDialog.this.addButtonFocusGained(e);
            }
        });

        addVariableButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                EditActionDialog.this.addVariableButtonActionPerformed();
            }
        });

        addFunctionButton.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                EditActionDialog.this.addButtonFocusGained(e);
            }
        });

        addFunctionButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                EditActionDialog.this.addFunctionButtonActionPerformed();
            }
        });

        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                EditActionDialog.this.submitButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                EditActionDialog.this.cancelButtonActionPerformed();
            }
        });
    }

    /**
     * Three BorderLayout regions: the white description header, the data panel holding the action
     * cards, and the button bar. Their positions come from encodedTexts[4], [5] and [3].
     */
    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDescriptionPanel(), encodedTexts[4]);
        contentPane.add(createDataPanel(), encodedTexts[5]);
        contentPane.add(createButtonBar(), encodedTexts[3]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createDataPanel() {

        // MigLayout layout, column and row constraints come from encodedTexts[7], [22] and [21].
        // The card panel is added with the constraint in encodedTexts[20].
        JPanel panel = new JPanel(new MigLayout(encodedTexts[7], encodedTexts[22], encodedTexts[21]));
        panel.add(actionPanel, encodedTexts[20]);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonBar() {

        // Shares the layout constraints in encodedTexts[7] with the data panel, with its own
        // column constraints and no row constraints. Only the first add button and the submit
        // button get extra cell constraints.
        JPanel buttonBar = new JPanel(new MigLayout(encodedTexts[7], encodedTexts[6], ""));
        buttonBar.add(addVariableButton, encodedTexts[8]);
        buttonBar.add(addFunctionButton);
        buttonBar.add(submitButton, encodedTexts[9]);
        buttonBar.add(cancelButton);
        buttonBar.setBorder(UITools.createRecommendedBorder());

        return buttonBar;
    }

    /**
     * Binds Enter and Escape on the content pane, under the names in encodedTexts[1] and [0], to
     * the Action objects of the submit and cancel buttons.
     */
    private void setupStrokes() {

        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER,
                encodedTexts[1], submitButton.getAction());

        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE,
                encodedTexts[0], cancelButton.getAction());
    }

    /**
     * Title, description, button texts and mnemonics come from the bundle named by
     * encodedTexts[2]. makeSameWidth runs last, once both buttons have their labels.
     */
    private void initI18n() {
        dialog.setTitle(resources.getString(encodedTexts[11]));
        panelDescriptionLabel.setText(resources.getString(encodedTexts[19]));
        addVariableButton.setText(resources.getString(encodedTexts[18]));
        addVariableButton.setMnemonic(resources.getChar(encodedTexts[15]));
        addFunctionButton.setText(resources.getString(encodedTexts[16]));
        addFunctionButton.setMnemonic(resources.getChar(encodedTexts[13]));
        submitButton.setText(resources.getString(encodedTexts[10]));
        submitButton.setMnemonic(resources.getChar(encodedTexts[14]));
        cancelButton.setText(resources.getString(encodedTexts[17]));
        cancelButton.setMnemonic(resources.getChar(encodedTexts[12]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    private static char[] toXorChars(String s) {
        final char [] xorChars = s.toCharArray();
        if (xorChars.length < 2) xorChars[0] ^= 0x4c;
        return xorChars;
    }

    /**
     * Changes the array in place, XORing each char with one of five constants chosen by index mod
     * 5, and returns the interned String.
     */
    private static String xorDecode(char [] xorChars) {
        for (int i = 0, limit=xorChars.length; i < limit; i++) {
            switch ((i % 5)) {
                case 0: {
                    xorChars[i] ^= 0x19;
                } break;
                case 1: {
                    xorChars[i] ^= 0x67;
                } break;
                case 2: {
                    xorChars[i] ^= 0x3a;
                } break;
                case 3: {
                    xorChars[i] ^= 0x70;
                } break;
                default: {
                    xorChars[i] ^= 0x4c;
                }
            }
        }
        return new String(xorChars).intern();
    }
}
