/*
 * setDescriptor loads every field from a descriptor, and getDescriptor builds a new descriptor
 * from the current field values, converting the timeout between seconds in the spinner and
 * milliseconds in the descriptor. The account template combo is filled from AccountTemplatesEvent
 * broadcasts for this domain only. The loaded descriptor's template is reselected whenever a new
 * list arrives, so the list and the descriptor may arrive in either order. Failover servers are
 * held in a field edited through a FailoverDialog and are written out only while the failover box
 * is ticked. isCorrect requires a host and a user DN; otherwise it shows a notification and
 * focuses the empty field.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateListener;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/** Editor of an LDAP authentication service (LDAPAuthenticationServiceDescriptor). */
class LdapPanel extends ContextPanel implements ServiceDescriptorEditor, AccountTemplateListener, ValidatablePanel {

    /**
     * Converts between the spinner's seconds and the descriptor's milliseconds.
     */
    private static final long MILLIS_PER_SECOND = 1000;

    private final String domainName;

    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField();
    private final JLabel portLabel = new JLabel();
    /**
     * Limited to ports 1 to 65535, starting at the descriptor class default.
     */
    private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, LDAPAuthenticationServiceDescriptor.DEFAULT_PORT);
    private final JLabel timeoutLabel = new JLabel();
    /**
     * Holds whole seconds from 0 to 1000 in steps of 1. It starts at the default timeout divided
     * by 1000, so a default of 30000 ms would show as 30.
     */
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(0L, 1000L, 1L, LDAPAuthenticationServiceDescriptor.DEFAULT_TIMEOUT / MILLIS_PER_SECOND);
    private final JLabel userDnLabel = new MarkedLabel();
    private final JTextField userDnField = new JTextField();
    private final JLabel searchUserDnLabel = new JLabel();
    private final JTextField searchUserDnField = new JTextField();
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField();
    private final JLabel baseDnLabel = new JLabel();
    private final JTextField baseDnField = new JTextField();
    private final JLabel filterLabel = new JLabel();
    private final JTextField filterField = new JTextField();
    private final JLabel hasherLabel = new JLabel();
    private final JTextField hasherField = new JTextField();
    private final JCheckBox useSslCheckBox = new JCheckBox();
    private final JCheckBox accountTemplateCheckBox = new JCheckBox();
    private final JComboBox accountTemplateCombo = new JComboBox();
    private final JCheckBox failoverCheckBox = new JCheckBox();
    private final JButton failoverEditButton = new JButton();
    /**
     * Shares one DialogOwner with its alert model, so the empty-host alert is attached to the
     * failover dialog's own component.
     */
    private final FailoverDialog failoverDialog;

    /**
     * The last descriptor passed to setDescriptor, or null until then. It is kept only to reselect
     * its template when a new template list arrives.
     */
    private LDAPAuthenticationServiceDescriptor currentDescriptor;
    /**
     * Starts empty so getDescriptor and the Edit button work before any descriptor is loaded.
     * setDescriptor and the failover dialog replace it.
     */
    private LdapFailoverServerParameters[] failoverServers = new LdapFailoverServerParameters[0];

    public LdapPanel(final EventContext context, final String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // The failover dialog is parented to the application frame, not to this panel.
        DialogOwner dialogOwner = new DialogOwner(Registry.getFrame());
        this.failoverDialog = new FailoverDialog(dialogOwner, new FailoverServerModel(dialogOwner.getDialogComponent()));

        setLayout(new BorderLayout());
        add(new JScrollPane(createFormPanel()), BorderLayout.CENTER);
        // Starts disabled to match the failover check box, which starts unselected.
        failoverEditButton.setEnabled(false);
        Enabler.bind(failoverCheckBox, failoverEditButton);
        // Opens the dialog on the current array; the edited copy comes back through
        // setFailoverServers.
        failoverEditButton.addActionListener(e -> failoverDialog.show(this, failoverServers));
        // Only the host and user DN fields get the shared clipboard menu.
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(userDnField);
        setLabels();

        // Subscribes to template lists; reset removes this subscription.
        this.context.bind(AccountTemplatesEvent.class, this);
    }

    @Override
    public boolean accepts(final ServiceDescriptor descriptor) {
        // Subclasses of LDAPAuthenticationServiceDescriptor are accepted as well.
        return descriptor instanceof LDAPAuthenticationServiceDescriptor;
    }

    @Override
    public ServiceDescriptor getDescriptor() {
        // Builds a fresh descriptor on every call. The timeout goes back to milliseconds, the
        // password is turned from chars into a String, and the template name is sent only when the
        // box is ticked and an item is selected, otherwise null. Failover servers are sent only
        // while their box is ticked, otherwise as an empty array, so unticking keeps the edited
        // list in memory for re-ticking.
        return new LDAPAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                timeoutSpinner.getLongValue() * MILLIS_PER_SECOND,
                userDnField.getText(),
                searchUserDnField.getText(),
                new String(passwordField.getPassword()),
                baseDnField.getText(),
                filterField.getText(),
                accountTemplateCheckBox.isSelected() && accountTemplateCombo.getSelectedItem() != null ? accountTemplateCombo.getSelectedItem().toString() : null,
                hasherField.getText(),
                useSslCheckBox.isSelected(),
                failoverCheckBox.isSelected() ? failoverServers : new LdapFailoverServerParameters[0]
        );
    }

    @Override
    public void setDescriptor(final ServiceDescriptor descriptor) {
        // Any other descriptor type throws ClassCastException here, so accepts is the check to run
        // first.
        currentDescriptor = (LDAPAuthenticationServiceDescriptor) descriptor;
        hostField.setText(currentDescriptor.getHost());
        portSpinner.setIntValue(currentDescriptor.getPort());
        // Integer division truncates: 2500 ms shows as 2 and comes back from getDescriptor as
        // 2000.
        timeoutSpinner.setLongValue(currentDescriptor.getConnectionTimeoutMillis() / MILLIS_PER_SECOND);
        userDnField.setText(currentDescriptor.getUserDN());
        searchUserDnField.setText(currentDescriptor.getSearchUserDN());
        passwordField.setText(currentDescriptor.getPassword());
        baseDnField.setText(currentDescriptor.getBaseDN());
        filterField.setText(currentDescriptor.getFilter());
        hasherField.setText(currentDescriptor.getHasherClassName());
        // May run before any template list has arrived, in which case it finds no match;
        // onAccountTemplates repeats the selection once the list is in.
        selectAccountTemplate(currentDescriptor.getAccountTemplate());
        useSslCheckBox.setSelected(currentDescriptor.getUseSsl());
        // The descriptor's array is taken as is, and the box is ticked exactly when the array has
        // entries.
        failoverServers = currentDescriptor.getFailoverServers();
        failoverCheckBox.setSelected(failoverServers.length > 0);
    }

    @Override
    public void reset() {
        // Only unsubscribes from template events; the field values stay as they are.
        context.unbind(AccountTemplatesEvent.class, this);
    }

    @Override
    public void apply() {
        // Clears the text fields and the SSL and failover boxes. The port, timeout, template
        // choice and failover array keep their values.
        hostField.setText("");
        userDnField.setText("");
        searchUserDnField.setText("");
        passwordField.setText("");
        baseDnField.setText("");
        filterField.setText("");
        hasherField.setText("");
        useSslCheckBox.setSelected(false);
        failoverCheckBox.setSelected(false);
    }

    @Override
    public boolean isCorrect() {
        try {
            // The host is checked before the user DN, so when both are empty only the host message
            // shows and the host field gets focus.
            ComponentVerifier.notEmpty(hostField, new StringResource(context, "Enter the LDAP server host.").toString());
            ComponentVerifier.notEmpty(userDnField, new StringResource(context, "Enter the user DN.").toString());
            return true;
        } catch (VerificationException ex) {
            // Shows the failing check's message and moves focus to the component the exception
            // names.
            new Notification(context, "LDAP Authentication", ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public void onAccountTemplates(AccountTemplatesEvent event) {
        // Template lists for other domains are ignored.
        if (!domainName.equals(event.getDomainName())) {
            return;
        }
        // Replacing the model drops the previous selection, and DefaultComboBoxModel then selects
        // the first template if there is one, hence the reselect below.
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getAccountTemplates()));
        // With no descriptor loaded yet, the first template stays selected.
        if (currentDescriptor != null) {
            selectAccountTemplate(currentDescriptor.getAccountTemplate());
        }
    }

    /**
     * Called by the failover dialog with its edited copy; the dialog argument is not used.
     */
    public void setFailoverServers(FailoverDialog dialog, LdapFailoverServerParameters[] servers) {
        failoverServers = servers;
    }

    /**
     * Nothing to do on close; the servers were already taken in setFailoverServers.
     */
    public void onFailoverDialogClosed(FailoverDialog dialog) {
    }

    @Override
    public String toString() {
        return new StringResource(context, "LDAP Authentication").toString();
    }

    /**
     * Each visible text is passed through StringResource with its English wording.
     */
    private void setLabels() {
        hostLabel.setText(new StringResource(context, "Host:").toString());
        portLabel.setText(new StringResource(context, "Port:").toString());
        timeoutLabel.setText(new StringResource(context, "Connection timeout (seconds):").toString());
        userDnLabel.setText(new StringResource(context, "User DN:").toString());
        searchUserDnLabel.setText(new StringResource(context, "Search user DN:").toString());
        passwordLabel.setText(new StringResource(context, "Password:").toString());
        baseDnLabel.setText(new StringResource(context, "Base DN:").toString());
        filterLabel.setText(new StringResource(context, "Filter:").toString());
        hasherLabel.setText(new StringResource(context, "Hasher class name:").toString());
        useSslCheckBox.setText(new StringResource(context, "Use SSL").toString());
        accountTemplateCheckBox.setText(new StringResource(context, "Account template:").toString());
        failoverCheckBox.setText(new StringResource(context, "Failover servers").toString());
        failoverEditButton.setText(new StringResource(context, "Edit...").toString());
    }

    private JPanel createFormPanel() {
        // Two columns: labels at their natural width, fields growing to fill the rest, with a new
        // row after each pair.
        final JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow,fill]", ""));
        panel.add(hostLabel);
        panel.add(hostField);
        panel.add(portLabel);
        // growx 0 keeps the spinner at its natural width instead of stretching it across the
        // column.
        panel.add(portSpinner, "growx 0");
        panel.add(timeoutLabel);
        panel.add(timeoutSpinner, "growx 0");
        panel.add(userDnLabel);
        panel.add(userDnField);
        panel.add(searchUserDnLabel);
        panel.add(searchUserDnField);
        panel.add(passwordLabel);
        panel.add(passwordField);
        panel.add(baseDnLabel);
        panel.add(baseDnField);
        panel.add(filterLabel);
        panel.add(filterField);
        panel.add(hasherLabel);
        panel.add(hasherField);
        // span 2 gives the SSL check box a full row to itself.
        panel.add(useSslCheckBox, "span 2");
        // Couples the combo to the template check box, which is then selected so that a new
        // service starts with a template chosen.
        new EnablingController(accountTemplateCheckBox, new JComponent[]{accountTemplateCombo});
        accountTemplateCheckBox.setSelected(true);
        panel.add(accountTemplateCheckBox);
        panel.add(accountTemplateCombo);
        panel.add(failoverCheckBox);
        panel.add(failoverEditButton, "growx 0");
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void selectAccountTemplate(String templateName) {
        // Linear search by name. Each combo item is cast to AccountTemplate, which holds as long
        // as onAccountTemplates is what fills the combo.
        for (int i = 0, itemCount = accountTemplateCombo.getItemCount(); i < itemCount; i++) {
            if (((AccountTemplate) accountTemplateCombo.getItemAt(i)).getName().equals(templateName)) {
                accountTemplateCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
        }
        // No match, which includes an empty combo or a null name, unticks the box so getDescriptor
        // sends no template; the combo selection is left unchanged.
        accountTemplateCheckBox.setSelected(false);
    }
}
