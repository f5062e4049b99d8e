/*
 * Hosts partner services built from TradingPartnerServiceDescriptor and answers three requests on
 * the event context: add a partner, remove a partner by value, and test a connection. Add and
 * remove look up the named PartnerService and change its partner list. They then build a fresh
 * descriptor from the resulting list and both update and save it, so the stored configuration
 * follows the in-memory list. attach registers the three handlers after the base attach, and
 * detach unregisters them before the base detach. Failures are wrapped in Request.RequestException
 * together with the request.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.inet.mft.DropZoneEventHandler;
import com.elrorio.inet.mft.NameValueHandler;
import com.elrorio.inet.mft.NameValueRequest5;
import com.elrorio.inet.mft.TradingPartnerRequest2;
import com.elrorio.inet.mft.TestTradingPartnerRequest;
import com.elrorio.inet.mft.TradingPartnerRequestHandler2;
import com.elrorio.inet.mft.TradingPartnerServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Pair;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class TradingPartnerService extends BaseService implements DropZoneEventHandler, NameValueHandler, TradingPartnerRequestHandler2 {

    /**
     * Service type name handed to BaseService, computed once at class load.
     */
    private static final String serviceType = decode(prepare(""));

    public TradingPartnerService(String serviceName, DataFileProvider dataFileProvider) {
        super(serviceType, serviceName, dataFileProvider);
    }

    /**
     * Synchronized on this instance, like the remove handler, so an add and a remove cannot
     * interleave their change, rebuild and save steps. The descriptor is rebuilt from getPartners
     * after the change, so it holds the full current list.
     */
    public synchronized void handle(TradingPartnerRequest2 request, EventContext context) throws Request.RequestException {
        int count = eventCount;
        try {
            String serviceName = request.getName();
            // The cast assumes the named service is a PartnerService. A failed cast or lookup is
            // caught below and wrapped.
            PartnerService service = (PartnerService) getService(serviceName);
            service.addPartner(request.getPartner());
            TradingPartnerServiceDescriptor descriptor = new TradingPartnerServiceDescriptor(service.getPartners());
            updateDescriptor(serviceName, descriptor);
            saveDescriptor(serviceName, descriptor);
        } catch (Exception exception) {
            throw new Request.RequestException(request, exception);
        }
        if (AbstractEvent.flag) {
            count++;
            eventCount = count;
        }
    }

    /**
     * Removes the partner identified by the request's value, then rebuilds, updates and saves the
     * descriptor the same way as the add handler.
     */
    public synchronized void handle(NameValueRequest5 request, EventContext context) throws Request.RequestException {
        int count = eventCount;
        try {
            String serviceName = request.getName();
            PartnerService service = (PartnerService) getService(serviceName);
            service.removePartner(request.getValue());
            TradingPartnerServiceDescriptor descriptor = new TradingPartnerServiceDescriptor(service.getPartners());
            updateDescriptor(serviceName, descriptor);
            saveDescriptor(serviceName, descriptor);
        } catch (Exception exception) {
            throw new Request.RequestException(request, exception);
        }
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Not synchronized. It tests against the first entry in services, whichever the map's
     * iteration order gives. connect followed at once by disconnect checks that the partner is
     * reachable. An empty services map makes next throw, and that is wrapped like any other
     * failure.
     */
    public void handle(TestTradingPartnerRequest request, EventContext context) throws Request.RequestException {
        try {
            Pair entry = (Pair) services.values().iterator().next();
            PartnerService service = (PartnerService) entry.second;
            FileTransfer transfer = service.createTransfer(request.getPartner());
            transfer.connect();
            transfer.disconnect();
        } catch (Exception exception) {
            throw new Request.RequestException(request, exception);
        }
    }

    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // Compares exact classes, so a subclass of TradingPartnerServiceDescriptor is not
        // accepted.
        return TradingPartnerServiceDescriptor.class == serviceDescriptor.getClass();
    }

    protected ServiceDescriptor getDefaultDescriptor() {
        // A descriptor built with no partners, used when none is configured.
        return new TradingPartnerServiceDescriptor();
    }

    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext context) throws Exception {
        // The cast is unchecked. supports accepts only this exact descriptor class.
        TradingPartnerServiceDescriptor descriptor = (TradingPartnerServiceDescriptor) serviceDescriptor;
        return new PartnerService(descriptor.getPartners());
    }

    protected void attach() {
        // Base attach runs first, then the three request types are bound to this handler.
        super.attach();
        context.attach(this, TradingPartnerRequest2.class);
        context.attach(this, NameValueRequest5.class);
        context.attach(this, TestTradingPartnerRequest.class);
    }

    protected void detach() {
        context.detach(this, TradingPartnerRequest2.class);
        context.detach(this, NameValueRequest5.class);
        context.detach(this, TestTradingPartnerRequest.class);
        // Unbinds in the reverse order of attach, so base detach runs last.
        super.detach();
    }

    public static int eventCount;

    // Restores an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed in place with a key chosen by index % 5, repeating every five chars.
        // The result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
