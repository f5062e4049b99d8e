/*
 * Describes a remote partner's connection: name, company, email, host, port, timeout, protocol,
 * credentials, key providers, and an optional FTP post-login command. Static tables list the
 * supported protocol constants and map each one to a default port, a key-usage flag, and whether a
 * post-login command applies. The full constructor validates most fields, while password, both key
 * providers and the command accept null. The default constructor feeds neutral values through that
 * same constructor so its checks run. toString and the timeout check draw on a static messages
 * array built through xorChars and decrypt.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

/** @noinspection ClassWithTooManyFields, ClassWithTooManyMethods*/
@SuppressObfuscation
public class TradingPartner{

    /**
     * Each protocol constant is built at class load, before the arrays and maps below, which
     * depend on them already having values.
     */
    public static final String PROTOCOL_FTP = decrypt(xorChars(""));
    public static final String PROTOCOL_FTPS_IMPLICIT = decrypt(xorChars(""));
    public static final String PROTOCOL_FTPS_EXPLICIT = decrypt(xorChars(""));
    public static final String PROTOCOL_SFTP = decrypt(xorChars(""));
    public static final String PROTOCOL_WEBDAV = decrypt(xorChars(""));
    public static final String PROTOCOL_WEBDAV_SSL = decrypt(xorChars(""));
    /**
     * Keeps the order FTP, FTPS implicit, FTPS explicit, SFTP, WebDAV, WebDAV SSL.
     */
    public static final String[] PROTOCOLS = new String[]{PROTOCOL_FTP, PROTOCOL_FTPS_IMPLICIT,
        PROTOCOL_FTPS_EXPLICIT, PROTOCOL_SFTP, PROTOCOL_WEBDAV, PROTOCOL_WEBDAV_SSL};

    /**
     * Both FTPS modes map to 21 here except implicit, which maps to 990. SFTP maps to 22, WebDAV
     * to 80 and WebDAV SSL to 443.
     */
    public static final Map<String, Integer> DEFAULT_PORTS = CollectionTools.<String, Integer>map(
        Pair.<String, Integer>pair(PROTOCOL_FTP, 21),
        Pair.<String, Integer>pair(PROTOCOL_FTPS_EXPLICIT, 21),
        Pair.<String, Integer>pair(PROTOCOL_FTPS_IMPLICIT, 990),
        Pair.<String, Integer>pair(PROTOCOL_SFTP, 22),
        Pair.<String, Integer>pair(PROTOCOL_WEBDAV, 80),
        Pair.<String, Integer>pair(PROTOCOL_WEBDAV_SSL, 443));

    /**
     * True only for the two FTPS modes and SFTP; plain FTP and both WebDAV entries are false.
     */
    public static final Map<String, Boolean> KEY_USAGE = CollectionTools.<String, Boolean>map(
        Pair.<String, Boolean>pair(PROTOCOL_FTP, false),
        Pair.<String, Boolean>pair(PROTOCOL_FTPS_EXPLICIT, true),
        Pair.<String, Boolean>pair(PROTOCOL_FTPS_IMPLICIT, true),
        Pair.<String, Boolean>pair(PROTOCOL_SFTP, true),
        Pair.<String, Boolean>pair(PROTOCOL_WEBDAV, false),
        Pair.<String, Boolean>pair(PROTOCOL_WEBDAV_SSL, false));
    /**
     * True for FTP and both FTPS modes; false for SFTP and both WebDAV entries.
     */
    public static final Map<String, Boolean> FTP_POST_LOGIN_COMMAND_USAGE = CollectionTools.<String, Boolean>map(
        Pair.<String, Boolean>pair(PROTOCOL_FTP, true),
        Pair.<String, Boolean>pair(PROTOCOL_FTPS_EXPLICIT, true),
        Pair.<String, Boolean>pair(PROTOCOL_FTPS_IMPLICIT, true),
        Pair.<String, Boolean>pair(PROTOCOL_SFTP, false),
        Pair.<String, Boolean>pair(PROTOCOL_WEBDAV, false),
        Pair.<String, Boolean>pair(PROTOCOL_WEBDAV_SSL, false));

    private String name;
    private String company;
    private String email;
    private String host;
    private int port;
    private int connectionTimeout;
    private String protocol;
    private String username;
    private String password;
    private KeyProvider keyProvider;
    private KeyProvider hostKeyProvider;
    private String ftpPostLoginCommand;


