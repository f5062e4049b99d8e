/*
 * Modal dialog for entering a DLP rule's name, expression, scope and content, with OK and Cancel
 * buttons. A presenter set through open receives onSave or onCancel with this dialog and reads or
 * fills the fields through the getters and setters, while close disposes the window. The
 * constructor builds the whole dialog: content pane, texts, listeners and the scope button group,
 * in that order. reset returns the fields to the same defaults the build leaves them in.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class DlpRuleDialog {

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel descriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel expressionLabel;
    private final JTextField expressionField;
    private final JLabel scopeLabel;
    private final JRadioButton fileNameRadio;
    private final JRadioButton fileContentsRadio;
    private final JLabel contentLabel;
    private final JTextArea contentArea;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set on each open; onOk and onCancel call it, so no button may fire before open.
     */
    private DlpRuleDialogListener presenter;

    /**
     * Fixed size of 400 by 350 pixels, set in the static block.
     */
    private static final Dimension DIALOG_SIZE;

    public DlpRuleDialog(Component parent) {
        boolean reloadPending = DlpPanel.reloadPending;
        resources = new Resources(strings[26]);
        dialog = UITools.createDialog(parent);
        descriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        expressionLabel = new JLabel();
        expressionField = new JTextField();
        scopeLabel = new JLabel();
        fileNameRadio = new JRadioButton();
        fileContentsRadio  = new JRadioButton();
        contentLabel = new JLabel();
        // Three rows and twenty columns give the content area its preferred size inside its scroll
        // pane.
        contentArea = new JTextArea(3, 20);
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
        if (reloadPending) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * The presenter is stored before setVisible because the dialog is modal: setVisible blocks
     * until the dialog is disposed, and the OK and Cancel handlers need the presenter while it is
     * open.
     */
    public void open(DlpRuleDialogListener presenter) {
        Assert.notNull(presenter);
        this.presenter = presenter;
        dialog.setVisible(true);
    }

    /**
     * dispose releases the window and ends the blocking setVisible call in open.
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

    public String getExpression() {
        return expressionField.getText();
    }

    public void setExpression(String expression) {
        expressionField.setText(expression);
    }

    /**
     * Any state other than the file-name radio being selected counts as FILE_CONTENTS.
     */
    public DlpRule.Scope getScope() {
        return fileNameRadio.isSelected() ? DlpRule.Scope.FILE_NAME : DlpRule.Scope.FILE_CONTENTS;
    }

    /**
     * Inside the button group only the call passing true changes the selection, so a scope
     * matching neither constant leaves the current choice as it is.
     */
    public void setScope(DlpRule.Scope scope) {
        fileNameRadio.setSelected(scope == DlpRule.Scope.FILE_NAME);
        fileContentsRadio.setSelected(scope == DlpRule.Scope.FILE_CONTENTS);
    }

    public String getContent() {
        return contentArea.getText();
    }

    public void setContent(String content) {
        contentArea.setText(content);
    }

    /**
     * Clears all text and selects the file-contents radio, the same default that groupRadioButtons
     * sets.
     */
    public void reset() {
        nameField.setText("");
        expressionField.setText("");
        fileContentsRadio.setSelected(true);
        contentArea.setText("");
    }

    /**
     * Passes this dialog so the presenter can read the entered values itself.
     */
    protected void onOk() {
        presenter.onSave(this);
    }

    protected void onCancel() {
        presenter.onCancel(this);
    }

    /**
     * configureDialog must come first, because addListeners binds keys on the content pane it
     * installs.
     */
    private void initialize() {
        configureDialog();
        applyTexts();
        addListeners();
        groupRadioButtons();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The window's close button does nothing by itself, so the window listener added in
        // addListeners is the only reaction to it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Placed after setSize so that centering over the parent uses the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void addListeners() {
        dialog.addWindowListener(new DlpRuleDialogWindowHandler(this));
        okButton.addActionListener(new DlpRuleDialogOkHandler(this));
        cancelButton.addActionListener(new DlpRuleDialogCancelHandler(this));
        // Enter and Escape are bound on the content pane under names from strings, using the OK
        // and Cancel buttons' actions.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[25], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[24], cancelButton.getAction());
        // Each editable field is bound to the clipboard menu controller from Registry.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(expressionField);
        Registry.getClipboardMenuController().bind(contentArea);
    }

    private void groupRadioButtons() {
        // The group makes the two scope radios exclusive; file contents is the initial choice.
        ButtonGroup scopeGroup = new ButtonGroup();
        scopeGroup.add(fileNameRadio);
        scopeGroup.add(fileContentsRadio);
        fileContentsRadio.setSelected(true);
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[4]));
        descriptionLabel.setText(resources.getString(strings[11]));
        nameLabel.setText(resources.getString(strings[1]));
        expressionLabel.setText(resources.getString(strings[0]));
        scopeLabel.setText(resources.getString(strings[9]));
        fileNameRadio.setText(resources.getString(strings[7]));
        fileContentsRadio.setText(resources.getString(strings[2]));
        contentLabel.setText(resources.getString(strings[3]));

        okButton.setText(resources.getString(strings[5]));
        okButton.setMnemonic(resources.getChar(strings[6]));
        cancelButton.setText(resources.getString(strings[10]));
        cancelButton.setMnemonic(resources.getChar(strings[8]));

        // Called after the texts are set, since the shared width depends on the labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent createContentPane() {
        // The title strip, form and buttons go into one BorderLayout with no gaps, using region
        // names from strings.
        JPanel content = new JPanel(new BorderLayout(0, 0));
        content.add(createTitlePanel(), strings[22]);
        content.add(createFormPanel(), strings[23]);
        content.add(createButtonPanel(), strings[21]);
        return content;
    }

    private JPanel createTitlePanel() {
        // Left-aligned flow with 12 pixel gaps on a white background, closed off by an etched
        // border.
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        titlePanel.setBackground(Color.WHITE);
        titlePanel.add(descriptionLabel);
        titlePanel.setBorder(new ButtomEtchedBorder());
        return titlePanel;
    }

    private JPanel createFormPanel() {
        // Each label is added before its input; the MigLayout and component constraints decide
        // where rows break and what grows.
        JPanel formPanel = new JPanel(new MigLayout(strings[16], strings[14], strings[13]));
        formPanel.add(nameLabel);
        formPanel.add(nameField, strings[17]);

        formPanel.add(expressionLabel);
        formPanel.add(expressionField, strings[17]);

        formPanel.add(scopeLabel);
        formPanel.add(fileContentsRadio, strings[12]);
        formPanel.add(fileNameRadio, strings[18]);

        formPanel.add(contentLabel, strings[17]);
        // The content area sits in a scroll pane, so long text scrolls instead of growing the
        // form.
        formPanel.add(new JScrollPane(contentArea), strings[15]);

        formPanel.setBorder(UITools.createDataBorder());
        return formPanel;
    }

    private JPanel createButtonPanel() {
        // Uses the same layout constraints, strings[16], as the form, with its own column
        // constraints.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[16], strings[19], ""));
        buttonPanel.add(okButton, strings[20]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private static final char key[] = {
        67, 55, 64, 113, 77
    };
    private static final String strings[];

    static {
        // DIALOG_SIZE is set here along with strings, before any instance can be built.
        DIALOG_SIZE = new Dimension(400, 350);
        String[] decoded = new String[27];
        int index = 0;
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        strings = decoded;
    }

    private static char[] toChars(String str) {
        char chars[] = str.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 0x4d;
        return chars;
    }

    /**
     * Each char is XORed in place with key at its position modulo 5; the interned result goes into
     * strings.
     */
    private static String decode(char string[]) {
        int length = string.length;
        for(int k = 0; k < length; k++) {
            string[k] = (char)(string[k] ^ key[k % 5]);
        }

        return (new String(string)).intern();
    }
}
