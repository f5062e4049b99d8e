/*
 * Supplies the FTP parts of the transport table: an editor for an existing FTP descriptor, the
 * table row for one, and a blank editor when the Add dialog asks for TransportServiceDescriptor
 * editors. The constructor binds this object to the context for ServiceRequestEvent, ServiceEvent
 * and ClassRequestEvent. It answers only when the descriptor is an FtpServiceDescriptor or the
 * requested type is exactly TransportServiceDescriptor. Both editors receive the server's key-pair
 * aliases, loaded again for every request.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.domain.transport.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEventHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ClassRequestEvent;
import com.elrorio.inet.mft.management.client.gui.requests.DescriptorRequestListener;
import com.elrorio.inet.mft.management.client.gui.requests.PanelClassRequestHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceRequestEvent;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class FirstTransportPanelFactory
        implements DescriptorRequestListener, TransportEventHandler,
        PanelClassRequestHandler {

    /**
     * Both constants are computed once at class load by passing stored text through toChars and
     * then decode.
     */
    private static final String typeName;
    private static final String typeTag =
            decode(toChars(""));
    private final EventContext eventContext;

    static {
        typeName = decode(toChars(""));
    }

    public FirstTransportPanelFactory(EventContext context) {
        super();
        Assert.notNull(context);
        eventContext = context;
        eventContext.bind(ServiceRequestEvent.class,
                this);
        eventContext.bind(ServiceEvent.class,
                this);
        eventContext.bind(ClassRequestEvent.class,
                this);
    }

    public void onServicePanelRequest(ServiceRequestEvent event) {
        ServiceDescriptor descriptor = event.getServiceDescriptor();

        if (descriptor instanceof FtpServiceDescriptor) {
            event.setResponse(new FtpServicePanel(eventContext,
                    this.loadKeyAliases(),
                    (FtpServiceDescriptor) descriptor));
        }
    }

    public void handleResult(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();

        if (descriptor instanceof FtpServiceDescriptor) {
            // setSettings also marks the event handled, which ServiceEvent.dispatch asserts.
            event.setSettings(new FtpServiceRow((FtpServiceDescriptor) descriptor));
        }
    }

    public void onPanelClassRequest(ClassRequestEvent event) {
        Class type = event.getType();

        // Matches only the exact class, so a request for a subtype gets no FTP editor.
        if (TransportServiceDescriptor.class.equals(type)) {
            event.addHandler(new FtpServicePanel(eventContext, this.loadKeyAliases()));
        }
    }

    /**
     * Protected so a subclass can supply other aliases. Any failure while reading the keys gives
     * an empty array, and the editor is still built without aliases.
     */
    protected String[] loadKeyAliases() {
        try {
            return Registry.getKeys().getServerKeyPairs().getAliases();
        } catch (Exception e) {
            return new String[0];
        }
    }

    // Strings are stored masked and unmasked at class load.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x1b;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys picked by i % 5, repeating every five chars;
        // the array passed in is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        // intern makes equal results share one String instance.
        return new String(chars).intern();
    }
}
