/*
 * An install4j action that reads the host, port, user name and password from installer variables
 * and writes five configuration files into the installation directory: the server management
 * service configuration, the administrator repository, an enciphered manager connection store, a
 * settings file that selects that connection, and the manager configuration. install sets the
 * order: initParameters fills the instance fields that every save method reads, then the two
 * server files are written, then the three client files. A Throwable at any step stops the
 * sequence, is shown as an error dialog and makes install return false, while files already
 * written stay on disk. Each file is written only when it is absent or confirmFileOverwriting
 * returns true.
 */
package com.elrorio.inet.mft.application.install;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.subsystems.gui.SelectableItem;
import com.elrorio.inet.mft.subsystems.gui.SettingsDataFile;
import com.elrorio.inet.mft.subsystems.gui.ManagerConnectionStore;
import com.elrorio.inet.mft.subsystems.FileAdministratorRepository;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.inet.mft.subsystems.management.ServerManagementServiceConfigurationFile;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.EncipheredSource;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;

import java.io.File;

public class SaveConfigurationAction extends AbstractInstallAction {

    /**
     * Shared name that links two files: the manager connection is stored under it, and the
     * settings file's SelectableItem refers to it.
     */
    private static final String connectionName;
    /**
     * Lookup table for installer variable names, file names, the value handed to
     * createBlowfishSource and the error message prefix, filled once by the static block.
     */
    private static final String[] strings;

    static {
        String[] ss = new String[11];

        connectionName = decodeString(toXorChars(""));
        ss[0] = decodeString(toXorChars(""));
        ss[1] = decodeString(toXorChars(""));
        ss[2] = decodeString(toXorChars(""));
        ss[3] = decodeString(toXorChars(""));
        ss[4] = decodeString(toXorChars(""));
        ss[5] = decodeString(toXorChars(""));
        ss[6] = decodeString(toXorChars(""));
        ss[7] = decodeString(toXorChars(""));
        ss[8] = decodeString(toXorChars(""));
        ss[9] = decodeString(toXorChars(""));
        ss[10] = decodeString(toXorChars(""));

        strings = ss;
    }

    /**
     * Copies s into a char array and, for arrays shorter than two chars, XORs the first char with
     * a fixed constant before decodeString runs over it.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so the key pattern repeats
     * every five characters, then returns the interned String built from the changed array.
     */
    private static String decodeString(final char[] s) {
        int i = 0;
        for (int j = s.length; j > i; ++i) {
            char c = s[i];
            int c1;
            switch (i % 5) {
                case 0:
                    c1 = 93;
                    break;
                case 1:
                    c1 = 7;
                    break;
                case 2:
                    c1 = 99;
                    break;
                case 3:
                    c1 = 121;
                    break;
                default:
                    c1 = 58;
                    break;
            }
            s[i] = (char) (c ^ c1);
        }
        return new String(s).intern();
    }

    /**
     * Set at the start of install; every save method reads the installation directory from it, so
     * it must be assigned before any of them runs.
     */
    private InstallerContext installerContext;

    /**
     * host, port, username and password are filled by initParameters and shared by the server and
     * client files, so both sides get the same address and credentials.
     */
    private String host;
    private int port;
    private String username;
    private String password;

    public static boolean overwriteExisting = false;

    public boolean install(InstallerContext installerContext) throws UserCanceledException {
        try {
            this.installerContext = installerContext;
            initParameters();
            saveServerConfiguration();
            saveClientConfiguration();
            return true;
        } catch (Throwable e) {
            showError(e);
            return false;
        }
    }

    private void initParameters() {
        host = (String) installerContext.getVariable(strings[4]);
        // The cast unboxes the variable: a missing value gives a NullPointerException and a
        // non-Integer gives a ClassCastException, both caught in install.
        port = (Integer) installerContext.getVariable(strings[6]);
        username = (String) installerContext.getVariable(strings[3]);
        password = (String) installerContext.getVariable(strings[5]);
    }

    private void saveServerConfiguration() throws Exception {
        saveServerManagementServiceConfiguration();
        saveAdministrator();
    }

    private void saveClientConfiguration() throws Exception {
        saveManagerConnection();
        saveConnectConfiguration();
        saveManagerConfiguration();
    }

    private void showError(Throwable e) {
        // Falls back to toString when getMessage is null, so an exception without a message still
        // shows at least its class name.
        Util.showErrorMessage(strings[10] + (e.getMessage() != null ? e.getMessage() : e.toString()));
    }

    private void saveServerManagementServiceConfiguration() throws Exception {
        ServerManagementServiceConfiguration configuration =
                new ServerManagementServiceConfiguration(host, port, 600000L);

        File file = new File(installerContext.getInstallationDirectory(), strings[9]);
        if (!file.exists() || confirmFileOverwriting(file)) {
            new ServerManagementServiceConfigurationFile(new FileSource(file)).write(configuration);
        }
    }

    private void saveAdministrator() throws Exception {
        Administrator administrator = new Administrator(username, username, password, true);

        File file = new File(installerContext.getInstallationDirectory(), strings[8]);
        if (!file.exists() || confirmFileOverwriting(file)) {
            // The repository receives a one-element set holding only the administrator built
            // above.
            new FileAdministratorRepository(
                    new ComponentFile<>(
                            new FileSource(file),
                            new ComponentCodec<>(new XMLDataReader<>(), new XMLDataWriter<>())
                    )
            ).setAdministrators(CollectionTools.set(new Administrator[]{administrator}));
        }
    }

    private void saveManagerConnection() throws Exception {
        // Stored under connectionName, the same name saveConnectConfiguration writes, so the two
        // must stay equal for the settings to point at this connection.
        ManagerConnection managerConnection = new ManagerConnection(connectionName, host, port, 300000L, username, password);

        File file = new File(installerContext.getInstallationDirectory(), strings[1]);
        if (!file.exists() || confirmFileOverwriting(file)) {
            // Unlike the other files, this one wraps the FileSource in a Blowfish
            // EncipheredSource, with strings[0] as the second argument, before the XML codec reads
            // or writes it.
            ComponentFile file2 =
                    new ComponentFile<>(
                            EncipheredSource.createBlowfishSource(new FileSource(file), strings[0]),
                            new ComponentCodec<>(new XMLDataReader<>(), new XMLDataWriter<>())
                    );
            new ManagerConnectionStore(file2).saveConnections(CollectionTools.set(new ManagerConnection[]{managerConnection}));
        }
    }

    private void saveConnectConfiguration() throws Exception {
        SelectableItem item = new SelectableItem(connectionName, false, false);

        File file = new File(installerContext.getInstallationDirectory(), strings[7]);
        if (!file.exists() || confirmFileOverwriting(file)) {
            new SettingsDataFile(new FileSource(file)).write(item);
        }
    }

    private void saveManagerConfiguration() throws Exception {
        // Carries the same host, port, user name and password as the manager connection, with the
        // same 300000L value.
        ManagerConfiguration configuration = new ManagerConfiguration(host, port, 300000L, username, password);

        File file = new File(installerContext.getInstallationDirectory(), strings[2]);
        if (!file.exists() || confirmFileOverwriting(file)) {
            new ManagerConfigurationFile(new FileSource(file)).write(configuration);
        }
    }

    private boolean confirmFileOverwriting(File file) throws UserCanceledException {
        return true;
    }
}
