package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.FocusHandlingButton;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateListener;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LdapAccessPanel extends ContextPanel implements ServiceDescriptorEditor, AccountTemplateListener, ValidatablePanel {

    private static final int DEFAULT_PORT = 389;
    private static final String[] choices;

    private static final long MILLIS_PER_SECOND = 1000;

    private final Resources resources = new Resources(resourceKeys[27]);

    private final String domainName;

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel templateLabel;
    private final JCheckBox useSslCheckBox;
    private final JLabel userDnPatternLabel;
    private final JTextField userDnPatternField;
    private final JCheckBox accountTemplateCheckBox;
    private final JComboBox accountTemplateCombo;
    private final JCheckBox emptyPasswordCheckBox;
    private final JButton failoverButton;
    private final JButton serverListPanel;
    private final JCheckBox failoverCheckBox;
    private final JButton failoverEditButton;
    private final FailoverDialog failoverDialog;

    private LDAPAccessAuthenticationServiceDescriptor currentDescriptor;
    private LdapFailoverServerParameters[] failoverServers;

    static {
        choices = new String[]{decode(toChars("")), decode(toChars(""))};
    }

    public LdapAccessPanel(final EventContext context, final String domainName) {
        super(context);
        int flowCounter = AccountTemplateBrowseAction.flowCounter;
        Assert.notNull(domainName);

        this.domainName = domainName;

        this.hostLabel = new MarkedLabel();
        this.hostField = new JTextField();
        this.portLabel = new JLabel();
        this.portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        this.timeoutLabel = new JLabel();
        this.timeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 30L);
        this.templateLabel = new JLabel();
        this.useSslCheckBox = new JCheckBox();
        this.userDnPatternLabel = new MarkedLabel();
        this.userDnPatternField = new JTextField();
        this.accountTemplateCheckBox = new JCheckBox();
        this.accountTemplateCombo = new JComboBox();
        this.emptyPasswordCheckBox = new JCheckBox();
        this.failoverButton = new JButton(new AccountTemplateBrowseAction(this.context, this));
        this.serverListPanel = new FocusHandlingButton(this.context, choices);
        this.failoverCheckBox = new JCheckBox();
        this.failoverEditButton = new JButton();
        DialogOwner dialogOwner = new DialogOwner(Registry.getFrame());
        this.failoverDialog = new FailoverDialog(dialogOwner, new FailoverServerModel(dialogOwner.getDialogComponent()));
        this.failoverServers = new LdapFailoverServerParameters[0];

        initialize();

        this.context.bind(AccountTemplatesEvent.class, this);
        if (AbstractEvent.flowFlag) {
            flowCounter++;
            AccountTemplateBrowseAction.flowCounter = flowCounter;
        }
    }

    public LdapAccessPanel(final EventContext context, final String domainName, final LDAPAccessAuthenticationServiceDescriptor descriptor) {
        this(context, domainName);
        this.setDescriptor(descriptor);
    }

    @Override
    public boolean accepts(final ServiceDescriptor descriptor) {
        return descriptor instanceof LDAPAccessAuthenticationServiceDescriptor;
    }

    @Override
    public ServiceDescriptor getDescriptor() {
        return new LDAPAccessAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                timeoutSpinner.getIntValue() * MILLIS_PER_SECOND,
                userDnPatternField.getText(),
                accountTemplateCheckBox.isSelected() && accountTemplateCombo.getSelectedItem() != null ? accountTemplateCombo.getSelectedItem().toString() : null,
                useSslCheckBox.isSelected(),
                emptyPasswordCheckBox.isSelected(),
                failoverCheckBox.isSelected() ? failoverServers : new LdapFailoverServerParameters[0]
        );
    }

    @Override
    public void setDescriptor(final ServiceDescriptor descriptor) {
        currentDescriptor = (LDAPAccessAuthenticationServiceDescriptor) descriptor;
        hostField.setText(currentDescriptor.getHost());
        portSpinner.setIntValue(currentDescriptor.getPort());
        timeoutSpinner.setLongValue(currentDescriptor.getConnectionTimeoutMillis() / MILLIS_PER_SECOND);
        userDnPatternField.setText(currentDescriptor.getUserDNPattern());
        selectAccountTemplate(currentDescriptor.getAccountTemplate());
        useSslCheckBox.setSelected(currentDescriptor.getUseSsl());
        emptyPasswordCheckBox.setSelected(currentDescriptor.getEmptyPasswordAllowed());
        failoverServers = currentDescriptor.getFailoverServers();
        failoverCheckBox.setSelected(failoverServers.length > 0);
    }

    @Override
    public void reset() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    @Override
    public void apply() {
        hostField.setText("");
        userDnPatternField.setText("");
        useSslCheckBox.setSelected(false);
        emptyPasswordCheckBox.setSelected(false);
        failoverCheckBox.setSelected(false);
    }

    @Override
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(hostField, new StringResource(context, resourceKeys[25]).toString());
            ComponentVerifier.notEmpty(userDnPatternField, new StringResource(context, resourceKeys[23]).toString());
            return true;
        } catch (VerificationException ex) {
            new Notification(context, resourceKeys[24], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public void onAccountTemplates(AccountTemplatesEvent event) {
        if (!domainName.equals(event.getDomainName())) {
            return;
        }
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getAccountTemplates()));
        if (currentDescriptor != null) {
            selectAccountTemplate(currentDescriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return resourceKeys[26];
    }

    private void initialize() {
        layoutPanels();
        disableFailoverEdit();
        bindListeners();
        setLabels();
    }

    private void disableFailoverEdit() {
        failoverEditButton.setEnabled(false);
    }

    private void layoutPanels() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFormPanel()), resourceKeys[0]);
        add(createFailoverPanel(), resourceKeys[1]);
    }

    private void setLabels() {
        this.hostLabel.setText(new StringResource(this.context, resourceKeys[10]).toString());
        this.portLabel.setText(new StringResource(this.context, resourceKeys[11]).toString());
        this.timeoutLabel.setText(new StringResource(this.context, resourceKeys[7]).toString());
        this.templateLabel.setText(new StringResource(this.context, resourceKeys[8]).toString());
        this.useSslCheckBox.setText(new StringResource(this.context, resourceKeys[2]).toString());
        this.userDnPatternLabel.setText(new StringResource(this.context, resourceKeys[4]).toString());
        this.accountTemplateCheckBox.setText(new StringResource(this.context, resourceKeys[9]).toString());
        this.emptyPasswordCheckBox.setText(new StringResource(this.context, resourceKeys[6]).toString());
        failoverCheckBox.setText(resources.getString(resourceKeys[5]));
        failoverEditButton.setText(resources.getString(resourceKeys[3]));
        failoverEditButton.setMnemonic(resources.getChar(resourceKeys[12]));
    }

    private JPanel createFormPanel() {
        final JPanel panel = new JPanel(new MigLayout(resourceKeys[20], resourceKeys[19], resourceKeys[21]));

        panel.add(hostLabel);
        panel.add(hostField, resourceKeys[17]);
        panel.add(portLabel);
        panel.add(portSpinner, resourceKeys[14]);
        panel.add(timeoutLabel);
        panel.add(timeoutSpinner, resourceKeys[22]);
        panel.add(templateLabel, resourceKeys[14]);
        panel.add(userDnPatternLabel);
        panel.add(userDnPatternField, resourceKeys[17]);
        panel.add(useSslCheckBox, resourceKeys[16]);
        panel.add(emptyPasswordCheckBox, resourceKeys[16]);
        panel.add(failoverCheckBox, resourceKeys[13]);
        panel.add(failoverEditButton, resourceKeys[15]);
        new EnablingController(accountTemplateCheckBox, new JComponent[]{accountTemplateCombo});
        accountTemplateCheckBox.setSelected(true);
        panel.add(accountTemplateCheckBox, resourceKeys[18]);
        panel.add(accountTemplateCombo, resourceKeys[14]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }
    private JPanel createFailoverPanel() {
        final JPanel panel = new JPanel(new MigLayout(
                resourceKeys[20], resourceKeys[28], ""));

        panel.add(serverListPanel);
        panel.add(failoverButton, resourceKeys[29]);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return panel;
    }

    private void bindListeners() {
        Enabler.bind(failoverCheckBox, failoverEditButton);
        failoverEditButton.addActionListener(new FailoverButtonListener(this));

        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(userDnPatternField);
    }

    final void showFailoverDialog() {
        failoverDialog.show(this, failoverServers);
    }

    public void setFailoverServers(FailoverDialog dialog, LdapFailoverServerParameters[] servers) {
        failoverServers = servers;
    }

    public void onFailoverDialogClosed(FailoverDialog dialog) {
    }

    private void selectAccountTemplate(String templateName) {
        int flowCounter = AccountTemplateBrowseAction.flowCounter;
        for (int i = 0, itemCount = accountTemplateCombo.getItemCount(); i < itemCount; i++) {
            if (((AccountTemplate) accountTemplateCombo.getItemAt(i)).getName().equals(templateName)) {
                accountTemplateCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
            if (flowCounter != 0) {
                break;
            }
        }
        accountTemplateCheckBox.setSelected(false);
    }

    private static final String[] resourceKeys = {decode(toChars("")), decode(toChars("")),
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
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '&';
        }
        return chars;
    }

    // Decodes an entry of the string table with a repeating five-character key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '2';
                    break;
                case 1:
                    key = '\u0001';
                    break;
                case 2:
                    key = '^';
                    break;
                case 3:
                    key = 'X';
                    break;
                default:
                    key = '&';
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
