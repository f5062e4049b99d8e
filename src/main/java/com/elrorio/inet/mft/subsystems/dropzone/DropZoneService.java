/*
 * Holds the drop zone descriptors of one subsystem context in a synchronized map keyed by
 * DropZoneRequests.computeKey of the context name and the zone name. It builds DefaultDropZone
 * objects from these descriptors on demand and answers descriptor lookup and listing requests. The
 * request handlers are attached only between actualStart and actualStop. Updates and removals post
 * events on the context. The name given to the constructor must equal the context name, because
 * later lookups build keys from context.getName(); DropZoneSubsystem passes context.getName() for
 * this reason.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.DropZoneDescriptorsRequest;
import com.elrorio.inet.mft.DropZoneDescriptorsRequestHandler;
import com.elrorio.inet.mft.DropZoneLookupRequest;
import com.elrorio.inet.mft.DropZoneLookupRequestHandler;
import com.elrorio.inet.mft.events.DropZoneDeletedEvent;
import com.elrorio.inet.mft.events.DropZoneUpdatedEvent;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DropZoneService extends AbstractService<EventContext>
        implements DropZoneLookupRequestHandler, DropZoneDescriptorsRequestHandler {

    /**
     * Keys are full names built by makeKey, never bare zone names.
     */
    private final Map<String, DropZoneDescriptor> descriptors;
    private final Logger logger;

    public DropZoneService(String name, DropZoneDescriptor... descriptors) {
        this.descriptors = indexDescriptors(name, descriptors);
        this.logger = Logger.getLogger(messages[6]);
        logCreated();
    }

    /**
     * Expects a full key, not a bare zone name. It returns null when no descriptor has that key,
     * and findZone in DropZoneSubsystem relies on that to move on to the next service.
     */
    public DefaultDropZone createZone(String name) {
        DropZoneDescriptor descriptor = descriptors.get(name);
        if (descriptor == null) return null;
        return new DefaultDropZone(
            context,
            descriptor.getAccountName(),
            descriptor.getVirtualZoneDirectory(),
            descriptor.isCreateDirectoryIfNotExists(),
            descriptor.isOverwriteFileIfExists(),
                descriptor.getUrlBrandingName()
        );
    }

    public void updateDescriptor(DropZoneDescriptor descriptor) {
        String zoneName = toFullName(descriptor.getZoneName());
        // Checked before put so the event can tell a newly created zone from a replaced one.
        boolean newDropZone = !descriptors.containsKey(zoneName);
        descriptors.put(zoneName, descriptor);
        context.post(new DropZoneUpdatedEvent(context.getName(), descriptor, newDropZone));
    }

    public void removeZone(String name) {
        String zoneName = toFullName(name);
        descriptors.remove(zoneName);
        // Posts the bare name, not the key, and posts even when no descriptor was removed.
        context.post(new DropZoneDeletedEvent(context.getName(), name));
    }

    public void purgeZone(String name) throws Exception {
        // Converts the bare name to a key first because createZone expects a key; an unknown name
        // does nothing.
        DropZone zone = createZone(toFullName(name));
        if (zone != null) zone.purge();
    }

    public DropZoneDescriptor[] getDescriptors() {
        // Iterating a synchronized map's values needs the map's own lock, so the copy into an
        // array is made while holding it.
        synchronized (descriptors) {
            return Algorithms.toArray(descriptors.values(), DropZoneDescriptor.class);
        }
    }

    public void handle(DropZoneDescriptorsRequest request, EventContext context) throws Request.RequestException {
        // Hands out a read-only live view of the map values, so later updates show through it.
        request.setDescriptors(Collections.unmodifiableCollection(descriptors.values()));
    }

    public void handle(DropZoneLookupRequest request, EventContext context) throws Request.RequestException {
        String zoneName = request.getName();
        DropZoneDescriptor descriptor = descriptors.get(toFullName(zoneName));
        if (descriptor == null) {
            // An unknown name fails the request, and the message carries the bare name.
            throw new Request.RequestException(request, String.format(messages[1], zoneName));
        }
        request.setDescriptor(descriptor);
    }

    @Override
    public String toString() {
        // The map's own toString sits between the prefix and the closing brace.
        return messages[2]  + descriptors + '}';
    }
    
    @Override
    protected void actualStart() throws Exception {
        logStarted();
        // Logs before attaching here, and actualStop detaches before logging, so the log lines
        // bracket the period when the handlers are live.
        attachListeners();
    }
    
    @Override
    protected void actualStop() {
        detachListeners();
        logStopped();
    }
    
    @Override
    protected void actualDispose() {
        logDisposed();
    }
    
    /**
     * A raw map filled in array order, so a later descriptor with the same zone name replaces an
     * earlier one. The synchronized wrapper makes each single get, put or remove hold the map
     * lock.
     */
    private Map<String, DropZoneDescriptor> indexDescriptors(String subsystemName, DropZoneDescriptor[] descriptors) {
        Map map = CollectionTools.newMap();
        for (DropZoneDescriptor descriptor : descriptors) {
            map.put(makeKey(subsystemName, descriptor.getZoneName()), descriptor);
        }
        return Collections.synchronizedMap(map);
    }

    private String toFullName(String name) {
        return makeKey(context.getName(), name);
    }

    private String makeKey(String subsystemName, String serviceName) {
        return DropZoneRequests.computeKey(subsystemName, serviceName);
    }

    private void attachListeners() {
        context.attach(this, DropZoneLookupRequest.class);
        context.attach(this, DropZoneDescriptorsRequest.class);
    }

    private void detachListeners() {
        context.detach(this, DropZoneLookupRequest.class);
        context.detach(this, DropZoneDescriptorsRequest.class);
    }
    
    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[0]);
    }

    private void logStarted() {
        // The guard skips the String.format call when INFO is off; the CONFIG line dumps every
        // descriptor through toString.
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, String.format(messages[3], context.getName()));
        if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, String.format(messages[5], context.getName()));
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, messages[4]);
    }
    private static final String[] messages;

    static 
    {
        messages = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeChars(String s)
    {
 char[] c = s.toCharArray();
 if(c.length < 2) c[0] ^= 122;
 return c;
    }

    /**
     * Uses the same position-cycled XOR as the other decoders, with its own five keys, and interns
     * the result.
     */
    private static String decodeString(char c[])
    {
 for(int i = 0, e = c.length; i < e; i++)
 {
     int k;
     switch(i % 5)
     {

     case 0:
  k = 46;
  break;

     case 1:
  k = 11;
  break;

     case 2:
  k = 24;
  break;

     case 3:
  k = 64;
  break;

     default:
  k = 122;
  break;
     }
     c[i] = (char)(c[i] ^ k);
 }

 return (new String(c)).intern();
    }

}
