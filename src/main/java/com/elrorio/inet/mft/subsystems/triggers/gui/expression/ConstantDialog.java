/*
 * Modal dialog in which the user picks a constant's kind (string, integer or boolean), enters its
 * value and reports it through a Listener. The constructor creates the widgets, then init lays
 * them out, sets texts, applies default selections and wires the handlers. show stores the
 * listener and then makes the dialog visible. Submit calls the onSubmit overload that matches the
 * selected kind, and the Cancel button and window closing both call onCancel. Closing the dialog
 * is left to the caller through hide. The texts, layout constraints and key-binding names come
 * from a static table built by decodeString.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ConstantDialog {

    /**
     * Holds the bundle name, resource keys, layout constraints and input-map names, all addressed
     * by index below. Changing the order changes what each lookup reads.
     */
    private static final String[] strings = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    private final static Dimension SIZE = new Dimension(450, 250);

    private final Resources resources;

    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JRadioButton stringValueButton;
    private final JTextField stringValueField;
    private final JRadioButton intValueButton;
    private final IntegerSpinner intValueField;
    private final JRadioButton booleanValueButton;
    private final JRadioButton trueValueButton;
    private final JRadioButton falseValueButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Set only by show. The submit and cancel handlers dereference it, so the dialog must be
     * opened through show rather than made visible directly.
     */
    private Listener listener;

    public ConstantDialog(Component component) {
        resources = new Resources(strings[8]);
        dialog = UITools.createDialog(component);
        panelDescriptionLabel = new JLabel();
        stringValueButton = new JRadioButton();
        stringValueField = new JTextField();
        intValueButton = new JRadioButton();
        // The spinner covers the full int range with step 1 and starts at 0. Its value is later
        // read with getLongValue and delivered as a long.
        intValueField = new IntegerSpinner(Integer.MIN_VALUE, Integer.MAX_VALUE, 1L, 0L);
        booleanValueButton = new JRadioButton();
        trueValueButton = new JRadioButton();
        falseValueButton = new JRadioButton();
        submitButton = new JButton();
        cancelButton = new JButton();

        // Runs after every final field is assigned, because init reads all of them.
        init();
    }

    public void show(Listener dialogListener) {
        Assert.notNull(dialogListener);

        // The listener is stored before setVisible, because a modal dialog's setVisible blocks
        // until it is hidden, and the button handlers run while it blocks.
        this.listener = dialogListener;
        dialog.setVisible(true);
    }

    /**
     * The dialog uses DO_NOTHING_ON_CLOSE, so this is the only method here that closes it. dispose
     * also releases its native window resources.
     */
    public void hide() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * Restores the fields the constructor and initState set up. The boolean value goes back to
     * true and the string kind is selected last, so focus lands in the string field.
     */
    public void reset() {
        stringValueField.setText("");
        intValueField.setIntValue(0);
        trueValueButton.setSelected(true);
        falseValueButton.setSelected(false);
        stringValueButton.setSelected(true);

        stringValueField.requestFocus();
    }

    /**
     * Selects the kind matching the class. Byte, short, int and long, boxed or primitive, all map
     * to the integer spinner. Any other class, such as Double, leaves the selection and focus
     * unchanged. Entered values are not touched.
     */
    public void setConstantType(Class aClass) {
        if (aClass == String.class) {
            stringValueButton.setSelected(true);
            stringValueField.requestFocus();
            return;
        }
        if (aClass == Byte.class || aClass == byte.class
                ||
                aClass == Short.class || aClass == short.class
                ||
                aClass == Integer.class || aClass == int.class
                ||
                aClass == Long.class || aClass == long.class
                ) {
            intValueButton.setSelected(true);
            intValueField.requestFocus();
            return;
        }
        if (aClass == Boolean.class || aClass == boolean.class) {
            booleanValueButton.setSelected(true);
            trueValueButton.requestFocus();
        }
    }

    /**
     * The type ButtonGroup keeps at most one kind selected, so at most one onSubmit overload
     * fires. The boolean sent is the state of the true button, so choosing false gives false. The
     * dialog is not hidden here.
     */
    protected void onSubmitButtonActionPerformed() {
        if (stringValueButton.isSelected()) {
            listener.onSubmit(this, stringValueField.getText());
            return;
        }
        if (intValueButton.isSelected()) {
            listener.onSubmit(this, intValueField.getLongValue());
            return;
        }
        if (booleanValueButton.isSelected()) {
            listener.onSubmit(this, trueValueButton.isSelected());
        }
    }

    protected void onCancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * initDialog must run before initListeners, because initStrokes casts the content pane that
     * initDialog installs.
     */
    private void init() {
        initDialog();
        initI18n();
        initState();
        initListeners();
    }

    /**
     * The initial kind is string, and the initial boolean value is true.
     */
    private void initState() {
        stringValueButton.setSelected(true);
        trueValueButton.setSelected(true);
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        // Prevents the window from disappearing on its own, so the close button goes through the
        // windowClosing handler and on to onCancel.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Centers the dialog over the parent that UITools.createDialog attached it to.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createContentPane() {
        // The description, data and button-bar panels are placed with BorderLayout constraints
        // taken from the table.
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDescriptionPanel(), strings[6]);
        contentPane.add(createDataPanel(), strings[5]);
        contentPane.add(createButtonBar(), strings[7]);
        return contentPane;
    }

    private JComponent createDescriptionPanel() {
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());
        return descriptionPanel;
    }

    /**
     * Each kind's radio button is followed by its input widget in one MigLayout panel. Layout,
     * column, row and cell constraints come from the table.
     */
    private Component createDataPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[11], strings[10]));
        panel.add(stringValueButton);
        panel.add(stringValueField, strings[12]);
        panel.add(intValueButton);
        panel.add(intValueField, strings[9]);
        panel.add(booleanValueButton);
        panel.add(trueValueButton, strings[13]);
        panel.add(falseValueButton, strings[13]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonBar() {
        // The row constraints are empty, and the submit button gets its own cell constraint from
        // the table.
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[3], ""));
        panel.add(submitButton, strings[2]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void initListeners() {
        Enabler.bind(stringValueButton, stringValueField);
        Enabler.bind(intValueButton, intValueField);
        Enabler.bind(booleanValueButton, trueValueButton, falseValueButton);

        // This group makes the three kinds mutually exclusive.
        ButtonGroup valueTypeGroup = new ButtonGroup();
        valueTypeGroup.add(stringValueButton);
        valueTypeGroup.add(intValueButton);
        valueTypeGroup.add(booleanValueButton);

        // A separate group for true and false, so choosing a value does not deselect the boolean
        // kind.
        ButtonGroup booleanValueGroup = new ButtonGroup();
        booleanValueGroup.add(trueValueButton);
        booleanValueGroup.add(falseValueButton);

        // Sends the window's close button through the same path as Cancel.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancelButtonActionPerformed();
            }
        });

        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSubmitButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancelButtonActionPerformed();
            }
        });

        initStrokes();

        // Only the string field gets the clipboard menu.
        Registry.getClipboardMenuController().bind(stringValueField);
    }

    /**
     * Binds Enter and Escape on the content pane, under names from the table, to the actions held
     * by the submit and cancel buttons.
     */
    private void initStrokes() {
        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER,
                strings[1],
                submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                strings[0],
                cancelButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(strings[19]));
        panelDescriptionLabel.setText(resources.getString(strings[16]));
        stringValueButton.setText(resources.getString(strings[23]));
        intValueButton.setText(resources.getString(strings[24]));
        booleanValueButton.setText(resources.getString(strings[17]));
        trueValueButton.setText(resources.getString(strings[21]));
        falseValueButton.setText(resources.getString(strings[15]));
        submitButton.setText(resources.getString(strings[20]));
        submitButton.setMnemonic(resources.getChar(strings[14]));
        cancelButton.setText(resources.getString(strings[18]));
        cancelButton.setMnemonic(resources.getChar(strings[22]));
        // Runs after the texts are set, so the shared width reflects the localized labels.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Only inputs shorter than two chars get their first char XORed with '-'; longer ones are
     * returned as their plain char array.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '-';
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by position mod 5: '2', 'X', 'x' and '\005' for
     * remainders 0 to 3, and '-' for 4. For example, index 9 gives 9 % 5 = 4, so '-'. The result
     * is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            char c = chars[i];
            char m = '-';
            switch (i % 5) {
                case 0:
                    m = '2';
                    break;
                case 1:
                    m = 'X';
                    break;
                case 2:
                    m = 'x';
                    break;
                case 3:
                    m = '\005';
                    break;
            }
            chars[i] = (char) (c ^ m);
        }
        String str = new String(chars);
        return str.intern();
    }

    /**
     * Has one onSubmit overload per kind plus onCancel. Each call passes the dialog, so the
     * callback can hide or reset the instance that raised it.
     */
    public interface Listener {

        void onSubmit(ConstantDialog dialog, String value);

        void onSubmit(ConstantDialog dialog, long value);

        void onSubmit(ConstantDialog dialog, boolean value);

        void onCancel(ConstantDialog dialog);
    }
}
