package com.elrorio.inet.mft.management.common;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;

/**
 * Web server configuration.
 */
public class WebConfiguration {
    /**
     * <code>HTML_UI</code> constant.
     */
    public static final int HTML_UI = 1;

    /**
     * <code>APPLET_UI</code> constant.
     */
    public static final int APPLET_UI = 2;

    /**
     * <code>DEFAULT_UI</code> constant.
     */
    public static final int DEFAULT_UI = 3;

    /** The default HTTP session idle timeout in msec. */
    public static final long DEFAULT_HTTP_SESSION_TTL_MS = 1000 * 60 * 30;

    private boolean httpEnabled;            //HTTP protocol
    private String httpAddress;
    private int httpPort;

    private boolean httpsEnabled;           //HTTPS protocol
    private String httpsAddress;
    private int httpsPort;

    private String keyAlias;
    private String[] excludedCiphers;
    private String[] enabledSslProtocols;
    private boolean lostPasswordEnabled;
    private boolean redirectHttp;           //redirect from HTTP to HTTPS
    private boolean domainVisible;          //domain text box
    private boolean domainDropdown;         //domain drop-down list
    private String defaultDomain;           //which domain is checked by default
    private boolean clientCertificateRequired;
    private String serverName;
    private int userInterface;
    private boolean sslRenegotiationAllowed;
    private long httpSessionTtlMillis;

    /**
     * Constructs instance for provided values.
     *
     * @param httpEnabled                 HTTP transport is enabled.
     * @param httpAddress                 HTTP address.
     * @param httpPort                    HTTP port.
     * @param httpsEnabled                HTTPS transport is enabled.
     * @param httpsAddress                HTTPS address.
     * @param httpsPort                   HTTPS port.
     * @param keyAlias                    certificate alias.
     * @param excludedCiphers             excluded ciphers.
     * @param enabledSslProtocols         enabled SSL protocols.
     * @param lostPasswordEnabled         'lost password' option enabled.
     * @param redirectHttp                redirect from HTTP to HTTPS.
     * @param domainVisible               domain text box visible.
     * @param domainDropdown              domain drop-down visible.
     * @param defaultDomain               default domain.
     * @param clientCertificateRequired   client certificate required.
     * @param serverName                  server name.
     * @param userInterface               user interface.
     * @param sslRenegotiationAllowed     SSL-renegotiation is allowed.
     * @param httpSessionTtlMillis        the HTTP session idle timeout in msec.
     */
    public WebConfiguration(boolean httpEnabled,
                            String httpAddress,
                            int httpPort,
                            boolean httpsEnabled,
                            String httpsAddress,
                            int httpsPort,
                            String keyAlias,
                            String[] excludedCiphers,
                            String[] enabledSslProtocols,
                            boolean lostPasswordEnabled,
                            boolean redirectHttp,
                            boolean domainVisible,
                            boolean domainDropdown,
                            String defaultDomain,
                            boolean clientCertificateRequired,
                            String serverName,
                            int userInterface,
                            boolean sslRenegotiationAllowed,
                            long httpSessionTtlMillis) {

        this.httpEnabled = httpEnabled;
        this.httpAddress = httpAddress;
        this.httpPort = httpPort;
        this.httpsEnabled = httpsEnabled;
        this.httpsAddress = httpsAddress;
        this.httpsPort = httpsPort;
        this.keyAlias = keyAlias;
        this.excludedCiphers = excludedCiphers;
        this.enabledSslProtocols = enabledSslProtocols;
        this.lostPasswordEnabled = lostPasswordEnabled;
        this.redirectHttp = redirectHttp;
        this.domainVisible = domainVisible;
        this.domainDropdown = domainDropdown;
        this.defaultDomain = defaultDomain;
        this.clientCertificateRequired = clientCertificateRequired;
        this.serverName = serverName;
        this.userInterface = userInterface;
        this.sslRenegotiationAllowed = sslRenegotiationAllowed;
        this.httpSessionTtlMillis = httpSessionTtlMillis;
    }

