/*
 * Implements a drop zone that writes uploads into a fixed folder of one account's virtual file
 * system and can also empty that folder. Upload and purge both resolve the account by zone name
 * through the event context, then build a file system from the account and its groups and change
 * into the drop folder, creating it when allowed. An upload checks the account, picks a target
 * name, checks permissions, fetches limits, opens the output stream and runs an UploadTask on the
 * calling thread. A purge deletes the plain files listed in that folder.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.NumericRequest;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.inet.mft.subsystems.FileFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

public class DefaultDropZone implements DropZone {

    private static final int BUFFER_SIZE = 512;

    /**
     * Package-visible so UploadTask can fire its events on the same context.
     */
    final EventContext eventContext;
    private final String zoneName;
    private final String folderPath;
    private final boolean createIfMissing;
    private final boolean overwrite;
    private final String ownerName;
    /**
     * Built once per drop zone from the event context, and a fresh file system comes from it on
     * every openFileSystem call.
     */
    private final FileFactory fileSystemProvider;
    private static final String[] strings = new String[]{
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    public DefaultDropZone(EventContext eventContext, String zoneName, String folderPath, boolean createIfMissing, boolean overwrite, String ownerName) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(zoneName);
        this.zoneName = zoneName;
        Assert.notNull(folderPath);
        this.folderPath = folderPath;
        this.createIfMissing = createIfMissing;
        this.overwrite = overwrite;
        // ownerName is not checked for null, unlike the other references.
        this.ownerName = ownerName;
        this.fileSystemProvider = new AccountResourceResolver(this.eventContext);
    }

    @Override
    public void upload(DropZone.UploadListener uploadListener, DropZone.UploadParameters parameters) throws DropZone.UploadException {
        try {
            // The task runs synchronously here. Only setup failures reach this catch; errors
            // during the transfer are handled inside UploadTask.run and reported to the listener.
            startUpload(uploadListener, parameters).run();
        } catch (Exception ex) {
            throw new DropZone.UploadException(ex);
        }
    }

    @Override
    public void purge() throws DropZone.PurgeException {
        try {
            // Each purge looks up the account again, so it uses the account's current groups and
            // folder state.
            purgeFolder(openFileSystem(fetchAccount()));
        } catch (Exception ex) {
            throw new DropZone.PurgeException(ex);
        }
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    @Override
    public String toString() {
        int k = DropZoneRequests.activeCount;
        String str = strings[7] + eventContext +
                strings[10] + zoneName + '\'' +
                strings[6] + folderPath + '\'' +
                strings[8] + createIfMissing + '\'' +
                strings[5] + overwrite + '\'' +
                strings[11] + ownerName + '\'' +
                strings[9] + fileSystemProvider +
                '}';
        if (k != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return str;
    }

    private UploadTask startUpload(DropZone.UploadListener uploadListener, DropZone.UploadParameters parameters) throws Exception {
        Account account = fetchAccount();
        // The account is checked before any file system is opened, and the output stream is opened
        // only after the permission check and the limits lookup succeed, so a rejected upload
        // leaves the target untouched.
        checkAccountUsable(account);
        VirtualFile targetFile = resolveTargetFile(account, parameters.destinationFilename);
        checkUploadAllowed(account, targetFile);
        UploadLimits limits = createUploadLimits();
        // Writing starts at offset 0, so with overwrite enabled an existing file of the same name
        // is written from its start.
        OutputStream output = targetFile.openOutputStream(0L);
        return new UploadTask(this, uploadListener, account, parameters, targetFile, output, limits);
    }

    private Account fetchAccount() throws Exception {
        // The account is looked up by the zone name, not the owner name.
        return eventContext.post(new AccountRequest3(zoneName)).getAccount();
    }

    private void checkAccountUsable(Account account) throws Exception {
        // Expiry is checked before the enabled flag, so an account that is both expired and
        // disabled reports the expiry message.
        if (account.isExpired()) {
            throw new Exception(strings[3]);
        }
        if (!account.isEnabled()) {
            throw new Exception(strings[2]);
        }
    }

    // Unless overwriting is allowed, picks the first free name by inserting a counter before the extension.
    private VirtualFile resolveTargetFile(Account account, String filename) throws Exception {
        int k = DropZoneRequests.activeCount;
        VirtualFileSystem fileSystem = openFileSystem(account);
        VirtualFile file = fileSystem.getFile(filename);
        // Example: if the name exists, the counter starts at 2. If the candidate with 2 also
        // exists, the next one uses 3, and the first candidate that does not exist is returned.
        // With overwrite set, the existing file is returned as is.
        if (!overwrite && file.exists()) {
            String extension = "";
            int dotPos = filename.lastIndexOf("");
            if (dotPos != -1) {
                extension = filename.substring(dotPos);
                filename = filename.substring(0, dotPos);
            }
            int counter = 2;
            do {
                if (!file.exists()) {
                    break;
                }
                file = fileSystem.getFile(String.format(strings[1], filename, Integer.valueOf(counter), extension));
                counter++;
            } while (k == 0);
        }
        return file;
    }

    private VirtualFileSystem openFileSystem(Account account) throws Exception {
        Collection<Group> groups = fetchGroups(account);
        // The file system is built from the account together with its resolved groups.
        VirtualFileSystem vfs = fileSystemProvider.createFile(account, "", groups, "");
        VirtualFile dropFolder = vfs.getFile(folderPath);
        // The folder is created only when it is missing and creation is allowed. changeDirectory
        // runs either way, so with createIfMissing false a missing folder is left to the file
        // system to handle.
        if (!dropFolder.exists() && createIfMissing) {
            dropFolder.createDirectories();
        }
        vfs.changeDirectory(folderPath);
        return vfs;
    }

    private Collection<Group> fetchGroups(Account account) throws Request.RequestException {
        int k = DropZoneRequests.activeCount;
        List<Group> groups = CollectionTools.newLinkedList();
        for (String groupName : account.getGroups()) {
            // Each group name is resolved by its own request. Names that resolve to null are
            // skipped, and the order follows account.getGroups().
            Group group = eventContext.post(new GroupRequest(groupName)).getGroup();
            if (group != null) {
                groups.add(group);
            }
            if (k != 0) {
                break;
            }
        }
        return groups;
    }

    private UploadLimits createUploadLimits() throws Exception {
        NumericRequest req = eventContext.post(new NumericRequest());
        // Limits map by position: the first int is the file-count limit, the second int the
        // folder-files limit, the first long the file-size limit and the second long the
        // total-size limit.
        return new UploadLimits(req.getIntOne(), req.getIntTwo(), req.getLongOne(), req.getLongTwo());
    }

    private void checkUploadAllowed(Account account, VirtualFile targetFile) throws Exception {
        // The permission check runs before FileOperationRequest is posted, so a refused target
        // never reaches that request's handlers. An exception from the post also stops the upload
        // before the stream opens.
        if (!targetFile.getAccessPermissions().isFileUploadingAllowed()) {
            throw new Exception(strings[0]);
        }
        eventContext.post(new FileOperationRequest(account, targetFile));
    }

    private void purgeFolder(VirtualFileSystem fileSystem) throws Exception {
        int k = DropZoneRequests.activeCount;
        FileInfo[] entries = fileSystem.getRoot().listFiles();
        // Only the entries listed at the root are visited, and nothing recurses.
        for (FileInfo entry : entries) {
            if (!isIgnoredName(entry.getName())) {
                VirtualFile vfsFile = fileSystem.getFile(entry.getName());
                // Directories are kept, and only plain files are deleted.
                if (isPurgeable(vfsFile)) {
                    vfsFile.delete(false);
                }
            }
            if (k != 0) {
                break;
            }
        }
    }

    private boolean isIgnoredName(String name) {
        // Empty names and one reserved name are never deleted.
        return "".equals(name) || strings[4].equals(name);
    }

    private boolean isPurgeable(VirtualFile vfsFile) {
        return !vfsFile.isDirectory();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x0F);
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String xorToString(char[] chars) {
        int length = chars.length;
        int i = 0;
        while (true) {
            if (length <= i) {
                break;
            }
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 0x16 : (i % 5) == 1 ? 'z' : (i % 5) == 2 ? 'P' : (i % 5) == 3 ? '#' : 0x0F));
            i++;
        }
        String result = new String(chars).intern();
        return result;
    }
}
