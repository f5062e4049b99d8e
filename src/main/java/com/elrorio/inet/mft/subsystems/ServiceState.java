/*
 * Service type that builds, for each context, a file-backed account and group store in a directory
 * taken from a FileStoreServiceDescriptor. createService resolves the descriptor's directory by
 * applying the working-directory replacer and then the context-specific path replacer. It creates
 * that directory and wraps the accounts and groups files, with their codecs, in an
 * AccountGroupService. After startup, postStarting resolves the other registered contexts the same
 * way and rejects a descriptor whose directory matches another one, ignoring case.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Map;

public class ServiceState
extends BaseService {
    private final String accountsFileName;
    private final DataCodec<Account[]> accountsCodec;
    private final String groupsFileName;
    private final DataCodec<Group[]> groupsCodec;
    public static int suppressChecks;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    /**
     * All four file names and codecs are required; each Assert runs before its field is set.
     */
    public ServiceState(String name, DataFileProvider dataFileProvider, String accountsFileName, DataCodec<Account[]> accountsCodec, String groupsFileName, DataCodec<Group[]> groupsCodec) {
        super(STRINGS[0], name, dataFileProvider);
        Assert.notNull(accountsFileName);
        this.accountsFileName = accountsFileName;
        Assert.notNull(accountsCodec);
        this.accountsCodec = accountsCodec;
        Assert.notNull(groupsFileName);
        this.groupsFileName = groupsFileName;
        Assert.notNull(groupsCodec);
        this.groupsCodec = groupsCodec;
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares the exact class, so subclasses of FileStoreServiceDescriptor are not supported.
        return FileStoreServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        FileStoreServiceDescriptor fileStoreDescriptor = (FileStoreServiceDescriptor)descriptor;
        // Replacers run in order, working directory first, then the path replacer bound to this
        // context's name, so one descriptor can resolve to different directories for different
        // contexts.
        String evaluatedPath = (String)ReplacerFactory.workingDirReplacer().then(ReplacerFactory.pathReplacer(context.getName())).evaluate(fileStoreDescriptor.getDirectory());
        File directory = this.ensureDirectory(new File(evaluatedPath));
        // Both files sit side by side in the resolved directory; the codecs decide how their
        // arrays are read and written.
        return new AccountGroupService(new ComponentFile<Account[]>(new FileSource(new File(directory, this.accountsFileName)), this.accountsCodec), new ComponentFile<Group[]>(new FileSource(new File(directory, this.groupsFileName)), this.groupsCodec));
    }

    @Override
    protected void postStarting(EventContext context, ServiceDescriptor descriptor) throws Exception {
        // The static flag is read once before the scan; when it is non-zero, only the first entry
        // other than this descriptor is compared.
        int checkFlag = ServiceState.suppressChecks;
        // The parent's postStarting runs before the check, so a clash is raised only after it
        // completes.
        super.postStarting(context, descriptor);
        FileStoreServiceDescriptor fileStoreDescriptor = (FileStoreServiceDescriptor)descriptor;
        String evaluatedPathToSet = (String)ReplacerFactory.workingDirReplacer().then(ReplacerFactory.pathReplacer(context.getName())).evaluate(fileStoreDescriptor.getDirectory());
        // no two file stores may resolve to the same directory
        for (Map.Entry serviceEntry : this.services.entrySet()) {
            String entryContextName = (String)serviceEntry.getKey();
            // Each services value is a Pair whose first element is taken as that context's
            // descriptor.
            FileStoreServiceDescriptor entryDescriptor = (FileStoreServiceDescriptor)((Pair)serviceEntry.getValue()).getFirst();
            // The identity skip keeps the descriptor from clashing with its own entry; each other
            // entry's path is resolved with that entry's own context name.
            if (entryDescriptor == descriptor) continue;
            String entryEvaluatedPath = (String)ReplacerFactory.workingDirReplacer().then(ReplacerFactory.pathReplacer(entryContextName)).evaluate(entryDescriptor.getDirectory());
            // Case-insensitive, so contexts resolving to C:\Data\Store and c:\data\store clash;
            // the message carries the other entry's unresolved directory setting.
            if (entryEvaluatedPath.equalsIgnoreCase(evaluatedPathToSet)) {
                throw new Exception(String.format(STRINGS[1], entryDescriptor.getDirectory()));
            }
            if (checkFlag != 0) break;
        }
    }

    /**
     * Returns the File given back by FileTools.createDirectory, which createService uses as the
     * parent of both data files.
     */
    private File ensureDirectory(File directory) throws Exception {
        return FileTools.createDirectory(directory);
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x57);
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            chars[index] = (char)(chars[index] ^ (index % 5 != 0 ? (index % 5 == 1 ? '+' : (index % 5 == 2 ? 'x' : (index % 5 == 3 ? 'W' : 'W'))) : '!'));
            index++;
        }
        return new String(chars).intern();
    }
}
