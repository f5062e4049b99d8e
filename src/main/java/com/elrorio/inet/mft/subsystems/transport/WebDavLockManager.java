/*
 * Extends a file system provider with per-session WebDAV locks: look up the lock on a path,
 * acquire one at a given depth, and release a held lock.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.transport.web.storage.webdav.Depth;
import com.elrorio.inet.mft.transport.web.storage.webdav.Lock;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VfsException;

public interface WebDavLockManager extends FileSystemProvider {

	Lock findLock(FileSession session, String path);

	Lock acquireLock(FileSession session, String path, Depth depth) throws VfsException;

	boolean releaseLock(FileSession session, Lock lock) throws VfsException;
}
