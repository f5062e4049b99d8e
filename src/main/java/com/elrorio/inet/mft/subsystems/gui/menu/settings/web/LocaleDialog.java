/*
 * Wraps a modal JDialog in which the user picks one Locale from a combo box, then confirms with OK
 * or backs out with Cancel or the close box. The constructor builds every component and runs
 * initComponents. Callers then fill the list with setLanguages, may preselect with
 * setSelectedLocale, and call show with a LocaleDialogListener. The three listener classes route
 * button and window events to onOk and onCancel, which only notify that listener, so closing is
 * left to it through dispose. Label texts, layout constraints and the resource bundle name all
 * come from the static strings table.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LocaleDialog
{
    /**
     * Initial dialog size, 400 by 200 pixels, applied in configureDialog before centring.
     */
    private static final Dimension DEFAULT_SIZE;
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel languageLabel;
    private final JComboBox languageCombo;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Listener supplied by show. It is null until then, so onOk and onCancel need show to have run
     * first.
     */
    private LocaleDialogListener step;
    /**
     * Filled in the static initializer before any constructor runs, so the constructor and
     * builders may index it; indexes up to 18 are used.
     */
    private static final String[] strings;

    static {
        // Each entry is produced by encodeChars and then decodeString.
        strings = (new String[] { decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) });
        DEFAULT_SIZE = new Dimension(400, 200);
    }

    /**
     * Fields are created before initComponents because it wires and lays out these same objects.
     * The parent is passed only to UITools.createDialog.
     */
    public LocaleDialog(Component parent)
    {
        super();
        // The bundle name is taken from the strings table.
        resources = new Resources(strings[16]);
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        languageLabel = new JLabel();
        languageCombo = new JComboBox();
        okButton = new JButton();
        cancelButton = new JButton();
        initComponents();
    }

    /**
     * The listener is stored before setVisible. Because the dialog is modal, setVisible blocks
     * until the dialog is hidden, and any OK or cancel in that time calls step. A null listener
     * fails Assert.notNull before the dialog appears.
     */
    public void show(LocaleDialogListener step)
    {
        Assert.notNull(step);
        this.step = step;
        dialog.setVisible(true);
    }

    /**
     * Listeners call this to end a shown dialog, because onOk and onCancel do not close it.
     */
    public void dispose()
    {
        dialog.dispose();
    }

    public JDialog getDialog()
    {
        return dialog;
    }

    /**
     * Replaces the combo contents with the given locales in array order.
     * WebPropertiesPanel.breakLoops is read once at entry; when it is true the do-while body runs
     * once, so at most the first locale is added. Otherwise the loop leaves through the break once
     * i reaches the length. A null array throws NullPointerException at locales.length, after the
     * old items are already removed.
     */
    public void setLanguages(Locale[] languages)
    {
        boolean stopAfterFirst = WebPropertiesPanel.breakLoops;
        languageCombo.removeAllItems();
        Locale[] locales = languages;
        int length = locales.length;
        int i = 0;
        do {
            if (i < length) {
                Locale locale = locales[i];
                languageCombo.addItem(locale);
                i++;
            }
            else {
                break;
            }
        } while (!stopAfterFirst);
    }

    /**
     * Returns null when the combo is empty and nothing is selected.
     */
    public Locale getSelectedLocale()
    {
        return (Locale)languageCombo.getSelectedItem();
    }

    /**
     * Matches by Locale.equals against the items added by setLanguages. A locale that is not
     * listed leaves the selection unchanged, because the combo is not editable.
     */
    public void setSelectedLocale(Locale locale)
    {
        languageCombo.setSelectedItem(locale);
    }

    /**
     * Only notifies step; the dialog stays open until the listener disposes of it.
     */
    protected void onOk()
    {
        step.onLocaleAdded(this);
    }

    protected void onCancel()
    {
        step.onLocaleCancelled(this);
    }

    /**
     * Order matters: configureDialog must install the content pane before bindListeners registers
     * key strokes on it.
     */
    private void initComponents()
    {
        configureRenderer();
        configureDialog();
        bindListeners();
        setLabelTexts();
    }

    private void configureRenderer()
    {
        languageCombo.setRenderer(new LanguageRenderer(this));
    }

    private void configureDialog()
    {
        dialog.setContentPane(buildContentPane());
        // 0 is WindowConstants.DO_NOTHING_ON_CLOSE. The close box therefore only fires
        // windowClosing, which LanguageDialogWindowListener turns into onCancel.
        dialog.setDefaultCloseOperation(0);
        dialog.setModal(true);
        dialog.setSize(DEFAULT_SIZE);
        // Runs after setSize, so the centring uses the final 400 by 200 size. If getParent returns
        // null, the dialog is centred on the screen.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindListeners()
    {
        dialog.addWindowListener(new LanguageDialogWindowListener(this));
        okButton.addActionListener(new LanguageDialogOkListener(this));
        cancelButton.addActionListener(new LanguageDialogCancelListener(this));
        // The cast holds because configureDialog installed the JPanel from buildContentPane. Enter
        // and Escape are bound under action keys taken from the strings table.
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, strings[18], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[17], cancelButton.getAction());
    }

    private void setLabelTexts()
    {
        // Texts come from resources under keys held in the strings table; the mnemonics are single
        // chars read with getChar.
        dialog.setTitle(resources.getString(strings[7]));
        messageLabel.setText(resources.getString(strings[5]));
        languageLabel.setText(resources.getString(strings[3]));
        okButton.setText(resources.getString(strings[8]));
        okButton.setMnemonic(resources.getChar(strings[9]));
        cancelButton.setText(resources.getString(strings[4]));
        cancelButton.setMnemonic(resources.getChar(strings[6]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * Stacks the header, data area and button row in a gap-free BorderLayout; the region
     * constraints come from the strings table.
     */
    private JComponent buildContentPane()
    {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(buildHeader(), strings[14]);
        contentPane.add(buildCenter(), strings[13]);
        contentPane.add(buildFooter(), strings[15]);
        return contentPane;
    }

    private JPanel buildHeader()
    {
        // FlowLayout alignment 0 is LEFT, with 12-pixel horizontal and vertical gaps around the
        // message label.
        JPanel headerPanel = new JPanel(new FlowLayout(0, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(messageLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel buildCenter()
    {
        // MigLayout takes its layout, column and row constraints from the strings table; only the
        // combo gets its own component constraint.
        JPanel centerPanel = new JPanel(new MigLayout(strings[1], strings[12], strings[11]));
        centerPanel.add(languageLabel);
        centerPanel.add(languageCombo, strings[10]);
        centerPanel.setBorder(UITools.createDataBorder());
        return centerPanel;
    }

    private JPanel buildFooter()
    {
        // Shares its layout constraint with buildCenter and passes empty row constraints; only
        // okButton gets a component constraint.
        JPanel footerPanel = new JPanel(new MigLayout(strings[1], strings[0], ""));
        footerPanel.add(okButton, strings[2]);
        footerPanel.add(cancelButton);
        footerPanel.setBorder(UITools.createRecommendedBorder());
        return footerPanel;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(char[] chars) {
        // XORs each char in place with a key picked by index mod 5: 55, 88, 51, 114, 63. For
        // example, index 7 leaves remainder 2, so its key is 51. The caller's array is changed,
        // and intern returns one shared String per distinct text.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // single-character literals get an extra XOR on their first character
    private static char[] encodeChars(String text) {
        // A one-char text has its char XORed with 63, the remainder-4 key, before decodeString
        // applies key 55 at index 0.
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 63;
        }
        return chars;
    }
}
