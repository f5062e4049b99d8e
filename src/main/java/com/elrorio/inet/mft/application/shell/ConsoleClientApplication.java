/*
 * Entry point of the console admin client. main registers the BouncyCastle provider, and the
 * constructor then builds a ClientManager and a HeartBeat in initManager and passes them, with a
 * Resources bundle, to ConsoleShell. run only hands control to the shell loop. initManager has to
 * run before the shell is constructed, because ConsoleShell asserts that both objects are
 * non-null. The manager gets its SSL setup from createContextFactory, which is public and static
 * so that other code can build the same factory.
 */
package com.elrorio.inet.mft.application.shell;

import com.elrorio.inet.mft.application.ApplicationDefaults;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.subsystems.management.SocketConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.service.ClientManager;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.GetStringRequest;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.net.socket.SocketSslConnectionProtector;
import com.elrorio.util.net.ssl.KeystoreSSLContextFactory;
import com.elrorio.util.net.ssl.SSLParametersFile;

import java.security.Security;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ConsoleClientApplication {

    private static final String[] strings;
    private static final String bundleName;

    static {
        String[] ss = new String[7];
        // Base name used both for the Resources passed to the shell and for the ResourceBundle
        // that handle reads.
        bundleName = decodeString(toXorChars(""));
        ss[0] = decodeString(toXorChars(""));
        ss[1] = decodeString(toXorChars(""));
        ss[2] = decodeString(toXorChars(""));
        ss[3] = decodeString(toXorChars(""));
        ss[4] = decodeString(toXorChars(""));
        ss[5] = decodeString(toXorChars(""));
        ss[6] = decodeString(toXorChars(""));
        strings = ss;
    }

    /**
     * For arrays shorter than two chars, XORs the first char with a fixed constant before
     * decodeString runs.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 and returns the interned result.
     */
    private static String decodeString(char[] s) {
        int i = 0;
        char c;
        char c1;
        for (; s.length > i; ++i) {
            c = s[i];
            switch (i % 5) {
                case 0:
                    c1 = 29;
                    break;
                case 1:
                    c1 = 94;
                    break;
                case 2:
                    c1 = 68;
                    break;
                case 3:
                    c1 = 72;
                    break;
                default:
                    c1 = 27;
                    break;
            }
            s[i] = (char) (c ^ c1);
        }
        return new String(s).intern();
    }

    public static void main(String[] args) throws Exception {
        // Registered before the instance is created, because the constructor goes on to build the
        // key store and SSL context factory.
        Security.addProvider(new BouncyCastleProvider());
        new ConsoleClientApplication().run();
    }

    private Manager manager;
    private HeartBeat heartBeat;

    private ConsoleShell console;

    private ConsoleClientApplication() throws Exception {
        initManager();
        console = new ConsoleShell(manager, heartBeat, new Resources(bundleName));
    }

    /**
     * Always resolves the request's code against the English bundle, whatever the default locale;
     * an unknown code makes ResourceBundle.getString throw MissingResourceException.
     */
    public void handle(GetStringRequest request) {
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.ENGLISH);
        request.setValue(bundle.getString(request.getCode()));
    }

    private void run() throws Exception {
        console.run();
    }

    private void initManager() throws Exception {
        ManagerConfigurationFile configurationFile = new ManagerConfigurationFile(new FileSource(strings[1]));
        SocketConnectorFactory connectorFactory = new SocketConnectorFactory(
                5,
                null,
                null,
                Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(strings[3])),
                ApplicationDefaults.messageCodec
        );
        SocketSslConnectionProtector connectionProtector = new SocketSslConnectionProtector<>();
        KeystoreSSLContextFactory contextFactory = createContextFactory();
        // The manager's configuration is built here: host from strings[4], port 10880, the value
        // 30000L and empty strings for the last two arguments.
        ManagerConfiguration configuration = new ManagerConfiguration(strings[4], 10880, 30000L, "", "");
        manager = new ClientManager(3, connectorFactory, contextFactory, connectionProtector, configuration);
        // Started by ConsoleShell.openManager once the manager is open, and stopped by onExit
        // before the manager is closed.
        heartBeat = new HeartBeat(5000L, new HeartBeat.NullListener());
    }

    /** The SSL contexts of the admin client: its key store, protocol and SSL parameters. */
    public static KeystoreSSLContextFactory createContextFactory() {
        // Each call builds a new factory, key store file object and parameters file; the same
        // strings[0] value goes to JCE.keyStoreFile and to the factory constructor.
        return new KeystoreSSLContextFactory(strings[2], JCE.keyStoreFile(new FileSource(strings[5]), strings[0]), strings[0], new SSLParametersFile(new FileSource(strings[6])), false);
    }
}
