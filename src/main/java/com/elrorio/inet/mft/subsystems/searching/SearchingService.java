/*
 * Keeps a search index in step with a file-transfer server's accounts, groups and files, and
 * answers search, file-list, parameter-map and access queries against that index. On start it
 * loads its configuration, falling back to the default, builds a thread pool, posts a ClassRequest
 * and attaches its request and domain handlers to the service context. Each created domain then
 * gets the per-domain account, group and file event bindings. Event handlers turn changes into
 * tasks submitted to the shared executor, while queries run on the caller's thread. A
 * configuration change rewrites the file, replaces the executor and reschedules periodic
 * re-indexing.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.ClassRequest;
import com.elrorio.inet.mft.ActionRequest;
import com.elrorio.inet.mft.ActionRequestHandler;
import com.elrorio.inet.mft.AccountFileListRequest;
import com.elrorio.inet.mft.AccountFileListRequestHandler;
import com.elrorio.inet.mft.ParameterMapRequest;
import com.elrorio.inet.mft.ParameterMapRequestHandler;
import com.elrorio.inet.mft.SearchRequest;
import com.elrorio.inet.mft.SearchRequestHandler;
import com.elrorio.inet.mft.SearchingConfigRequest;
import com.elrorio.inet.mft.SearchingServiceConfigurationRequest;
import com.elrorio.inet.mft.SearchingServiceConfigurationRequestHandler;
import com.elrorio.inet.mft.ServerRequestHandlerExt;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.events.SearchingServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Collection;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance serves as the handler for every request and event type listed here, so attaching
 * and detaching always pass this object, cast to the request or event handler interface the
 * context expects.
 */
