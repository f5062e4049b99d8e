/*
 * BaseService subclass that builds FileDataStoreService instances from
 * FileRecordStoreServiceDescriptor settings. createService expands the descriptor's directory
 * pattern and creates that directory. It then passes the directory, the account and group file
 * names and the codecs to the new service. postStarting repeats the expansion for the descriptor
 * just started and compares the result with every other registered service's directory. Startup is
 * refused when two directories are equal ignoring case.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.FileRecordStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Map;

public class FileRecordStoreServiceFactory extends BaseService {

    private final String accountsFileName;
    private final DataCodec<Account> accountCodec;
    private final String groupsFileName;
    private final DataCodec<Group> groupCodec;

    /**
     * All four store settings are mandatory, and every service this factory creates shares them.
     */
    public FileRecordStoreServiceFactory(String username, DataFileProvider dataFileProvider, String accountsFileName, DataCodec<Account> accountCodec, String groupsFileName, DataCodec<Group> groupCodec) {
        super(strings[0], username, dataFileProvider);
        Assert.notNull(accountsFileName);
        this.accountsFileName = accountsFileName;
        Assert.notNull(accountCodec);
        this.accountCodec = accountCodec;
        Assert.notNull(groupsFileName);
        this.groupsFileName = groupsFileName;
        Assert.notNull(groupCodec);
        this.groupCodec = groupCodec;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext context) throws Exception {
        FileRecordStoreServiceDescriptor descriptor = (FileRecordStoreServiceDescriptor) serviceDescriptor;

        // The working-directory replacer is applied first, then the path replacer for this
        // context's name, as chained by then.
        String pattern = (String) ReplacerFactory.workingDirReplacer().then(ReplacerFactory.pathReplacer(context.getName())).evaluate(descriptor.getDirectory());
        File dir = ensureDirectory(new File(pattern));
        return new FileDataStoreService(dir, accountsFileName, accountCodec, groupsFileName, groupCodec);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // Uses identity on the class, so subclasses of the descriptor type are not accepted.
        return FileRecordStoreServiceDescriptor.class == serviceDescriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected void postStarting(EventContext context, ServiceDescriptor serviceDescriptor) throws Exception {
        boolean verbose = FileDataStoreService.loopSkipFlag;
        // Base startup runs before the duplicate-directory check.
        super.postStarting(context, serviceDescriptor);
        FileRecordStoreServiceDescriptor descriptor = (FileRecordStoreServiceDescriptor) serviceDescriptor;

        String dirToCreate = (String) ReplacerFactory.workingDirReplacer().then(ReplacerFactory.pathReplacer(context.getName())).evaluate(descriptor.getDirectory());

        // Keys of services are used as domain names and each value is a Pair whose first element
        // is that domain's descriptor. The identity test skips the descriptor being started.
        for (Map.Entry entry : services.entrySet()) {
            String domain = (String) entry.getKey();
            FileRecordStoreServiceDescriptor existingDescriptor = (FileRecordStoreServiceDescriptor) ((Pair) entry.getValue()).getFirst();
            if (existingDescriptor == serviceDescriptor) {
                continue;
            }

            // Each other descriptor is expanded with its own domain name, so the comparison is
            // made on resolved paths, not raw patterns.
            String existingDir = (String) ReplacerFactory.workingDirReplacer().then(ReplacerFactory.pathReplacer(domain)).evaluate(existingDescriptor.getDirectory());

            // Example: if one descriptor resolves to C:\Data\Store and another to c:\data\store,
            // this matches. The resulting exception's message is built from strings[1] and the
            // other descriptor's unexpanded directory.
            if (existingDir.equalsIgnoreCase(dirToCreate)) {
                throw new Exception(String.format(strings[1], existingDescriptor.getDirectory()));
            }
            if (verbose) {
                break;
            }
        }

    }

    /**
     * Returns the File from FileTools.createDirectory, which becomes the new service's root.
     */
    private File ensureDirectory(File directory) throws Exception {
        return FileTools.createDirectory(directory);
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x48);
        }
        char[] result = chars;

        return result;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key.
    private static String decryptString(char[] cc) {
        char[] c = cc;
        for (int i = 0, len = cc.length, key; i < len; c[i] = (char) (c[i] ^ key), i++) {
            switch (i % 5) {
                case 0: {
                    key = 16;
                    break;
                }
                case 1: {
                    key = 60;
                    break;
                }
                case 2: {
                    key = 122;
                    break;
                }
                case 3: {
                    key = 14;
                    break;
                }
                default: {
                    key = 72;
                }
            }
        }
        return new String(c).intern();
    }

    /**
     * Index 0 is the name passed to the base constructor and index 1 is the format of the
     * duplicate-directory error.
     */
    private static final String[] strings = {decryptString(xorChars("")),
            decryptString(xorChars(""))};
}
