/*
 * Records a file access that matched a data-loss rule: server and client addresses, the Account,
 * the VirtualFile, the rule name and whether access was allowed. The getters derive values for
 * handlers. Host and port come from the addresses, identity strings from the account, and two
 * kinds of directory from the file. One is the parent in the virtual namespace. The other is the
 * parent on local disk, which exists only for VirtualLocalFile instances. getLocalPath, isLocal
 * and getLocalDir each recompute the local path from the file, so their results stay consistent.
 * accept passes the event and its EventContext to Handler.handle.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

import java.io.File;

public class DlpRuleMatchedEvent extends DomainEventBase implements Event<DlpRuleMatchedEvent.Handler> {

    private final TransportAddress serverAddress;
    private final TransportAddress clientAddress;
    private final Account account;
    private final VirtualFile file;
    private final String ruleName;
    private final boolean accessAllowed;

    public static Resources getHelp() {
        // Uses label 7, the last entry in the table, and builds a new Resources on every call.
        return new Resources(strings[0x7]);
    }

    /**
     * The name goes to DomainEventBase, and each reference argument passes Assert.notNull before
     * it is stored; accessAllowed is a primitive and is stored as given.
     */
    public DlpRuleMatchedEvent(String name, TransportAddress serverAddress, TransportAddress clientAddress, Account account, VirtualFile file, String ruleName, boolean accessAllowed) {
        super(name);
        Assert.notNull(serverAddress);
        this.serverAddress = serverAddress;
        Assert.notNull(clientAddress);
        this.clientAddress = clientAddress;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(ruleName);
        this.ruleName = ruleName;
        this.accessAllowed = accessAllowed;
    }

    public String getServerHost() {
        return serverAddress.getHost();
    }

    public int getServerPort() {
        return serverAddress.getPort();
    }

    public String getClientHost() {
        return clientAddress.getHost();
    }

    public int getClientPort() {
        return clientAddress.getPort();
    }

    /**
     * The names cross over: getUsername returns the account login, and getUsernameName returns
     * account.getUsername. All three account getters return an empty string when account is null.
     */
    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    public String getName() {
        return file.getName();
    }

    /**
     * Virtual path of the containing directory with PathTools.separator appended, so callers can
     * add a file name directly.
     */
    public String getCurrentDir() {
        return parent(file);
    }

    public String getLocalPath() {
        return localPath(file);
    }

    /**
     * Returns an empty string for non-local files. Otherwise it returns the java.io.File parent
     * with no trailing separator, so "/srv/in/a.txt" gives "/srv/in". A bare name such as "a.txt"
     * has no parent, and getParent returns null.
     */
    public String getLocalDir() {
        return isLocal() ? new File(getLocalPath()).getParent() : "";
    }

    /**
     * A file counts as local exactly when localPath produced a non-empty string, which only a
     * VirtualLocalFile can do.
     */
    public boolean isLocal() {
        return getLocalPath().length() > 0;
    }

    public String getRuleName() {
        return ruleName;
    }

    public boolean isAccessAllowed() {
        return accessAllowed;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String toString() {
        int guard = DomainEventBase.flowGuard;
        // Labels are read in the order 6, 3, 0, 2, 5, 1, 4, each bound to the field that follows
        // it. A quote closes the rule name, and the base class text comes last.
        String result = strings[0x6] + serverAddress + strings[0x3] + clientAddress + strings[0x0] + account + strings[0x2] + file + strings[0x5] + ruleName + '\'' + strings[0x1] + accessAllowed + strings[0x4] + super.toString();
        // toggles a shared control-flow flag when the guard is set
        if (guard != 0) AbstractEvent.flipped = !AbstractEvent.flipped;
        return result;
    }

    private String parent(VirtualFile file) {
        String path = file.getPath();
        String parent = PathTools.parentOf(path);
        return parent + PathTools.separator();
    }

    private String localPath(VirtualFile file) {
        // Backslashes become forward slashes, so "C:\in\a.txt" becomes "C:/in/a.txt". Any other
        // VirtualFile type yields an empty string, which isLocal reads as not local.
        return file instanceof VirtualLocalFile ? ((VirtualLocalFile) file).getRealPath().replace('\\', '/') : "";
    }

    // XOR-decodes an obfuscated literal with a rotating five-character key
    private static String decodeString(char[] stringChars) {
        char[] cipher = {'y', '_', '!', 'C', 'k'};
        int length = stringChars.length;
        for (int i = 0x0; length > i; i++) {
            int index = i % 0x5;
            char[] cipherText = cipher;
            char[] plainText = stringChars;
            int key = cipherText[index];
            int textChar = plainText[i];
            textChar ^= key;
            plainText[i] = (char) textChar;
        }
        return new String(stringChars).intern();
    }

    private static char[] stringToChars(String stringValue) {
        char[] stringChars = stringValue.toCharArray();
        if (stringChars.length < 0x2)
            stringChars[0] = (char) ((int) stringChars[0] ^ 0x6b);
        return stringChars;
    }

    public interface Handler extends Event.EventHandler {
        void handle(DlpRuleMatchedEvent event, EventContext context);
    }

    private static final String[] strings = {decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))};

}
