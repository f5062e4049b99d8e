/*
 * Shows the WebDAV web-interface settings for editing: logo image, redirection URL, a set of
 * language property sets and several checkboxes. A server-wide default from the registry is
 * fetched when the field is initialised, and the constructor asserts that it is not null. The
 * constructor uses a local configuration or that default, builds the widgets and loads values into
 * them. Languages are kept in the combo box model, and the selected one's properties are shown in
 * the table. Logo bytes stay in a field until buildConfiguration Base64-encodes them into a new
 * WebDavConfiguration, which updateConfiguration stores.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AddLocaleAction;
import com.elrorio.inet.mft.management.client.gui.common.PropertiesTableModel;
import com.elrorio.inet.mft.management.client.gui.common.TaggedPropertiesCellRenderer;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

class WebDavConfigurationPanel extends ContextPanel {
    // XOR-encoded resource keys and layout constraints, decoded at class load
    private static final String[] strings = { decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    /**
     * Field initializers run before the constructor body, so this lookup has already run when the
     * Assert checks it. resolveConfiguration returns this same object when no local configuration
     * is given.
     */
    final WebDavConfiguration defaultConfiguration = (WebDavConfiguration) Registry.getServerParameters().findConfiguration(
            WebDavConfiguration.class);

    private final JCheckBox showLoginInfoCheckBox;
    private final JCheckBox showAccountLinkCheckBox;
    private final JLabel languagesLabel;
    /**
     * Its model holds the language TaggedProperties objects that buildConfiguration saves;
     * populateLanguages replaces the whole model on each load.
     */
    private final JComboBox languageCombo;
    private final JButton languageButton;
    private final JButton addLanguageButton;
    private final PropertiesTableModel languageTableModel;
    private final JTable languageTable;
    private final JLabel logoLabel;
    private final JButton loadLogoButton;
    /**
     * Raw image bytes from the last setLogo call; buildConfiguration stores an empty string when
     * this is null.
     */
    private byte[] logoBytes;
    private final JLabel logoTextLabel;
    private final JLabel redirectionLabel;
    private final JTextField redirectionField;
    private final JCheckBox appletAllowedCheckBox;
    private final JCheckBox documentViewerCheckBox;
    private WebDavConfiguration configuration;

    public WebDavConfigurationPanel(EventContext context, Configuration[] locals) {
        super(context);
        Assert.notNull(defaultConfiguration);
        // Requires the asserted default, because resolveConfiguration falls back to it.
        configuration = resolveConfiguration(locals);
        // language
        languagesLabel = new JLabel();
        languageCombo = new JComboBox();
        languageCombo.setRenderer(new TaggedPropertiesCellRenderer(this.context));
        // The listener is given this panel so that combo selection changes can reach the panel's
        // language methods.
        languageCombo.addItemListener(new ItemSelectionListener(this));
        languageButton = new JButton(new AddLocaleAction(this.context, languageCombo));
        // Stays disabled until populateLanguages finds at least one language.
        languageButton.setEnabled(false);
        // The action is given this panel, so it can call the panel's package-level language
        // methods.
        addLanguageButton = new JButton(new EditResourceAction(this.context, this));
        languageTableModel = new PropertiesTableModel(this.context);
        languageTable = new JTable(languageTableModel);
        // logo
        logoTextLabel = new JLabel();
        logoLabel = new JLabel();
        loadLogoButton = new JButton(createLoadLogoAction());
        // checkbox
        appletAllowedCheckBox = new JCheckBox();
        showLoginInfoCheckBox = new JCheckBox();
        showAccountLinkCheckBox = new JCheckBox();
        // redirection
        redirectionLabel = new JLabel();
        redirectionField = new JTextField();
        documentViewerCheckBox = new JCheckBox();
        // Widgets are laid out and labelled before loadConfiguration sets their values.
        initComponents();
        loadConfiguration();
    }

    @SuppressWarnings("unchecked")
    public WebDavConfiguration buildConfiguration() {
        // Builds a new object on each call; the stored configuration changes only through
        // updateConfiguration.
        WebDavConfiguration configuration = new WebDavConfiguration();
        byte[] l_logoBytes = logoBytes;
        configuration.setLogo(l_logoBytes != null ? Base64Format.formatData(l_logoBytes) : "");
        ComboBoxModel cbm = languageCombo.getModel();
        // Languages are copied out of the combo model in display order, which after
        // populateLanguages is sorted by tag.
        TaggedProperties[] languages = new TaggedProperties[cbm.getSize()];
        for (int i = 0; i < languages.length; ++i) {
            languages[i] = (TaggedProperties) cbm.getElementAt(i);
        }

        configuration.setLanguages(languages);
        configuration.setAppletAllowed(appletAllowedCheckBox.isSelected());
        configuration.setShowLoginInfo(showLoginInfoCheckBox.isSelected());
        configuration.setShowAccountLink(showAccountLinkCheckBox.isSelected());
        configuration.setRedirectionUrl(redirectionField.getText());
        configuration.setDocumentViewerEnabled(documentViewerCheckBox.isSelected());
        return configuration;
    }

    public void updateConfiguration() {
        configuration = buildConfiguration();
    }

    public void loadConfiguration() {
        // setLogo also sets logoBytes, so an unchanged logo is written back by buildConfiguration.
        setLogo(configuration.getLogoBytes());
        populateLanguages(configuration);
        appletAllowedCheckBox.setSelected(configuration.getAppletAllowed());
        redirectionField.setText(configuration.getRedirectionUrl());
        showLoginInfoCheckBox.setSelected(configuration.getShowLoginInfo());
        showAccountLinkCheckBox.setSelected(configuration.getShowAccountLink());
        documentViewerCheckBox.setSelected(configuration.getDocumentViewerEnabled());
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    /**
     * Uses the first WebDavConfiguration instance in the source, otherwise the shared registry
     * default; unlike the SFTP panel, it never creates a new one.
     */
    private WebDavConfiguration resolveConfiguration(Configuration[] source) {
        WebDavConfiguration configuration = (WebDavConfiguration) Algorithms.find(source, new Instance(
                WebDavConfiguration.class));
        if (configuration == null) {
            configuration = defaultConfiguration;
        }

        return configuration;
    }

    /**
     * Column 1 is given three times the preferred width of column 0 (15 against 5); both can
     * shrink to 5 pixels. A client property named by a resource string is also set to TRUE.
     */
    private void configureLanguageTable() {
        languageTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        languageTable.setIntercellSpacing(new Dimension(0, 0));
        languageTable.getTableHeader().setReorderingAllowed(false);
        languageTable.getColumnModel().getColumn(0).setMinWidth(5);
        languageTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        languageTable.getColumnModel().getColumn(1).setMinWidth(5);
        languageTable.getColumnModel().getColumn(1).setPreferredWidth(15);
        languageTable.putClientProperty(strings[23], Boolean.TRUE);
    }

    private LoadDataAction createLoadLogoAction() {
        // The holder is given this panel to receive the loaded data; the notification and file
        // chooser are passed to the action for its load step.
        LogoDataHolder holder = new LogoDataHolder(this);
        Notification notification = new Notification(context, strings[20], strings[19], 0);
        LoadDataAction action = new LoadDataAction(context, strings[21], holder, createFileChooser(),
                notification);

        return action;
    }

    private JFileChooser createFileChooser() {
        // The chooser's title text comes from a localized resource.
        return new ImageFileChooser(new StringResource(context, strings[22]).toString());
    }

    private void applyLabelText() {
        languagesLabel.setText(new StringResource(context, strings[13]).toString());
        logoTextLabel.setText(new StringResource(context, strings[14]).toString());
        appletAllowedCheckBox.setText(new StringResource(context, strings[17]).toString());
        showLoginInfoCheckBox.setText(new StringResource(context, strings[16]).toString());
        showAccountLinkCheckBox.setText(new StringResource(context, strings[15]).toString());
        redirectionLabel.setText(new StringResource(context, strings[18]).toString());
        documentViewerCheckBox.setText(new StringResource(context, strings[12]).toString());
        // Runs after the captions are set, so the two buttons are matched to the width of their
        // final text.
        UITools.makeSameWidth(languageButton, addLanguageButton);
    }

    private void initComponents() {
        initLanguageTable();
        initLayout();
        applyLabelText();
        bindClipboardMenus();
    }

    private void initLanguageTable() {
        configureLanguageTable();
    }

    private void initLayout() {
        setLayout(new BorderLayout(0, 0));
        JPanel fieldsPanel = (JPanel) createFieldsPanel();
        JScrollPane scrollPane = new JScrollPane(fieldsPanel);
        add(scrollPane, strings[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(redirectionField);
    }

    @SuppressWarnings("unchecked")
    private void populateLanguages(WebDavConfiguration config) {
        // The array is cloned so that sorting does not reorder the configuration's own array; the
        // clone is shallow and shares its elements.
        TaggedProperties[] tps = config.getLanguages().clone();
        Arrays.sort(tps, new TaggedProperties.TagComparator());
        // A DefaultComboBoxModel built from a non-empty array selects its first element, so
        // showSelectedLanguage then fills the table.
        ComboBoxModel model = new DefaultComboBoxModel(tps);
        languageCombo.setModel(model);
        showSelectedLanguage();
        languageButton.setEnabled(languageCombo.getModel().getSize() > 0);
    }

    /**
     * With no selection the table keeps whatever properties it showed before.
     */
    final void showSelectedLanguage() {
        TaggedProperties tp = (TaggedProperties) languageCombo.getSelectedItem();
        if (tp != null) {
            languageTableModel.setProperties(tp);
        }
    }

    /** Removes the selected language; the last one stays, as new languages copy the first. */
    final void removeSelectedLanguage() {
        DefaultComboBoxModel model = (DefaultComboBoxModel) languageCombo.getModel();
        // With exactly one language this does nothing; with two, one remains.
        if (model.getSize() > 1) {
            // DefaultComboBoxModel picks a neighbouring element when the selected one is removed,
            // and the table is then refreshed to show it.
            model.removeElement(languageCombo.getSelectedItem());
            showSelectedLanguage();
        }
    }

    /**
     * The bytes are kept as given and the label text is cleared, so only the icon shows.
     */
    void setLogo(byte[] logo) {
        logoLabel.setIcon(new ImageIcon(logo));
        logoLabel.setText("");
        logoBytes = logo;
    }

    /**
     * Returns a JComponent that initLayout casts back to JPanel. This inner panel gets its own
     * recommended border in addition to the one on the outer panel.
     */
    private JComponent createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[3], strings[4], strings[11]));
        // logoTextLabel
        panel.add(logoTextLabel, strings[7]);
        panel.add(new JScrollPane(logoLabel), strings[8]);
        panel.add(loadLogoButton, strings[9]);
        panel.add(redirectionLabel);
        panel.add(redirectionField, strings[2]);
        panel.add(languagesLabel);
        panel.add(languageCombo, strings[6]);
        panel.add(languageButton, strings[5]);
        panel.add(addLanguageButton, strings[9]);
        // The language table sits in its own scroll pane, which also shows its header.
        panel.add(new JScrollPane(languageTable), strings[10]);
        panel.add(appletAllowedCheckBox, strings[2]);
        panel.add(documentViewerCheckBox, strings[2]);
        panel.add(showLoginInfoCheckBox, strings[2]);
        panel.add(showAccountLinkCheckBox, strings[2]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;

    }

    /**
     * Turns the text into a char array; when it has a single character, that character is XORed
     * with 7 before decodeString applies its keys.
     */
    private static char[] toXorChars(String sym) {
        char[] arr = sym.toCharArray();
        if (arr.length < 2) {
            arr[0] ^= 7;
        }

        return arr;
    }

    /**
     * Same scheme as the SFTP panel with a different set of five keys: each character is XORed
     * with the key for its index modulo 5, and the result is interned.
     */
    private static String decodeString(char[] arr) {
        for (int index = 0; index < arr.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 7;
                    break;
            }
            arr[index] ^= key;
        }

        return new String(arr).intern();
    }

}
