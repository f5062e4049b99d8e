/*
 * Builds a modal Swing form for editing a report's name, description, chosen metrics, an optional
 * saved search and a rerun flag. The constructor creates every control, and initComponents then
 * binds enabling, installs the content pane, applies localised texts and wires listeners.
 * showDialog stores the DialogListener before making the dialog visible; because the dialog is
 * modal, that call blocks until the dialog is hidden or disposed. The OK and Cancel buttons reach
 * the listener through notifyOk and notifyCancel, and the listener reads the form through the
 * getters and decides when to call close.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ReportDialog {

    /**
     * Window size of 500 by 450 pixels, applied in configureDialog before the dialog is centred on
     * its parent.
     */
    private static final Dimension size = new Dimension(500, 450);

    private final Resources resources;

    private final JDialog dialog;
    private final JLabel headerLabel;

    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel descriptionLabel;
    private final SelectableList<Metrics> metricsList;
    private final JLabel searchLabel;
    private final JTextArea descriptionArea;
    private final JCheckBox enabledCheckBox;
    private final JComboBox searchComboBox;
    private final JCheckBox reRunCheckBox;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Null until showDialog runs; notifyOk and notifyCancel dereference it.
     */
    private DialogListener listener;

    public ReportDialog(Component parent) {
        // Read once at the start; when it is set, the shared AbstractEvent.flowFlag is toggled
        // after all components are initialised.
        boolean loopBreak = ReportsView.loopBreakFlag;
        // Entry 25 of strings names the bundle that applyTexts reads its labels from.
        resources = new Resources(strings[25]);

        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();

        nameLabel = new JLabel();
        nameField = new JTextField();
        descriptionLabel = new JLabel();
        metricsList = new SelectableList<Metrics>();
        searchLabel = new JLabel();
        // Three rows by twenty columns gives the description area its preferred size inside the
        // scroll pane.
        descriptionArea = new JTextArea(3, 20);
        enabledCheckBox = new JCheckBox();
        searchComboBox = new JComboBox();
        reRunCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();

        // Must follow creation of every field, because the steps it runs read all of them.
        initComponents();
        if (loopBreak) {
            AbstractEvent.flowFlag = !AbstractEvent.flowFlag;
        }
    }

    /**
     * The listener is stored before setVisible; the modal setVisible blocks, and while it blocks
     * the buttons can fire notifyOk or notifyCancel, which need the listener.
     */
    public void showDialog(DialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Nothing in this class calls this, and the window-close button is set to DO_NOTHING_ON_CLOSE,
     * so disposing the dialog is up to a caller.
     */
    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public void setDescription(String description) {
        descriptionArea.setText(description);
    }

    /**
     * Returns the elements that SelectableList marks as selected among those given to setMetrics.
     */
    public Metrics[] getSelectedMetrics() {
        return metricsList.getSelectedElements();
    }

    public void setMetrics(Metrics[] metrics) {
        metricsList.setElements(metrics, true);
    }

    /**
     * Rebuilds the combo box in the collection's iteration order; when ReportsView.loopBreakFlag
     * is set, only the first name is added.
     */
    public void setSearchNames(Collection<String> searchNames) {
        boolean loopBreak = ReportsView.loopBreakFlag;
        searchComboBox.removeAllItems();
        for (String searchName : searchNames) {
            searchComboBox.addItem(searchName);
            if (loopBreak) {
                break;
            }
        }
    }

    public String getSelectedSearch() {
        // Returns null when the enabling checkbox is off or the combo box is empty; for example,
        // with the box ticked and items [a, b] with b chosen, it returns "b".
        return enabledCheckBox.isSelected() && searchComboBox.getItemCount() > 0 ? (String) searchComboBox.getSelectedItem() : null;
    }

    /**
     * A non-null name ticks the checkbox and selects the name, and a name that is not in a
     * non-editable JComboBox leaves the selection unchanged. Null unticks the checkbox, and when
     * ReportsView.loopBreakFlag is set the checkbox ends up unticked either way.
     */
    public void setSelectedSearch(String selectedSearch) {
        if (selectedSearch != null) {
            enabledCheckBox.setSelected(true);
            searchComboBox.setSelectedItem(selectedSearch);
            if (!ReportsView.loopBreakFlag) {
                return;
            }
        }
        enabledCheckBox.setSelected(false);
    }

    public boolean isReRun() {
        return reRunCheckBox.isSelected();
    }

    public void setReRun(boolean reRun) {
        reRunCheckBox.setSelected(reRun);
    }

    /**
     * Resets the two text inputs and both checkboxes, but leaves the metric selection and the
     * combo box items in place.
     */
    public void clear() {
        nameField.setText("");
        descriptionArea.setText("");
        enabledCheckBox.setSelected(false);
        reRunCheckBox.setSelected(false);
    }

    /**
     * Called by OkActionListener; passing this dialog lets the listener read the form values.
     */
    protected void notifyOk() {
        listener.onOk(this);
    }

    /**
     * Called by CancelActionListener; like notifyOk, it relies on showDialog having set the
     * listener.
     */
    protected void notifyCancel() {
        listener.onCancel(this);
    }

    private void initComponents() {
        // The order matters: configureDialog installs the content pane that setupStrokes, run from
        // attachListeners, casts and binds keys on, and applyTexts sets the button texts before
        // makeSameWidth compares them.
        bindControls();
        configureDialog();
        applyTexts();
        attachListeners();
    }

    private void bindControls() {
        // EnablingController ties the search combo box and the rerun checkbox to enabledCheckBox.
        EnablingController.bind(enabledCheckBox, searchComboBox, reRunCheckBox);
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // The window-close button does nothing by itself; attachListeners adds a window listener
        // for that event.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Being modal makes showDialog's setVisible call block its caller until the dialog is
        // hidden or disposed.
        dialog.setModal(true);
        dialog.setSize(size);
        // Runs after setSize so that centring uses the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void attachListeners() {
        dialog.addWindowListener(new ViewCloseAdapter(this));
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));

        setupStrokes();

        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(descriptionArea);
    }

    private void applyTexts() {
        // Each text is looked up in the constructor's bundle by a key from the strings table.
        dialog.setTitle(resources.getString(strings[15]));

        headerLabel.setText(resources.getString(strings[14]));

        nameLabel.setText(resources.getString(strings[10]));
        descriptionLabel.setText(resources.getString(strings[6]));
        searchLabel.setText(resources.getString(strings[9]));

        enabledCheckBox.setText(resources.getString(strings[13]));
        reRunCheckBox.setText(resources.getString(strings[12]));

        okButton.setText(resources.getString(strings[5]));
        // The mnemonics come from their own keys, entries 8 and 11, read as single chars.
        okButton.setMnemonic(resources.getChar(strings[8]));
        cancelButton.setText(resources.getString(strings[7]));
        cancelButton.setMnemonic(resources.getChar(strings[11]));

        // Runs after both button texts are set, so the widths it matches include the final labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private Container buildContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));

        // Entries 24, 22 and 23 are the BorderLayout constraints for the header, form and buttons.
        contentPanel.add(buildHeader(), strings[24]);
        contentPanel.add(buildForm(), strings[22]);
        contentPanel.add(buildButtons(), strings[23]);

        return contentPanel;
    }

    private JPanel buildHeader() {
        // Places the header label with 12-pixel gaps on a white band, above a bottom etched
        // border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel buildForm() {
        // MigLayout's layout, column and row constraints come from entries 1, 17 and 18, and each
        // add below passes its own component constraint from the table.
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[17], strings[18]));

        panel.add(nameLabel);
        panel.add(nameField, strings[16]);
        panel.add(searchLabel, strings[21]);
        panel.add(new JScrollPane(descriptionArea), strings[16]);
        panel.add(descriptionLabel, strings[21]);
        // The SelectableListListener is created and not stored, so any effect comes from its
        // constructor acting on the JList.
        new SelectableListListener(metricsList.asJList());
        panel.add(new JScrollPane(metricsList.asJList()), strings[20]);

        panel.add(enabledCheckBox);
        panel.add(searchComboBox, strings[19]);
        panel.add(reRunCheckBox, strings[16]);

        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel buildButtons() {
        // Entry 1 is also the form's layout constraint; the row constraint is left empty.
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[2], ""));

        panel.add(okButton, strings[0]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void setupStrokes() {
        // Binds Enter on the content pane to the OK button's Action under the key in entry 4. The
        // cast relies on the content pane being the JPanel from buildContentPane.
        UITools.setupStroke(
            (JComponent) dialog.getContentPane(),
            KeyEvent.VK_ENTER,
            strings[4],
            okButton.getAction());

        // Maps Escape to the Cancel button's Action in the same way, under the key in entry 3.
        UITools.setupStroke(
            (JComponent) dialog.getContentPane(),
            KeyEvent.VK_ESCAPE,
            strings[3],
            cancelButton.getAction());
    }

    /**
     * Inputs of two or more chars pass through unchanged; only shorter ones are altered before
     * decode runs.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 9;
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five key chars picked by index mod 5, so indices 0 and 5
     * share a key, and interns the result.
     */
    private static String decode(char[] chars) {
        int i = 0;
        int j = chars.length;
        char[] achar1 = chars;

        for (; j > i; i++) {
            char[] achar2 = achar1;
            int k = i;
            char c = achar2[k];
            char c1;

            switch (i % 5) {
                case 0:
                    c1 = 'W';
                    break;

                case 1:
                    c1 = '~';
                    break;

                case 2:
                    c1 = 'h';
                    break;

                case 3:
                    c1 = 'w';
                    break;

                default:
                    c1 = '\t';
                    break;
            }

            achar2[k] = (char) (c ^ c1);
        }

        return (new String(achar1)).intern();
    }

    /**
     * Holds the resource keys, bundle name and layout constraints indexed throughout the class,
     * built when the class loads and before any instance exists.
     */
    private static final String strings[] = {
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

}
