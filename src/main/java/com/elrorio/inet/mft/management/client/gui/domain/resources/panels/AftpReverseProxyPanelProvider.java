package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceCreatePanelRequest;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceEditPanelRequest;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceViewPanelRequest;
import com.elrorio.inet.mft.subsystems.gui.OperationErrorHandler;
import com.elrorio.inet.mft.subsystems.gui.operation.ResourceOperation;
import com.elrorio.inet.mft.subsystems.gui.ResultHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.resources.ResourceDescriptor;

public class AftpReverseProxyPanelProvider extends ResourcePanelBase {

    public AftpReverseProxyPanelProvider(EventContext context) {
        super(context);
    }

    public void onEditPanelRequested(ResourceEditPanelRequest event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof AftpReverseProxyDescriptor) {
            AftpReverseProxyPanel2 panel = new AftpReverseProxyPanel2(context, false);
            AftpReverseProxyPanelController controller = 
                    createPanel(panel);
            controller.load((AftpReverseProxyDescriptor) descriptor);
            event.setPanel(panel);
        }
    }

    private AftpReverseProxyPanelController createPanel(AftpReverseProxyPanel2 panel) {
        return new AftpReverseProxyPanelController(panel, new CredentialsDialog(Registry.getFrame()),
                new ResourceOperation(new BusyDialog(Registry.getFrame()), new OperationErrorHandler(Registry.getFrame())),
                new ResultHandler(Registry.getFrame()));
    }

    public void onViewPanelRequested(ResourceViewPanelRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        if (descriptor instanceof AftpReverseProxyDescriptor) {
            AftpReverseProxyDetailsPanel detailsPanel = new AftpReverseProxyDetailsPanel((AftpReverseProxyDescriptor) descriptor);
            request.setPanel(detailsPanel);
        }
    }

    public void onCreatePanelRequested(ResourceCreatePanelRequest request) {
        AftpReverseProxyPanel2 panel = new AftpReverseProxyPanel2(context, true);
        AftpReverseProxyPanelController controller = createPanel(panel);
        controller.loadDefaults();
        request.setPanel(panel);
    }
}
