/*
 * Stores a WebConfiguration as a properties file and reads it back, by wrapping another DataFile
 * of Properties. write turns the configuration into DataProperties under fixed keys and hands them
 * to the wrapped file; read loads the wrapped file's properties and rebuilds a WebConfiguration,
 * with a default for each missing key. Every key written by toProperties is also read by
 * fromProperties, so a write followed by a read gives back the same settings. Read and write
 * permission checks are delegated to the wrapped file unchanged.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class WebConfigurationFile implements DataFile<WebConfiguration> {

    private static final String httpEnabledKey;
    private static final String httpAddressKey;
    private static final String httpPortKey;
    private static final String httpsEnabledKey;
    private static final String httpsAddressKey;
    private static final String httpsPortKey;
    private static final String keyAliasKey;
    private static final String excludedCiphersKey;
    private static final String enabledSslProtocolsKey;
    private static final String lostPasswordEnabledKey;
    private static final String redirectHttpKey;
    private static final String domainVisibleKey;
    private static final String domainDropdownKey;
    private static final String defaultDomainKey;
    private static final String clientCertificateRequiredKey;
    private static final String serverNameKey;
    private static final String userInterfaceKey;
    private static final String sslRenegotiationAllowedKey;
    private static final String httpSessionTtlKey;

    static {
        // Each key is assigned once here at class load, before any instance exists; the order of
        // assignment does not matter because every key is a separate field.
        lostPasswordEnabledKey = decodeString(toObfuscatedChars(""));
        httpAddressKey = decodeString(toObfuscatedChars(""));
        httpPortKey = decodeString(toObfuscatedChars(""));
        httpEnabledKey = decodeString(toObfuscatedChars(""));
        keyAliasKey = decodeString(toObfuscatedChars(""));
        serverNameKey = decodeString(toObfuscatedChars(""));
        defaultDomainKey = decodeString(toObfuscatedChars(""));
        clientCertificateRequiredKey = decodeString(toObfuscatedChars(""));
        httpsEnabledKey = decodeString(toObfuscatedChars(""));
        httpsPortKey = decodeString(toObfuscatedChars(""));
        httpsAddressKey = decodeString(toObfuscatedChars(""));
        excludedCiphersKey = decodeString(toObfuscatedChars(""));
        domainVisibleKey = decodeString(toObfuscatedChars(""));
        domainDropdownKey = decodeString(toObfuscatedChars(""));
        // defaultHost is declared further down as a blank final, so it must get its value in this
        // block.
        defaultHost = decodeString(toObfuscatedChars(""));
        userInterfaceKey = decodeString(toObfuscatedChars(""));
        httpSessionTtlKey = decodeString(toObfuscatedChars(""));
        redirectHttpKey = decodeString(toObfuscatedChars(""));
        enabledSslProtocolsKey = decodeString(toObfuscatedChars(""));
        sslRenegotiationAllowedKey = decodeString(toObfuscatedChars(""));
    }

    private static final String defaultHost;
    /**
     * Defaults used by fromProperties when the file lacks the key: port 80 for HTTP, port 443 for
     * HTTPS and user interface value 3.
     */
    private static final int defaultHttpPort = 80;
    private static final int defaultHttpsPort = 443;
    private static final int defaultUserInterface = 3;
    /**
     * Worked out: 30 × 60 × 1000 = 1,800,000 milliseconds, read back as a long.
     */
    private static final long defaultSessionTtl = 30L * 60L * 1000L; // 30 minutes by default
    private final DataFile<Properties> propertiesFile;
    private static final String namePrefix = decodeString(toObfuscatedChars(""));

    public WebConfigurationFile(DataFile<Properties> propertiesFile) {
        // Fails fast on a null wrapped file, so every later method can delegate without checking.
        Assert.notNull(propertiesFile);
        this.propertiesFile = propertiesFile;
    }


    public WebConfigurationFile(DataSource dataSource) {
        // Wraps the data source in a PropertiesFile and goes through the main constructor.
        this(new PropertiesFile(dataSource));
    }


    public boolean writeAllowed() {
        return propertiesFile.writeAllowed();
    }


    public boolean readAllowed() {
        return propertiesFile.readAllowed();
    }


    public void write(WebConfiguration webConfiguration) throws IOException {
        // The whole configuration is converted and written in one call, so the file always holds a
        // full set of keys.
        propertiesFile.write(toProperties(webConfiguration));
    }


    public WebConfiguration read() throws IOException {
        // Values missing from the file fall back to the defaults in fromProperties, so a file
        // lacking some keys still gives a full configuration.
        return fromProperties(propertiesFile.read());
    }


    @Override
    public String toString() {
        // The text is namePrefix, then the wrapped file's own text, then a closing brace.
        StringBuilder builder = new StringBuilder(namePrefix);
        builder.append(propertiesFile).append('}');
        return builder.toString();
    }


    // ==================================================================
    //  Private methods
    // ==================================================================


    private DataProperties toProperties(WebConfiguration webConfiguration) {
        // A new DataProperties per write, so keys from an older file that are no longer written do
        // not carry over.
        DataProperties properties = new DataProperties();

        properties.setProperty(httpEnabledKey, webConfiguration.getHttpEnabled());
        properties.setProperty(httpAddressKey, webConfiguration.getHttpAddress());
        properties.setProperty(httpPortKey, webConfiguration.getHttpPort());
        properties.setProperty(httpsEnabledKey, webConfiguration.getHttpsEnabled());
        properties.setProperty(httpsAddressKey, webConfiguration.getHttpsAddress());
        properties.setProperty(httpsPortKey, webConfiguration.getHttpsPort());
        properties.setProperty(keyAliasKey, webConfiguration.getKeyAlias());
        // The cipher list and, on the next line, the SSL protocol list are each joined into a
        // single value; fromProperties splits them with the same separator argument, so the two
        // calls must change together.
        properties.setProperty(excludedCiphersKey, StringTools.combine("", webConfiguration.getExcludedCiphers()));
        properties.setProperty(enabledSslProtocolsKey, StringTools.combine("", webConfiguration.getEnabledSslProtocols()));
        properties.setBoolean(lostPasswordEnabledKey, webConfiguration.getLostPasswordEnabled());
        properties.setProperty(redirectHttpKey, webConfiguration.getRedirectHttp());
        properties.setBoolean(domainVisibleKey, webConfiguration.getDomainVisible());
        properties.setBoolean(domainDropdownKey, webConfiguration.getDomainDropdown());
        properties.setProperty(defaultDomainKey, webConfiguration.getDefaultDomain());
        properties.setBoolean(clientCertificateRequiredKey, webConfiguration.isClientCertificateRequired());
        properties.setProperty(serverNameKey, webConfiguration.getServerName());
        properties.setProperty(userInterfaceKey,webConfiguration.getUserInterface());
        properties.setProperty(sslRenegotiationAllowedKey, webConfiguration.isSslRenegotiationAllowed());
        properties.setProperty(httpSessionTtlKey, webConfiguration.getHttpSessionTtlMillis());
        return properties;
    }


    private WebConfiguration fromProperties(Properties properties) {
        // Wrapping in DataProperties gives typed getters with defaults over the plain Properties
        // read from the file.
        DataProperties dataProperties = new DataProperties(properties);
        // The arguments are positional and must stay in the order of the WebConfiguration
        // constructor; for example, a file holding only the HTTPS port key gets HTTP disabled on
        // port 80, HTTPS disabled on the stored port, and lost-password, domain-visible and SSL
        // renegotiation turned on.
        return new WebConfiguration(
            dataProperties.getProperty(httpEnabledKey, false),
            dataProperties.getProperty(httpAddressKey, defaultHost),
            dataProperties.getProperty(httpPortKey, defaultHttpPort),
            dataProperties.getProperty(httpsEnabledKey, false),
            dataProperties.getProperty(httpsAddressKey, defaultHost),
            dataProperties.getProperty(httpsPortKey, defaultHttpsPort),
            dataProperties.getProperty(keyAliasKey, ""),
            StringTools.split(dataProperties.getProperty(excludedCiphersKey, ""), "", false),
            StringTools.split(dataProperties.getProperty(enabledSslProtocolsKey, ""), "", false),
            dataProperties.getProperty(lostPasswordEnabledKey, true),
            dataProperties.getProperty(redirectHttpKey, false),
            dataProperties.getProperty(domainVisibleKey, true),
            dataProperties.getProperty(domainDropdownKey, false),
            dataProperties.getProperty(defaultDomainKey, ""),
            dataProperties.getBoolean(clientCertificateRequiredKey, false),
            dataProperties.getProperty(serverNameKey, ""),
            dataProperties.getInteger(userInterfaceKey, defaultUserInterface),
            dataProperties.getBoolean(sslRenegotiationAllowedKey, true),
            dataProperties.getLong(httpSessionTtlKey, defaultSessionTtl));
    }


    private static char[] toObfuscatedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 45);
        }
        return chars;
    }

    private static String decodeString(final char[] encryptedChars) {
        final int l = encryptedChars.length;

        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0: encryptedChars[i] = (char)(encryptedChars[i] ^ 62); break;
                case 1: encryptedChars[i] = (char)(encryptedChars[i] ^ 2); break;
                case 2: encryptedChars[i] = (char)(encryptedChars[i] ^ 41); break;
                case 3: encryptedChars[i] = (char)(encryptedChars[i] ^ 71); break;
                default: encryptedChars[i] = (char)(encryptedChars[i] ^ 45);
            }
        }
        return new String(encryptedChars).intern();
    }

}
