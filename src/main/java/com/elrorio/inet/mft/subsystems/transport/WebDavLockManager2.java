/*
 * Keeps WebDAV locks in memory in a synchronized list. acquireLock adds a lock whose token joins a
 * fixed prefix and a random UUID. findLock prunes expired locks while looking up a path, and
 * releaseLock removes a lock.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.transport.web.storage.webdav.Depth;
import com.elrorio.inet.mft.transport.web.storage.webdav.Lock;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;

public class WebDavLockManager2 extends TransportFileSystem implements WebDavLockManager {
   /**
    * Locks are added with no check for an existing lock on the same path, so findLock returns the
    * earliest match.
    */
   private final Collection<Lock> locks = Collections.synchronizedList(new ArrayList<Lock>());
   
   private static final String tokenPrefix = decodeString(encodeChars(""));

   public WebDavLockManager2(EventContext context, String realm, DlpRuleService ruleStore, SearchingService indexer) {
      super(context, realm, ruleStore, indexer);
   }

   public Lock findLock(FileSession session, String path) {
      boolean cond = FileVisitor.abortRequested;
      Iterator<Lock> i = locks.iterator();
      while (i.hasNext()) {
         Lock lock = (Lock) i.next();
         if (lock.timeout.isExceeded()) {
            i.remove();
            if (!cond) continue;
         }
         if (lock.path.equals(path)) {
            return lock;
         }
         // With abortRequested set, only the first lock is examined: if expired it is removed yet
         // still compared by path, then the loop stops.
         if (cond) break;
      }
      return null;
   }

   public Lock acquireLock(FileSession session, String path, Depth depth) throws VfsException {
      Lock lock = new Lock(path, tokenPrefix + UUID.randomUUID(), depth);
      locks.add(lock);
      return lock;
   }

   public boolean releaseLock(FileSession session, Lock lock) throws VfsException {
      // True only when the lock was in the list and got removed.
      return locks.remove(lock);
   }
   
   // First step of decoding an obfuscated string constant.
   private static char[] encodeChars(String v) {
       char[] chars = v.toCharArray();
       if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 0x3C);
       }
       return chars;
     } 
     
     // Second step: XORs every character with a repeating five-value key.
     private static String decodeString(char[] str) {
       int length = str.length; for (int i = 0; length > i; i++) { char[] buffer = str; int k = i; char ch = buffer[k];
         int key = 0; switch (i % 5) {
         case 0:  key = 109; break;
         case 1:  key = 14; break;
         case 2:  key = 45; break;
         case 3:  key = 119; break;
         default: key = 60;
         }  buffer[k] = ((char)(ch ^ key));
       }
       // intern returns the pooled instance, so equal results share one String.
       return new String(str).intern();
     }
}
