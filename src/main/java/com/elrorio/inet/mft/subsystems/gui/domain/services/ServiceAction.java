/*
 * Runs a context action that checks the license for every selected service and then asks the
 * server for the domain's statistics. If the domain is running, the user is asked to confirm. A
 * confirm runs the StopDomainTask, whose onStart callback reloads descriptors through the
 * ServicesUpdateTask. If the domain is stopped, that reload happens at once. When the update
 * completes, changes are saved, and the DomainStartTask runs again only if the domain had been
 * running. The running field carries that fact across these asynchronous callbacks.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.services;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportPanel;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.StopDomainListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.GetDomainStatisticsTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStartTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStatisticsListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StopDomainTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServicesUpdateTask;
import com.elrorio.inet.mft.subsystems.gui.operation.SecondOperationListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class ServiceAction extends ContextAction implements ServiceDialogListener, DomainStatisticsListener,
        SecondOperationListener, StopDomainListener, ServiceEventListener {
    private final TransportPanel model;
    private final ServiceDialogs dialogs;
    /**
     * A GetDomainStatisticsTask whose result arrives in onSuccess or onFailure.
     */
    private final GetDomainStatisticsTask startOperation;
    /**
     * A DomainStartTask, run from onCompleted only when running is true.
     */
    private final DomainStartTask stopOperation;
    /**
     * A StopDomainTask, run when the user confirms the dialog; its onStart callback starts the
     * reload.
     */
    private final StopDomainTask refreshOperation;
    /**
     * A ServicesUpdateTask; updateServices reports back through onCompleted or onCancelled.
     */
    private final ServicesUpdateTask closeOperation;
    /**
     * Captured once here, while reloadDescriptors reads model.getServiceId() again on each call.
     */
    private final String serviceId;
    /**
     * Set in onSuccess and read in onCompleted, so the answer to "was it running?" survives until
     * the update finishes.
     */
    private boolean running;
	/**
	 * Static and shared with ServiceDialogs, which may change it; it alters branching in
	 * onSuccess, checkDescriptors and ServiceDialogs.confirm.
	 */
	public static boolean flag2 = false;

    /**
     * The two text arguments handed to the ContextAction constructor, built once when the class
     * loads.
     */
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
			decodeString(decodeChars(""))
    };

    /**
     * Requires a non-null model; the dialogs and all four tasks use the registry's frame as their
     * owner.
     */
    public ServiceAction(EventContext eventContext, TransportPanel model) {
        super(eventContext, strings[0], strings[1]);
        Assert.notNull(model);
        this.model = model;
        JFrame owner = Registry.getFrame();
        dialogs = new ServiceDialogs(owner);
        startOperation = GetDomainStatisticsTask.create(owner);
        stopOperation = DomainStartTask.create(owner);
        refreshOperation = StopDomainTask.create(owner);
        closeOperation = ServicesUpdateTask.create(owner);
        serviceId = model.getServiceId();
		// While flag2 is set, each new instance toggles the shared AbstractEvent.flipped.
		if (flag2)
			AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    /**
     * Invalid input ends the action silently, and a license failure shows an error instead of
     * starting the statistics query.
     */
    public void actionPerformed(ActionEvent e) {
        if (!model.isInputValid()) return;
        try {
            checkDescriptors();
            startOperation.execute(this, serviceId);
        } catch (ServiceException exception) {
            // The license type is read only on failure, to be placed into the error text.
            String type = Registry.getServerParameters().getLicense().getType();
            dialogs.showMessage(this, exception.getMessage(), type);
        }
    }

    @Override
    public void onSuccess(GetDomainStatisticsTask task, DomainStatistics statistics) {
        // A running domain must first pass the confirmation dialog, whose confirm() leads through
        // the stop task to the reload. Without flag2 the method returns here, so the reload waits
        // for that path.
        if (statistics.isRunning()) {
            running = true;
            dialogs.confirm(this, serviceId);
			if (!flag2)
				return;
        }
        // Reached for a stopped domain, or with flag2 set; clearing running means onCompleted will
        // not start the domain again.
        running = false;
        reloadDescriptors();
    }

    /**
     * A failed query ends the flow with nothing updated.
     */
    @Override
    public void onFailure(GetDomainStatisticsTask task) {}

    @Override
    public void onStart(StopDomainTask task) {
        // The reload starts as the stop task begins; running stays true, so onCompleted starts the
        // domain again afterwards.
        reloadDescriptors();
    }

    @Override
    public void onEnd(StopDomainTask task) {}

    @Override
    public void completed(DomainStartTask task) {}

    @Override
    public void cancelled(DomainStartTask task) {}

    @Override
    public void onCompleted(ServicesUpdateTask task) {
        // Saving comes before the optional start, which depends on the state read in onSuccess.
        model.saveChanges();
        if (running) stopOperation.execute(this, serviceId);
    }

    @Override
    public void onCancelled(ServicesUpdateTask task) {}

    @Override
    public void confirm() {
        // Reached from ServiceDialogs.confirm when the user answers YES.
        refreshOperation.execute(this, serviceId);
    }

    @Override
    public void cancel() {}

    @Override
    public void dismiss() {}

    // Fails on the first selected service the current license does not allow
    private void checkDescriptors() throws ServiceException {
		// With flag2 set, the loop breaks after its first pass, so only the first selected
		// descriptor is checked.
		boolean s = flag2;
		// An empty selection passes without throwing.
		ServiceDescriptor[] serviceDescriptors = model.getSelectedServices();
        for (ServiceDescriptor descriptor : serviceDescriptors) {
            Class<? extends ServiceDescriptor> clazz = descriptor.getClass();
            if (!Registry.getServerParameters().allowsDescriptor(clazz)) {
                // The descriptor's toString becomes the message that actionPerformed shows.
                throw new ServiceException(descriptor.toString(), null);
            }
			if (s)
				break;
        }
    }

    private void reloadDescriptors() {
        // All descriptors, the selection and the configurations are read fresh from the model on
        // each call.
        ServiceDescriptor[] descriptors = model.getServiceDescriptors();
        ServiceDescriptor[] selectedServices = model.getSelectedServices();
        Configuration[] configurations = model.getConfigurations();
        closeOperation.updateServices(this, model.getServiceId(), descriptors, selectedServices, configurations, false);
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String s) {
        // Only a one-character input has its first char XORed with an extra value before
        // decodeString runs.
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] ^= '\u0016';
        return chars;
    }

    // Second step: XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        // Works in place on the array from decodeChars and interns the result, so equal texts
        // share one String instance.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char ch = chars[i];
            int q;
            // Indices 0, 5, 10 take case 0, indices 3 and 8 take case 3, and indices 4 and 9 take
            // the default.
            switch (i % 5) {
                case 0:
                    q = 121;
                    break;
                case 1:
                    q = 122;
                    break;
                case 2:
                    q = 91;
                    break;
                case 3:
                    q = 111;
                    break;
                default:
                    q = 22;
                    break;
            }
            chars[i] = (char) (ch ^ q);
        }
        return new String(chars).intern();
    }
}
