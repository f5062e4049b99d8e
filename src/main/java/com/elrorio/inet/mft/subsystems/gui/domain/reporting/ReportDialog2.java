/*
 * Builds a modal form for a report's name, description, selected metrics, an optional category and
 * an include option, and reports the user's choice to a ReportDialogListener. The constructor
 * creates all controls and runs initialize, which binds controls, lays out the content pane, sets
 * texts and finally attaches listeners. show stores the listener and opens the dialog. OK and
 * Cancel clicks go through ConfirmButtonListener and CancelButtonListener into confirm and cancel,
 * which hand this dialog to the listener so it can read the fields through the getters and call
 * close. Callers fill the form through the setters before show, because a modal show does not
 * return until the dialog is hidden or disposed.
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

public class ReportDialog2 {

    //region Fields
    private static final Dimension dialogSize = new Dimension(500, 450);
    /**
     * An instance field, so it reads the static strings table only after class initialization has
     * finished, including the table declared at the end of the class.
     */
    private final Resources resources = new Resources(strings[12]);
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel metricsLabel;
    private final SelectableList<Metrics> metricsList;
    private final JLabel descriptionLabel;
    private final JTextArea descriptionArea;
    private final JCheckBox categoryCheckBox;
    private final JComboBox categoryCombo;
    private final JCheckBox includeCheckBox;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set by show and used by confirm and cancel; it is null until show is first called.
     */
    private ReportDialogListener listener;
    //endregion

    //region Constructors
    public ReportDialog2(Component owner) {
        // Read before any control is built, so the inversion after initialize works from the value
        // as it was on entry.
        boolean flag = ReportsView.loopBreakFlag;
        dialog = UITools.createDialog(owner);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        metricsLabel = new JLabel();
        metricsList = new SelectableList<Metrics>();
        descriptionLabel = new JLabel();
        // Three rows by twenty columns gives the area its preferred size before it is wrapped in a
        // scroll pane.
        descriptionArea = new JTextArea(3, 20);
        categoryCheckBox = new JCheckBox();
        categoryCombo = new JComboBox();
        includeCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();
        // Runs only after every final control field is assigned, because each initialization step
        // touches them.
        initialize();
        // inverts the shared control flag when the event flag is set
        if (AbstractEvent.flipped) {
            ReportsView.loopBreakFlag = !flag;
        }
    }


    //endregion
    //region Methods 
    public void show(ReportDialogListener listener) {
        // A null listener fails here instead of later inside confirm or cancel.
        Assert.notNull(listener);
        this.listener = listener;
        // The dialog is modal, so this call blocks until the dialog is hidden or disposed, for
        // example by close called from a listener callback.
        dialog.setVisible(true);
    }


    public void close() {
        // Disposing the dialog also ends a show call that is still blocked on it.
        dialog.dispose();
    }

    protected void confirm() {
        // Relies on show having stored a listener; before that the field is null.
        listener.onConfirm(this);
    }


    protected void cancel() {
        listener.onCancel(this);
    }


    private void initialize() {
        // Order matters: configureDialog must install the content pane before addListeners binds
        // key strokes on it, and applyLabels sets the button texts before it matches their widths.
        bindControls();
        configureDialog();
        applyLabels();
        addListeners();
    }

    private void bindControls() {
        // A disabled field cannot be typed into, so its text changes only through setName and
        // reset.
        nameField.setEnabled(false);
        EnablingController.bind(categoryCheckBox, categoryCombo, includeCheckBox);
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The close box does nothing by default; window events go to the DialogCloseAdapter added
        // in addListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize so the placement relative to the parent uses the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void addListeners() {
        dialog.addWindowListener(new DialogCloseAdapter(this));
        okButton.addActionListener(new ConfirmButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));
        setupKeyStrokes();
        // Both text controls are bound to the clipboard menu controller obtained from Registry.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(descriptionArea);
    }

    private void applyLabels() {
        dialog.setTitle(resources.getString(strings[18]));
        headerLabel.setText(resources.getString(strings[23]));
        nameLabel.setText(resources.getString(strings[15]));
        metricsLabel.setText(resources.getString(strings[16]));
        descriptionLabel.setText(resources.getString(strings[20]));
        categoryCheckBox.setText(resources.getString(strings[22]));
        includeCheckBox.setText(resources.getString(strings[14]));
        okButton.setText(resources.getString(strings[13]));
        okButton.setMnemonic(resources.getChar(strings[17]));
        cancelButton.setText(resources.getString(strings[21]));
        cancelButton.setMnemonic(resources.getChar(strings[19]));
        // Runs after both button texts are set, since the widths being matched depend on them.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private Container createContentPane() {
        // Zero gaps between the header, form and button regions.
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createHeaderPanel(), strings[5]);
        contentPane.add(createFormPanel(), strings[4]);
        contentPane.add(createButtonPanel(), strings[3]);
        return contentPane;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned, with 12-pixel horizontal and vertical gaps around the header label.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel createFormPanel() {
        MigLayout formLayout = new MigLayout(strings[2], strings[11], strings[8]);
        JPanel formPanel = new JPanel(formLayout);
        formPanel.add(nameLabel);
        formPanel.add(nameField, strings[6]);
        formPanel.add(descriptionLabel, strings[10]);
        formPanel.add(new JScrollPane(descriptionArea), strings[6]);
        formPanel.add(metricsLabel, strings[10]);
        // The listener object is not kept, so any effect it has comes from its constructor acting
        // on the list's JList.
        new SelectableListListener(metricsList.asJList());
        // The scroll pane wraps the JList exposed by metricsList, not the SelectableList itself.
        formPanel.add(new JScrollPane(metricsList.asJList()), strings[7]);
        formPanel.add(categoryCheckBox);
        formPanel.add(categoryCombo, strings[9]);
        formPanel.add(includeCheckBox, strings[6]);
        formPanel.setBorder(UITools.createDataBorder());
        return formPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[2], strings[0], ""));
        buttonPanel.add(okButton, strings[1]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void setupKeyStrokes() {
        // Enter is bound to the OK button's action and Escape to the Cancel button's, both on the
        // content pane; the cast holds because that pane is the JPanel installed by
        // configureDialog.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[24], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[25], cancelButton.getAction());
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

    public Metrics[] getSelectedMetrics() {
        // Reads the selection from metricsList at call time, so it reflects the user's latest
        // choice.
        return metricsList.getSelectedElements();
    }

    public void setMetrics(Metrics[] metrics) {
        metricsList.setElements(metrics, true);
    }

    public void setSelectedMetrics(Metrics[] metrics) {
        metricsList.setSelectedElements(metrics);
    }

    public void setCategories(Collection<String> categories) {
        // Read once before the loop; when it is true only the first category is added and the rest
        // are skipped.
        boolean b = ReportsView.loopBreakFlag;
        // Existing items are removed first, so each call replaces the list instead of appending to
        // it.
        categoryCombo.removeAllItems();
        for (String category : categories) {
            categoryCombo.addItem(category);
            if (b)
                break;
        }
    }

    public String getSelectedCategory() {
        // Null unless the check box is ticked and the combo has at least one item; for example,
        // ticked with an empty combo gives null, and so does unticked with items present.
        return categoryCheckBox.isSelected() && categoryCombo.getItemCount() > 0 ?
                (String)categoryCombo.getSelectedItem() : null;
    }

    public void setSelectedCategory(String category) {
        // A null category unticks the box and leaves the combo as it is; a non-null one ticks it
        // and selects the value, then returns unless ReportsView.loopBreakFlag is true, in which
        // case the box ends up unticked.
        if (category != null) {
            categoryCheckBox.setSelected(true);
            categoryCombo.setSelectedItem(category);
            if (!ReportsView.loopBreakFlag) {
                return;
            }
        }
        categoryCheckBox.setSelected(false);
    }

    public boolean isIncludeFlag() {
        return includeCheckBox.isSelected();
    }

    public void setIncludeFlag(boolean flag) {
        includeCheckBox.setSelected(flag);
    }

    public void reset() {
        // Clears the name, the description and the include flag only; the metrics, their selection
        // and the category stay as they were.
        nameField.setText("");
        descriptionArea.setText("");
        includeCheckBox.setSelected(false);
    }

    /**
     * A one-character input has that character XORed before decrypt sees it; longer inputs pass
     * through unchanged.
     */
    private static char[] toXorChars(String obj) {
        char[] arr = obj.toCharArray();
        if (arr.length < 2) {
            arr[0] = (char) (arr[0] ^ 57);
        }
        return arr;
    }

    /**
     * XORs each character in place with a key chosen by i % 5, so the key repeats every five
     * positions, then returns the interned string.
     */
    private static String decrypt(char[] encrypted) {
        char[] decrypted = encrypted;
        final int n = encrypted.length;
        int i = 0;
        while (n > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 57;
                    break;
            }
            decrypted[i] = (char) (encrypted[i] ^ key);
            ++i;
        }
        return new String(decrypted).intern();
    }

    /**
     * Built once during class initialization; the class reads its entries by position.
     */
    private static final String[] strings = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars(""))
    };
    //endregion

}