@SuppressWarnings("ProhibitedExceptionDeclared")
public class SearchingService extends AbstractService<EventContext> implements ServerRequestHandlerExt, SearchingServiceConfigurationRequestHandler, ActionRequestHandler,
  SearchRequestHandler, AccountFileListRequestHandler, ParameterMapRequestHandler, DomainCreatedEvent.Handler, DomainDeletedEvent.Handler, AccountUpdatedEvent.Handler,
  AccountDeletedEvent.Handler, GroupUpdatedEvent.Handler, GroupDeletedEvent.Handler, FileUploadEvent.Handler, FileDeleteEvent.Handler, FileRenameEvent.Handler,
  DirectoryDeleteEvent.Handler {
    public static int counter;

  /**
   * Persistent store for the configuration; read once at start and rewritten before each accepted
   * configuration change.
   */
  private final DataFile<SearchingServiceConfiguration> configFile;
  /**
   * Fallback used when the configuration file cannot be read or fails to parse.
   */
  private final SearchingServiceConfiguration defaultConfiguration;
  /**
   * Package-visible so the task classes constructed with this service can reach the index
   * directly.
   */
  final SearchIndex index;
  final Logger logger;
  /**
   * Replaced wholesale by createExecutor; read under the instance lock by submitTask and the
   * thread-count getters.
   */
  private ThreadPoolExecutor executor;
  /**
   * Null until actualStart runs loadConfiguration, so event handlers that read it depend on start
   * having completed.
   */
  private SearchingServiceConfiguration configuration;
  /**
   * Held only so cancelIndexing can cancel it; null when no periodic re-indexing is configured.
   */
  private TimerTask indexingTask;
  /**
   * Set only after actualStart gets past posting the ClassRequest; actualStop uses it to decide
   * how many handlers were attached and must be detached.
   */
  private boolean running;
  // Flow-control flag: when non-zero, group loops end after one pass and stopping also detaches the configuration handlers
  public static int loopBreakFlag;
  private static final String[] MESSAGES = {decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))};

  /**
   * Each argument is checked for null before it is stored, so a null fails here rather than on
   * first use.
   */
  public SearchingService(DataFile<SearchingServiceConfiguration> configFile, SearchingServiceConfiguration defaultConfiguration, SearchIndex index) {
    Assert.notNull(configFile);
    this.configFile = configFile;
    Assert.notNull(defaultConfiguration);
    this.defaultConfiguration = defaultConfiguration;
    Assert.notNull(index);
    this.index = index;
    // The logger is created before logConstruction because the logging helpers all test it for the
    // enabled level.
    logger = Logger.getLogger(MESSAGES[17]);
    logConstruction();
  }

  @Override
  public synchronized void handleServerExt(final SearchingConfigRequest req, final EventContext ctx) throws RequestException {
	
    // Hands back the live configuration object under the instance lock, so the caller sees
    // whichever configuration the last completed set request installed.
    req.setConfiguration(configuration);
	
  }

  /**
   * Saves the new configuration, recreates the backing thread pool and reschedules the re-indexing task if this service is currently active.
   * Then posts a configuration change event in the service's context.
   *
   * @param req The <code>SearchingServiceConfigurationRequest</code> that holds the new configuration of the service
   * @param ctx The <code>EventContext</code> of the request
   * @throws com.elrorio.util.event.Request.RequestException Whenever any error occurs as the service is receiving the configuration changes
   */
  public synchronized void handleSetConfigurationRequest(SearchingServiceConfigurationRequest req, EventContext ctx) throws RequestException {
    SearchingServiceConfiguration cfg = req.getConfiguration();
    logConfigurationChange(cfg);
    // The write comes first: if saveConfiguration throws, the catch wraps the error and the
    // in-memory configuration, executor and schedule stay as they were.
    try {
      saveConfiguration(cfg);
      configuration = cfg;
      // The executor is rebuilt so a changed maximum thread count takes effect for tasks submitted
      // from now on.
      createExecutor();
      // Re-indexing is rescheduled only while running, because a service whose start failed has no
      // indexing task and only its configuration handlers attached.
      if (running) {
        scheduleIndexing();
      }
      context.post(new SearchingServiceConfigurationChangedEvent(configuration));
    }
    catch (Exception e) {
      throw new RequestException(req, e);
    }
  }

  public void handle(ActionRequest req, EventContext ctx) throws RequestException {
    logRebuildRequested();
    // The rebuild runs on the executor, so this returns as soon as the task is queued rather than
    // when re-indexing ends.
    submitTask(new ReindexTask2(this));
  }

  public void handleSearchRequest(SearchRequest req, EventContext ctx) throws RequestException {
    // The flag is read once on entry so a change during the loop cannot alter how many groups are
    // searched for this request.
    int flag = loopBreakFlag;
    logSearchRequest(req);
    try {
      FilePathQuery exactFolderQuery = new FilePathQuery(req.getName(), req.getFolder());
      // The account's own folder is searched first; the returned collection is then extended in
      // place, so the index must return a modifiable collection.
      Collection results = index.search(exactFolderQuery, req.getQuery());
      for (Group group : req.getGroups()) {
        NamedPathQuery groupFolderQuery = new NamedPathQuery(req.getName(), group.getName());
        // Group matches are appended to the account matches, so a file visible both ways can
        // appear more than once in the result.
        results.addAll(index.search(groupFolderQuery, req.getQuery()));
        if (flag != 0) {
          break;
        }
      }
      req.setMatches(results);
    }
    catch (Throwable e) {
      throw new RequestException(req, e);
    }
  }

  public void handle(AccountFileListRequest req, EventContext ctx) throws RequestException {
    try {
      FilePathQuery exactFolderQuery = new FilePathQuery(req.getName(), req.getAccount().getLogin());
      // Lists only entries under the account's own folder query below the requested root; group
      // folders are not consulted here.
      req.setFiles(index.listEntries(exactFolderQuery, req.getRoot()));
    }
    catch (Throwable e) {
      throw new RequestException(req, e);
    }
  }

  public void handle(ParameterMapRequest req, EventContext ctx) throws RequestException {
    try {
      FilePathQuery query = new FilePathQuery(req.getName(), req.getValue());
      req.addParameters(index.getTermCounts(query));
    }
    catch (IndexException e) {
      throw new RequestException(req, e);
    }
  }

  public synchronized void handle(DomainCreatedEvent ev, EventContext ctx) {
    // Binding these eight event types on the new domain's context is what routes that domain's
    // account, group and file changes to the handlers below; domains created before this service
    // attached its DomainCreatedEvent handler get no bindings.
    EventContext domainCtx = ev.getDomain();
    domainCtx.bind(AccountUpdatedEvent.class, this);
    domainCtx.bind(AccountDeletedEvent.class, this);
    domainCtx.bind(GroupUpdatedEvent.class, this);
    domainCtx.bind(GroupDeletedEvent.class, this);
    domainCtx.bind(FileUploadEvent.class, this);
    domainCtx.bind(FileDeleteEvent.class, this);
    domainCtx.bind(FileRenameEvent.class, this);
    domainCtx.bind(DirectoryDeleteEvent.class, this);
  }

  public synchronized void handle(DomainDeletedEvent ev, EventContext ctx) {
    int flag = loopBreakFlag;
    EventContext domainCtx = ev.getDomain();
    // Unbinds exactly the eight types bound in the DomainCreatedEvent handler, so no further
    // events from the removed domain reach this service.
    domainCtx.unbind(AccountUpdatedEvent.class, this);
    domainCtx.unbind(AccountDeletedEvent.class, this);
    domainCtx.unbind(GroupUpdatedEvent.class, this);
    domainCtx.unbind(GroupDeletedEvent.class, this);
    domainCtx.unbind(FileUploadEvent.class, this);
    domainCtx.unbind(FileDeleteEvent.class, this);
    domainCtx.unbind(FileRenameEvent.class, this);
    domainCtx.unbind(DirectoryDeleteEvent.class, this);
    logDomainDeleted(domainCtx.getName());
    // The ResultNotifier is queued with a StringQuery on the whole domain name, unlike account and
    // group deletions, which use folder-specific queries.
    submitTask(new ResultNotifier(this, new StringQuery(domainCtx.getName())));
    if (flag != 0) {
      AbstractEvent.flowFlag = !AbstractEvent.flowFlag;
    }
  }

  public void handle(AccountUpdatedEvent ev) {
    // Both the configuration switch and a change in the account's paths are required; an update
    // that leaves paths unchanged submits no task.
    if (configuration.isUpdateAccountIndexUponUpdating() && ev.accountsPathsChanged()) {
      logAccountIndexing(ev.getDomainName(), ev.getLogin());
      try {
        AccountSearchProcedure indexingProcedure = new AccountSearchProcedure(this, ev.getDomainName(), new AccountResourceResolver(ev.getContext()));
        Account account = ev.getAccount();
        submitTask(new EvaluationTask(this, indexingProcedure, account));
      }
      catch (Throwable throwable) {
        logAccountIndexingFailure(throwable, ev.getDomainName(), ev.getLogin());
      }
    }
  }

  public void handle(AccountDeletedEvent ev) {
    logAccountDeleted(ev.getDomainName(), ev.getLogin());
    // Removal is delegated to a queued ResultNotifier built on the account's folder query, the
    // same query shape used for indexing and searching that account.
    submitTask(new ResultNotifier(this, new FilePathQuery(ev.getDomainName(), ev.getLogin())));
  }

  public void handle(GroupUpdatedEvent ev) {
    if (!configuration.isUpdateGroupIndexUponUpdating()) {
      return;
    }
    logGroupIndexing(ev.getDomainName(), ev.getGroupName());
    try {
      // Mirrors the account path: the group procedure is built with a resolver over the event's
      // context and run for the updated group on the executor.
      GroupIndexingProcedure task = new GroupIndexingProcedure(this, ev.getDomainName(), new AccountResourceResolver(ev.getContext()));
      Group group = ev.getGroup();
      submitTask(new GroupEvaluationTask(this, task, group));
    }
    catch (Throwable throwable) {
      logGroupIndexingFailure(throwable, ev.getDomainName(), ev.getGroupName());
    }
  }

  public void handle(GroupDeletedEvent ev) {
    logGroupDeleted(ev.getDomainName(), ev.getGroupName());
    // Group deletion uses NamedPathQuery, the same query type that searches and access checks use
    // for group folders.
    submitTask(new ResultNotifier(this, new NamedPathQuery(ev.getDomainName(), ev.getGroupName())));
  }

  public void handle(FileUploadEvent ev) {
    if (!configuration.isUpdateFileIndexUponUpload()) {
      return;
    }
    EventContext domainCtx = ev.getContext();
    VirtualFile file = ev.getFile();
    Account account = ev.getAccount();
    // The upload switch is checked before the file, so with the switch off even indexable files
    // are skipped without logging.
    if (!file.isIndexable()) {
      return;
    }
    logFileIndexing(ev.getContext().getName(), ev.getUsername(), file);
    submitTask(new SearchTask(this, domainCtx, account, file, new AccountResourceResolver(domainCtx, false)));
  }

  public void handle(FileDeleteEvent ev) {
    EventContext domainCtx = ev.getContext();
    VirtualFile file = ev.getFile();
    Account account = ev.getAccount();
    try {
      // removeFileIndex itself ignores non-indexable files and null accounts, so this handler
      // needs no checks of its own.
      removeFileIndex(file, account, domainCtx);
    }
    catch (Throwable throwable) {
      logFileIndexingFailure(throwable, domainCtx.getName(), account.getLogin(), file);
    }
  }

  public void handle(FileRenameEvent ev) {
    if (!configuration.isUpdateFileIndexUponRename()) {
      return;
    }
    EventContext domainCtx = ev.getContext();
    VirtualFile source = ev.getFile();
    VirtualFile destination = ev.getDestination();
    Account account = ev.getAccount();
    // A rename with no account is dropped before logging, since every index query here is keyed by
    // the account login.
    if (account == null) {
      return;
    }
    logFileRenamed(domainCtx.getName(), account.getLogin(), source);
    try {
      // The old path is removed before the new one is indexed; each side is checked separately, so
      // renaming to a non-indexable name only removes.
      if (source.isIndexable()) {
        removeFileIndex(source, account, domainCtx);
      }
      if (destination.isIndexable()) {
        submitTask(new SearchTask(this, domainCtx, account, destination, new AccountResourceResolver(domainCtx, false)));
      }
    }
    catch (Throwable throwable) {
      logFileRenameFailure(throwable, domainCtx.getName(), account.getLogin(), source);
    }
  }

  public void handle(DirectoryDeleteEvent ev) {
    EventContext domainCtx = ev.getContext();
    VirtualFile file = ev.getFile();
    Account account = ev.getAccount();
    try {
      // A deleted directory is handled like a deleted file: one removal task for its own path
      // under the account's folder query.
      removeFileIndex(file, account, domainCtx);
    }
    catch (Throwable throwable) {
      logFileIndexingFailure(throwable, domainCtx.getName(), account.getLogin(), file);
    }
  }

  EventContext getEventContext() {
    return context;
  }

  public synchronized SearchingServiceConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Requires the executor to exist, which it does only after actualStart or a configuration change
   * has run createExecutor.
   */
  public synchronized int getActiveThreadCount() {
    return executor.getActiveCount();
  }

  public synchronized long getQueuedTaskCount() {
    // Counts tasks waiting in the executor's queue, not those currently running.
    return executor.getQueue().size();
  }

  public boolean canAccessFile(String domain, Account account, VirtualFile file) throws Exception {
    int flag = loopBreakFlag;
    // Access is granted by the first index that holds the file: the account's own folder, then
    // each group in the order getGroups returns. For groups a and b with the file indexed only
    // under b, the account check and group a fail and group b returns true.
    if (index.isIndexed(new FilePathQuery(domain, account.getLogin()), file)) {
      return true;
    }
    else {
      for (String groupName : account.getGroups()) {
        if (index.isIndexed(new NamedPathQuery(domain, groupName), file)) {
          return true;
        }
        if (flag != 0) {
          break;
        }
      }
      return false;
    }
  }

  public void indexFile(EventContext ctx, Account account, VirtualFile file) {
    logFileIndexing(ctx.getName(), account.getUsername(), file);
    // Queued like an upload, but without the configuration switch or indexable check that the
    // upload handler applies.
    submitTask(new SearchTask(this, ctx, account, file, new AccountResourceResolver(ctx, false)));
  }

  public boolean canSearchAttribute(String domain, Account account, String name, String value) throws Exception {
    int flag = loopBreakFlag;
    // Same order as canAccessFile: the account query is tried first, then each group, and the
    // first true result from index.rename ends the search.
    if (index.rename(new FilePathQuery(domain, account.getLogin()), name, value)) {
      return true;
    }
    else {
      for (String groupName : account.getGroups()) {
        if (index.rename(new NamedPathQuery(domain, groupName), name, value)) {
          return true;
        }
        if (flag != 0) {
          break;
        }
      }
      return false;
    }
  }

  public void indexFileKeywords(String domain, Account account, VirtualFile file, Set<String> keywordList) throws Exception {
    FilePathQuery accountFolderQuery = new FilePathQuery(domain, account.getLogin());
    // Runs on the caller's thread rather than the executor, so index errors propagate to the
    // caller and the keywords are stored only under the account folder, not under any group.
    index.index(accountFolderQuery, file, keywordList);
  }

  @Override
  public String toString() {
    // Also used by logConstruction, when configuration is still null and so is appended as the
    // text null.
    StringBuilder sb = new StringBuilder(MESSAGES[22]);
    sb.append(configFile).append(MESSAGES[20])
      .append(defaultConfiguration).append(MESSAGES[19])
      .append(configuration).append(MESSAGES[21])
      .append(index).append('}');
    return sb.toString();
  }

  @Override
  protected void actualStart() throws Exception {
    try {
      // The configuration must be loaded before createExecutor, which reads the maximum thread
      // count from it.
      loadConfiguration();
      createExecutor();
      // If this post fails with a RequestException, running stays false and only the configuration
      // handlers are attached below, so the configuration can still be read and changed.
      context.post(new ClassRequest(getClass()));
      running = true;
      logStarted();
      // Handlers are attached after running is set, so a configuration request arriving at once
      // will also reschedule indexing.
      attachHandlers();
      scheduleIndexing();
    }
    catch (RequestException e) {
      logStartFailure();
      attachConfigurationHandlers();
    }
  }

  @Override
  protected void actualStop() {
    if (running) {
      running = false;
      // detachHandlers also removes the configuration handlers, matching attachHandlers.
      detachHandlers();
      cancelIndexing();
      // shutdown lets queued tasks finish but accepts no new ones; a later submitTask would be
      // rejected by the executor.
      executor.shutdown();
      if (loopBreakFlag != 0) {
        detachConfigurationHandlers();
      }
    }
    else {
      // A service that never got running has only the configuration handlers attached, so only
      // those are removed.
      detachConfigurationHandlers();
    }
    logStopped();
  }

  @Override
  protected void actualDispose() {
    logDisposed();
  }

  private void attachHandlers() {
    attachConfigurationHandlers();
    context.attach((Request.RequestHandler) this, ActionRequest.class);
    context.attach((Request.RequestHandler) this, SearchRequest.class);
    context.attach((Request.RequestHandler) this, AccountFileListRequest.class);
    context.attach((Request.RequestHandler) this, ParameterMapRequest.class);
    context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
    context.attach((Event.EventHandler) this, DomainDeletedEvent.class);
  }

  private void attachConfigurationHandlers() {
    context.attach((Request.RequestHandler) this, SearchingConfigRequest.class);
    context.attach((Request.RequestHandler) this, SearchingServiceConfigurationRequest.class);
  }

  private void detachHandlers() {
    detachConfigurationHandlers();
    context.detach((Request.RequestHandler) this, ActionRequest.class);
    context.detach((Request.RequestHandler) this, SearchRequest.class);
    context.detach((Request.RequestHandler) this, AccountFileListRequest.class);
    context.detach((Request.RequestHandler) this, ParameterMapRequest.class);
    context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
    context.detach((Event.EventHandler) this, DomainDeletedEvent.class);
  }

  private void detachConfigurationHandlers() {
    context.detach((Request.RequestHandler) this, SearchingConfigRequest.class);
    context.detach((Request.RequestHandler) this, SearchingServiceConfigurationRequest.class);
  }

  private void loadConfiguration() {
    // An unreadable file is not an error: the default is used and only a CONFIG message is logged.
    if (!configFile.readAllowed()) {
      logConfigurationUnreadable();
      configuration = defaultConfiguration;
      return;
    }
    try {
      configuration = configFile.read();
    }
    catch (Throwable e) {
      logLoadFailure(e);
      configuration = defaultConfiguration;
    }
  }

  private void saveConfiguration(SearchingServiceConfiguration configuration) throws Exception {
    configFile.write(configuration);
  }

  private void createExecutor() {
    ThreadFactory threadFactory = NamedThreadFactory.daemonsFactory(MESSAGES[16]);
    // Threads come from a daemon factory, so pending indexing work does not keep the JVM alive;
    // idle threads above the single core thread end after 60 seconds.
    executor = new ThreadPoolExecutor(1, configuration.getMaxThreadCount(), 60, TimeUnit.SECONDS, new LinkedBlockingQueue<
      Runnable>(), threadFactory);
  }

  /**
   * Locked so a submission never races the executor replacement done in the synchronized
   * configuration handler.
   */
  private synchronized void submitTask(Runnable task) {
    executor.submit(task);
  }

  private void scheduleIndexing() {
    cancelIndexing();
    // A null period disables periodic re-indexing; any previous task has already been cancelled
    // above.
    Long delay = configuration.getIndexingPeriod();
    if (delay != null) {
      indexingTask = new ReindexTask(this, delay);
    }
  }

  private void cancelIndexing() {
    // Safe to call repeatedly: the field is cleared after cancelling, so a second call does
    // nothing.
    if (indexingTask != null) {
      indexingTask.cancel();
      indexingTask = null;
    }
  }

  private void removeFileIndex(VirtualFile file, Account account, EventContext ctx) throws Exception {
    // Non-indexable files were never indexed, and without an account there is no login to build
    // the folder query from.
    if (!file.isIndexable() || account == null) {
      return;
    }
    logFileDeleted(ctx.getName(), account.getLogin(), file);
    // Removal runs as an IndexTask on the executor, keyed by the account's folder query within the
    // domain.
    submitTask(new IndexTask(this, new FilePathQuery(ctx.getName(), account.getLogin()), file));
  }

  private void logConstruction() {
    // Every logging helper checks the level first so message formatting is skipped when the level
    // is disabled.
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, MESSAGES[12]);
    }
    if (logger.isLoggable(Level.CONFIG)) {
      logger.log(Level.CONFIG, toString());
    }
  }

  private void logStarted() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, MESSAGES[25]);
    }
    if (logger.isLoggable(Level.CONFIG)) {
      logger.log(Level.CONFIG, MESSAGES[26] + configuration);
    }
  }

  private void logStopped() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, MESSAGES[13]);
    }
  }

  private void logDisposed() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, MESSAGES[6]);
    }
  }

  private void logStartFailure() {
    if (logger.isLoggable(Level.CONFIG)) {
      String msg = String.format(MESSAGES[1]);
      logger.log(Level.CONFIG, msg);
    }
  }

  private void logConfigurationUnreadable() {
    if (logger.isLoggable(Level.CONFIG)) {
      logger.log(Level.CONFIG, MESSAGES[7]);
    }
  }

  private void logLoadFailure(Throwable throwable) {
    if (logger.isLoggable(Level.WARNING)) {
      logger.log(Level.WARNING, MESSAGES[15], throwable);
    }
  }

  private void logDomainDeleted(String domain) {
    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, String.format(MESSAGES[0], domain));
    }
  }

  private void logConfigurationChange(SearchingServiceConfiguration config) {
    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, MESSAGES[10] + config);
    }
  }

  private void logAccountIndexing(String domain, String login) {
    if (logger.isLoggable(Level.FINE)) {
      // Format arguments are passed login first, then domain.
      String msg = String.format(MESSAGES[3], login, domain);
      logger.log(Level.FINE, msg);
    }
  }

  private void logAccountIndexingFailure(Throwable throwable, String domain, String login) {
    if (logger.isLoggable(Level.WARNING)) {
      String msg = String.format(MESSAGES[9], login, domain);
      logger.log(Level.WARNING, msg, throwable);
    }
  }

  private void logAccountDeleted(String domain, String login) {
    if (logger.isLoggable(Level.FINE)) {
      String msg = String.format(MESSAGES[8], login, domain);
      logger.log(Level.FINE, msg);
    }
  }

  private void logGroupIndexing(String domain, String groupName) {
    if (logger.isLoggable(Level.FINE)) {
      String msg = String.format(MESSAGES[4], groupName, domain);
      logger.log(Level.FINE, msg);
    }
  }

  private void logGroupIndexingFailure(Throwable throwable, String domain, String groupName) {
    if (logger.isLoggable(Level.WARNING)) {
      String msg = String.format(MESSAGES[5], groupName, domain);
      logger.log(Level.WARNING, msg, throwable);
    }
  }

  private void logGroupDeleted(String domain, String groupName) {
    if (logger.isLoggable(Level.FINE)) {
      String msg = String.format(MESSAGES[11], groupName, domain);
      logger.log(Level.FINE, msg);
    }
  }

  private void logFileIndexing(String domain, String login, VirtualFile file) {
    if (logger.isLoggable(Level.FINE)) {
      // File messages take the path, then the login, then the domain, in that order.
      String msg = String.format(MESSAGES[28], file.getPath(), login, domain);
      logger.log(Level.FINE, msg);
    }
  }

  private void logFileDeleted(String domain, String account, VirtualFile file) {
    if (logger.isLoggable(Level.FINE)) {
      String msg = String.format(MESSAGES[2], file.getPath(), account, domain);
      logger.log(Level.FINE, msg);
    }
  }

  private void logFileIndexingFailure(Throwable throwable, String domain, String account, VirtualFile file) {
    if (logger.isLoggable(Level.WARNING)) {
      String msg = String.format(MESSAGES[27],
          file.getPath(), account, domain);
      logger.log(Level.WARNING, msg, throwable);
    }
  }

  private void logFileRenamed(String domain, String account, VirtualFile file) {
    if (logger.isLoggable(Level.FINE)) {
      String msg = String.format(MESSAGES[14], file.getPath(), account, domain);
      logger.log(Level.FINE, msg);
    }
  }

  private void logFileRenameFailure(Throwable throwable, String domain, String account, VirtualFile file) {
    if (logger.isLoggable(Level.WARNING)) {
      String msg = String.format(MESSAGES[18],
          file.getPath(), account, domain);
      logger.log(Level.WARNING, msg, throwable);
    }
  }

  private void logRebuildRequested() {
    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, MESSAGES[24]);
    }
  }

  private void logSearchRequest(SearchRequest req) {
    if (logger.isLoggable(Level.FINER)) {
      // Logged at FINER because this runs on every search request.
      String msg = String.format(MESSAGES[23], req.getFolder(), req.getName(), req.getQuery());
      logger.log(Level.FINER, msg);
    }
  }

  /**
   * Only an array shorter than two characters is altered, by XOR with 7 on its first character;
   * longer arrays are returned as they came.
   */
  private static char[] decodeChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 7;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      // Each character is XOR'd with a mask chosen by its position, and the result is interned so
      // equal strings share one instance.
      chars[i] ^= getMask(i);
    }
    return new String(chars).intern();
  }

  private static int getMask(int charPos) {
    // The mask repeats every five positions; for example position 7 gives 7 % 5 = 2 and so mask
    // 0x38, the same as position 2.
    switch (charPos % 5) {
      case 0:
        return 0x5F;
      case 1:
        return 0x41;
      case 2:
        return 0x38;
      case 3:
        return 0x03;
      case 4:
      default:
        return 0x07;
    }
  }
}
