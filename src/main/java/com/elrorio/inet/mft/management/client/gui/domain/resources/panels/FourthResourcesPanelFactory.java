/*
 * Answers resource panel requests for AftpReverseProxyDescriptor resources. Edit and create
 * requests build an AftpReverseProxyPanel2 and pair it with an AftpReverseProxyPresenter made by
 * createPanel. Before the panel goes into the request, the presenter loads the existing descriptor
 * for edits, or is initialized for creates. View requests get an AftpReverseProxyResourceInfo row,
 * and descriptors of other kinds are left untouched.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceCreatePanelRequest;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceEditPanelRequest;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceViewPanelRequest;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.gui.MessageDialog2;
import com.elrorio.inet.mft.subsystems.gui.operation.ReverseProxyTestTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.resources.ResourceDescriptor;

public class FourthResourcesPanelFactory extends ResourcePanelBase {

    public FourthResourcesPanelFactory(EventContext context) {
        super(context);
    }

    public void onEditPanelRequested(ResourceEditPanelRequest event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof AftpReverseProxyDescriptor) {
            // The panel flag is false here and true on the create path; apart from that flag, both
            // paths build the panel the same way.
            AftpReverseProxyPanel2 panel = new AftpReverseProxyPanel2(context, false);
            AftpReverseProxyPresenter controller = 
                    createPanel(panel);
            // The load happens before setPanel, so the panel already shows the descriptor by the
            // time the request hands it out.
            controller.load((AftpReverseProxyDescriptor) descriptor);
            event.setPanel(panel);
        }
    }

    /**
     * Returns a new presenter for the given panel. Each call builds a new credentials dialog,
     * message dialog, busy dialog and action dialog, all parented to Registry.getFrame(), so edit
     * and create panels never share them.
     */
    private AftpReverseProxyPresenter createPanel(AftpReverseProxyPanel2 panel) {
        return new AftpReverseProxyPresenter(panel, new CredentialsDialog(Registry.getFrame()),
                new ReverseProxyTestTask(new BusyDialog(Registry.getFrame()), new ActionDialog(Registry.getFrame())),
                new MessageDialog2(Registry.getFrame()));
    }

    public void onViewPanelRequested(ResourceViewPanelRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        if (descriptor instanceof AftpReverseProxyDescriptor) {
            // The table row wraps the same descriptor instance that the request carries.
            request.setInfo(new AftpReverseProxyResourceInfo((AftpReverseProxyDescriptor) descriptor));
        }
    }

    public void onCreatePanelRequested(ResourceCreatePanelRequest request) {
        AftpReverseProxyPanel2 panel = new AftpReverseProxyPanel2(context, true);
        AftpReverseProxyPresenter controller = createPanel(panel);
        // initialize takes the place of load because a new resource has no descriptor to read yet.
        controller.initialize();
        request.setPanel(panel);
    }
}
