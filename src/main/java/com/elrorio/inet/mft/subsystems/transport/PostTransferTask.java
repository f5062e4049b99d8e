/*
 * Checks a freshly transferred target file against the data loss prevention entries attached to
 * it, in two passes over shared state. apply first fills pendingRules with the enabled entries
 * whose rule resolves for the context's name, then tests each collected rule in order. File-name
 * rules are regex matches on the target name, while other rules search indexed content after
 * confirming access. Each match posts an event, and a disallowed match ends the check with an
 * exception named after the rule.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.events.DlpRuleMatchedEvent;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.NamedVfsException;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.inet.vfs.VfsOperationException2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFile;
import com.elrorio.inet.vfs.WrappedVfsException;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.MatcherFactory;

import java.util.Iterator;
import java.util.List;

public class PostTransferTask {

   /**
    * Shared by every task; a fresh matcher is built from the rule's expression on each file-name
    * check.
    */
   private static final MatcherFactory matcherFactory = new JDKMatcherFactory(0x02);

   private final EventContext context;
   private final FileSession file;
   private final VirtualFile target;
   private final DlpRuleService ruleStore;
   private final SearchingService indexer;
   /**
    * Rebuilt by collectRules on each apply; pairs each enabled entry with its resolved rule, in
    * the target's entry order.
    */
   private List<DlpAccessEntry> pendingRules;

   public PostTransferTask(
      EventContext context, FileSession file, VirtualFile target, DlpRuleService ruleStore,
      SearchingService indexer
   ) {
      Assert.notNull(context);
      this.context = context;
      Assert.notNull(file);
      this.file = file;
      Assert.notNull(target);
      this.target = target;
      Assert.notNull(ruleStore);
      this.ruleStore = ruleStore;
      Assert.notNull(indexer);
      this.indexer = indexer;
   }

   /**
    * When the content check fails for lack of access, indexFile is called for the target before
    * that same exception is rethrown.
    */
   public void apply() throws VfsException {
      prepareRules();
      try {
         applyRules();
      } catch (VfsOperationException2 e) {
         releaseLock();
         throw e;
      }
   }

   private void prepareRules() {
      collectRules();
   }

   private void collectRules() {
      boolean cond = TransportFileSystem.skipNotifications;
      pendingRules = CollectionTools.newLinkedList();
      // The target must be a VirtualLocalFile; any other VirtualFile fails here with
      // ClassCastException.
      VirtualLocalFile localFile = (VirtualLocalFile) target;
      Iterator<DataLossPrevention.Entry> i = localFile.getDataLossPrevention().getEntries().iterator();
      while (i.hasNext()) {
         DataLossPrevention.Entry entry = (DataLossPrevention.Entry) i.next();
         considerEntry(entry);
         // With the skipNotifications switch set, only the first entry is considered.
         if (cond) break;
      }
   }

   private void applyRules() throws VfsException {
      boolean cond = TransportFileSystem.skipNotifications;
      Iterator<DlpAccessEntry> i = pendingRules.iterator();
      while (i.hasNext()) {
         DlpAccessEntry access = (DlpAccessEntry) i.next();
         applyRule(access);
         // The same switch limits this to the first pending rule; otherwise the first denial
         // throws, so later rules are neither checked nor reported.
         if (cond) break;
      }
   }

   private void considerEntry(DataLossPrevention.Entry entry) {
      if (!entry.isEnabled()) {
         return;
      }
      DlpRule rule = findRule(entry);
      // Entries whose rule name has no rule for this context are dropped without notice.
      if (rule != null) {
         pendingRules.add(new DlpAccessEntry(rule, entry));
      }
   }

   private DlpRule findRule(DataLossPrevention.Entry entry) {
      return ruleStore.findRule(context.getName(), entry.getRuleName());
   }

   private void applyRule(DlpAccessEntry entry) throws VfsException {
      try {
         DlpRule rule = entry.rule;
         if (matchesRule(rule)) {
            boolean success = isAccessAllowed(entry.access);
            postMatchEvent(entry, success);
            requireAllowed(rule, success);
         }
      } catch (VfsOperationException e) {
         // VfsOperationException passes through unchanged; any other exception, such as one from
         // the matcher or indexer, becomes a WrappedVfsException.
         throw e;
      } catch (Exception e) {
         throw new WrappedVfsException(e);
      }
   }

   private boolean matchesRule(DlpRule rule) throws Exception {
      if (rule.getScope() == DlpRule.Scope.FILE_NAME) {
         return matchesFileName(rule);
      }
      // Content rules need an indexable target and never match any other target.
      if (target.isIndexable()) {
         // Access is confirmed before searching; a denial aborts with VfsOperationException2.
         ensureLocked();
         return matchesContent(rule);
      }
      return false;
   }

   private void ensureLocked() throws Exception {
      if (isLockUnavailable()) {
         throw new VfsOperationException2();
      }
   }

   private boolean isLockUnavailable() throws Exception {
      return !indexer.canAccessFile(context.getName(), file.account, target);
   }

   private void releaseLock() {
      indexer.indexFile(context, file.account, target);
   }

   private boolean matchesFileName(DlpRule rule) throws Exception {
      return matcherFactory.create(rule.getExpression()).matches(target.getName());
   }

   private boolean matchesContent(DlpRule rule) throws Exception {
      String searchString = rule.getExpression();
      String path = target.getPath();
      return indexer.canSearchAttribute(context.getName(), file.account, path, searchString);
   }

   private boolean isAccessAllowed(DataLossPrevention.Access accessLevel) {
      // ALLOW_ALL always yields true, and levels other than ALLOW_ALL and DENY_AD_HOC always yield
      // false.
      return accessLevel == DataLossPrevention.Access.ALLOW_ALL ||
         accessLevel == DataLossPrevention.Access.DENY_AD_HOC && !file.authenticated;
   }

   private void postMatchEvent(DlpAccessEntry entry, boolean success) {
      DlpRuleMatchedEvent event = new DlpRuleMatchedEvent(
         context.getName(), file.localAddress, file.remoteAddress, file.account, target, entry.rule.getName(), success
      );
      // Posted before requireAllowed, so denied matches are reported too, with success false.
      context.post(event);
   }

   private void requireAllowed(DlpRule rule, boolean success) throws NamedVfsException {
      if (!success) {
         throw new NamedVfsException(rule.getName());
      }
   }
}
