/*
 * Builds a domain's transport node and keeps two copies of its service list: services, the state
 * last stored on the server, and the table model, which the add, edit and remove actions change.
 * Add and edit get their editor panels by dispatching ClassRequestEvent and ServiceRequestEvent to
 * the bound handlers. They show the editor in a StandardDialog and pass the result through isFree
 * before the model takes it. Each settings tab builds its own configuration, and getConfigurations
 * collects them. saveChanges makes the model's list the new services and tells every tab to update
 * its settings. Apply runs through a ServiceAction that is given this panel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.NamedItem;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelectionPanel;
import com.elrorio.inet.mft.management.client.gui.requests.ClassRequestEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceRequestEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.domain.services.ServiceAction;
import com.elrorio.inet.mft.subsystems.transport.http.gui.HttpConfigurationPanel;
import com.elrorio.inet.mft.subsystems.transport.http.gui.HttpConfigurationPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LocaleDialog;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LocalePresenter;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LogoFileSelectionDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormsPresenter;
import com.elrorio.util.gui.filechooser.VisualFileSelector;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.event.EventContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The transport node of a domain: its FTP, SFTP, HTTP and WebDAV services in a table, with the
 * protocol settings (FTP, SFTP, WebDAV, AFTP, HTTP) beside them. Apply (ServiceAction) stores the edits on the server.
 */
public class TransportPanel extends NamedItem {

    /** Resource codes of the refusals of a service that the table already holds or whose host and port are taken. */
    private static final String DUPLICATE_SERVICE = TransportPanel.class.getName() + ".duplicateService";
    private static final String BINDING_TAKEN = TransportPanel.class.getName() + ".bindingTaken";

    /**
     * Working copy shown in the table; it differs from services as soon as a row is added, edited
     * or removed.
     */
    private final ServiceTableModel model;
    private final JTable table;
    private final FtpConfigurationPanel ftpPanel;
    private final SftpConfigurationPanel sftpPanel;
    private final WebDavConfigurationPanel webDavPanel;
    private final TransportConfigPanel aftpPanel;
    private final HttpConfigurationPresenter httpPresenter;
    private final HttpConfigurationPanel httpPanel;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;
    private final Action applyAction;
    /**
     * Not final because saveChanges replaces it with the model's descriptors.
     */
    private ServiceDescriptor[] services;

    public TransportPanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        // Only the descriptors that findServiceDescriptors returns for TransportServiceDescriptor
        // go into the table; the domain's configurations feed the settings tabs below.
        services = domainDescriptor.findServiceDescriptors(TransportServiceDescriptor.class);
        Configuration[] configurations = domainDescriptor.getConfigurations();
        model = new ServiceTableModel(this.context, services);
        table = new JTable(model);
        // Edit and remove act on getSelectedRow, so only one row may be selected at a time.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every settings tab receives the same configurations array of the domain.
        ftpPanel = new FtpConfigurationPanel(this.context, configurations);
        sftpPanel = new SftpConfigurationPanel(this.context, configurations);
        webDavPanel = new WebDavConfigurationPanel(this.context, configurations);
        aftpPanel = new TransportConfigPanel(this.context, configurations);
        // HTTP settings are split into a presenter and its panel. The presenter gets the logo file
        // chooser, the locale and forms presenters and the configurations, and it is the presenter
        // that getConfigurations and saveChanges call.
        httpPresenter = new HttpConfigurationPresenter(new VisualFileSelector(new LogoFileSelectionDialog(Registry.getFrame())),
                new LocalePresenter(new LocaleDialog()), new FormsPresenter(), this.context, configurations);
        httpPanel = new HttpConfigurationPanel(httpPresenter);
        addAction = new AddServiceAction();
        editAction = new EditServiceAction();
        removeAction = new RemoveServiceAction();
        // One instance of each action is shared by the buttons and the popup menu, so both run the
        // same code and share the Action's enabled state.
        applyAction = new ServiceAction(this.context, this);

