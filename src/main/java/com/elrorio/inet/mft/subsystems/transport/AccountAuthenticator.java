/*
 * Authenticates file-transfer sessions either by password or by public key, and fills the
 * FileSession with the account, its groups, a session id and a per-session virtual file system.
 * Both authenticate methods follow the same order: fire a logout for any account already on the
 * session, resolve the account through requests posted on the EventContext, load its groups, open
 * the file system through the FileFactory, then run the phone, secure-connection and
 * password-reset checks. Only after all checks pass are the session fields written and a login
 * event fired. Any failure fires a login-failure event and is rethrown as an authentication or
 * login exception. The same instance is also bound on a BindingContext for login and key store
 * events, and it answers key store notifications with the current certificate and public key maps.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.NotificationHandler;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.AccountGroupRequest;
import com.elrorio.inet.BindingContext;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.mft.AccountRequest2;
import com.elrorio.inet.mft.LoginEvent;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.subsystems.FileFactory;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AuthenticationException;
import com.elrorio.inet.vfs.FileAuthenticator;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.LoginException;
import com.elrorio.inet.vfs.PasswordResetRequiredException;
import com.elrorio.inet.vfs.SecureConnectionRequiredException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDataSource;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataTools;
import com.elrorio.util.keystore.files.Base64Codec;
import com.elrorio.util.keystore.files.OneLinePublicKeyCodec;
import com.elrorio.util.keystore.files.PemPublicKeyReader;
import com.elrorio.util.keystore.files.SshDsaPublicKeyCodec;
import com.elrorio.util.keystore.files.SshRsaPublicKeyCodec;
import com.elrorio.util.keystore.files.jce.JCEPublicKeyReader;

import java.net.InetAddress;
import java.security.PublicKey;
import java.util.Collection;
import java.util.UUID;

/**
 * Implements the authenticator together with two handler interfaces, so that handle(ResultEvent)
 * can bind this same instance for LoginEvent and KeyStoreEvent.
 */
public class AccountAuthenticator implements FileAuthenticator, DataEventHandler, NotificationHandler {

    private final EventContext eventContext;
    private final FileFactory store;

