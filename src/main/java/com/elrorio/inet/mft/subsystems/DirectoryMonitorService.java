/*
 * Configuration service that builds one DirectoryMonitor2 for each named context and keeps that
 * monitor's list of monitors stored. Each monitor it creates gets its own data directory with a
 * file-backed object cache, a thread pool sized from the context's configuration, and the one
 * Timer created in actualStart. Add and remove requests change a monitor's list and then save and
 * publish a descriptor rebuilt from that monitor's current list. Configuration requests store the
 * new settings and resize the live monitor's thread limit. Requests reach this service only
 * between attach and detach.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.DirectoryMonitorRequest;
import com.elrorio.inet.mft.DirectoryMonitorRequestHandler;
import com.elrorio.inet.mft.DirectoryMonitorServiceConfiguration;
import com.elrorio.inet.mft.ListRequestHandler2;
import com.elrorio.inet.mft.StringPairRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DirectoryMonitorService
extends AbstractConfigurationService
implements DirectoryMonitorRequestHandler, ListRequestHandler2 {
    /**
     * Index 0 names the timer thread and index 1 is the service label passed to the superclass.
     */
    private static final String[] labels = new String[]{
            decryptString(xorChars("")),
            decryptString(xorChars(""))
    };
    /**
     * One daemon thread factory, shared by the worker pools of every monitor this class creates.
     */
    private static final ThreadFactory workerFactory = NamedThreadFactory.daemonsFactory(decryptString(xorChars("")));
    /**
     * Name of the subdirectory, under each context's data path, that holds that monitor's object
     * cache.
     */
    private final String directoryName;
    private final DataCodec<ServiceMap> codec;
    private final int bufferSize;
    /**
     * Created in actualStart and cancelled in actualStop, so it is null before the first start.
     */
    private Timer timer;

    public DirectoryMonitorService(String id, DataFileProvider provider, DirectoryMonitorServiceConfiguration configuration, String directoryName, DataCodec<ServiceMap> codec, int bufferSize) {
        super(labels[1], id, provider, configuration);
        Assert.notNull(directoryName);
        this.directoryName = directoryName;
        Assert.notNull(codec);
        this.codec = codec;
        Assert.notNull(Integer.valueOf(bufferSize));
        this.bufferSize = bufferSize;
    }

    /**
     * Adds the request's monitor to the named service, then builds the descriptor from the
     * monitor's whole current list so the saved and published state match the live monitor. Any
     * failure, including a cast failure when the named service is not a DirectoryMonitor2, is
     * rethrown as a RequestException for this request. It is synchronized with the removal
     * handler, so list edits and saves never interleave.
     */
    public synchronized void handleMonitorRequest(DirectoryMonitorRequest directorymonitorrequest, EventContext eventcontext) throws Request.RequestException {
        try {
            String s = directorymonitorrequest.getName();
            DirectoryMonitor2 directorymonitor = (DirectoryMonitor2)getService(s);
            directorymonitor.addMonitor(directorymonitorrequest.getMonitor());
            DirectoryMonitorServiceDescriptor directorymonitorservicedescriptor = new DirectoryMonitorServiceDescriptor(directorymonitor.getMonitors());
            // Store first, then publish the same descriptor as the current state.
            saveDescriptor(s, directorymonitorservicedescriptor);
            updateDescriptor(s, directorymonitorservicedescriptor);
        } catch (Exception exception) {
            throw new Request.RequestException(directorymonitorrequest, exception);
        }
    }

    /**
     * Removal counterpart of handleMonitorRequest: the pair's key names the service and its value
     * names the monitor to remove. The rebuild, save and publish steps are the same.
     */
    public synchronized void handleStringPairRequest(StringPairRequest stringpairrequest, EventContext eventcontext) throws Request.RequestException {
        try {
            String s = stringpairrequest.getKey();
            DirectoryMonitor2 directorymonitor = (DirectoryMonitor2)getService(s);
            directorymonitor.removeMonitor(stringpairrequest.getValue());
            DirectoryMonitorServiceDescriptor directorymonitorservicedescriptor = new DirectoryMonitorServiceDescriptor(directorymonitor.getMonitors());
            saveDescriptor(s, directorymonitorservicedescriptor);
            updateDescriptor(s, directorymonitorservicedescriptor);
        } catch (Exception exception) {
            throw new Request.RequestException(stringpairrequest, exception);
        }
    }

    public void handle(ConfigurationRequest configurationrequest, EventContext eventcontext) throws Request.RequestException {
        Configuration configuration = configurationrequest.getConfiguration();
        // Compares exact classes, so any configuration that is not exactly
        // DirectoryMonitorServiceConfiguration, including a subclass, is ignored.
        if (DirectoryMonitorServiceConfiguration.class != configuration.getClass())
            return;
        String s = configurationrequest.getContext().getName();
        DirectoryMonitorServiceConfiguration directorymonitorserviceconfiguration = (DirectoryMonitorServiceConfiguration)configuration;
        try {
            // Settings are saved and cached before the live monitor is looked up, so they are kept
            // even when no service exists for this name and the ServiceNotFoundException is
            // swallowed.
            saveConfiguration(s, directorymonitorserviceconfiguration);
            configurations.put(s, directorymonitorserviceconfiguration);
            ((DirectoryMonitor2)getService(s)).setMaxThreads(directorymonitorserviceconfiguration.getMaxThreadCount());
        } catch (ServiceNotFoundException ignored) {

        } catch (Exception ex) {
            // Every other failure, including one while saving, surfaces as a RequestException for
            // the request.
            throw new Request.RequestException(configurationrequest, ex);
        }
    }

    @Override
    protected void actualStart() throws Exception {
        // A daemon timer, so it never keeps the JVM alive. createService hands it to each new
        // monitor, so it is created before the superclass start.
        timer = new Timer(labels[0], true);
        super.actualStart();
    }

    @Override
    protected void actualStop() {
        // Services stop first and the shared timer is cancelled after, so a running monitor does
        // not lose its timer.
        super.actualStop();
        timer.cancel();
    }

    @Override
    protected boolean supports(ServiceDescriptor servicedescriptor) {
        // Exact class match, so only plain DirectoryMonitorServiceDescriptor instances are
        // accepted.
        return DirectoryMonitorServiceDescriptor.class == servicedescriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return new DirectoryMonitorServiceDescriptor();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor servicedescriptor, EventContext eventcontext) throws Exception {
        int mode = ControlFlags.mode;
        DirectoryMonitorServiceDescriptor directorymonitorservicedescriptor = (DirectoryMonitorServiceDescriptor)servicedescriptor;
        DirectoryMonitorServiceConfiguration directorymonitorserviceconfiguration = (DirectoryMonitorServiceConfiguration)getConfiguration(eventcontext.getName());
        // Per-context directory: the store's data path for this context name and storeKey, plus
        // directoryName. It is created before the cache opens it.
        File file = store.getDataFilePath(eventcontext.getName(), storeKey);
        File file1 = new File(file, directoryName);
        FileTools.createDirectory(file1);
        FileBackedObjectCache objectcache = new FileBackedObjectCache(file1, codec, bufferSize);
        // One core thread; extra idle threads end after 60 seconds. The maximum comes from the
        // configuration, and ThreadPoolExecutor throws IllegalArgumentException if that maximum is
        // below one.
        ThreadPoolExecutor threadpoolexecutor = new ThreadPoolExecutor(1, directorymonitorserviceconfiguration.getMaxThreadCount(), 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), workerFactory);
        DirectoryMonitor2 monitor = new DirectoryMonitor2(directorymonitorservicedescriptor.getMonitors(), objectcache, timer, threadpoolexecutor);
        if (mode != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return monitor;
    }

    @Override
    protected void attach() {
        super.attach();
        // Registers for add and remove requests after the superclass attach.
        context.attach(this, DirectoryMonitorRequest.class);
        context.attach(this, StringPairRequest.class);
    }

    @Override
    protected void detach() {
        // Unregisters these request types first, then runs the superclass detach, the reverse of
        // attach.
        context.detach(this, DirectoryMonitorRequest.class);
        context.detach(this, StringPairRequest.class);
        super.detach();
    }
    /**
     * For input shorter than two characters, the first character is XORed with 123; longer input
     * is returned unchanged.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 123;
        return c;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 (105, 15, 8, 73, 123) and
     * returns the interned string; for example, index 6 gives 6 % 5 = 1, so key 15.
     */
    private static String decryptString(char[] c) {
        char[] result = c;
        int length = c.length;
        for (int i = 0; length > i; i++) {
            result[i] ^= switch (i % 5) {
                case 0 -> 105;
                case 1 -> 15;
                case 2 -> 8;
                case 3 -> 73;
                default -> 123;
            };
        }

        return new String(result).intern();
    }
}
