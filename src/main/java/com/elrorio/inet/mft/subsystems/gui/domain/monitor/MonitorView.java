/*
 * Swing page with a labelled integer spinner for the thread count and OK and Cancel buttons,
 * arranged as a spinner panel and a button panel inside a BorderLayout. The constructor creates
 * every widget, then lays out the panels, sets the localized texts and mnemonics, and attaches the
 * button listeners, in that order. Button presses pass through the action listener classes to
 * fireOk and fireCancel, which forward to the single MonitorListener given to setListener. The
 * presenter reads and writes the spinner through getThreadCount and setThreadCount. Every resource
 * key and layout constraint comes from the strings table, which the local decode helper fills at
 * class load.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MonitorView implements TabContent {

    // shared state flag, toggled together with AbstractEvent.a
    public static boolean flowFlag;

    /**
     * Positional table: index 0 is passed to Resources, indices 13 and 14 serve as BorderLayout
     * constraints, and the rest are resource keys and MigLayout constraints, so reordering entries
     * shifts every use.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    private final Resources resources = new Resources(strings[0]);

    private final JPanel panel;
    private final JLabel label;
    private final IntegerSpinner threadSpinner;
    private final JButton okButton;
    private final JButton cancelButton;

    private MonitorListener listener;


    public MonitorView() {
        boolean flag = flowFlag;
        panel = new JPanel();
        label = new JLabel();
        threadSpinner = new IntegerSpinner(10L, 100L, 1L);
        okButton = new JButton();
        cancelButton = new JButton();

        buildLayout();
        if (flag) {
            AbstractEvent.a = !AbstractEvent.a;
        }
    }

    public String getTitle() {
        return resources.getString(strings[5]);
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * fireOk and fireCancel dereference listener, so setListener must be called before either
     * button is pressed; Assert.notNull rejects a null listener.
     */
    public void setListener(MonitorListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public int getThreadCount() {
        return threadSpinner.getIntValue();
    }

    public void setThreadCount(int threadCount) {
        threadSpinner.setIntValue(threadCount);
    }

    protected void fireOk() {
        listener.save(this);
    }

    /**
     * Cancel is reported as onViewChanged; MonitorPresenter answers by writing the stored thread
     * count back into the spinner.
     */
    protected void fireCancel() {
        listener.onViewChanged(this);
    }

    private void buildLayout() {
        layoutPanels();
        setLabels();
        addListeners();
    }

    private void layoutPanels() {
        panel.setLayout(new BorderLayout(0, 0));

        panel.add(createSpinnerPanel(), strings[14]);
        panel.add(createButtonPanel(), strings[13]);
    }

    private void setLabels() {
        label.setText(resources.getString(strings[12]));

        okButton.setText(resources.getString(strings[10]));
        okButton.setMnemonic(resources.getChar(strings[8]));

        cancelButton.setText(resources.getString(strings[11]));
        cancelButton.setMnemonic(resources.getChar(strings[9]));
        // Widths are matched only after both texts are set, because the buttons' preferred widths
        // depend on their texts.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void addListeners() {
        okButton.addActionListener(new OkActionListenerMonitor(this));
        cancelButton.addActionListener(new CancelActionListenerMonitor(this));
    }

    private JComponent createSpinnerPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[1], strings[4]));

        panel.add(label);
        panel.add(threadSpinner, strings[3]);

        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[7], ""));

        // Only the OK button gets a component constraint; Cancel takes the layout's default cell.
        panel.add(okButton, strings[6]);
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * A one-character input gets one extra XOR on that character before decode runs.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys chosen by its index modulo 5, so index 7 uses
        // the same key as index 2; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
