/*
 * Builds and runs a modal Swing form for one DLP rule, with a name, a description, a scope (file
 * name or file contents) and a pattern. The constructor assembles the dialog once. Callers fill
 * the fields through the setters, then call show, which blocks until the dialog is hidden. OK,
 * Cancel and window closing are forwarded through small handler classes to the DlpRuleFormListener
 * given to show. The form never validates input or closes itself; the listener reads values
 * through the getters, and dispose releases the window.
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

public class DlpRuleForm
{

    /**
     * Index 0 is the Resources source. Indexes 1 to 12 are resource keys for the title, labels,
     * button texts and mnemonics. Indexes 13 to 15 are BorderLayout region constraints, 16 and 17
     * are keystroke binding names, and 18 to 26 are MigLayout constraints.
     */
    private static final String[] strings = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };



    /**
     * Built from strings[0]. Only applyTexts reads it, for the dialog title, labels, button texts
     * and mnemonics.
     */
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel titleLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel descriptionLabel = new JLabel();
    private final JTextField descriptionField = new JTextField();
    private final JLabel scopeLabel = new JLabel();
    private final JRadioButton fileNameRadio = new JRadioButton();
    private final JRadioButton fileContentsRadio = new JRadioButton();
    private final JLabel patternLabel = new JLabel();
    /**
     * The 3 rows and 20 columns set the preferred size. Longer text scrolls, because the area is
     * placed in a JScrollPane.
     */
    private final JTextArea patternArea = new JTextArea(3, 20);
    private final JButton okButton = new JButton();
    private final JButton cancelButton = new JButton();

    /**
     * Fixed size, applied before the dialog is centred, so that setLocationRelativeTo places a
     * dialog whose size is already known.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 350);
    /**
     * Stays null until show sets it. The dialog becomes visible only after that, so onOk and
     * onCancel find a listener in place.
     */
    private DlpRuleFormListener listener;

    public DlpRuleForm(Component component)
    {
        boolean reloadPending = DlpPanel.reloadPending;
        resources = new Resources(strings[0]);
        // The dialog must exist before initComponents, because every step there fills or wires
        // this dialog.
        dialog = UITools.createDialog(component);
        initComponents();
        // Inverts the shared panel flag when the event flag is set.
        boolean b = AbstractEvent.flipped;
        if (b) DlpPanel.reloadPending = !reloadPending;
    }

    public void show(DlpRuleFormListener listener)
    {
        // The listener is stored before setVisible. Because the dialog is modal, setVisible blocks
        // and returns only once the dialog is hidden or disposed.
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void dispose()
    {
        dialog.dispose();
    }

    public JDialog getDialog()
    {
        return dialog;
    }

    /**
     * The name field is disabled in initFields, so the text returned is whatever setName last put
     * there.
     */
    public String getName()
    {
        return nameField.getText();
    }

    public void setName(String name)
    {
        nameField.setText(name);
    }

    public String getDescription()
    {
        return descriptionField.getText();
    }

    public void setDescription(String description)
    {
        descriptionField.setText(description);
    }

    /**
     * Looks only at fileNameRadio. It gives FILE_NAME when that radio is selected and
     * FILE_CONTENTS otherwise, so it never returns null.
     */
    public DlpRule.Scope getScope()
    {
        return fileNameRadio.isSelected() ? DlpRule.Scope.FILE_NAME : DlpRule.Scope.FILE_CONTENTS;
    }

    /**
     * The radios share a ButtonGroup. Selecting one clears the other, and a setSelected(false) on
     * the selected button is ignored by the group. So for null neither call changes anything and
     * the previous choice stays.
     */
    public void setScope(DlpRule.Scope scope)
    {
        fileNameRadio.setSelected(scope == DlpRule.Scope.FILE_NAME);
        fileContentsRadio.setSelected(scope == DlpRule.Scope.FILE_CONTENTS);
    }

    public String getPattern()
    {
        return patternArea.getText();
    }

    public void setPattern(String pattern)
    {
        patternArea.setText(pattern);
    }

    /**
     * Only notifies the listener. The dialog stays open until the listener hides or disposes it.
     */
    protected void onOk()
    {
        listener.submit(this);
    }

    /**
     * Reached from the Cancel button and from window closing, because DO_NOTHING_ON_CLOSE leaves
     * closing to the listener.
     */
    protected void onCancel()
    {
        listener.cancel(this);
    }

    private void initComponents()
    {
        // Order of setup: the fields and radio group first, then the content pane and dialog
        // settings, then the texts, then the listeners, and last the default scope.
        initFields();
        configureDialog();
        applyTexts();
        addListeners();
        selectDefaultScope();
    }

    private void initFields()
    {
        // The user cannot edit the name, so setName is the only way it changes.
        nameField.setEnabled(false);


        // Grouping makes the two scope radios mutually exclusive, which getScope relies on when it
        // checks only one of them.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(fileNameRadio);
        buttonGroup.add(fileContentsRadio);
    }

    private void configureDialog()
    {
        dialog.setContentPane(buildContentPanel());
        // Clicking the frame's close control does nothing on its own. PatternRuleDialogCloser
        // turns it into onCancel, so the listener decides what happens.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Modal, so show blocks the caller until the dialog is hidden.
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);

        // Centres the dialog over the parent passed to UITools.createDialog. This needs the size
        // set on the previous line.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void addListeners()
    {
        // Window closing and both buttons all route back through onOk or onCancel to the current
        // listener.
        dialog.addWindowListener(new PatternRuleDialogCloser(this));
        okButton.addActionListener(new PatternRuleOkHandler(this));
        cancelButton.addActionListener(new PatternRuleCancelHandler(this));
        UITools.setupStroke(((JComponent)dialog.getContentPane()), KeyEvent.VK_ENTER, strings[16], okButton.getAction());
        UITools.setupStroke(((JComponent)dialog.getContentPane()), KeyEvent.VK_ESCAPE, strings[17], cancelButton.getAction());
        // Binds the three text inputs to the clipboard menu controller held by Registry.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(descriptionField);
        Registry.getClipboardMenuController().bind(patternArea);
    }

    private void selectDefaultScope()
    {
        // A new form starts with the file-contents scope; setScope can change that later.
        fileContentsRadio.setSelected(true);
    }

    private void applyTexts()
    {
        dialog.setTitle(resources.getString(strings[4]));
        titleLabel.setText(resources.getString(strings[10]));
        nameLabel.setText(resources.getString(strings[2]));
        descriptionLabel.setText(resources.getString(strings[6]));
        scopeLabel.setText(resources.getString(strings[12]));
        fileNameRadio.setText(resources.getString(strings[5]));
        fileContentsRadio.setText(resources.getString(strings[7]));
        patternLabel.setText(resources.getString(strings[3]));
        okButton.setText(resources.getString(strings[1]));
        // getChar supplies a single character, which becomes the OK button's keyboard mnemonic.
        // The Cancel button gets its mnemonic the same way.
        okButton.setMnemonic(resources.getChar(strings[8]));
        cancelButton.setText(resources.getString(strings[9]));
        cancelButton.setMnemonic(resources.getChar(strings[11]));
        // Runs after both button texts are set, so the shared width fits the longer label.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent buildContentPanel()
    {
        // The header goes in the strings[13] region, the form in strings[14] and the buttons in
        // strings[15], inside a BorderLayout with no gaps.
        JPanel mainPanel = new JPanel(new BorderLayout(0, 0));

        mainPanel.add(buildHeaderPanel(), strings[13]);
        mainPanel.add(buildFormPanel(), strings[14]);
        mainPanel.add(buildButtonPanel(), strings[15]);

        return mainPanel;
    }

    private JPanel buildHeaderPanel()
    {
        // Left-aligned title with 12-pixel gaps on a white background, separated from the form by
        // the etched bottom border.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(titleLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel buildFormPanel()
    {
        // The layout, column and row constraints come from strings[19], [21] and [23]. Each label
        // is paired with its field or radio, using the component constraints in strings[22] and
        // [24] to [26].
        JPanel formPanel = new JPanel(new MigLayout(strings[19], strings[21], strings[23]));
        formPanel.add(nameLabel);
        formPanel.add(nameField, strings[22]);
        formPanel.add(descriptionLabel);
        formPanel.add(descriptionField, strings[22]);
        formPanel.add(scopeLabel);
        formPanel.add(fileContentsRadio, strings[24]);
        formPanel.add(fileNameRadio, strings[26]);
        formPanel.add(patternLabel, strings[22]);
        formPanel.add(new JScrollPane(patternArea), strings[25]);
        formPanel.setBorder(UITools.createDataBorder());

        return formPanel;
    }

    private JPanel buildButtonPanel()
    {
        // Shares the layout constraint strings[19] with the form and has no row constraints. OK is
        // placed with strings[18], then Cancel follows with none.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[19], strings[20], ""));
        buttonPanel.add(okButton, strings[18]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    // The string table is stored XOR-encoded; these helpers decode its entries.
    private static char[] stringToChars(String value)
    {
        char[] chars = value.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        // Keys cycle through 25, 47, 89, 25 and 112, so positions 0 and 3 share key 25. For
        // example, index 8 gives 8 % 5 = 3, so key 25.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
