/*
 * Modal Swing dialog that lets the user pick one operator from a single-selection list and reports
 * the choice to a Listener instead of closing itself. The constructor builds the components and
 * calls init, which wires listeners, lays out a description band, the scrolling list and a button
 * bar, then binds keys and sets localized texts. Callers fill the list with setOperators, then
 * call show with a listener. Because the dialog is modal, show blocks until hide disposes it,
 * normally from inside a listener callback. Submit, help, cancel, double-click and the window
 * close box all lead to the listener methods.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class OperatorDialog {

    /**
     * Fixed size in pixels applied in init; the dialog is not packed to its content.
     */
    private static final Dimension SIZE = new Dimension(300, 300);

    /**
     * This instance field reads the static encodedStrings array, which is fully built when the
     * class loads, before any instance exists.
     */
    private final Resources resources = new Resources(encodedStrings[12]);

    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JList list;
    private final JButton helpButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Set by show and read by every action handler; it stays null until the first show.
     */
    private Listener listener;

    public OperatorDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        panelDescriptionLabel = new JLabel();
        list = new JList();
        helpButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();
        // All components must exist before init, which wires and lays them out.
        init();
    }

    public void show(Listener listener) {
        Assert.notNull(listener);
        // Stored before setVisible because the modal dialog blocks here, and the handlers that run
        // during that wait read this field.
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        // Disposing ends the modal wait in show; the Listener callbacks are the expected place to
        // call this.
        dialog.dispose();
    }

    public void setOperators(final List<String> operators) {

        // The model reads the caller's list on every call rather than a copy, and it fires no
        // change events.
        list.setModel(new AbstractListModel() {
            public int getSize() {
                return operators.size();
            }
            public Object getElementAt(int index) {
                return operators.get(index);
            }
        });

        // Preselecting the first entry lets Enter or Submit work without a click. An empty list
        // leaves no selection, so getSelectedOperator returns an empty string and submit and help
        // do nothing.
        if(!operators.isEmpty()) {
            list.setSelectedIndex(0);
        }

    }

    public String getSelectedOperator() {
        Object value = list.getSelectedValue();
        // An empty string, not null, stands for no selection; callers test its length.
        return value != null ? value.toString() : "";
    }

    public void cancelButtonActionPerformed() {
        // Does not close the dialog itself; the listener decides, for example by calling hide.
        listener.onCancel(this);
    }

    public void submitButtonActionPerformed() {
        String operator = getSelectedOperator();
        // Skipped when nothing is selected, so the listener never receives an empty operator.
        if(operator.length() > 0) {
            listener.onSubmit(this, operator);
        }
    }

    public void helpButtonActionPerformed() {
        String operator = getSelectedOperator();
        if(operator.length() > 0) {
            listener.onHelp(this, operator);
        }
    }

    public void listMouseClicked(MouseEvent e) {
        // Click counts of 2 or more submit the current selection, which the first press of the
        // double-click has already set.
        if(e.getClickCount() >= 2) {
            submitButtonActionPerformed();
        }
    }

    public void windowClosing() {
        // Because the close operation is DO_NOTHING_ON_CLOSE, the window close box acts exactly
        // like Cancel, and the dialog stays open until the listener hides it.
        cancelButtonActionPerformed();
    }

    public Component asJDialog() {
        return  dialog;
    }

    private void init() {

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        initListeners();

        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());

        // Must follow setContentPane because the key bindings are registered on the content pane
        // cast to JComponent, and the panel from createContentPane satisfies that cast.
        setupStrokes();
        initI18n();

    }

    private JComponent createContentPane() {

        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Each of the three panels gets its own BorderLayout constraint from encodedStrings; index
        // 13 is reused for the scroll pane inside the data panel.
        panel.add(this.createDescriptionPanel(), encodedStrings[15]);
        panel.add(this.createDataPanel(), encodedStrings[13]);
        panel.add(this.createButtonBar(), encodedStrings[14]);
        return panel;

    }

    private JPanel createDescriptionPanel() {

        // White band with 12-pixel gaps around the description label, set off from the list by a
        // ButtomEtchedBorder.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;

    }

    private JPanel createDataPanel() {

        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The scroll pane lets a long operator list scroll inside the fixed dialog size.
        panel.add(new JScrollPane(list), encodedStrings[13]);
        panel.setBorder(UITools.createDataBorder());
        return panel;

    }

    private JPanel createButtonBar() {

        // MigLayout gets layout and column constraints and an empty row constraint. Help and
        // submit get their own component constraints, and cancel uses the defaults.
        JPanel panel = new JPanel(new MigLayout(
                encodedStrings[10], // layout constraints
                encodedStrings[8], // column constraints
                ""
        ));

        panel.add(helpButton, encodedStrings[11]);
        panel.add(submitButton, encodedStrings[9]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;

    }

    private void initListeners() {

        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                OperatorDialog.this.windowClosing();
            }
        });

        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent mouseEvent) {
                listMouseClicked(mouseEvent);
            }
        });

        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                helpButtonActionPerformed();
            }
        });

        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                submitButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                cancelButtonActionPerformed();
            }
        });

    }

    private void setupStrokes() {
        // Enter is bound to the value of the submit button's getAction and Escape to that of the
        // cancel button, each under its own action name.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[16],
              submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[17],
              cancelButton.getAction());
    }

    private void initI18n() {

        dialog.setTitle(resources.getString(encodedStrings[0]));
        panelDescriptionLabel.setText(resources.getString(encodedStrings[4]));

        helpButton.setText(resources.getString(encodedStrings[7]));
        helpButton.setMnemonic(resources.getChar(encodedStrings[1]));

        submitButton.setText(resources.getString(encodedStrings[6]));
        submitButton.setMnemonic(resources.getChar(encodedStrings[2]));

        cancelButton.setText(resources.getString(encodedStrings[3]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[5]));

        // Runs after the texts are set, since the widths being matched depend on the labels; the
        // help button keeps its own width.
        UITools.makeSameWidth(submitButton, cancelButton);

    }

    /**
     * Callbacks receive the dialog itself, so one listener can serve several dialogs and call hide
     * on the right one.
     */
    public interface Listener {

        void onHelp(OperatorDialog dialog, String operator);

        void onSubmit(OperatorDialog dialog, String operator);

        void onCancel(OperatorDialog dialog);

    }

    // Decodes an obfuscated string constant.
    private static String enc_(char[] chars) {
        // Each character is XORed with one of five fixed keys chosen by its index modulo 5, so the
        // key sequence repeats every five characters. Interning makes equal results share one
        // instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 27;
                    break;
                case 1:
                    chars[i] ^= 79;
                    break;
                case 2:
                    chars[i] ^= 66;
                    break;
                case 3:
                    chars[i] ^= 108;
                    break;
                default:
                    chars[i] ^= 125;
            }
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 125;
        }
        return chars;
    }

    private static final String[] encodedStrings = {
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars(""))
    };
}