    /**
     * Both collaborators are required, and Assert.notNull rejects a null for either one.
     */
    public AccountAuthenticator(EventContext eventContext, FileFactory store) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(store);
        this.store = store;
    }

    /**
     * Password login. The AccountGroupRequest carries the username, the password and the remote
     * host, so one posted request resolves the account from all three. A RequestException that
     * escapes the steps, from the account or group requests, becomes a bare
     * AuthenticationException. Every other failure is wrapped by LoginException.wrap.
     */
    @SuppressWarnings({"ProhibitedExceptionCaught"})
    public void authenticate(FileSession session, String username, String password)
            throws AuthenticationException, LoginException {
        boolean cachedResolution = TransportFileSystem.skipNotifications;
        try {
            final String sessionId;
            final Account account;
            final Collection<Group> groups;
            final VirtualFileSystem vfs;

            // log out previous user if any
            fireLogout(session);

            // The remote host comes from session.remoteAddress, so the session's addresses must be
            // set before authenticate is called.
            AccountGroupRequest accountRequest = new AccountGroupRequest(username, password,
                    session.remoteAddress.getHost());
            AccountGroupRequest request = eventContext.post(accountRequest);
            account = request.getAccount();

            groups = loadGroups(account);
            sessionId = newSessionId();
            // The password is passed on to the FileFactory, so the file system is opened with the
            // same credentials that were just accepted.
            vfs = openSession(account, password, groups, sessionId);

            // These checks run before applySession, so a rejection here leaves the session's
            // account, groups and file system fields as they were.
            checkPhoneAuthentication(account);
            checkSecured(session, account);
            checkPasswordReset(account);

            // The new session id is stored as currentDirectory, and the logout and login events
            // later report that field.
            applySession(session, sessionId, account, groups, vfs);

            // fireLogin reads the fields that applySession just set, so it has to come after
            // applySession.
            fireLogin(session);
        } catch (Request.RequestException ignore) {
            // The failure event uses the attempted username, because no new account has been
            // applied to the session at this point.
            fireLoginFailure(session, username, ignore);
            throw new AuthenticationException();
        } catch (Exception e) {
            fireLoginFailure(session, username, e);
            throw LoginException.wrap(e);
        }
        if (AbstractEvent.flag) {
            TransportFileSystem.skipNotifications = !cachedResolution;
        }
    }

    /**
     * Public-key login. The account is looked up by name alone through AccountRequest3, so
     * validateAccount and verifyClientAddress perform the null, expiry, enabled and client-address
     * checks here. The offered key must then match either a key file in the user's own file system
     * or a key store entry. In this method every failure, including a RequestException, goes
     * through LoginException.wrap.
     */
    @SuppressWarnings({"ProhibitedExceptionCaught", "ProhibitedExceptionDeclared"})
    public void authenticate(FileSession session, String username, PublicKey publicKey)
            throws AuthenticationException, SecureConnectionRequiredException, LoginException {
        boolean skip = TransportFileSystem.skipNotifications;
        try {
            // log out previous user if any
            fireLogout(session);
            Account account = eventContext.post(new AccountRequest3(username)).getAccount();

            validateAccount(account, username);
            verifyClientAddress(session, account);

            Collection<Group> groups = loadGroups(account);

            String sessionId = newSessionId();
            VirtualFileSystem vfs = openSession(account, "", groups, sessionId);

            // This runs after openSession because keyInVfs reads key files from the session's file
            // system.
            verifyKeyAccess(publicKey, account.getBindedKeys(), vfs);

            checkPhoneAuthentication(account);
            checkSecured(session, account);
            checkPasswordReset(account);

            applySession(session, sessionId, account, groups, vfs);

            fireLogin(session);
        } catch (Exception e) {
            fireLoginFailure(session, username, e);
            throw LoginException.wrap(e);
        }
        if (skip) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * A null session is ignored. Otherwise a logout is reported only if the session has an
     * account.
     */
    public void release(FileSession session) {
        if (session != null) {
            fireLogout(session);
        }
    }

    /**
     * The payload is the connection's BindingContext. Binding this instance there routes
     * LoginEvent and KeyStoreEvent for that connection back to this authenticator.
     */
    public void handle(ResultEvent event) {
        BindingContext connectionContext = event.getPayload();
        connectionContext.bind(LoginEvent.class, this);
        connectionContext.bind(KeyStoreEvent.class, this);
    }

    /**
     * A fresh KeyStoreEvent is dispatched to collect the current certificate and public key maps,
     * which are then loaded into the incoming event.
     */
    public void handleNotification(KeyStoreEvent event) {
        KeyStoreEvent keyStoreEvent = new KeyStoreEvent(eventContext).dispatch();
        event.load(keyStoreEvent.getCertificateMap(), keyStoreEvent.getPublicKeyMap());
    }


    @Override
    public String toString() {
        return lookupStrings[4] + eventContext + lookupStrings[5] + store + '}';
    }

    /**
     * AccountRequest2 is posted only for accounts that use phone authentication. If that request
     * is refused with a RequestException, the result is an AuthenticationException, and any other
     * exception propagates unchanged.
     */
    private void checkPhoneAuthentication(Account account) throws Exception {
        try {
            if (account.isUsePhoneAuthentication()) {
                eventContext.post(new AccountRequest2(account));
            }
        } catch (Request.RequestException e) {
            throw new AuthenticationException();
        }
    }

    /**
     * applySessionLimits runs only after all four fields have been assigned.
     */
    private void applySession(FileSession session, String sessionId, Account account, Collection<Group> groups,
                              VirtualFileSystem vfs) {
        session.currentDirectory = sessionId;
        session.account = account;
        session.groups = groups;
        session.fileSystem = vfs;
        session.applySessionLimits();
    }

    private String newSessionId() {
        return UUID.randomUUID().toString().replace("", "");
    }

    /**
     * A secured account is rejected with SecureConnectionRequiredException whenever the session's
     * passiveMode is false.
     */
    private void checkSecured(FileSession session, Account account) throws Exception {
        if (account.isSecured() && !session.passiveMode) {
            throw new SecureConnectionRequiredException();
        }
    }

    /**
     * A reset is enforced only when a last login date exists. An account with the reset flag set
     * but a null last login date passes this check.
     */
    private void checkPasswordReset(Account account) throws LoginException {
        if (account.isPasswordResetRequired() && account.getLastLoginDate() != null) {
            throw new PasswordResetRequiredException();
        }
    }

    /**
     * Key files in the file system are checked first. The key store is consulted only when no file
     * matches, and a match in either place is enough.
     */
    private void verifyKeyAccess(PublicKey publicKey, String[] bindedKeys, VirtualFileSystem vfs) throws Exception {
        if (!keyInVfs(publicKey, vfs) && !keyInKeystore(publicKey, bindedKeys)) {
            throw new AuthenticationException();
        }
    }

    /**
     * The checks run in a fixed order: missing account, then expired, then disabled. The first one
     * that matches throws a plain Exception, and for a missing account the message is formatted
     * with the username.
     */
    private void validateAccount(Account account, String username) throws Exception {
        if (account == null) {
            throw new Exception(String.format(lookupStrings[1], username));
        }

        if (account.isExpired()) {
            throw new Exception(lookupStrings[2]);
        }

        if (!account.isEnabled()) {
            throw new Exception(lookupStrings[0]);
        }
    }

    /**
     * InetAddress.getByName may perform a name lookup and throws UnknownHostException for a host
     * it cannot resolve. The account then decides whether the address is allowed.
     */
    private void verifyClientAddress(FileSession session, Account account) throws Exception {
        InetAddress address = InetAddress.getByName(session.remoteAddress.getHost());
        account.verifyAddress(address);
    }


    /**
     * Returns false at once when the key directory does not exist. Otherwise each listed entry
     * except the current- and parent-directory names is parsed and compared to the offered key
     * with equals.
     */
    private boolean keyInVfs(PublicKey publicKey, VirtualFileSystem vfs) throws Exception {
        boolean skip = TransportFileSystem.skipNotifications;
        VirtualFile keyDir = vfs.getFile(keyDirectory);
        if (!keyDir.exists()) {
            return false;
        }

        Collection<FileInfo> keyFiles = vfs.listFiles(keyDirectory);
        for (FileInfo info : keyFiles) {
            if (PathTools.currentDirName().equals(info.getName()) || PathTools.parentDirName().equals(info.getName())) {
                continue;
            }
            // The path is built from a fixed prefix plus the entry name. A file that cannot be
            // parsed yields null, and the offered key never equals null, so that entry does not
            // match.
            PublicKey fileKey = readPublicKey(vfs.getFile(lookupStrings[3] + info.getName()));
            if (publicKey.equals(fileKey)) {
                return true;
            }
            if (skip) {
                break;
            }
        }
        return false;
    }

    /**
     * Any parsing failure is turned into null, so that one bad key file does not end the scan in
     * keyInVfs.
     */
    private PublicKey readPublicKey(VirtualFile file) {
        VirtualFileDataSource source = new VirtualFileDataSource(file);
        try {
            return (PublicKey) DataTools.read(source, keyReaders);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The aliases come from the account's bound keys when it has any. Otherwise every alias in the
     * key store's public key map is tried, each one resolved through getPublicKey2 and compared
     * with equals.
     */
    private boolean keyInKeystore(PublicKey publicKey, String[] bindedKeys) {
        boolean skip = TransportFileSystem.skipNotifications;
        KeyStoreEvent keyStoreEvent = new KeyStoreEvent(eventContext).dispatch();
        String[] keyAliases = bindedKeys != null ? bindedKeys : keyStoreEvent.getPublicKeyMap().getAliases();
        for (String keyAlias : keyAliases) {
            PublicKey publicKey1 = keyStoreEvent.getPublicKey2(keyAlias);
            if (publicKey.equals(publicKey1)) {
                return true;
            }
            if (skip) {
                break;
            }
        }
        return false;
    }

    private VirtualFileSystem openSession(Account account, String password, Collection<Group> groups,
                                          String sessionId) throws Exception {
        return store.createFile(account, password, groups, sessionId);
    }

    /**
     * A GroupRequest is posted for each group name. Names that resolve to null are dropped, and
     * the linked list keeps the account's order. A RequestException from any request propagates to
     * the caller.
     */
    private Collection<Group> loadGroups(Account account) throws Request.RequestException {
        boolean cachedResolution = TransportFileSystem.skipNotifications;
        Collection<Group> result = CollectionTools.newLinkedList();
        Collection<String> groups = account.getGroups();
        for (String one : groups) {
            Group group = eventContext.post(new GroupRequest(one)).getGroup();
            if (group != null) {
                result.add(group);
            }
            if (cachedResolution) {
                break;
            }
        }
        return result;
    }


    /**
     * Indexes 0 to 2 are the disabled, missing-account (a format taking the username) and expired
     * messages. Index 3 is the key file path prefix, and indexes 4 and 5 are the toString
     * fragments.
     */
    private static final String[] lookupStrings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };

    /**
     * The directory in the user's file system that keyInVfs lists for key files.
     */
    private static final String keyDirectory = decodeString(encodeChars(""));
    /**
     * Readers handed together to DataTools.read. They cover PEM-wrapped JCE keys, bare JCE keys,
     * Base64 SSH RSA and DSA keys, and one-line SSH RSA and DSA keys.
     */
    private static final DataReader[] keyReaders = new DataReader[]{
            new PemPublicKeyReader(new JCEPublicKeyReader(decodeString(encodeChars("")), null)),
            new PemPublicKeyReader(new JCEPublicKeyReader(decodeString(encodeChars("")), null)),
            new JCEPublicKeyReader(decodeString(encodeChars("")), null),
            new JCEPublicKeyReader(decodeString(encodeChars("")), null),
            new Base64Codec<PublicKey>(new SshRsaPublicKeyCodec(null)),
            new Base64Codec<PublicKey>(new SshDsaPublicKeyCodec(null)),
            new OneLinePublicKeyCodec(new SshRsaPublicKeyCodec(null)),
            new OneLinePublicKeyCodec(new SshDsaPublicKeyCodec(null))
    };

    /**
     * Nothing is fired for a session without an account, which makes both a first login and
     * release on a never-authenticated session silent.
     */
    private void fireLogout(FileSession session) {
        if (session.account != null) {
            new UserLogoutEvent(eventContext,
                    session.localAddress,
                    session.remoteAddress,
                    session.currentDirectory,
                    session.account
            ).fire();
        }
    }

    private void fireLogin(FileSession session) {
        UserLoginEvent.success(eventContext,
                session.localAddress,
                session.remoteAddress,
                session.currentDirectory,
                session.account
        ).fire();
    }

    /**
     * When the exception has no message, its toString is used instead, so the event still carries
     * the exception type.
     */
    private void fireLoginFailure(FileSession session, String username, Exception ex) {
        String message = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
        UserLoginEvent.failure(eventContext,
                session.localAddress,
                session.remoteAddress,
                username, message).fire();
    }


    private static char[] encodeChars(String value) {
        char chs[] = value.toCharArray();
        if (chs.length < 2)
            chs[0] ^= 106;
        return chs;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by its index modulo 5, and the
     * resulting string is interned.
     */
    private static String decodeString(char[] chs) {
        for (int i = 0, length = chs.length; i < length; i++) {
            char value = chs[i];
            switch (i % 5) {
                case 0:
                    value ^= 117;
                    break;
                case 1:
                    value ^= 10;
                    break;
                case 2:
                    value ^= 58;
                    break;
                case 3:
                    value ^= 87;
                    break;
                default:
                    value ^= 106;
            }
            chs[i] = value;
        }
        return new String(chs).intern();
    }
}