    /**
     * Copy constructor.
     *
     * @param that original.
     */
    public WebConfiguration(WebConfiguration that) {
        this(that.httpEnabled,
             that.httpAddress,
             that.httpPort,
             that.httpsEnabled,
             that.httpsAddress,
             that.httpsPort,
             that.keyAlias,
             that.excludedCiphers,
             that.enabledSslProtocols,
             that.lostPasswordEnabled,
             that.redirectHttp,
             that.domainVisible,
             that.domainDropdown,
             that.defaultDomain,
             that.clientCertificateRequired,
             that.serverName,
             that.userInterface,
             that.sslRenegotiationAllowed,
             that.httpSessionTtlMillis);
    }

    /**
     * Creates default configuration for the web server.
     */
    public WebConfiguration() {
        this(false, stringTable[20], 80, false, stringTable[20], 443, "", null, new String[] {stringTable[22], stringTable[21]}, true, false, true, false, "", false, "", DEFAULT_UI, true, DEFAULT_HTTP_SESSION_TTL_MS);
    }

    /**
     * Is HTTP enabled on the server?
     *
     * @return true if HTTP is enabled
     */
    public boolean getHttpEnabled() {
        return httpEnabled;
    }

    /**
     * Sets true if HTTP is enabled on a server.
     *
     * @param httpEnabled configuration is HTTP enabled
     */
    public void setHttpEnabled(boolean httpEnabled) {
        this.httpEnabled = httpEnabled;
    }

    /**
     * Returns HTTP address.
     *
     * @return HTTP address
     */
    public String getHttpAddress() {
        return httpAddress;
    }

    /**
     * Sets HTTP address.
     *
     * @param httpAddress HTTP address.
     */
    public void setHttpAddress(String httpAddress) {
        Assert.notNull(httpAddress);
        this.httpAddress = httpAddress;
    }

    /**
     * Returns HTTP port.
     *
     * @return HTTP port
     */
    public int getHttpPort() {
        return httpPort;
    }

    /**
     * Sets HTTP port.
     *
     * @param httpPort HTTP port.
     */
    public void setHttpPort(int httpPort) {
        Assert.inRangeInclusive(httpPort, 1L, 65535L, stringTable[0]);
        this.httpPort = httpPort;
    }

    /**
     * Is HTTPS enabled on a server?
     *
     * @return true if HTTPS is enabled
     */
    public boolean getHttpsEnabled() {
        return httpsEnabled;
    }

    /**
     * Sets true if HTTPS is enabled on a server.
     *
     * @param httpsEnabled configuration is HTTPS enabled.
     */
    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    /**
     * Returns HTTPS address.
     *
     * @return HTTPS address
     */
    public String getHttpsAddress() {
        return httpsAddress;
    }

    /**
     * Sets HTTPS address.
     *
     * @param httpsAddress HTTPS address.
     */
    public void setHttpsAddress(String httpsAddress) {
        Assert.notNull(httpsAddress);
        this.httpsAddress = httpsAddress;
    }

    /**
     * Returns HTTPS port.
     *
     * @return HTTPS port
     */
    public int getHttpsPort() {
        return httpsPort;
    }

    /**
     * Sets HTTPS port.
     *
     * @param httpsPort HTTPS port.
     */
    public void setHttpsPort(int httpsPort) {
        Assert.inRangeInclusive(httpsPort, 1L, 65535L, stringTable[0]);
        this.httpsPort = httpsPort;
    }

    /**
     * Returns key alias for the server.
     *
     * @return key alias.
     */
    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * Sets key alias for the server.
     *
     * @param keyAlias key alias.
     */
    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    /**
     * Returns excluded ciphers.
     *
     * @return excluded ciphers.
     */
    public String[] getExcludedCiphers() {
        return excludedCiphers;
    }

    /**
     * Sets HTTP excluded ciphers.
     *
     * @param excludedCiphers HTTP excluded ciphers.
     */
    public void setExcludedCiphers(String[] excludedCiphers) {
        this.excludedCiphers = excludedCiphers;
    }

    /** Return the set of enabled SSL protocols. */
    public String[] getEnabledSslProtocols() {
        return enabledSslProtocols;
    }

    /**
     * Sets enabled SSL protocols.
     *
     * @param enabledSslProtocols enabled SSL protocols.
     */
    public void setEnabledSslProtocols(String[] enabledSslProtocols) {
        Assert.notNull(enabledSslProtocols);
        this.enabledSslProtocols = enabledSslProtocols;
    }

