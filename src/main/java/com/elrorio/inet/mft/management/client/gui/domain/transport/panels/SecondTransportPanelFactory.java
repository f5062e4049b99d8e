/*
 * Supplies SFTP settings panels and settings rows to the transport screens through an event
 * context. The constructor binds this object to panel requests, settings requests and class
 * requests on that context, so the context routes all three here. Each handler acts only on an
 * SftpServiceDescriptor, or on a request for the TransportServiceDescriptor class, and leaves any
 * other event untouched. Both panel-building paths first load the server key pair aliases and
 * offer no SFTP panel when that list is empty. A throwable raised while building a panel is
 * reported as an ErrorEvent instead of escaping the event dispatch.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEventHandler;
import com.elrorio.inet.mft.management.client.gui.domain.transport.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ClassRequestEvent;
import com.elrorio.inet.mft.management.client.gui.requests.DescriptorRequestListener;
import com.elrorio.inet.mft.management.client.gui.requests.PanelClassRequestHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceRequestEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class SecondTransportPanelFactory implements DescriptorRequestListener, TransportEventHandler, PanelClassRequestHandler {

    private static final String alternateKeyName;

    private static final String keyAliasCache = xorDecode(toXorChars(""));

    static {
        alternateKeyName = xorDecode(toXorChars(""));
    }

    /**
     * Passed to every panel built here and to each ErrorEvent, so both work on the same context
     * this factory is bound to.
     */
    private final EventContext context;

    public SecondTransportPanelFactory(EventContext context) {
        // Checked before any binding, since every handler below hands this context on.
        Assert.notNull(context);

        this.context = context;
        // One bind call for each event type; the class declares the matching listener interfaces
        // for all three.
        this.context.bind(ServiceRequestEvent.class, this);
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(ClassRequestEvent.class, this);
    }

    public void onServicePanelRequest(ServiceRequestEvent requestEvent) {
        ServiceDescriptor descriptor = requestEvent.getServiceDescriptor();
        try {
            // Only SFTP descriptors get an answer; for an SFTP descriptor with no key aliases no
            // response is set either.
            if (descriptor instanceof SftpServiceDescriptor) {
                String[] aliases = loadKeyAliases();
                // An empty list also arises when reading the keys fails, because loadKeyAliases
                // returns an empty array then, so a key store error means no panel rather than an
                // exception.
                if (aliases.length > 0) {
                    requestEvent.setResponse(new SftpServicePanel(context, aliases, (SftpServiceDescriptor)descriptor));
                }
            }
        } catch (Throwable e) {
            // Catching Throwable keeps a failed panel build from propagating into the code that
            // fired the request; the failure is fired as an error event on the same context
            // instead.
            new ErrorEvent(context, e, true).fire();
        }
    }

    public void handleResult(ServiceEvent serviceEvent) {
        ServiceDescriptor descriptor = serviceEvent.getDescriptor();
        if (descriptor instanceof SftpServiceDescriptor) {
            // The settings wrap the SFTP descriptor directly; unlike the panel paths, this one
            // needs no key aliases and cannot be blocked by their absence.
            serviceEvent.setSettings(new SftpServiceInfo((SftpServiceDescriptor)descriptor));
        }
    }

    public void onPanelClassRequest(ClassRequestEvent classRequest) {
        Class type = classRequest.getType();
        try {
            // The match is by equals on the Class, so only a request for exactly
            // TransportServiceDescriptor is answered, not one for a subtype.
            if (TransportServiceDescriptor.class.equals(type)) {
                String[] aliases = loadKeyAliases();
                if (aliases.length > 0) {
                    // This panel is built without a descriptor, unlike the one in
                    // onServicePanelRequest.
                    classRequest.addHandler(new SftpServicePanel(context, aliases));
                }
            }
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Both panel paths depend on this result. It returns the aliases of the server key pairs in
     * Registry, or an empty array if any Exception occurs while reading them. Being protected, it
     * can be overridden to supply aliases from elsewhere.
     */
    protected String[] loadKeyAliases() {
        try {
            return Registry.getKeys().getServerKeyPairs().getAliases();
        } catch (Exception e) {
            return new String[0];
        }
    }

    private static char[] toXorChars(String s){
        char[] chars = s.toCharArray();
         if(chars.length < 2){
             chars[0] ^= 0x5c;
         }
        return chars;
    }

    private static String xorDecode(char[] toChar){
        final int key[] = {0x49, 0x5d, 0x3b, 0x3, 0x5c};
        for (int i = 0, n=toChar.length; i < n; i++) {
            final char cToChar = toChar[i];
            toChar[i] = (char)(cToChar ^ key[i % key.length]);
        }
        return new String(toChar).intern();
    }
}
