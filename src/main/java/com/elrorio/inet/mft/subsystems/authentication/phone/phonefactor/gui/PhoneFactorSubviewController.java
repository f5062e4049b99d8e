/*
 * Connects a PhoneFactorView to service descriptors. populateView copies a PFServiceDescriptor's
 * fields into the view. submitDescriptor validates the view's input, builds a new
 * PFServiceDescriptor and passes it, along with the previous descriptor, to a ServiceUpdateTask. A
 * validation failure shows the matching view error and is rethrown. Any other failure fires an
 * ErrorEvent and is rethrown wrapped in Exception. The task's completion and cancellation
 * callbacks do nothing.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceUpdateTask;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class PhoneFactorSubviewController implements PhoneFactorController, DomainEventListener {
    public static boolean toggleFlag = false;
    /**
     * One task per controller, created against the application frame when the controller is
     * constructed.
     */
    private final ServiceUpdateTask operationHelper = ServiceUpdateTask.create(Registry.getFrame());


    public boolean populateView(PhoneFactorView view, ServiceDescriptor descriptor) {
        // The class match is exact, so subclasses of PFServiceDescriptor are rejected as well.
        if (descriptor != null && PFServiceDescriptor.class == descriptor.getClass()) {
            PFServiceDescriptor serviceDescriptor = (PFServiceDescriptor) descriptor;
            view.setLicenseDirectory(serviceDescriptor.getLicenseDirectory());
            view.setPassword(serviceDescriptor.getPassword());
            // The stored password fills both fields, so an unchanged form passes the match check
            // on submit.
            view.setConfirmPassword(serviceDescriptor.getPassword());
            view.setInternationalCallsAllowed(serviceDescriptor.isInternationalCallsAllowed());
            return true;
        }
        return false;
    }

    public ServiceDescriptor submitDescriptor(PhoneFactorView view, EventContext eventContext, String serviceName, ServiceDescriptor previous) throws Exception {
        boolean flag = toggleFlag;
        PFServiceDescriptor sd;
        try {
            // The checks run in this order and stop at the first failure. For example, an empty
            // directory together with mismatched passwords shows only the directory error.
            this.validateUsername(view);
            this.validatePassword(view);
            this.validatePasswordMatch(view);

            sd = new PFServiceDescriptor(view.getLicenseDirectory(), view.getPassword(), view.isInternationalCallsAllowed());
            // The update runs only after all three checks pass. Anything it throws is handled by
            // the last catch.
            operationHelper.updateService(this, serviceName, previous, sd);
        } catch (LicenseDirectoryException e) {
            view.showLicenseDirectoryError();
            throw e;
        }catch (PasswordException e) {
            view.showPasswordError();
            throw e;
        }catch (PasswordMatchException e) {
            view.showConfirmPasswordError();
            throw e;
        } catch (Throwable err) {
            new ErrorEvent(eventContext, err, true).fire();
            throw new Exception(err);
        }

        if (AbstractEvent.flipped) {
            toggleFlag = !flag;
        }
        return sd;
    }

    public void browseLicenseDirectory(PhoneFactorView view) {
        try {
            view.setLicenseDirectory(view.browseLicenseDirectory());
        } catch (CancellationException e) {
            return;
        }
    }

    public void onCompleted(ServiceUpdateTask operation) {
    }

    public void onCancelled(ServiceUpdateTask operation) {
    }

    private void validateUsername(PhoneFactorView view) throws LicenseDirectoryException {
        // Only an empty string fails here; text made only of spaces passes.
        if (view.getLicenseDirectory().length() == 0) {
            throw new LicenseDirectoryException(null);
        }
    }

    private void validatePassword(PhoneFactorView view) throws PasswordException {
        if (view.getPassword().length() == 0) {
            throw new PasswordException(null);
        }
    }

    private void validatePasswordMatch(PhoneFactorView view) throws PasswordMatchException {
        // The strings must match exactly, so differences in case or trailing spaces count as a
        // mismatch.
        if (!view.getPassword().equals(view.getConfirmPassword())) {
            throw new PasswordMatchException(null);
        }
    }

}
