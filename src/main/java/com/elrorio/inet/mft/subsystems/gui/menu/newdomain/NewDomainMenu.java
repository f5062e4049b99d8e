/*
 * Wraps a NewDomainWizard dialog and relays the wizard's confirm and cancel to a
 * NewDomainMenuListener. Each call to show creates a fresh wizard and hands it this menu. The
 * getters read the current wizard's entries, so they work only after show has run.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.Component;

import javax.swing.JDialog;

public class NewDomainMenu {

    private final Component component;
    private final EventContext eventContext;
    private NewDomainWizard wizard;
    private NewDomainMenuListener listener;

    public NewDomainMenu(Component component, EventContext eventContext) {
        this.component = component;
        this.eventContext = eventContext;
    }


    public void show(NewDomainMenuListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // A new wizard replaces any earlier one, so values entered in a previous wizard are not
        // read afterwards.
        this.wizard = new NewDomainWizard(this, component, eventContext);
        this.wizard.setVisible(true);
    }

    public void close() {
        wizard.dispose();
    }

    public JDialog getDialog() {
        return wizard;
    }

    /**
     * Empty hook, called by the handler before show.
     */
    public void onOpened() {}

    public String getDomainName() {
        return wizard.getDomainName();
    }

    public String getDomainDescription() {
        return wizard.getDomainDescription();
    }

    public ServiceDescriptor getTransportDescriptor() {
        return wizard.getTransportDescriptor();
    }

    public ServiceDescriptor getLogDescriptor() {
        return wizard.getLogDescriptor();
    }

    public ServiceDescriptor getDatastoreDescriptor() {
        return wizard.getDatastoreDescriptor();
    }

    /**
     * Reached from the wizard that was given this menu; forwards to the listener stored by show.
     */
    protected void onConfirm() {
        listener.onConfirm(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }
}
