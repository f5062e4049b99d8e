/*
 * Supplies NTLM authentication panels to the admin client by listening on an event context for two
 * request events. The constructor binds this object for service panel and panel class requests, so
 * it receives them until release unbinds it. A service panel request is answered with a panel for
 * the given NTLM descriptor. A panel class request gets a panel made from only the name. Two
 * static strings built by the XOR helpers name the logger and the message logged at construction.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.client.gui.requests.ClassRequestEvent;
import com.elrorio.inet.mft.management.client.gui.requests.DescriptorRequestListener;
import com.elrorio.inet.mft.management.client.gui.requests.PanelClassRequestHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceRequestEvent;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NtlmAuthenticationPanelFactory implements DescriptorRequestListener, PanelClassRequestHandler {

    private final EventContext eventContext;
    /**
     * Built once when the class initializes; index 1 is the logger name and index 0 the message
     * the constructor logs.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};


    public NtlmAuthenticationPanelFactory(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Logger.getLogger(strings[1]).log(Level.INFO, strings[0]);
        // Binds only after eventContext is assigned, because both handlers pass it into the panels
        // they create.
        attachHandlers();
    }

    public void release() {
        detachHandlers();
    }

    public void onServicePanelRequest(ServiceRequestEvent event) {
        ServiceDescriptor serviceDescriptor = event.getServiceDescriptor();
        // Only NTLM descriptors get a response; any other descriptor leaves the event unanswered
        // here.
        if (serviceDescriptor instanceof NtlmServiceDescriptor) {
            event.setResponse(new NtlmAuthenticationPanel(eventContext, event.getName(), (NtlmServiceDescriptor)serviceDescriptor));
        }
    }

    public void onPanelClassRequest(ClassRequestEvent event) {
        Class<?> serviceType = event.getType();
        // Compares the exact class with equals, so a request for a subtype of
        // AuthenticationServiceDescriptor is not served.
        if (AuthenticationServiceDescriptor.class.equals(serviceType)) {
            event.addHandler(new NtlmAuthenticationPanel(eventContext, event.getName()));
        }
    }

    private void attachHandlers() {
        eventContext.bind(ServiceRequestEvent.class, this);
        eventContext.bind(ClassRequestEvent.class, this);
    }

    private void detachHandlers() {
        // Unbinds the same two event types that attachHandlers bound, with the same listener
        // object.
        eventContext.unbind(ServiceRequestEvent.class, this);
        eventContext.unbind(ClassRequestEvent.class, this);
    }

    // XOR obfuscation helper methods
    private static char[] toXorChars(String string) {
        char[] buff = string.toCharArray();
        // A one-character string has its only char XORed with 'P' (80) before xorDecode runs;
        // longer strings pass through unchanged.
        if (buff.length < 2) {
            buff[0] = (char) (buff[0] ^ 'P');
        }
        return buff;
    }

    private static String xorDecode(char[] buff) {
        int length = buff.length;
        for (int i = 0; i < length; ++i) {
            int k;
            char c = buff[i];
            // The key cycles with the position: index i uses entry i % 5 of 47, 45, 67, 8, 80, so
            // index 7 uses 67 and index 9 uses 80.
            switch (i % 5) {
                case 0: {
                    k = 47;
                    break;
                }
                case 1: {
                    k = 45;
                    break;
                }
                case 2: {
                    k = 67;
                    break;
                }
                case 3: {
                    k = 8;
                    break;
                }
                default: {
                    k = 80;
                }
            }
            buff[i] = (char) (c ^ k);
        }
        // Decodes in place, so the passed array is overwritten; the result is interned, so equal
        // strings share one instance.
        return new String(buff).intern();
    }
}
