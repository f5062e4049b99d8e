/*
 * Builds a user's virtual file system from the account's own resource descriptors plus those of
 * each of its groups. The descriptors become entries tagged with their owning group name. The
 * entries are sorted by AccessPermissionsComparator and de-duplicated, then each is resolved into
 * a VirtualFile by a VirtualFileResolver bound to the user's credentials. The resolved files are
 * combined into a CompositeFileSystem, optionally with the root-or-empty path resource moved to
 * the front. Any failure during construction reaches the caller as AccountCreationException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CompositeFileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountResourceResolver implements FileFactory {

    private final EventContext                  context;
    /**
     * When true, the resolved list must contain a root-or-empty path resource, which is moved to
     * the front; creation fails if none survives resolution.
     */
    private final boolean                       reorderResources;
    private final Logger                              logger;
    private static final String[] strings;


    /**
     * Defaults to reordering, so accounts built through this constructor need a root-or-empty
     * resource.
     */
    public AccountResourceResolver(EventContext context) {
        this(context, true);
    }

    public AccountResourceResolver(EventContext context,
                                   boolean reorderResources) {
        Assert.notNull(context);
        this.context = context;
        this.reorderResources = reorderResources;
        this.logger = Logger.getLogger(strings[2]);
    }

    /**
     * The account's own login becomes the resolver's username, while the separate login argument
     * is passed on as the account login together with the password.
     */
    public VirtualFileSystem createFile(Account account, String login,
                                        Collection<Group> groups, String password) throws AccountCreationException {
        return createFile(account.getResources(), groups, account.getLogin(), login, password);
    }

    public VirtualFileSystem createFile(VirtualFileDescriptor[] descriptors, Collection<Group> groups,
                                        String username, String accountLogin, String accountPassword) throws AccountCreationException {
        try {
            Collection<VirtualFileEntry> entries = collectResources(descriptors, groups);
            VirtualFileResolver resolver = new VirtualFileResolver(context, username, accountLogin, accountPassword);
            Collection<VirtualFile> files = transformResources(entries, resolver);
            return new CompositeFileSystem(files);
        } catch (Throwable t) {
            throw new AccountCreationException(t);
        }
    }

    private Collection<VirtualFileEntry> collectResources(VirtualFileDescriptor[] resources, Collection<Group> groups) {
        boolean bl = BaseService.stopIterating;
        // The account's own resources get a null group name; group resources are appended after
        // them, in the order the groups collection iterates.
        List<VirtualFileEntry> collectedResources = Algorithms.copy(TransformIterator.iterator(resources, new FileEntryFactory(null)));
        for (Group group : groups) {
            FileEntryFactory resourceFactory = new FileEntryFactory(group.getName());
            Collection<VirtualFileEntry> groupEntries = Algorithms.copy(TransformIterator.iterator(group.getResources(), resourceFactory));
            collectedResources.addAll(groupEntries);
            if (!bl) continue;
            break;
        }
        // Collections.sort is stable, so entries the comparator ranks equal keep their
        // account-before-group order. The LinkedHashSet then keeps that order and drops later
        // equal entries, so the first-ranked copy of a repeated entry wins.
        Collections.sort(collectedResources, new AccessPermissionsComparator());
        return new LinkedHashSet<VirtualFileEntry>(collectedResources);
    }

    private Collection<VirtualFile> transformResources(Collection<VirtualFileEntry> collectedResources, VirtualFileResolver resolver) throws Exception {
        boolean bl = BaseService.stopIterating;
        List<VirtualFile> resolved = CollectionTools.newLinkedList();
        for (VirtualFileEntry entry : collectedResources) {
            addTransformed(entry, resolver, resolved);
            if (!bl) continue;
            break;
        }
        if (this.reorderResources) {
            moveDefaultFirst(resolved);
        }
        return resolved;
    }

    /**
     * An entry that fails to resolve is logged and left out, instead of aborting the whole file
     * system.
     */
    private void addTransformed(VirtualFileEntry resource, VirtualFileResolver resolver, List<VirtualFile> resolved) {
        try {
            resolved.add(resolver.resolve(resource));
        } catch (Exception t) {
            logError(t);
        }
    }

    /**
     * Moves the first root-or-empty file to index 0 and stops, e.g. paths /data, (empty), /logs
     * become (empty), /data, /logs. If none is found, including when the root entry was dropped by
     * a failed resolve, it throws, and createFile wraps that in AccountCreationException.
     */
    private void moveDefaultFirst(List<VirtualFile> files) throws Exception {
        boolean bl = BaseService.stopIterating;
        int i = 0;
        while (i < files.size()) {
            VirtualFile file = files.get(i);
            String path = file.getPath();
            if (PathTools.isRootOrEmpty(path)) {
                files.remove(i);
                files.add(0, file);
                return;
            }
            ++i;
            if (!bl) continue;
            break;
        }
        throw new Exception(strings[0]);
    }

    private void logError(Exception t) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, strings[1], t);
        }
    }

    // first step of decoding an obfuscated string constant
    private static char[] xorChars(String input) {
        char[] output = input.toCharArray();
        if (output.length < 2) {
            int n = 0;
            output[n] = (char)(output[n] ^ 59);
        }
        return output;
    }

    // second step: xor with a repeating five-character key
    private static String decrypt(char[] input) {
        int i = 0;
        for (int length = input.length; i < length; ++i) {
            char[] arrc = input;
            int n = i;
            arrc[n] = (char)(arrc[n] ^ (char)(i % 5 == 0 ? (char)'/' : (char)(i % 5 == 1 ? 'e' : (char)(i % 5 == 2 ? ')' : ((char)(i % 5 == 3 ? (char)'\u007f' : ';'))))));
        }
        return new String(input).intern();
    }

    static {
        strings = new String[]{decrypt(xorChars("")),
                decrypt(xorChars("")),
                decrypt(xorChars(""))};
    }
}
