/*
 * Declares two ways to build a VirtualFileSystem: from an array of file descriptors plus a name,
 * or from an existing Account. Each also takes groups, a key and a prefix, and reports failure as
 * AccountCreationException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileSystem;

import java.util.Collection;

public interface FileFactory {

    VirtualFileSystem createFile(VirtualFileDescriptor[] descriptors,
                                 Collection<Group> groups, String key,
                                 String name, String prefix) throws AccountCreationException;

    VirtualFileSystem createFile(Account account, String key, Collection<Group> groups,
                                 String prefix) throws AccountCreationException;

}