    /**
     * Returns true if `lost password` option is enabled on the server.
     *
     * @return true if `lost password` option is enabled
     */
    public boolean getLostPasswordEnabled() {
        return lostPasswordEnabled;
    }

    /**
     * Sets `Lost Password` for the server.
     *
     * @param lostPasswordEnabled `lost password` option is enabled.
     */
    public void setLostPasswordEnabled(boolean lostPasswordEnabled) {
        this.lostPasswordEnabled = lostPasswordEnabled;
    }

    /**
     * Returns true if redirect from HTTP to HTTPS is used.
     *
     * @return true if redirect from HTTP to HTTPS is used.
     */
    public boolean getRedirectHttp() {
        return redirectHttp;
    }

    /**
     * Sets redirect from HTTP to HTTPS for the server.
     *
     * @param redirectHttp is true if redirect from HTTP to HTTPS is used.
     */
    public void setRedirectHttp(boolean redirectHttp) {
        this.redirectHttp = redirectHttp;
    }

    /**
     * Returns if domain is visible in the text box.
     *
     * @return true if domain is visible in the text box; false otherwise
     */
    public boolean getDomainVisible() {
        return domainVisible;
    }

    /**
     * Sets domain visible, in the text box, for the server.
     *
     * @param domainVisible is true if domain is visible.
     */
    public void setDomainVisible(boolean domainVisible) {
        this.domainVisible = domainVisible;
    }

    /**
     * Returns if domain is visible in the dropdown list.
     *
     * @return true if domain is visible in the dropdown list;
     * false otherwise.
     */
    public boolean getDomainDropdown() {
        return domainDropdown;
    }

    /**
     * Sets domain visible, in the dropdown list, for the server.
     *
     * @param domainDropdown is true if domain is visible.
     */
    public void setDomainDropdown(boolean domainDropdown) {
        this.domainDropdown = domainDropdown;
    }

    /**
     * Returns default domain name.
     *
     * @return default domain
     */
    public String getDefaultDomain() {
        return defaultDomain;
    }

    /**
     * Sets default domain.
     *
     * @param defaultDomain is a domain.
     */
    public void setDefaultDomain(String defaultDomain) {
        Assert.notNull(defaultDomain);
        this.defaultDomain = defaultDomain;
    }

    /**
     * Is client certificate required from the client?
     *
     * @return true if certificate required; false otherwise.
     */
    public boolean isClientCertificateRequired() {
        return clientCertificateRequired;
    }

    /**
     * Sets client certificate required from client.
     *
     * @param clientCertificateRequired is true if certificate required.
     */
    public void setClientCertificateRequired(boolean clientCertificateRequired) {
        this.clientCertificateRequired = clientCertificateRequired;
    }

    /**
     * Returns server name.
     *
     * @return server name.
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Sets server name.
     *
     * @param serverName Server name.
     */
    public void setServerName(String serverName) {
        Assert.notNull(serverName);
        this.serverName = serverName;
    }

    /**
     * Returns bit-flags for the user interface supported.
     *
     * @return bit-flags for the user interface supported.
     */
    public int getUserInterface() {
        return userInterface;
    }

    /**
     * Sets bit-flags, with what user interfaces are supported.
     *
     * @param userInterface is bit-flags representation for user interfaces.
     */
    public void setUserInterface(int userInterface) {
        Assert.isTrue((userInterface & DEFAULT_UI) != 0, stringTable[23]);
        this.userInterface = userInterface;
    }

    /**
     * Is user interface allowed?
     *
     * @param uiType user interface type.
     * @return {@code true} if user interface is allowed; {@code false} otherwise.
     */
    public boolean isUserInterfaceAllowed(int uiType) {
        return (userInterface & uiType) != 0;
    }

    /**
     * Is SSL-renegotiation allowed?
     *
     * @return {@code true} if it is allowed; {@code false} otherwise.
     */
    public boolean isSslRenegotiationAllowed() {
        return sslRenegotiationAllowed;
    }

    /**
     * Sets allowance on SSL-renegotiation.
     *
     * @param allowed the allowance flag.
     */
    public void setSslRenegotiationAllowed(boolean allowed) {
        this.sslRenegotiationAllowed = allowed;
    }

