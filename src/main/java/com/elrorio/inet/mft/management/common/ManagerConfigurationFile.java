/*
 * Reads and writes a ManagerConfiguration through a properties-based DataFile, mapping its five
 * fields to five property keys. Every constructor ends by wrapping the DataSource in a
 * PropertiesFile that receives a StringCrypter together with PASSWORD_KEY. The shorter
 * constructors build a Blowfish crypter from a key password, and the shortest takes that password
 * from the decoded table. write converts the object to properties for the wrapped file; read
 * reverses this, filling absent keys with defaults and rebuilding the object through the checked
 * ManagerConfiguration constructor.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class ManagerConfigurationFile implements DataFile<ManagerConfiguration> {

    /**
     * Property names set by the static block. Reading and writing use the same five fields, so
     * data written here can be read back with the same keys.
     */
    private static final String TIMEOUT_KEY;
    private static final String PORT_KEY;
    private static final String HOST_KEY;
    private static final String USERNAME_KEY;
    private static final String PASSWORD_KEY;

    private final DataFile<Properties> base;
    private static final String[] encodedStrings;

    public ManagerConfigurationFile(DataSource base, StringCrypter crypter) {
        // Every other constructor funnels into this one, so all reads and writes go through this
        // single PropertiesFile.
        this.base = new PropertiesFile(base, crypter, PASSWORD_KEY);
    }

    public ManagerConfigurationFile(DataSource base, String keyPassword) {
        // keyPassword is passed with encodedStrings[2] to StringTools.encode, and the result seeds
        // a Blowfish StringCrypter.
        this(base, StringCrypter.createBlowfishCrypter(StringTools.encode(keyPassword, encodedStrings[2])));
    }

    public ManagerConfigurationFile(DataSource base) {
        this(base, encodedStrings[3]);
    }

    /**
     * Both permission checks only delegate, so they report whatever the wrapped PropertiesFile
     * allows.
     */
    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(ManagerConfiguration config) throws IOException {
        base.write(config2Properties(config));
    }

    public ManagerConfiguration read() throws IOException {
        // An IOException from base.read propagates unchanged. A stored value that fails a
        // ManagerConfiguration check is rejected by that constructor's Assert calls instead.
        return properties2Config(base.read());
    }

    @Override
    public String toString() {
      return encodedStrings[1] + base +
      '}';
   }

    private Properties config2Properties(ManagerConfiguration config) {
        // DataProperties takes the int port and the long timeout directly. All five fields are
        // written, including the password.
        DataProperties result = new DataProperties();
        result.setProperty(HOST_KEY, config.getHost());
        result.setProperty(PORT_KEY, config.getPort());
        result.setProperty(USERNAME_KEY, config.getUsername());
        result.setProperty(PASSWORD_KEY, config.getPassword());
        result.setProperty(TIMEOUT_KEY, config.getConnectionTimeout());
        return result;
    }

    private ManagerConfiguration properties2Config(Properties properties) throws IOException {
        DataProperties dp = new DataProperties(properties);
        // A missing key falls back to a default: port 10880, timeout 0, and empty username and
        // password, matching ManagerConfiguration's no-argument defaults for those four. The host
        // default comes from this file's own table.
        String host = dp.getProperty(HOST_KEY, encodedStrings[0]);
        int port = dp.getProperty(PORT_KEY, 10880);
        String username = dp.getProperty(USERNAME_KEY, "");
        String password = dp.getProperty(PASSWORD_KEY, "");
        long timeout = dp.getProperty(TIMEOUT_KEY, 0);
        return new ManagerConfiguration(host, port, timeout, username, password);
    }

    static {
        // The five keys go into their own final fields, and four more strings fill the table. The
        // array is assigned to encodedStrings only after it is full.
        String[] strings = new String[4];
        TIMEOUT_KEY = decodeString(xorChars(""));
        PORT_KEY = decodeString(xorChars(""));
        HOST_KEY = decodeString(xorChars(""));
        USERNAME_KEY = decodeString(xorChars(""));
        PASSWORD_KEY = decodeString(xorChars(""));
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
        strings[2] = decodeString(xorChars(""));
        strings[3] = decodeString(xorChars(""));
        encodedStrings = strings;
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] xorChars(String key) {
        // A one-character input is XORed with 56 here, and then with 2 at position 0 in
        // decodeString.
        char[] result = key.toCharArray();
        if (result.length < 2) {
            result[0] ^= 56;
        }

        return result;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] value) {
        // The key for position i is KEYS[i % 5]. For example, position 8 uses KEYS[3], which is
        // 115.
        char[] KEYS = {2, 124, 44, 115, 56};
        char[] chars = value;
        int length = value.length;

        for(int i = 0; (length = length) > i; ++i) {
            char c = chars[i];
            int index = i % KEYS.length;
            chars[i] = (char)(c ^ KEYS[index]);
        }

        return (new String(chars)).intern();
    }
}