    /**
     * Each checked field is validated just before it is assigned, so the first bad argument stops
     * construction.
     */
    public TradingPartner(String name, String company, String email, String host, int port, int connectionTimeout,
                          String protocol, String username, String password, KeyProvider keyProvider,
                          KeyProvider hostKeyProvider, String ftpPostLoginCommand) {
        Assert.notNull(name);
        this.name = name;

        Assert.notNull(company);
        this.company = company;

        Assert.notNull(email);
        this.email = email;

        Assert.notNull(host);
        this.host = host;

        Assert.isValidPort(port);
        this.port = port;

        // The int is widened to long for the comparison. Zero passes, and any negative value fails
        // with messages[0].
        Assert.greaterOrEqual(connectionTimeout, 0l, messages[0]);
        this.connectionTimeout = connectionTimeout;

        Assert.notNull(protocol);
        this.protocol = protocol;

        Assert.notNull(username);
        this.username = username;

        // These four are stored without checks and may be null.
        this.password = password;
        this.keyProvider = keyProvider;
        this.hostKeyProvider = hostKeyProvider;
        this.ftpPostLoginCommand = ftpPostLoginCommand;
    }

    public TradingPartner() {
        // Runs the full constructor's checks with empty strings, port 1, a timeout of 30000 and no
        // key providers. Because it goes through those checks, port 1 and 30000 must stay within
        // what they accept.
        this("", "", "", "", 1, 30000, "", "", "", null, null, "");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        Assert.notNull(company);
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        Assert.notNull(email);
        this.email = email;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Uses the same port check as the constructor, so a setter can't store a value
        // construction would refuse.
        Assert.isValidPort(port);
        this.port = port;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        // Repeats the constructor's non-negative check with the same message.
        Assert.greaterOrEqual(connectionTimeout, 0l, messages[0]);
        this.connectionTimeout = connectionTimeout;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        Assert.notNull(protocol);
        this.protocol = protocol;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public KeyProvider getKeyProvider() {
        return keyProvider;
    }

    public void setKeyProvider(KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    public KeyProvider getHostKeyProvider() {
        return hostKeyProvider;
    }

    public void setHostKeyProvider(KeyProvider hostKeyProvider) {
        this.hostKeyProvider = hostKeyProvider;
    }

    public String getFtpPostLoginCommand() {
        return ftpPostLoginCommand;
    }

    public void setFtpPostLoginCommand(String ftpPostLoginCommand) {
        this.ftpPostLoginCommand = ftpPostLoginCommand;
    }


    @Override
    public String toString() {
        // Reads messages 10, 2, 1, 3, 8, 4, 11, 7, 6, 12, 9 and 5 in that order. The password
        // field is not appended; messages[6] and messages[12] are placed back to back before
        // keyProvider.
        return messages[10] + name + '\''
            + messages[2] + company + '\''
            + messages[1] + email + '\''
            + messages[3]+ host + '\''
            + messages[8] + port +
            messages[4] + connectionTimeout +
            messages[11] + protocol + '\''
            + messages[7]+ username + '\''
            + messages[6] + messages[12] + keyProvider +
            messages[9]+ hostKeyProvider +
            messages[5] + ftpPostLoginCommand + '\'' +
            '}';
    }

    /**
     * A single-character input is XORed with 114, the key decrypt uses at index 4.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 114;
        }
        return chars;
    }

    /**
     * XORs cs in place with a key chosen by index modulo 5: 97, 71, 21, 46, 114. For example,
     * index 7 gives 7 % 5 = 2, so key 21. The result is interned.
     */
    private static String decrypt(char[] cs) {
        int length = cs.length;
        char[] result = cs;
        for (int i = 0; i < length; i++) {
            char[] buf = result;
            int index = i;
            char c = buf[index];
            int key;
            switch(i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 114;
                    break;
            }

            buf[index] = (char)(c ^ key);
        }

        return new String(result).intern();
    }

    /**
     * Declared last, but read only by constructors, setters and toString. Those run after static
     * initialisation has finished, so every entry is ready by then. Indexes 0 to 12 are all used.
     */
    private static final String[] messages = new String[]{
        decrypt(xorChars(""))
        , decrypt(xorChars(""))
        , decrypt(xorChars(""))
        , decrypt(xorChars(""))
        , decrypt(xorChars(""))
        , decrypt(xorChars(""))
        , decrypt(xorChars(""))
        , decrypt(xorChars(""))
        , decrypt(xorChars(""))
        , decrypt(xorChars(""))
        , decrypt(xorChars(""))
        , decrypt(xorChars(""))
        , decrypt(xorChars(""))
    };
}