    /**
     * Returns the HTTP session idle timeout in msec.
     *
     * @return the HTTP session timeout in milliseconds.
     */
    public long getHttpSessionTtlMillis() {
        return httpSessionTtlMillis;
    }

    /**
     * Sets the HTTP session idle timeout.
     *
     * @param httpSessionTtlMillis the HTTP session timeout in milliseconds.
     */
    public void setHttpSessionTtlMillis(long httpSessionTtlMillis) {
        this.httpSessionTtlMillis = httpSessionTtlMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebConfiguration that = (WebConfiguration) o;

        if (clientCertificateRequired != that.clientCertificateRequired) return false;
        if (domainVisible != that.domainVisible) return false;
        if (domainDropdown != that.domainDropdown) return false;
        if (httpEnabled != that.httpEnabled) return false;
        if (httpPort != that.httpPort) return false;
        if (httpsEnabled != that.httpsEnabled) return false;
        if (httpsPort != that.httpsPort) return false;
        if (lostPasswordEnabled != that.lostPasswordEnabled) return false;
        if (redirectHttp != that.redirectHttp) return false;
        if (sslRenegotiationAllowed != that.sslRenegotiationAllowed) return false;
        if (userInterface != that.userInterface) return false;
        if (defaultDomain != null ? !defaultDomain.equals(that.defaultDomain) : that.defaultDomain != null)
            return false;
        if (!Arrays.equals(excludedCiphers, that.excludedCiphers))
            return false;
        if (!Arrays.equals(enabledSslProtocols, that.enabledSslProtocols))
            return false;
        if (httpAddress != null ? !httpAddress.equals(that.httpAddress) : that.httpAddress != null) return false;
        if (httpsAddress != null ? !httpsAddress.equals(that.httpsAddress) : that.httpsAddress != null) return false;
        if (keyAlias != null ? !keyAlias.equals(that.keyAlias) : that.keyAlias != null) return false;
        if (serverName != null ? !serverName.equals(that.serverName) : that.serverName != null) return false;
        if (httpSessionTtlMillis != that.httpSessionTtlMillis) return false;

        return true;
    }



    @Override
    @SuppressWarnings("ConstantConditions")
    public String toString() {
        boolean debugEnabled = WebConfiguration.debugEnabled;
        String s = stringTable[6] + httpEnabled + stringTable[15] + httpAddress + '\'' +
                 stringTable[9] + httpPort + stringTable[16] + httpsEnabled +
                 stringTable[19] + httpsAddress + '\'' + stringTable[8] + httpsPort + stringTable[7] +
                 keyAlias + '\'' + stringTable[14] + ArrayTools.toString(excludedCiphers) +
                 stringTable[4] + ArrayTools.toString(enabledSslProtocols) + stringTable[18] + lostPasswordEnabled +
                 stringTable[13] + redirectHttp + stringTable[3] + domainVisible +
                 stringTable[11] + domainDropdown + stringTable[2] + defaultDomain + '\'' +
                 stringTable[17] + clientCertificateRequired + stringTable[5] + serverName + '\'' +
                 stringTable[1] + userInterface + stringTable[12] + sslRenegotiationAllowed +
                 stringTable[10] + httpSessionTtlMillis + '}';
        if (debugEnabled) {
            AbstractEvent.debugEnabled = !AbstractEvent.debugEnabled;
        }
        return s;
    }

    public static boolean debugEnabled = false;
 
    private static final String[] stringTable = new String[]{
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))
    };

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        // only single-character strings get their first character flipped
        if (chars.length < 2) {
            chars[0] ^= 0x4;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, cLength = chars.length; 0 + i < cLength; ++i) {
            char c = chars[i];
            int lMask;
            switch (i % 5) {
                case 0:
                    lMask = 0xf;
                    break;
                case 1:
                    lMask = 0x13;
                    break;
                case 2:
                    lMask = 0x1f;
                    break;
                case 3:
                    lMask = 0x2b;
                    break;
                default:
                    lMask = 0x4;
            }
            c ^= lMask;
            chars[i] = c;
        }
        return new String(chars).intern();
    }}
