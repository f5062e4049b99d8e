/*
 * Runs one DropZoneService per organization, each created from a DropZoneServiceDescriptor, and
 * routes four request types to them. DropZoneRequest2 adds or replaces a zone, NameValueRequest2
 * deletes one, NameValueRequest purges one, and DropZoneRequest finds a zone across all
 * organizations. After each add or delete, the organization's full descriptor set is rebuilt from
 * the service and passed to updateDescriptor and then to saveDescriptor, so the stored state
 * follows the live one. Each failure, including a service of the wrong type, is wrapped in a
 * RequestException tied to the request.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DeleteRequestHandler;
import com.elrorio.inet.mft.DropZoneRequest;
import com.elrorio.inet.mft.DropZoneRequest2;
import com.elrorio.inet.mft.DropZoneRequestHandler;
import com.elrorio.inet.mft.DropZoneServiceDescriptor;
import com.elrorio.inet.mft.NameValueRequest;
import com.elrorio.inet.mft.NameValueRequest2;
import com.elrorio.inet.mft.NameValueRequestHandler;
import com.elrorio.inet.mft.ServiceEventHandler2;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.util.Map;

public class DropZoneSubsystem extends BaseService
        implements DropZoneRequestHandler, ServiceEventHandler2, NameValueRequestHandler, DeleteRequestHandler {
    
    public DropZoneSubsystem(String subsystemId, DataFileProvider dataFileProvider) {
        super(messages[1], subsystemId, dataFileProvider);
    }

    public void handle(DropZoneRequest2 request, EventContext context) throws Request.RequestException {
        try {
            String orgName = request.getName();
            // The cast fails, and the request is rejected, if this organization's service is not a
            // DropZoneService.
            DropZoneService dropZoneService = (DropZoneService)getService(orgName);
            dropZoneService.updateDescriptor(request.getDescriptor());
            // Builds the descriptor from the service's whole current set, not only the changed
            // zone, so what is stored lists every zone of the organization.
            DropZoneServiceDescriptor serviceDescriptor = new DropZoneServiceDescriptor(dropZoneService.getDescriptors());
            updateDescriptor(orgName, serviceDescriptor);
            saveDescriptor(orgName, serviceDescriptor);
        }
        catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        }
    }

    public void handle(NameValueRequest2 request, EventContext context) throws Request.RequestException {
        try {
            String orgName = request.getName();
            DropZoneService dropZoneService = (DropZoneService)getService(orgName);
            // The request name carries the organization and the value carries the zone to delete.
            dropZoneService.removeZone(request.getValue());
            DropZoneServiceDescriptor serviceDescriptor = new DropZoneServiceDescriptor(dropZoneService.getDescriptors());
            updateDescriptor(orgName, serviceDescriptor);
            saveDescriptor(orgName, serviceDescriptor);
        }
        catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        }
    }

    public void handle(NameValueRequest request, EventContext context) throws Request.RequestException {
        try {
            DropZoneService dropZoneService = (DropZoneService)getService(request.getName());
            // Purging changes no descriptors, so nothing is updated or saved afterwards.
            dropZoneService.purgeZone(request.getValue());
        }
        catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        }
    }

    public void handle(DropZoneRequest dropZoneLookupRequest, EventContext context) throws Request.RequestException {
        try {
            // Searches every organization because the request names only the zone.
            Pair<String, DefaultDropZone> pair = findZone(dropZoneLookupRequest.getName());
            // Returns the organization found by findZone, the zone's name, the zone itself and its
            // owner through the request.
            dropZoneLookupRequest.update(pair.first, pair.second.getZoneName(), pair.second, pair.second.getOwnerName());
        }
        catch (Exception ex) {
            throw new Request.RequestException(dropZoneLookupRequest, ex);
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares exact classes, so subclasses of DropZoneServiceDescriptor are not accepted.
        return (descriptor.getClass() == DropZoneServiceDescriptor.class);
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return new DropZoneServiceDescriptor();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        DropZoneServiceDescriptor dropZoneServiceDescriptor = (DropZoneServiceDescriptor)descriptor;
        // Uses context.getName() as the key prefix, matching the keys DropZoneService later builds
        // through toFullName.
        return new DropZoneService(context.getName(), dropZoneServiceDescriptor.getDescriptors());
    }
    
    @Override
    protected void attach() {
        // On attach the base registrations come first, and on detach they are removed last, in
        // mirror order.
        super.attach();
        context.attach(this, DropZoneRequest2.class);
        context.attach(this, NameValueRequest2.class);
        context.attach(this, NameValueRequest.class);
        context.attach(this, DropZoneRequest.class);
    }
    
    @Override
    protected void detach() {
        context.detach(this, DropZoneRequest2.class);
        context.detach(this, NameValueRequest2.class);
        context.detach(this, NameValueRequest.class);
        context.detach(this, DropZoneRequest.class);
        super.detach();
    }

    private Pair<String, DefaultDropZone> findZone(String zoneName) throws Exception {
        // Returns the first organization, in the map's iteration order, whose service has a
        // descriptor under this exact key. Each entry value is a Pair whose second element is the
        // DropZoneService.
        for (Map.Entry e : services.entrySet()) {
            DropZoneService dropZoneService = (DropZoneService)((Pair)e.getValue()).second;
            DefaultDropZone zone = dropZoneService.createZone(zoneName);
            if (zone != null) {
                return Pair.pair((String)e.getKey(), zone);
            }
        }
        // No organization knows the name, so the lookup fails and the message carries the name.
        throw new Exception(String.format(messages[0], zoneName));
    }

    private static final String[] messages;

    static 
    {
        messages = (new String[] {
            decryptString(xorChars("")), decryptString(xorChars(""))
        });
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String s)
    {
 char[] c = s.toCharArray();
 if(c.length < 2) c[0] ^= 90;
 return c;
    }

    /**
     * XORs each character with one of five keys cycled by index modulo 5, then interns the result.
     */
    private static String decryptString(char c[])
    {
 for(int i = 0, e = c.length; i < e; i++)
 {
     int k;
     switch(i % 5)
     {

     case 0:
  k = 32;
  break;

     case 1:
  k = 93;
  break;

     case 2:
  k = 67;
  break;

     case 3:
  k = 86;
  break;

     default:
  k = 90;
  break;
     }
     c[i] = (char)(c[i] ^ k);
 }

 return (new String(c)).intern();
    }

}
