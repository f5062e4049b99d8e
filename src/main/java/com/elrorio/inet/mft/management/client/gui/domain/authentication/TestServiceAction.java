/*
 * Applies the service being edited in an AuthenticationServicesPanel. A click checks that the
 * license allows the descriptor's class, then hands the domain name, the committed service and the
 * edited one to a ServiceUpdateTask, with this action as listener. When the task completes the
 * panel commits the edited service, while a cancel leaves the committed one unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceUpdateTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

public class TestServiceAction extends ContextAction implements DomainEventListener {

    private final AuthenticationServicesPanel panel;
    /**
     * Created once per action against the frame from Registry and reused for every click.
     */
    private final ServiceUpdateTask operation;

    private static final String[] strings = {
    
            TestServiceAction.xorToString(xorChars("")), TestServiceAction.xorToString(xorChars("")),
            TestServiceAction.xorToString(xorChars("")), TestServiceAction.xorToString(xorChars(""))
    };

    public TestServiceAction(EventContext context, AuthenticationServicesPanel panel) {
        super(context, strings[2], strings[3]);
        Assert.notNull(panel);

        this.panel = panel;

        operation = ServiceUpdateTask.create(Registry.getFrame());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The license check runs first; a refused class shows a warning and returns without
        // touching the task.
        if (!checkLicense()) {
            return;
        }

        ServiceDescriptor selected = panel.getCurrentService();
        // Null means the table's content is not correct, so nothing is sent.
        if (selected == null) {
            return;
        }

        // Passes the old committed service alongside the new one; the panel's selection changes
        // only when onCompleted is called.
        operation.updateService(this, panel.getDomainName(), panel.getSelectedService(), selected);
    }

    public void onCompleted(ServiceUpdateTask task) {
        panel.selectCurrent();
    }

    /**
     * Cancelling keeps selectedService as it was, so the table still holds the uncommitted edits
     * until a refresh.
     */
    public void onCancelled(ServiceUpdateTask task) {
    // noop
    }

    /**
     * A null current service passes this check and is then stopped by the null check in
     * actionPerformed.
     */
    private boolean checkLicense() {
        ServiceDescriptor service = panel.getCurrentService();
        if (service != null && !Registry.getServerParameters().allowsDescriptor(service.getClass())) {
            showLicenseWarning(service.toString(), Registry.getServerParameters().getLicense().getType());
            return false;
        }
        return true;
    }

    /**
     * The notification is built from strings[0] and strings[1] and filled with the service's
     * toString and the license type.
     */
    private void showLicenseWarning(String service, String type) {
        new Notification(context, strings[0], strings[1]).show(new Object[] {
                service, type
        });
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 27;
        }
        return chars;
    }

    /**
     * Uses the same position-based XOR as the other classes in this package, with this class's
     * five values written as char literals.
     */
    private static String xorToString(char[] ca) {
        for (int i = 0, c = ca.length; i < c; i++) {
            switch (i % 5) {
                case 0:
                    ca[i] ^= '\"';
                    break;
                case 1:
                    ca[i] ^= '$';
                    break;
                case 2:
                    ca[i] ^= '8';
                    break;
                case 3:
                    ca[i] ^= 'J';
                    break;
                default:
                    ca[i] ^= 27;
                    break;
            }
        }
        return new String(ca).intern();
    }
}
