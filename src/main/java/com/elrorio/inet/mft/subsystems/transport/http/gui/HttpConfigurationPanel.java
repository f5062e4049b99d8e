/*
 * Swing panel that shows and edits the HTTP transport settings: connection timeout, logo,
 * redirection URL, per-language texts, automatic logout with a grace period, and a set of feature
 * checkboxes. The constructor creates every widget, then init() configures, lays out, labels and
 * wires them, and only then is the Listener's onStart handed this panel, so the listener can fill
 * it through the setters. User actions on the forms, logo, add and reset buttons go straight back
 * to Listener callbacks, which answer through setLogo, addLanguage, setLanguages or
 * showLoadLogoError. Getters and setters convert between the minutes and seconds shown in the
 * spinners and the millisecond values the rest of the program works with.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class HttpConfigurationPanel implements HttpConfigurationView
{
    /**
     * Milliseconds per minute; the connection timeout spinner counts minutes, so a spinner value
     * of 3 becomes 180000 ms.
     */
    private static final long TIMEOUT_FACTOR = 60000L;
    private static final long AUTOLOGOUT_TIME_FACTOR = 60000;
    /**
     * Milliseconds per second, because the grace period spinner counts seconds.
     */
    private static final long GRACE_PERIOD_TIME_FACTOR = 1000;

    /**
     * Receives every user action and is told when construction is complete; never null, as checked
     * in the constructor.
     */
    private final Listener listener;
    private final Resources resources;

    private final JPanel panel;
    private final JLabel connectionTimeoutLabel;
    private final IntegerSpinner connectionTimeoutSpinner;
    private final JLabel connectionTimeoutUnitsLabel;
    private final JLabel logoLabel;
    private final JLabel logoDataLabel;
    private final JButton changeLogoButton;
    private final JLabel redirectionUrlLabel;
    private final JTextField redirectionUrlField;
    private final JLabel languageLabel;
    private final JComboBox languageBox;
    private final JButton addButton;
    private final JButton resetButton;
    /**
     * Backs the table with the entries of whichever language is currently selected in languageBox.
     */
    private final LanguageTableModel tableModel;
    private final JTable table;
    private final JCheckBox showShortcutsBox;
    private final JCheckBox showLoginBox;
    private final JCheckBox showAccountLinkBox;
    private final JCheckBox showTransportTypeBox;
    private final JCheckBox showSearchBox;
    private final JCheckBox autoLogoutBox;
    private final IntegerSpinner autoLogoutSpinner;
    private final JLabel gracePeriodLabel;
    private final IntegerSpinner gracePeriodSpinner;
    private final JLabel secondsLabel;
    private final JCheckBox documentViewerBox;
    private final JCheckBox adHocFileTransferBox;
    private final JButton formsButton;

    public HttpConfigurationPanel(Listener listener)
    {
        // The static flag is read before any setup, and its value here decides whether
        // AbstractEvent.toggleFlag is flipped at the end.
        int flag = HttpConfigurationPanel.toggleFlag;
        Assert.notNull(listener);

        this.listener = listener;
        this.resources = new Resources(encodedStrings[40]);

        panel = new JPanel();
        connectionTimeoutLabel = new JLabel();
        // Constructed with 1 and 180; values read from it are treated as minutes.
        connectionTimeoutSpinner = new IntegerSpinner(1L, 180L);
        connectionTimeoutUnitsLabel = new JLabel();
        logoLabel = new JLabel();
        logoDataLabel = new JLabel();
        changeLogoButton = new JButton();
        redirectionUrlLabel = new JLabel();
        redirectionUrlField = new JTextField();
        languageLabel = new JLabel();
        languageBox = new JComboBox();
        addButton = new JButton();
        resetButton = new JButton();
        tableModel = new LanguageTableModel();
        table = new JTable(tableModel);
        showShortcutsBox = new JCheckBox();
        showLoginBox = new JCheckBox();
        showAccountLinkBox = new JCheckBox();
        showTransportTypeBox = new JCheckBox();
        showSearchBox = new JCheckBox();
        autoLogoutBox = new JCheckBox();
        // Auto-logout minutes, built with 1, 60 and 1; disabled until the auto-logout checkbox is
        // ticked.
        autoLogoutSpinner = new IntegerSpinner(1L, 60L, 1L);
        gracePeriodLabel = new JLabel();
        // Grace period seconds, built with 10, 60 and 10.
        gracePeriodSpinner = new IntegerSpinner(10L, 60L, 10L);
        secondsLabel = new JLabel();
        documentViewerBox = new JCheckBox();
        adHocFileTransferBox = new JCheckBox();
        formsButton = new JButton();
        init();

        // Called after init() so that any setter the listener uses acts on widgets that are
        // already configured and wired.
        this.listener.onStart(this);
        if (flag != 0) {
            AbstractEvent.toggleFlag = !AbstractEvent.toggleFlag;
        }
    }

    /**
     * Copies the combo box items in display order into a new array; while toggleFlag is nonzero
     * the loop stops after index 0, so the remaining slots stay null.
     */
    public TaggedProperties[] getLanguages()
    {
        int flag = HttpConfigurationPanel.toggleFlag;
        TaggedProperties[] languages = new TaggedProperties[languageBox.getItemCount()];
        for (int i = 0; i < languages.length; i++) {
            languages[i] = (TaggedProperties) languageBox.getItemAt(i);
            if (flag != 0) {
                break;
            }
        }
        return languages;
    }

    public void setLanguages(TaggedProperties[] languages)
    {
        // Cloning keeps the caller's array in its own order while the copy is sorted by tag.
        TaggedProperties[] sortedLanguages = languages.clone();
        Arrays.sort(sortedLanguages, new TaggedProperties.TagComparator());
        // A DefaultComboBoxModel built from a non-empty array starts with its first element
        // selected.
        languageBox.setModel(new DefaultComboBoxModel(sortedLanguages));
        // Invoked directly so the table shows the newly selected language at once; with an empty
        // array the selection is null and the table keeps its old content.
        languageBoxItemStateChanged(true);

        // An empty language list leaves the add button disabled.
        addButton.setEnabled(languageBox.getItemCount() > 0);
    }

    /**
     * Selecting the new item fires a SELECTED item event whenever the selection changes, which
     * loads the language into the table through languageBoxItemStateChanged.
     */
    public void addLanguage(TaggedProperties language)
    {
        languageBox.addItem(language);
        languageBox.setSelectedItem(language);
    }

    public void setLogo(byte[] bytes)
    {
        // The image format is worked out from the bytes by ImageIcon.
        logoDataLabel.setIcon(new ImageIcon(bytes));
    }

    /**
     * Shows the failure in a dialog with no parent component, titled by a resource string.
     */
    public void showLoadLogoError(Exception e)
    {
        ExceptionPresenter.show(null,
                resources.getString(encodedStrings[3]),
                e
                              );
    }

    /**
     * Returns null when auto-logout is off; otherwise, for example, 5 minutes and a 30 second
     * grace period give AutoLogoutTimeout(300000, 30000).
     */
    public AutoLogoutTimeout getAutoLogoutTimeout()
    {
        return autoLogoutBox.isSelected() ?
                new AutoLogoutTimeout(autoLogoutSpinner.getLongValue()
                        * AUTOLOGOUT_TIME_FACTOR, gracePeriodSpinner.getLongValue() * GRACE_PERIOD_TIME_FACTOR) : null;
    }

    /**
     * Inverse of getAutoLogoutTimeout: 300000 ms becomes 5 minutes and 30000 ms becomes 30
     * seconds. Null unticks the box, disables both spinners and sets both to 1.
     */
    public void setAutologoutTimeout(AutoLogoutTimeout value)
    {
        autoLogoutBox.setSelected(value != null);
        // Enabled state is set explicitly as well, so it is correct whether or not the checkbox
        // item listener is attached yet.
        autoLogoutSpinner.setEnabled(value != null);
        autoLogoutSpinner.setLongValue(value != null ? value.getValue() / AUTOLOGOUT_TIME_FACTOR : 1);
        gracePeriodSpinner.setEnabled(value != null);
        gracePeriodSpinner.setLongValue(value != null ?
                        value.getCancelTimeout() / GRACE_PERIOD_TIME_FACTOR : 1);
    }

    public boolean getShowButtonsShortcuts()
    {
        return showShortcutsBox.isSelected();
    }

    public void setShowButtonsShortcuts(boolean value)
    {
        showShortcutsBox.setSelected(value);
    }

    public boolean getShowLoginInfo()
    {
        return showLoginBox.isSelected();
    }

    public void setShowLoginInfo(boolean value)
    {
        showLoginBox.setSelected(value);
    }

    public boolean getShowAccountLink()
    {
        return showAccountLinkBox.isSelected();
    }

    public void setShowAccountLink(boolean value)
    {
        showAccountLinkBox.setSelected(value);
    }

    public long getConnectionTimeout()
    {
        return connectionTimeoutSpinner.getLongValue() * TIMEOUT_FACTOR;
    }

    /**
     * Integer division drops any part of a minute, so 90000 ms shows as 1.
     */
    public void setConnectionTimeout(long value)
    {
        connectionTimeoutSpinner.setLongValue(value / TIMEOUT_FACTOR);
    }

    public boolean getShowTransferType()
    {
        return showTransportTypeBox.isSelected();
    }

    public void setShowTransferType(boolean value)
    {
        showTransportTypeBox.setSelected(value);
    }

    public boolean getDocumentViewerEnabled()
    {
        return documentViewerBox.isSelected();
    }

    public void setDocumentViewerEnabled(boolean value)
    {
        documentViewerBox.setSelected(value);
    }

    public boolean getShowSearch()
    {
        return showSearchBox.isSelected();
    }

    public void setShowSearch(boolean value)
    {
        showSearchBox.setSelected(value);
    }

    public boolean getEmailFileTransferEnabled()
    {
        return adHocFileTransferBox.isSelected();
    }

    public void setEmailFileTransferEnabled(boolean value)
    {
        adHocFileTransferBox.setSelected(value);
    }

    /**
     * A fixed entry from the string table, not a resource lookup.
     */
    public String getName()
    {
        return encodedStrings[0];
    }

    public JComponent asJComponent()
    {
        return panel;
    }

    public Listener getListener()
    {
        return listener;
    }

    public String getRedirectionUrl()
    {
        return redirectionUrlField.getText();
    }

    public void setRedirectionUrl(String value)
    {
        redirectionUrlField.setText(value);
    }

    /**
     * The order matters: the components are configured first, then placed on the panel, then given
     * texts and mnemonics, and only then wired to their handlers.
     */
    private void init()
    {
        initComponents();
        initPanel();
        initI18n();
        initListeners();
    }

    private void initComponents()
    {
        // The grace period spinner starts disabled, matching the unticked auto-logout checkbox.
        gracePeriodSpinner.setEnabled(false);
        languageBox.setEditable(false);
        languageBox.setRenderer(new LanguageCellRenderer());

        initTable();
    }

    private void initListeners()
    {
        // Both spinners follow the checkbox, so they are editable only while auto-logout is on.
        autoLogoutBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                autoLogoutBoxItemStateChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        formsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                formsButtonActionPerformed();
            }
        });

        changeLogoButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                changeLogoButtonActionPerformed();
            }
        });

        // Item events arrive for the deselected item as well as the newly selected one; passing
        // the SELECTED test lets the handler skip the former.
        languageBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                languageBoxItemStateChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addButtonActionPerformed();
            }
        });

        resetButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                resetButtonActionPerformed();
            }
        });

        // Attaches the shared clipboard context menu from the global Registry to the URL field.
        Registry.getClipboardMenuController().bind(redirectionUrlField);
    }

    private void initPanel()
    {
        // Vertical gap of 12 pixels between the scrollable data panel and the button bar; the
        // region names come from the string table.
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(new JScrollPane(createDataPanel()), encodedStrings[2]);
        panel.add(createButtonBar(), encodedStrings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private JComponent createDataPanel()
    {
        // MigLayout takes layout, column and row constraints in that order, all taken from the
        // string table.
        JPanel result = new JPanel(new MigLayout(encodedStrings[34], encodedStrings[37], encodedStrings[35]));

        result.add(logoLabel, encodedStrings[36]);
        result.add(new JScrollPane(logoDataLabel), encodedStrings[28]);
        // The constraint used here is shared with connectionTimeoutUnitsLabel, resetButton and
        // secondsLabel, so editing that entry changes the layout of all four.
        result.add(changeLogoButton, encodedStrings[29]);

        result.add(redirectionUrlLabel);
        result.add(redirectionUrlField, encodedStrings[30]);

        result.add(connectionTimeoutLabel);
        result.add(connectionTimeoutSpinner, encodedStrings[38]);
        result.add(connectionTimeoutUnitsLabel, encodedStrings[29]);

        result.add(languageLabel);
        result.add(languageBox, encodedStrings[31]);
        result.add(addButton, encodedStrings[33]);
        result.add(resetButton, encodedStrings[29]);

        // The language table sits in its own scroll pane below the language selector.
        result.add(new JScrollPane(table), encodedStrings[39]);

        result.add(autoLogoutBox, encodedStrings[32]);
        result.add(autoLogoutSpinner, encodedStrings[33]);
        result.add(gracePeriodLabel, encodedStrings[33]);
        result.add(gracePeriodSpinner, encodedStrings[33]);
        result.add(secondsLabel, encodedStrings[29]);

        // All seven checkboxes share one constraint entry and are added in the order they appear
        // on screen.
        result.add(documentViewerBox, encodedStrings[30]);
        result.add(adHocFileTransferBox, encodedStrings[30]);
        result.add(showShortcutsBox, encodedStrings[30]);
        result.add(showLoginBox, encodedStrings[30]);
        result.add(showSearchBox, encodedStrings[30]);
        result.add(showTransportTypeBox, encodedStrings[30]);
        result.add(showAccountLinkBox, encodedStrings[30]);

        result.setBorder(UITools.createRecommendedBorder());

        return result;
    }

    private JComponent createButtonBar()
    {
        // The row constraint is left empty, so MigLayout uses its default row handling.
        JPanel result = new JPanel(new MigLayout(encodedStrings[34], encodedStrings[41], ""));

        result.add(formsButton, encodedStrings[42]);

        return result;
    }

    private void formsButtonActionPerformed()
    {
        listener.onShowForms();
    }

    private void addButtonActionPerformed()
    {
        listener.onAddLanguage(this);
    }

    private void resetButtonActionPerformed()
    {
        listener.onResetLanguages(this);
    }

    private void autoLogoutBoxItemStateChanged(boolean value)
    {
        autoLogoutSpinner.setEnabled(value);
        gracePeriodSpinner.setEnabled(value);
    }

    /**
     * Ignores deselection events and a null selection (empty combo box); otherwise it loads the
     * selected language into the table model.
     */
    private void languageBoxItemStateChanged(boolean value)
    {
        if (!value) {
            return;
        }

        TaggedProperties language = (TaggedProperties) languageBox.getSelectedItem();
        if (language != null) {
            tableModel.set(language);
        }
    }

    private void changeLogoButtonActionPerformed()
    {
        listener.onChangeLogo(this);
    }

    private void initTable()
    {
        // Sets a client property, named by a string table entry, to TRUE on the table.
        table.putClientProperty(encodedStrings[27], Boolean.TRUE);

        // Only one row at a time can be selected.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);

        // Widths of 5 and 15 give the second column about three times the share of the first; this
        // requires the model to expose at least two columns.
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    private void initI18n()
    {
        connectionTimeoutLabel.setText(resources.getString(encodedStrings[9]));
        connectionTimeoutUnitsLabel.setText(resources.getString(encodedStrings[7]));
        logoLabel.setText(resources.getString(encodedStrings[19]));
        changeLogoButton.setText(resources.getString(encodedStrings[16]));
        // Mnemonic characters are looked up through separate resource keys from the button texts.
        changeLogoButton.setMnemonic(resources.getChar(encodedStrings[23]));
        redirectionUrlLabel.setText(resources.getString(encodedStrings[8]));
        languageLabel.setText(resources.getString(encodedStrings[11]));
        addButton.setText(resources.getString(encodedStrings[10]));
        addButton.setMnemonic(resources.getChar(encodedStrings[5]));
        resetButton.setText(resources.getString(encodedStrings[25]));
        resetButton.setMnemonic(resources.getChar(encodedStrings[17]));
        // Runs after both texts are set, so the shared width takes account of the final labels.
        UITools.makeSameWidth(addButton, resetButton);
        showShortcutsBox.setText(resources.getString(encodedStrings[15]));
        showLoginBox.setText(resources.getString(encodedStrings[4]));
        showAccountLinkBox.setText(resources.getString(encodedStrings[20]));
        showTransportTypeBox.setText(resources.getString(encodedStrings[21]));
        showSearchBox.setText(resources.getString(encodedStrings[18]));
        autoLogoutBox.setText(resources.getString(encodedStrings[26]));
        gracePeriodLabel.setText(resources.getString(encodedStrings[12]));
        secondsLabel.setText(resources.getString(encodedStrings[22]));
        documentViewerBox.setText(resources.getString(encodedStrings[14]));
        adHocFileTransferBox.setText(resources.getString(encodedStrings[13]));
        formsButton.setText(resources.getString(encodedStrings[6]));
        formsButton.setMnemonic(resources.getChar(encodedStrings[24]));
    }

	/**
	 * Public static switch, read by the constructor and by getLanguages.
	 */
	public static int toggleFlag;

	/**
	 * Filled once when the class loads by passing each literal through toCharBuffer and then
	 * decodeString; code elsewhere refers to entries only by index, so adding, removing or
	 * reordering entries shifts every resource key, layout constraint and name lookup.
	 */
	private static final String[] encodedStrings = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer(""))
	};

    /**
     * Input of one character gets that character XORed with an apostrophe before the cyclic pass;
     * longer input is passed on unchanged.
     */
    private static char[] toCharBuffer(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length < 2)
            chars[0] ^= '\'';
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decodeString(char chars[])
    {
        // The key is chosen from the index modulo 5; for example, index 7 gives 7 % 5 = 2 and key
        // 80. The array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one String object.
        return (new String(chars)).intern();
    }


}
