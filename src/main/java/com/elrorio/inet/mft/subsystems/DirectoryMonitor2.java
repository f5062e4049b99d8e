/*
 * Keeps one DirectoryMonitorService2 per monitor definition, keyed by monitor name, and all of
 * them share the given cache, timer and thread pool. Services are built in the constructor but
 * started only in actualStart. Each service gets this object as its listener, so its file-added,
 * changed, deleted and quota callbacks become events fired on the event context. Monitors can be
 * replaced or removed at runtime. While started, this object answers DirectoryMonitorsRequest
 * events with the current definitions. The public add, remove and list methods are synchronized on
 * this object.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DirectoryMonitorsRequest;
import com.elrorio.inet.mft.DirectoryMonitorsRequestHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DirectoryMonitor2 extends AbstractService<EventContext> implements DirectoryMonitorsRequestHandler, DirectoryMonitorListener {

  /**
   * Maps a monitor name to its service; adding under an existing name replaces the previous entry.
   */
  private final Map<String, DirectoryMonitorService2> monitors = CollectionTools.newMap();
  private final FileBackedObjectCache handler;
  private final Timer timer;
  private final ThreadPoolExecutor executor;
  private final Logger logger;

  /**
   * Cache, timer and executor are each checked with Assert.notNull. Definitions are wrapped in
   * services here but none is started yet. If two definitions share a name, only the last stays in
   * the map.
   */
  public DirectoryMonitor2(DirectoryMonitor[] definitions, FileBackedObjectCache handler,
                           Timer timer, ThreadPoolExecutor executor) {

    Assert.notNull(handler);
    this.handler = handler;
    Assert.notNull(timer);
    this.timer = timer;
    Assert.notNull(executor);
    this.executor = executor;
    logger = Logger.getLogger(strings[3]);
    initMonitors(definitions);
    logInitialized();
  }

  /**
   * Fills the request with a fresh snapshot array; this is reached only while attached, between
   * start and stop.
   */
  public synchronized void handle(DirectoryMonitorsRequest event, EventContext ec) {
    event.setMonitors(getMonitors());
  }

  /**
   * Any service already under this name is stopped before its replacement is built and started, so
   * one name never has two services. A start failure is rethrown wrapped in a plain Exception
   * after the new service has been put in the map.
   */
  public synchronized void addMonitor(DirectoryMonitor monitor) throws Exception {

    try {
      DirectoryMonitorService2 existingService = monitors.remove(monitor.getName());

      if(existingService != null) {
        existingService.stop();
      }

      DirectoryMonitorService2 service = new DirectoryMonitorService2(monitor, handler, timer, executor);
      monitors.put(monitor.getName(), service);
      service.start(this);

      logMonitorAdded(monitor);
      new DirectoryMonitorUpdatedEvent(context, monitor).fire();
    } catch (Service.ServiceException e) {
      throw new Exception(e);
    }
  }

  public synchronized void removeMonitor(String monitorName) {

    // Unknown names are ignored. Otherwise the service is stopped and a deleted event carries its
    // definition.
    DirectoryMonitorService2 monitorService = monitors.remove(monitorName);

    if(monitorService != null) {
      monitorService.stop();
      logMonitorRemoved(monitorService.getMonitor());
      new DirectoryMonitorDeletedEvent(context, monitorService.getMonitor()).fire();
    }
  }

  public synchronized DirectoryMonitor[] getMonitors() {

    // A new array is built on each call and filled in the map's iteration order, so callers may
    // keep it.
    DirectoryMonitor[] result = new DirectoryMonitor[monitors.size()];
    int i = 0;

    for (DirectoryMonitorService2 service : monitors.values()) {
      result[i++] = service.getMonitor();
    }

    return result;
  }

  /**
   * Changes only the pool's upper bound; ThreadPoolExecutor throws IllegalArgumentException for a
   * value that is not positive or is below the core size.
   */
  public void setMaxThreads(int maxThreads) {
    executor.setMaximumPoolSize(maxThreads);
  }

  /**
   * Service callback that converts the entry's path to a File and fires a file-added event.
   */
  public void addListener(DirectoryMonitor monitor, FileEntry2 file) {
    new DirectoryMonitorFileAddedEvent(context, monitor, new File(file.getPath())).fire();
  }

  /**
   * Builds the changed event from the current entry's path.
   */
  public void addListener(DirectoryMonitor monitor, FileEntry2 prevFile, FileEntry2 currFile) {
    new DirectoryMonitorFileChangedEvent(context, monitor, new File(currFile.getPath())).fire();
  }

  public void removeListener(DirectoryMonitor monitor, FileEntry2 file) {
    new DirectoryMonitorFileDeletedEvent(context, monitor, new File(file.getPath())).fire();
  }

  /**
   * Fires a quota-exceeded event for the monitor.
   */
  public void startMonitoring(DirectoryMonitor monitor) {
    new DirectoryMonitorQuotaExceededEvent(context, monitor).fire();
  }

  @Override
  public String toString() {
    return strings[5] + monitors + strings[6] + executor + '}';
  }

  /**
   * Monitors start before the listener is attached, so requests are answered only once every
   * service is running. If a start fails, all services are stopped and the error propagates.
   */
  @Override
  protected void actualStart() throws Exception {
    startMonitors();
    logStarted();
    attachListener();
  }

  /**
   * Mirrors start in reverse: detaching first keeps requests from seeing a half-stopped set.
   */
  @Override
  protected void actualStop() {
    detachListener();
    stopMonitors();
    // shutdownNow interrupts running tasks and makes the shared executor reject later submissions.
    executor.shutdownNow();
    logStopped();
  }

  @Override
  protected void actualDispose() {
    logDisposed();
  }

  protected void attachListener() {
    context.attach(this, DirectoryMonitorsRequest.class);
  }

  protected void detachListener() {
    context.detach(this, DirectoryMonitorsRequest.class);
  }

  private void initMonitors(DirectoryMonitor[] definitions) {

    for (DirectoryMonitor definition : definitions) {
      DirectoryMonitorService2 service = new DirectoryMonitorService2(definition, handler, timer, executor);
      monitors.put(definition.getName(), service);
    }
  }

  /**
   * On the first ServiceException, every service in the map is stopped, not only those started so
   * far, before the error is rethrown.
   */
  private void startMonitors() throws Exception {

    try {
      for (DirectoryMonitorService2 service : monitors.values()) {
        service.start(this);
      }
    } catch (Service.ServiceException e) {
      stopMonitors();
      throw e;
    }
  }

  private void stopMonitors() {
    for (DirectoryMonitorService2 service : monitors.values()) {
      service.stop();
    }
  }

  private void logInitialized() {
    if(logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, strings[4]);
    }
  }

  /**
   * INFO logs the start with the context name, and CONFIG adds the full toString dump. The level
   * checks avoid building strings when logging is off.
   */
  private void logStarted() {
    if(logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, String.format(strings[8], context.getName()));
    }
    if(logger.isLoggable(Level.CONFIG)) {
      logger.log(Level.CONFIG, toString());
    }
  }

  private void logStopped() {
    if(logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, String.format(strings[7], context.getName()));
    }
  }

  private void logDisposed() {
    if(logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, strings[2]);
    }
  }

  private void logMonitorAdded(DirectoryMonitor monitor) {
    if(logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, strings[1] + monitor);
    }
  }

  private void logMonitorRemoved(DirectoryMonitor monitor) {
    if(logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, strings[0] + monitor);
    }
  }

  private static final String[] strings = {
    decodeStrings(toXorChars("")),
    decodeStrings(toXorChars("")),
    decodeStrings(toXorChars("")),
    decodeStrings(toXorChars("")),
    decodeStrings(toXorChars("")),
    decodeStrings(toXorChars("")),
    decodeStrings(toXorChars("")),
    decodeStrings(toXorChars("")),
    decodeStrings(toXorChars(""))
  };
  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if(chars.length < 2) {
      chars[0] ^= 0xe;
    }
    return chars;
  }

  private static String decodeStrings(char[] encoded)
  {
    int length = encoded.length;
    for(int i = 0; length > i; i++)
    {
      int key;
      switch (i % 5) {
        case 0:
          key = 63;
          break;
        case 1:
          key = 11;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 37;
          break;
        default:
          key = 14;
          break;
      }
      encoded[i] = (char) (encoded[i] ^ key);
    }

    return (new String(encoded)).intern();
  }

}
