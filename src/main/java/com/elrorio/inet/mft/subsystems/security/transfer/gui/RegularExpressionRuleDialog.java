/*
 * Runs a modal Swing dialog in which the user enters a pattern and picks file and/or directory
 * scope for a rule, implementing RegularExpressionRuleForm so a listener decides the outcome. The
 * constructor creates every widget first, then builds the layout, attaches listeners, sets texts
 * and sets defaults, in that order. show stores the listener and opens the dialog, blocking until
 * it is disposed. The submit and cancel buttons and the window close box only call the listener's
 * onSubmit or onCancel. The listener reads getPattern and getScopes, may call one of the error
 * methods, and closes the dialog only by calling hide.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ApplicationAction;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EnumSet;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

class RegularExpressionRuleDialog
        implements RegularExpressionRuleForm {

    private final Resources resources;

    private final JDialog dialog;

    private final JLabel descriptionLabel;

    private final JLabel patternLabel;

    private final JTextField expressionField;

    private final JLabel scopeLabel;

    private final JCheckBox fileScopeBox;

    private final JCheckBox dirScopeBox;

    /**
     * Null until show assigns it. The handlers dereference it, and they can only fire once the
     * dialog is visible, which show makes happen after the assignment.
     */
    private RegularExpressionRuleForm.Listener listener;


    RegularExpressionRuleDialog(Component parent) {
        // The bundle name comes from the decoded constant table; every label, title and error text
        // below is read through it.
        this.resources = new Resources(strings[6]);

        this.dialog = UITools.createDialog(parent);
        this.descriptionLabel = new JLabel();
        this.patternLabel = new MarkedLabel();
        this.expressionField = new JTextField();
        this.scopeLabel = new MarkedLabel();
        this.fileScopeBox = new JCheckBox();
        this.dirScopeBox = new JCheckBox();

        // Must follow widget creation, because init adds these components to panels and sets their
        // texts.
        init();
    }

    
    public void show(RegularExpressionRuleForm.Listener listener) {
        Assert.notNull(listener);
        
        // The listener is stored before setVisible, because setVisible on a modal dialog blocks
        // and onSubmit or onCancel can fire while it is still blocking.
        this.listener = listener;
        this.dialog.setVisible(true);
    }

    
    public void hide() {
        // Disposing ends the modal block, so the pending show call returns to its caller.
        dialog.dispose();
    }

    
    public void showBadPatternError(String cause) {
        // The cause text is formatted into the message; the dialog stays open so the user can
        // correct the pattern.
        String stringToFormat = resources.getString(strings[16], cause);
        String message = stringToFormat;
        showError(message);
    }

    
    public void showBadScopeError() {
        String stringToFormat = resources.getString(strings[17]);
        String message = stringToFormat;
        showError(message);
    }

    
    public void showAlreadyContainsError() {
        String stringToFormat = resources.getString(strings[7]);
        String message = stringToFormat;
        showError(message);
    }

    
    public String getPattern() {
        // Returned as typed, with no trimming or validation; checking it is left to the listener.
        return expressionField.getText();
    }

    
    public FileOperationRule.Scope[] getScopes() {
        // EnumSet iterates in the enum's declaration order, so the array order does not depend on
        // which box was checked first. An array is empty when neither box is checked.
        EnumSet<FileOperationRule.Scope> scopes = EnumSet.noneOf(FileOperationRule.Scope.class);
        if (fileScopeBox.isSelected()) {
            scopes.add(FileOperationRule.Scope.File);
        } 
        
        if (dirScopeBox.isSelected()) {
            scopes.add(FileOperationRule.Scope.Directory);
        } 
        
        return scopes.toArray(
                new FileOperationRule.Scope[scopes.size()]);
    }

    private void init() {
        // The content pane, and with it the actions, must exist before texts and defaults are
        // applied to the components it contains.
        initDialog();
        initListeners();
        initI18n();
        initDefaults();
    }

    private void initDialog() {
        this.dialog.setContentPane(
                createContentPane());
        // 0 is DO_NOTHING_ON_CLOSE, so the close box does not hide the dialog by itself. Only the
        // windowClosing handler reacts, routing it through onCancel like the cancel button.
        this.dialog.setDefaultCloseOperation(0);
        this.dialog.setModal(true);
        this.dialog.setSize(400, 260);
        // Called after setSize, so centring over the parent uses the final 400 by 260 size.
        this.dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void initDefaults() {
        // Both scopes start checked, so a new rule covers files and directories unless the user
        // unchecks one.
        fileScopeBox.setSelected(true);
        dirScopeBox.setSelected(true);
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0,0));
        // Actions must be registered first, because initStrokes and createButtonsBar both fetch
        // them from this same ActionMap by key and would otherwise get null.
        initActions(contentPane.getActionMap());
        initStrokes(contentPane);

        
        contentPane.add(
                createDescriptionPanel(),
                strings[19]);
        contentPane.add(
                createFormDataPanel(),
                strings[18]);
        contentPane.add(
                createButtonsBar(
                        contentPane.getActionMap()),
                strings[20]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        // White, left-aligned strip with 12 pixel gaps, separated from the form below by an etched
        // bottom border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBorder(
                new ButtomEtchedBorder());
        panel.setBackground(
                Color.WHITE);
        panel.add(
                descriptionLabel);
        return panel;
    }

    private JPanel createFormDataPanel() {
        JPanel panel = new JPanel(
                new MigLayout(
                        strings[1],
                        strings[5],
                        strings[4]));
        panel.setBorder(
                UITools.createDataBorder());
        panel.add(patternLabel);
        panel.add(expressionField,
                strings[3]);
        panel.add(scopeLabel,
                strings[0]);
        panel.add(fileScopeBox,
                strings[2]);
        panel.add(dirScopeBox);
        return panel;
    }

    /**
     * Each button is built from the stored action, so its label comes from that ApplicationAction.
     * The keys strings[9] and strings[8] must match those used in initActions.
     */
    private JPanel createButtonsBar(ActionMap actionMap) {
        JPanel panel = new JPanel(new MigLayout(strings[26]));
        panel.setBorder(UITools.createRecommendedBorder());
        panel.add(
                new JButton(
                        actionMap.get(strings[9])),
                strings[25]);
        panel.add(
                new JButton(
                        actionMap.get(strings[8])),
                strings[24]);
        return panel;
    }

    private void initActions(ActionMap actionMap) {
        // Each action only forwards to a handler that calls the listener; keeping the logic in the
        // handlers lets the window close path reuse cancel.
        Action submitAction = new ApplicationAction(resources, strings[22]) {
            public void actionPerformed(ActionEvent event) {
                submitButtonActionPerformed();
            }
        };
        Action cancelAction = new ApplicationAction(resources, strings[23]) {
            public void actionPerformed(ActionEvent event) {
                cancelButtonActionPerformed();
            }
        };
        
        actionMap.put(strings[9], submitAction);
        actionMap.put(strings[8], cancelAction);
    }

    
    private void initStrokes(JPanel panel) {
        ActionMap actionMap = panel.getActionMap();
        InputMap map = panel.getInputMap(2);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), actionMap.get(strings[9]));
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actionMap.get(strings[8]));
    }

    private void initListeners() {
        // Needed because DO_NOTHING_ON_CLOSE suppresses the default close; without this listener
        // the close box would do nothing.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelButtonActionPerformed();
            }
		});
        
        Registry.getClipboardMenuController().bind(expressionField);
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(strings[14]));
        descriptionLabel.setText(resources.getString(strings[15]));
        patternLabel.setText(resources.getString(strings[12]));
        scopeLabel.setText(resources.getString(strings[13]));
        fileScopeBox.setText(resources.getString(strings[10]));
        dirScopeBox.setText(resources.getString(strings[11]));
    }

    private void submitButtonActionPerformed() {
        // Validation and closing are left to the listener, which may show an error and leave the
        // dialog open, or call hide.
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void showError(String message) {
        // Shown modally over the dialog, not over its parent, with type 0 (ERROR_MESSAGE) and a
        // shared localised title.
        JOptionPane.showMessageDialog(
                dialog,
                message,
                resources.getString(strings[21]),
                0);
    }

    // Decodes the encoded string constants below.
    private static char[] stringToChars(String arg) {
        // toCharArray returns a fresh array, so decode may modify it in place; a one-character
        // input is first XORed with 79 here.
        char[] chars = arg.toCharArray();
        int length = chars.length;
        if (length < 2) {
            int f = 79;
            int unobf = chars[0];
            int val = unobf ^ f;
            chars[0] = (char) val;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;

        // Key cycles by index modulo 5 through 52, 40, 4, 14, 79, so index 5 uses 52 again. The
        // decoded string is interned before it is returned.
        for (int i = 0; ( length = decoded.length ) > i;) {
            int f = 0;
            switch (  i  % 5) {
                case 0:
                    f = 52;
                    break;
                case 1:
                    f = 40;
                    break;
                case 2:
                    f = 4;
                    break;
                case 3:
                    f = 14;
                    break;
                default:
                    f = 79;
                    break;
            }
            int unobf = decoded[i];
            int val = unobf ^ f;
            decoded[i] = (char) val;
            i++;
        }
        String str = new String(decoded);
        return str.intern();
    }

    /**
     * Decoded once when the class loads. Indices are fixed references used as bundle names,
     * resource keys, layout constraints and action keys, so inserting or reordering entries shifts
     * every lookup.
     */
    private static final String[] strings = new String[] {
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars(""))
    };

}