        // The services table is the first tab, titled with this node's own text from toString.
        tabs.addTab(toString(), createServicesPanel());
        tabs.addTab(ftpPanel.toString(), ftpPanel);
        tabs.addTab(sftpPanel.toString(), sftpPanel);
        tabs.addTab(webDavPanel.toString(), webDavPanel);
        tabs.addTab(aftpPanel.toString(), aftpPanel);
        // The HTTP panel is not a component itself; asJComponent supplies its Swing view and
        // getName its tab title.
        tabs.addTab(httpPanel.getName(), httpPanel.asJComponent());
    }

    /** The name of the domain these services belong to. */
    public String getServiceId() {
        return getName();
    }

    /** Whether the protocol settings are complete (named so as not to override Component.isValid()). */
    public boolean isInputValid() {
        // && stops at the first failing tab: with invalid FTP input neither the SFTP nor the AFTP
        // check runs. WebDAV and HTTP settings are not checked here.
        return ftpPanel.verifyInput() && sftpPanel.verify() && aftpPanel.isInputValid();
    }

    /** The services as the server holds them. */
    public ServiceDescriptor[] getServiceDescriptors() {
        return services;
    }

    /** The services as the table shows them. */
    public ServiceDescriptor[] getSelectedServices() {
        // Until saveChanges runs this can differ from getServiceDescriptors, which still returns
        // the list from before the edits.
        return model.getDescriptors();
    }

    public Configuration[] getConfigurations() {
        // Five entries in fixed order (FTP, SFTP, WebDAV, AFTP, HTTP), taken from each tab when
        // called.
        return new Configuration[]{ftpPanel.createConfiguration(), sftpPanel.buildConfiguration(),
                webDavPanel.buildConfiguration(), aftpPanel.getConfiguration(),
                httpPresenter.getConfiguration()};
    }

    /** Takes the applied edits as the server's state. */
    public void saveChanges() {
        // From here on getServiceDescriptors returns what the table held at this moment.
        services = model.getDescriptors();
        ftpPanel.updateConfiguration();
        sftpPanel.updateConfiguration();
        webDavPanel.updateConfiguration();
        aftpPanel.applyConfiguration();
        httpPresenter.applyChanges();
    }

    public void showMenu(Component component, int x, int y) {
        // A new popup on each call, filled with the shared actions and shown at x, y in the
        // coordinate space of the given component.
        JPopupMenu menu = new JPopupMenu();
        menu.add(addAction);
        menu.add(editAction);
        menu.add(removeAction);
        menu.addSeparator();
        menu.add(applyAction);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return null;
    }

    @Override
    public String toString() {
        // Looked up again on every call from the string resource keyed by this class's name;
        // getText, the first tab and the dialog title all use it.
        return new StringResource(context, TransportPanel.class.getName()).toString();
    }

    private JComponent createServicesPanel() {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(new JButton(addAction));
        buttons.add(new JButton(editAction));
        buttons.add(new JButton(removeAction));
        buttons.add(new JButton(applyAction));
        // 12 pixels of vertical gap between the table and the row of buttons below it.
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        return wrapInScrollPane(panel);
    }

    private boolean showDialog(JComponent content) {
        StandardDialog dialog = new StandardDialog(Registry.getFrame(), toString(), content, context);
        dialog.setVisible(true);
        // Disposed once setVisible returns, and isCanceled is read after that, so true means the
        // user confirmed.
        dialog.dispose();
        return !dialog.isCanceled();
    }

    /** Whether the table can take the service: neither the same service nor another one on its host and port is there. */
    private boolean isFree(ServiceDescriptor descriptor) {
        // The duplicate check runs first, so a service that is both present and on a taken host
        // and port reports DUPLICATE_SERVICE. Either refusal shows an error notification with the
        // descriptor as argument.
        String refusal = model.containsService(descriptor) ? DUPLICATE_SERVICE : isBound(descriptor) ? BINDING_TAKEN : null;
        if (refusal != null) {
            new Notification(context, TransportPanel.class.getName(), refusal, JOptionPane.ERROR_MESSAGE).show(descriptor);
        }
        // True only when neither check refused; only then does the caller add or replace the row.
        return refusal == null;
    }

    /** Whether a service of the table listens on the host and port of the descriptor (HTTP and WebDAV have none of their own). */
    private boolean isBound(ServiceDescriptor descriptor) {
        if (descriptor instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor ftp = (FtpServiceDescriptor) descriptor;
            // Example: an FTP service on host h, port 21 is refused when model.hasBinding(h, 21)
            // is true.
            return model.hasBinding(ftp.getHost(), ftp.getPort());
        }
        if (descriptor instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor sftp = (SftpServiceDescriptor) descriptor;
            return model.hasBinding(sftp.getHost(), sftp.getPort());
        }
        if (descriptor instanceof AftpServiceDescriptor) {
            AftpServiceDescriptor aftp = (AftpServiceDescriptor) descriptor;
            // AFTP descriptors hold host and port inside getAddress().
            return model.hasBinding(aftp.getAddress().getHost(), aftp.getAddress().getPort());
        }
        // Any other descriptor type is never reported as bound, so only the duplicate check can
        // refuse it.
        return false;
    }

    private abstract class ServiceListAction extends AbstractAction {

        /**
         * The label is resolved once, when the action is created, from the resource keyed by the
         * subclass's class name.
         */
        ServiceListAction(String key) {
            super(new StringResource(context, key).toString());
        }
    }

    private final class AddServiceAction extends ServiceListAction {

        AddServiceAction() {
            super(AddServiceAction.class.getName());
        }

        public void actionPerformed(ActionEvent e) {
            // getName() here is the enclosing panel's, the domain name. Each bound factory that
            // answers the exact TransportServiceDescriptor class adds a fresh, empty editor to the
            // event.
            ServiceDescriptorEditor[] editors = new ClassRequestEvent(context, getName(), TransportServiceDescriptor.class)
                    .dispatch().getHandlers();
            ServiceSelectionPanel panel = new ServiceSelectionPanel(getName(), TransportPanel.this.toString(),
                    TransportPanel.this.toString(), editors, true);
            // Nothing is added when the dialog is cancelled or the chosen editor reports incorrect
            // input; isCorrect is not consulted after a cancel.
            if (showDialog(panel) && panel.isCorrect()) {
                ServiceDescriptor descriptor = panel.getDescriptor();
                if (isFree(descriptor)) {
                    // Only the model changes here; services keeps the old list until saveChanges.
                    model.addService(descriptor);
                }
            }
        }
    }

    private final class EditServiceAction extends ServiceListAction {

        EditServiceAction() {
            super(EditServiceAction.class.getName());
        }

        public void actionPerformed(ActionEvent e) {
            int row = table.getSelectedRow();
            // Without a selected row the action does nothing.
            if (row == -1) {
                return;
            }
            ServiceDescriptor descriptor = model.getDescriptor(row);
            // The editor comes from whichever bound factory recognised the descriptor's type, such
            // as the FTP, AFTP or WebDAV factory.
            ServiceDescriptorEditor editor = new ServiceRequestEvent(context, getName(), descriptor).dispatch().getResponse();
            editor.setDescriptor(descriptor);
            if (showDialog((JComponent) editor) && editor.isCorrect()) {
                // descriptors are equal when they bind the same host and port: such an edit clashes only with itself
                ServiceDescriptor edited = editor.getDescriptor();
                // An edited descriptor that no longer equals the original must pass the same
                // isFree checks as a new service; a refusal leaves the row unchanged.
                if (edited.equals(descriptor) || isFree(edited)) {
                    model.setService(row, edited);
                }
            }
        }
    }

    private final class RemoveServiceAction extends ServiceListAction {

        RemoveServiceAction() {
            super(RemoveServiceAction.class.getName());
        }

        public void actionPerformed(ActionEvent e) {
            int row = table.getSelectedRow();
            // The row leaves the model at once, without confirmation; services keeps it until
            // saveChanges.
            if (row != -1) {
                model.removeService(row);
            }
        }
    }
}
