/*
 * Saves the JMX service settings (an enabled switch, a host and a port) as a properties file
 * behind a DataSource. write maps a JmxServiceConfiguration onto properties under three key
 * strings and hands them to the wrapped PropertiesFile. read does the reverse and fills any absent
 * key with a default. The key strings and the default host are each built once at class load by
 * passing literal text through prepare and then decode, so both paths use the same keys.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.util.DataProperties;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class JmxServiceConfigurationFile implements DataFile<JmxServiceConfiguration> {
    private static final String ENABLED_KEY;
    private static final String HOST_KEY;
    private static final String PORT_KEY;
    private final PropertiesFile file;
    public static boolean flag;
    /**
     * Host used by fromProperties when the host key is missing; it is built the same way as the
     * keys.
     */
    private static final String DEFAULT_HOST = decode(prepare(""));

    static {
        HOST_KEY = decode(prepare(""));
        PORT_KEY = decode(prepare(""));
        ENABLED_KEY = decode(prepare(""));
    }

    public JmxServiceConfigurationFile(DataSource source) {
        file = new PropertiesFile(source);
    }

    /**
     * Read and write permission come from the wrapped PropertiesFile; this class only maps values
     * to and from properties.
     */
    public boolean writeAllowed() {
        return file.writeAllowed();
    }

    public boolean readAllowed() {
        return file.readAllowed();
    }

    public void write(JmxServiceConfiguration configuration) throws IOException {
        Properties properties = toProperties(configuration);
        file.write(properties);
    }

    public JmxServiceConfiguration read() throws IOException {
        Properties properties = file.read();
        return fromProperties(new DataProperties(properties));
    }

    /**
     * The DataProperties is returned where a Properties is expected, so it must be a Properties
     * subtype that PropertiesFile.write accepts.
     */
    private Properties toProperties(JmxServiceConfiguration configuration) {
        DataProperties properties = new DataProperties();
        properties.setBoolean(ENABLED_KEY, configuration.isEnabled());
        properties.setString(HOST_KEY, configuration.getHost());
        properties.setInteger(PORT_KEY, configuration.getPort());
        return properties;
    }

    private JmxServiceConfiguration fromProperties(DataProperties properties) {
        // A file with none of the three keys reads as a disabled configuration on the default host
        // and port 9999.
        boolean enabled = properties.getBoolean(ENABLED_KEY, false);
        String host = properties.getString(HOST_KEY, DEFAULT_HOST);
        int port = properties.getInteger(PORT_KEY, 9999);
        return new JmxServiceConfiguration(enabled, host, port);
    }

    /**
     * Returns a new array from toCharArray, which decode then changes in place; a text shorter
     * than two characters has its first character XORed with 2 before decode runs.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // XOR-decodes the string constants with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        // The key depends on the index modulo 5: for example, index 7 gives 7 % 5 = 2 and so key
        // 41, and index 9 gives 4 and so key 2.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        // Interning means equal decoded keys share one String instance.
        return new String(chars).intern();
    }
}
