/*
 * Builds a modal dialog that shows a read-only expression above a scrollable list of per-property
 * input panels, with submit and cancel buttons. A caller fills it with setExpression and
 * setProperties, then calls show, which blocks because the dialog is modal. Button presses and
 * window closing are forwarded to the Listener given to show. That listener can read getValues,
 * report a result with showTestTrue or showTestFalse, and end the session with hide. The dialog
 * never closes itself, so the listener decides when it goes away.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ExpressionTestDialog {

    /**
     * Fixed size in pixels applied in initDialog; the dialog is not packed, so content that does
     * not fit relies on the scroll panes around the expression and the properties.
     */
    private static final Dimension SIZE = new Dimension(500, 537);

    /**
     * Localized titles, labels, mnemonics and result messages are looked up here under keys taken
     * from the strings table.
     */
    private final Resources resources = new Resources(strings[4]);

    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JLabel expressionLabel;
    private final JTextArea expressionArea;
    private final JPanel propertiesPanel;
    private final JButton submitButton;
    private final JButton cancelButton;
    /**
     * One ValuePanel per property, in the order given to setProperties; getValues walks this list,
     * so it must stay in step with the components placed in propertiesPanel.
     */
    private final Collection<ValuePanel> elements;
    /**
     * Set by show and used by every button and close callback, so show must be called before any
     * of them fire.
     */
    private Listener listener;

    /**
     * All components are created before init so that the layout, text and listener steps can refer
     * to them; the dialog is fully built here but stays hidden until show.
     */
    public ExpressionTestDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        panelDescriptionLabel = new JLabel();
        expressionLabel = new JLabel();
        expressionArea = new JTextArea(2, 20);
        propertiesPanel = new JPanel();
        submitButton = new JButton();
        cancelButton = new JButton();
        elements = CollectionTools.newLinkedList();
        init();
    }

    /**
     * Because the dialog is modal, setVisible(true) returns only after hide disposes it, so
     * listener callbacks run while this call is still on the stack.
     */
    public void show(Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing releases the window's native resources; a later show makes it displayable again
     * with the same components and values.
     */
    public void hide() {
        dialog.dispose();
    }

    public void setExpression(String expression) {
        expressionArea.setText(expression);
    }

    /**
     * Rebuilds the input area from scratch: old components and old ValuePanels are both dropped
     * first, so calling it twice does not pile up rows. An empty collection leaves the area blank
     * and makes getValues return an empty map.
     */
    public void setProperties(Collection<ObjectProperty> objectProperties) {
        propertiesPanel.removeAll();
        elements.clear();
        for (ObjectProperty objectProperty : objectProperties) {
            ValuePanel valuePanel = new ValuePanel(objectProperty.getPropertyType(), objectProperty.getName());
            valuePanel.addTo(propertiesPanel);
            elements.add(valuePanel);
        }
    }

    /**
     * Keys are property names and values are whatever each ValuePanel currently holds; if two
     * properties share a name, the later one in setProperties order overwrites the earlier entry.
     */
    public Map<String, Object> getValues() {
        Map<String, Object> values = CollectionTools.newMap();
        for (ValuePanel element : elements) {
            values.put(element.getName(), element.getValue());
        }
        return values;
    }

    /**
     * Both result messages use this dialog as their owner, so they appear over it while it stays
     * open.
     */
    public void showTestTrue() {
        MessageDialog.showInformation(dialog, resources.getString(strings[9]), resources.getString(strings[8]));
    }

    public void showTestFalse() {
        MessageDialog.showError(dialog, resources.getString(strings[22]), resources.getString(strings[21]));
    }

    /**
     * Reached from the window listener; because the default close operation does nothing, using
     * the window's close control is treated exactly like Cancel, and the listener must call hide.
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

    /**
     * Order matters: initDialog sets the content pane that initStrokes, called from initListeners,
     * binds keys on, and initI18n sets button texts before makeSameWidth compares them.
     */
    private void init() {
        initDialog();
        initI18n();
        initState();
        initListeners();
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Centres over the dialog's owner; it follows setSize so the centring uses the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void initState() {
        // The expression is shown for reference only; input happens in the property panels below
        // it.
        expressionArea.setEditable(false);
    }

    private void initListeners() {
        dialog.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                ExpressionTestDialog.this.windowClosing();
            }
        });
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        initStrokes();
    }

    /**
     * Stacks the white description strip, the expression-and-properties area and the button bar in
     * BorderLayout regions named by the strings table.
     */
    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDescriptionPanel(), strings[0]);
        contentPane.add(createDataPanel(), strings[2]);
        contentPane.add(createButtonBar(), strings[17]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JComponent createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createExpressionPanel(), strings[0]);
        // The properties panel gets its own MigLayout here so setProperties can add rows to it
        // later; it sits in a scroll pane because the number of properties has no fixed limit.
        propertiesPanel.setLayout(new MigLayout("", strings[1], strings[3]));
        panel.add(new JScrollPane(propertiesPanel), strings[2]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JComponent createExpressionPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[5], strings[20], strings[3]));
        panel.add(expressionLabel, strings[18]);
        panel.add(new JScrollPane(expressionArea), strings[19]);
        return panel;
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(strings[5], strings[7], ""));
        panel.add(submitButton, strings[6]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Registers Enter and Escape on the content pane through UITools, passing each button's Action
     * as returned by getAction; it needs the content pane already set by initDialog.
     */
    private void initStrokes() {
        UITools.setupStroke((JComponent) (dialog.getContentPane()), KeyEvent.VK_ENTER, strings[23], submitButton.getAction());
        UITools.setupStroke((JComponent) (dialog.getContentPane()), KeyEvent.VK_ESCAPE, strings[24], cancelButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(strings[12]));
        panelDescriptionLabel.setText(resources.getString(strings[10]));
        expressionLabel.setText(resources.getString(strings[11]));
        submitButton.setText(resources.getString(strings[16]));
        submitButton.setMnemonic(resources.getChar(strings[14]));
        cancelButton.setText(resources.getString(strings[13]));
        cancelButton.setMnemonic(resources.getChar(strings[15]));
        // Runs after both texts are set, since the common width depends on the localized labels.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Receives submit and cancel, the latter also for window closing; each callback passes this
     * dialog instance.
     */
    public interface Listener {

        void onSubmit(ExpressionTestDialog dialog);

        void onCancel(ExpressionTestDialog dialog);
    }
    /**
     * Resource keys and layout constraints used above, each produced by decode during class
     * initialization.
     */
    private static final String[] strings = {
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
    };

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '~';
        }
        return chars;
    }

    /**
     * XORs each character with one of five key characters chosen by its position modulo 5, then
     * interns the result so equal keys share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= '\n';
                    break;
                case 1:
                    c ^= '1';
                    break;
                case 2:
                    c ^= '@';
                    break;
                case 3:
                    c ^= 'M';
                    break;
                default:
                    c ^= '~';
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
