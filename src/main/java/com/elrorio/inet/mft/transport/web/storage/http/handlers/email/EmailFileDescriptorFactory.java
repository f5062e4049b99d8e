package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.CallCounter;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileAccessRequest;
import com.elrorio.inet.vfs.ListingPermissionFilter;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileException;
import com.elrorio.inet.vfs.VirtualFileLookupException;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Collection;
import java.util.List;

/**
 * Produces {@link EmailFileDescriptor descriptors} for files shared through links within email.
 */
public class EmailFileDescriptorFactory {

    private final Account account;
    private final String recipient;
    private final Date expirationDate;
    private final boolean secure;

    private static final SecureRandom random = new SecureRandom();

    public EmailFileDescriptorFactory(Account account, String recipient, int expirationPeriod, boolean secure) {
        Assert.notNull(account);
        this.account = account;
        Assert.isValidString(recipient);
        this.recipient = recipient;
        expirationDate = getExpirationDate(expirationPeriod);
        this.secure = secure;
    }

    /**
     * Constructs descriptors for the files with the paths specified.<br/><br/>
     *
     * @throws PermissionException if the access permissions of a targeted file do not allow downloading
     * or subdirectories browsing, or if posting a {@link FileAccessRequest} (with the file and account)
     * to the {@code eventContext} throws exception;
     *
     * @throws VirtualFileException if file system encountered error;
     *
     */
    public List<EmailFileDescriptor> create(EventContext eventContext, VirtualFileSystem vfs, String... paths) throws PermissionException, VirtualFileException {

        List<VirtualFile> files = new ArrayList<VirtualFile>();
        for (String path : paths) {
            files.add(vfs.getFile(path));
        }

        return create(eventContext, vfs, files);
    }

    /**
     * Constructs descriptors for the files specified.<br/><br/>
     *
     * @throws PermissionException if the access permissions of a targeted file do not allow downloading
     * or subdirectories browsing, or if posting a {@link FileAccessRequest} (with the file and account)
     * to the {@code eventContext} throws exception;
     *
     * @throws VirtualFileException if file system encountered error;
     *
     */
    public List<EmailFileDescriptor> create(EventContext eventContext, VirtualFileSystem vfs, List<VirtualFile> files) throws PermissionException, VirtualFileException {

        List<EmailFileDescriptor> descriptors = new ArrayList<EmailFileDescriptor>();

        if (files == null) {
            return descriptors;
        }

        for (VirtualFile file : files) {
            if (file.isDirectory()) {
                checkDirectoryBrowsingPermission(file);
                descriptors.addAll(create(eventContext, vfs, listFiles(vfs, file)));
            } else {
                checkOperationPermission(file, account, eventContext);
                checkSecurity(file, secure);
                descriptors.add(newDescriptor(file));
            }
        }

        return descriptors;

    }

    private List<VirtualFile> listFiles(VirtualFileSystem vfs, VirtualFile directory) throws VirtualFileException {

        List<VirtualFile> files = new ArrayList<VirtualFile>();
        Collection<FileInfo> fileInfos = vfs.listFiles(directory.getPath(), new DirListingFilter(directory));

        for (FileInfo fileInfo : fileInfos) {
            if (PathTools.currentDirName().equals(fileInfo.getName())) { // checking abbreviation in path name
                continue;
            }
            VirtualFile entry = vfs.getFile((directory.resolve(fileInfo.getName())).getPath());
            if (entry.isDirectory()) {
                files.addAll(listFiles(vfs, entry)); // adding files
            } else {
                files.add(entry);
            }
        }
        return files;
    }

    private EmailFileDescriptor newDescriptor(VirtualFile file) {

        String id = createDescriptorId(account, file);

        EmailFileDescriptor descriptor = new EmailFileDescriptor(id);
        descriptor.setLogin(account.getLogin());
        descriptor.setPath(file.getPath());
        descriptor.setSize(file.getLength());
        descriptor.setExpirationDate(expirationDate);
        descriptor.setScheme(secure ? schemeNames[1] : schemeNames[0]);
        descriptor.setRecipient(recipient);

        return descriptor;
    }

    private void checkDirectoryBrowsingPermission(VirtualFile directory) throws PermissionException {
        if (directory != null && !directory.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
            throw(new PermissionException());
        }
    }

    private void checkOperationPermission(VirtualFile file, Account account, EventContext context) throws PermissionException, VirtualFileLookupException {
        if (!file.exists()) {
            throw(new VirtualFileLookupException(file.getPath()));
        }
        if (!file.getAccessPermissions().isFileDownloadingAllowed()) {
            throw(new PermissionException());
        }
        try {
            context.post(new FileAccessRequest(account, file));
        } catch (Exception e) {
            throw(new PermissionException(e));
        }
    }

    private void checkSecurity(VirtualFile file, boolean secure) {
        if (file.isSecured() && !secure) {
            throw(new SecurityException());
        }
    }

    private String createDescriptorId(Account account, VirtualFile file) {
        byte[] salt = new byte[32];
        random.nextBytes(salt);
        String seed = account.getLogin() + file.getPath() + System.currentTimeMillis() + HexFormat.formatData(salt, "");
        return HexFormat.formatData(new CallCounter().hash(StringTools.encode(seed, schemeNames[2])), "");
    }

    private Date getExpirationDate(int expirationPeriod) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, expirationPeriod);
        return calendar.getTime();
    }

    private static final String[] schemeNames = new String[] {decodeString(decodeKey("")),
                                                              decodeString(decodeKey("")),
                                                              decodeString(decodeKey(""))};

    // string constant decoding
    private static char[] decodeKey(String input) {
        char[] array = input.toCharArray();
        if (array.length < 2) {
            array[0] ^= 4;
        }
        return array;
    }

    private static String decodeString(char[] input) {
        char key;
        int size = input.length;
        for (int i = 0; i < size; i++) {
            switch (i % 5) {
            case 0:
                key = '_';
                break;
            case 1:
                key = 'V';
                break;
            case 2:
                key = 'y';
                break;
            case 3:
                key = 55;
                break;
            default:
                key = '\u0004';
                break;
            }
            input[i] ^= key;
        }
        return new String(input).intern();
    }

    private class DirListingFilter implements FileInfo.Filter {

        private final FileInfo.Filter accessFilter;

        private DirListingFilter(VirtualFile directory) {
            this.accessFilter = new ListingPermissionFilter(directory.getAccessPermissions());
        }

        public boolean accepts(FileInfo fileInfo) {
            return !isAbbreviation(fileInfo) && accessFilter.accepts(fileInfo);
        }

        @SuppressWarnings("RedundantIfStatement")
        private boolean isAbbreviation(FileInfo fileInfo) {
            if (PathTools.currentDirName().equals(fileInfo.getName()) ||
                PathTools.parentDirName().equals(fileInfo.getName())) {
                return true;
            }
            return false;
        }
    }

}
