/*
 * Maps the server management service configuration (host, port, connection timeout) to and from a
 * properties-backed data file. Reads pass through the wrapped PropertiesFile and then
 * properties2Config, which fills in defaults for absent keys; writes go the other way through
 * config2Properties. Permission checks and toString also defer to the wrapped file. Key names and
 * the default host are built once, during static initialization.
 */
package com.elrorio.inet.mft.subsystems.management;

import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.util.DataProperties;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class ServerManagementServiceConfigurationFile implements DataFile<ServerManagementServiceConfiguration> {

	private static final String HOST_KEY;
	private static final String PORT_KEY;
	private static final String TIMEOUT_KEY;

	private static final String DEFAULT_HOST;
	private static final int DEFAULT_PORT = 10880;
	/**
	 * Milliseconds, matching getConnectionTimeoutMillis written under TIMEOUT_KEY; it widens to
	 * long when used as a read default.
	 */
	private static final int DEFAULT_TIMEOUT = 60000;

	/**
	 * Created per instance over the given source; all storage and access checks go through it.
	 */
	private final DataFile<Properties> base;

    private static final String toStringHeader = xorDecode(toXorChars(""));

    static {
        HOST_KEY = xorDecode(toXorChars(""));
        PORT_KEY = xorDecode(toXorChars(""));
        DEFAULT_HOST = xorDecode(toXorChars(""));
        TIMEOUT_KEY = xorDecode(toXorChars(""));
    }

    public ServerManagementServiceConfigurationFile(DataSource source) {
		base = new PropertiesFile(source);
	}

	@Override
	public boolean writeAllowed() {
		return base.writeAllowed();
	}

	@Override
	public boolean readAllowed() {
		return base.readAllowed();
	}

	@Override
	public void write(ServerManagementServiceConfiguration configuration) throws IOException {
		base.write(config2Properties(configuration));

	}

	@Override
	public ServerManagementServiceConfiguration read() throws IOException {
		return properties2Config(base.read());
	}

	@Override
	public String toString() {
		return toStringHeader + base + '}';
	}

	private Properties config2Properties(ServerManagementServiceConfiguration configuration) {
		DataProperties result = new DataProperties();
		result.setProperty(HOST_KEY, configuration.getHost());
		result.setProperty(PORT_KEY, configuration.getPort());
		result.setProperty(TIMEOUT_KEY, configuration.getConnectionTimeoutMillis());
		return result;
	}

	/**
	 * Each absent key falls back independently: properties holding only the port key give
	 * DEFAULT_HOST, that port and a 60000 ms timeout.
	 */
	private ServerManagementServiceConfiguration properties2Config(Properties properties) throws IOException {
		DataProperties result = new DataProperties(properties);
		String host = result.getProperty(HOST_KEY, DEFAULT_HOST);
		int port = result.getProperty(PORT_KEY, DEFAULT_PORT);
		long timeout = result.getProperty(TIMEOUT_KEY, DEFAULT_TIMEOUT);
		return new ServerManagementServiceConfiguration(host, port, timeout);
	}


    /**
     * A one-character input gets an extra XOR with 0x56 before xorDecode runs.
     */
    private static char[] toXorChars(String encodedString) {
        char[] charArray = encodedString.toCharArray();
        if (charArray.length < 2) {
            charArray[0] = (char) (charArray[0] ^ 0x56);
        }
        return charArray;
    }
    
    /**
     * Decodes in place, XORing each char with a key picked by index mod 5, so index 7 uses the key
     * for case 2; the result is interned.
     */
    private static String xorDecode(char[] encodedChars) {
        char[] decodedChars = encodedChars;
        for (int i = 0, n = encodedChars.length; i < n; i++) {
            char c = decodedChars[i];
            char xorKey = 0;
            switch (i % 5) {
                case 0:
                    xorKey = '\u001b';
                    break;
                case 1:
                    xorKey = 'e';
                    break;
                case 2:
                    xorKey = '\b';
                    break;
                case 3:
                    xorKey = 'q';
                    break;
                default:
                    xorKey = 'V';
                    break;

            }
            decodedChars[i] = (char) (c ^ xorKey);
        }
        return new String(decodedChars).intern();
    }
}
