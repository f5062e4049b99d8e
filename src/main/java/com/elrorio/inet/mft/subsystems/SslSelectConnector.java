/*
 * HTTPS connector built on Jetty's NIO select connector; almost all SSL settings are read from and
 * written to one SslContextFactory, most through deprecated pass-through accessors. Startup checks
 * the key store and starts the factory. It then builds a probe SSLEngine only to learn the
 * session's application buffer size, and sizes the buffer pools and request buffers from it before
 * the parent starts. Each accepted channel gets an SslSelectChannelEndPoint with a fresh
 * server-mode engine, and each request gets the secure scheme and the session's certificate
 * details. Stopping stops the factory and drops the buffers.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;

import org.eclipse.jetty.http.HttpParser;
import org.eclipse.jetty.http.ssl.SslContextFactory;
import org.eclipse.jetty.io.Buffers;
import org.eclipse.jetty.io.BuffersFactory;
import org.eclipse.jetty.io.Connection;
import org.eclipse.jetty.io.EndPoint;
import org.eclipse.jetty.io.nio.SelectChannelEndPoint;
import org.eclipse.jetty.io.nio.SelectorManager;
import org.eclipse.jetty.io.nio.SslSelectChannelEndPoint;
import org.eclipse.jetty.server.HttpConnection;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslCertificates;
import org.eclipse.jetty.server.ssl.SslConnector;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;

public class SslSelectConnector
extends SelectChannelConnector
implements SslConnector {
    private final SslContextFactory sslContextFactory;
    private final Logger logger;
    /**
     * Set in doStart and cleared in doStop, so it is null whenever the connector is not running.
     */
    private Buffers buffers;
    /**
     * Only stored and returned here; engines take their cipher suites from the factory's selection
     * instead.
     */
    private String[] cipherSuites;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public SslSelectConnector() {
        // Uses a factory pointed at Jetty's default key store path.
        this(new SslContextFactory(SslContextFactory.DEFAULT_KEYSTORE_PATH));
    }

    public SslSelectConnector(SslContextFactory sslContextFactory) {
        Assert.notNull(sslContextFactory);
        this.sslContextFactory = sslContextFactory;
        this.logger = Log.getLogger(STRINGS[2]);
        // Indirect buffers by default; doStart reads this setting to pick the buffer type.
        this.setUseDirectBuffers(false);
    }

    /**
     * This and the deprecated accessors below hold no state of their own: each reads or writes the
     * matching setting on the shared factory, the same object getSslContextFactory returns.
     */
    @Deprecated
    public boolean isAllowRenegotiate() {
        return this.sslContextFactory.isAllowRenegotiate();
    }

    @Deprecated
    public void setAllowRenegotiate(boolean allowRenegotiate) {
        this.sslContextFactory.setAllowRenegotiate(allowRenegotiate);
    }

    /**
     * The exclude and include lists take effect when createSslEngine and doStart ask the factory
     * to select cipher suites.
     */
    @Deprecated
    public String[] getExcludeCipherSuites() {
        return this.sslContextFactory.getExcludeCipherSuites();
    }

    @Deprecated
    public void setExcludeCipherSuites(String[] cipherSuites) {
        this.sslContextFactory.setExcludeCipherSuites(cipherSuites);
    }

    @Deprecated
    public String[] getIncludeCipherSuites() {
        return this.sslContextFactory.getIncludeCipherSuites();
    }

    @Deprecated
    public void setIncludeCipherSuites(String[] cipherSuites) {
        this.sslContextFactory.setIncludeCipherSuites(cipherSuites);
    }

    /**
     * The three password setters map to the key store, trust store and key manager passwords, and
     * none of them has a getter.
     */
    @Deprecated
    public void setPassword(String password) {
        this.sslContextFactory.setKeyStorePassword(password);
    }

    @Deprecated
    public void setTrustPassword(String password) {
        this.sslContextFactory.setTrustStorePassword(password);
    }

    @Deprecated
    public void setKeyPassword(String password) {
        this.sslContextFactory.setKeyManagerPassword(password);
    }

    /**
     * Both legacy accessors always throw UnsupportedOperationException.
     */
    @Deprecated
    public String getUnsupportedLegacy() {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public void setUnsupportedLegacy(String unsupportedLegacy) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public String getProtocol() {
        return this.sslContextFactory.getProtocol();
    }

    @Deprecated
    public void setProtocol(String protocol) {
        this.sslContextFactory.setProtocol(protocol);
    }

    @Deprecated
    public String getKeystore() {
        return this.sslContextFactory.getKeyStore();
    }

    @Deprecated
    public void setKeystore(String keyStore) {
        this.sslContextFactory.setKeyStore(keyStore);
    }

    @Deprecated
    public String getKeystoreType() {
        return this.sslContextFactory.getKeyStoreType();
    }

    @Deprecated
    public void setKeystoreType(String keyStoreType) {
        this.sslContextFactory.setKeyStoreType(keyStoreType);
    }

    @Deprecated
    public boolean getNeedClientAuth() {
        return this.sslContextFactory.getNeedClientAuth();
    }

    @Deprecated
    public void setNeedClientAuth(boolean needClientAuth) {
        this.sslContextFactory.setNeedClientAuth(needClientAuth);
    }

    @Deprecated
    public boolean getWantClientAuth() {
        return this.sslContextFactory.getWantClientAuth();
    }

    @Deprecated
    public void setWantClientAuth(boolean wantClientAuth) {
        this.sslContextFactory.setWantClientAuth(wantClientAuth);
    }

    @Deprecated
    public String getProvider() {
        return this.sslContextFactory.getProvider();
    }

    @Deprecated
    public void setProvider(String provider) {
        this.sslContextFactory.setProvider(provider);
    }

    @Deprecated
    public String getSecureRandomAlgorithm() {
        return this.sslContextFactory.getSecureRandomAlgorithm();
    }

    @Deprecated
    public void setSecureRandomAlgorithm(String random) {
        this.sslContextFactory.setSecureRandomAlgorithm(random);
    }

    @Deprecated
    public String getSslKeyManagerFactoryAlgorithm() {
        return this.sslContextFactory.getSslKeyManagerFactoryAlgorithm();
    }

    @Deprecated
    public void setSslKeyManagerFactoryAlgorithm(String algorithm) {
        this.sslContextFactory.setSslKeyManagerFactoryAlgorithm(algorithm);
    }

    /**
     * The Ssl-prefixed trust name maps to the factory's TrustManagerFactoryAlgorithm property.
     */
    @Deprecated
    public String getSslTrustManagerFactoryAlgorithm() {
        return this.sslContextFactory.getTrustManagerFactoryAlgorithm();
    }

    @Deprecated
    public void setSslTrustManagerFactoryAlgorithm(String algorithm) {
        this.sslContextFactory.setTrustManagerFactoryAlgorithm(algorithm);
    }

    @Deprecated
    public String getTruststore() {
        return this.sslContextFactory.getTrustStore();
    }

    @Deprecated
    public void setTruststore(String truststore) {
        this.sslContextFactory.setTrustStore(truststore);
    }

    @Deprecated
    public String getTruststoreType() {
        return this.sslContextFactory.getTrustStoreType();
    }

    @Deprecated
    public void setTruststoreType(String truststoreType) {
        this.sslContextFactory.setTrustStoreType(truststoreType);
    }

    @Deprecated
    public SSLContext getSslContext() {
        return this.sslContextFactory.getSslContext();
    }

    /**
     * Replaces the factory's SSLContext, which createSslEngine and doStart then use to build
     * engines.
     */
    @Deprecated
    public void setSslContext(SSLContext sslContext) {
        this.sslContextFactory.setSslContext(sslContext);
    }

    public SslContextFactory getSslContextFactory() {
        return this.sslContextFactory;
    }

    /**
     * A confidential port of 0 treats every request as confidential; with the port set to 8443, a
     * request on 8443 passes and one on 8080 does not.
     */
    public boolean isConfidential(Request request) {
        int sconfPort = this.getConfidentialPort();
        return sconfPort == 0 || sconfPort == request.getServerPort();
    }

    /**
     * Same rule as isConfidential, using the integral port.
     */
    public boolean isIntegral(Request request) {
        int sintPort = this.getIntegralPort();
        return sintPort == 0 || sintPort == request.getServerPort();
    }

    public Buffers getBuffers() {
        return this.buffers;
    }

    public String[] getCipherSuites() {
        return this.cipherSuites;
    }

    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    @Override
    public void customize(EndPoint endpoint, Request request) throws IOException {
        request.setScheme(STRINGS[1]);
        super.customize(endpoint, request);
        SslCertificates.customize(((SslSelectChannelEndPoint)endpoint).getSSLEngine().getSession(), endpoint, request);
    }

    /**
     * Each connection gets its own engine from createSslEngine, plus the shared buffers, the
     * connector's idle time and the factory's renegotiation setting.
     */
    protected SelectChannelEndPoint newEndPoint(SocketChannel channel, SelectorManager.SelectSet selectSet, SelectionKey key) throws IOException {
        SslSelectChannelEndPoint endp = new SslSelectChannelEndPoint(this.buffers, channel, selectSet, key, this.createSslEngine(), this._maxIdleTime);
        endp.setAllowRenegotiate(this.sslContextFactory.isAllowRenegotiate());
        return endp;
    }

    @Override
    protected Connection newConnection(SocketChannel channel, SelectChannelEndPoint endpoint) {
        HttpConnection connection = (HttpConnection)super.newConnection(channel, endpoint);
        ((HttpParser)connection.getParser()).setForceContentBuffer(true);
        return connection;
    }

    /**
     * Builds a server-mode engine with the factory's client-auth settings and cipher suites chosen
     * from the engine's enabled and supported lists. Any failure is logged, the connector is
     * closed, and the cause is rethrown wrapped in IllegalStateException rather than IOException.
     */
    protected SSLEngine createSslEngine() throws IOException {
        try {
            SSLContext sslContext = this.sslContextFactory.getSslContext();
            SSLEngine sslEngine = sslContext.createSSLEngine();
            sslEngine.setUseClientMode(false);
            sslEngine.setWantClientAuth(this.sslContextFactory.getWantClientAuth());
            sslEngine.setNeedClientAuth(this.sslContextFactory.getNeedClientAuth());
            sslEngine.setEnabledCipherSuites(this.sslContextFactory.selectCipherSuites(sslEngine.getEnabledCipherSuites(), sslEngine.getSupportedCipherSuites()));
            return sslEngine;
        }
        catch (Exception e) {
            this.logger.warn(STRINGS[0], e);
            this.close();
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void doStart() throws Exception {
        boolean toggleFlag = EmbeddedWebService.useApache;
        // The key store is checked before the factory starts, so a bad store fails startup before
        // any buffers exist.
        this.sslContextFactory.checkKeyStore();
        this.sslContextFactory.start();
        // Probe engine, set up the same way as in createSslEngine, used only to read the session's
        // application buffer size.
        SSLEngine sslEngine = this.sslContextFactory.getSslContext().createSSLEngine();
        sslEngine.setUseClientMode(false);
        sslEngine.setWantClientAuth(this.sslContextFactory.getWantClientAuth());
        sslEngine.setNeedClientAuth(this.sslContextFactory.getNeedClientAuth());
        sslEngine.setEnabledCipherSuites(this.sslContextFactory.selectCipherSuites(sslEngine.getEnabledCipherSuites(), sslEngine.getSupportedCipherSuites()));
        SSLSession sslSession = sslEngine.getSession();
        Buffers.Type bufferType = this.getUseDirectBuffers() ? Buffers.Type.DIRECT : Buffers.Type.INDIRECT;
        int appBufferSize = sslSession.getApplicationBufferSize();
        // Header and body buffers both use that size, and the pool is capped by getMaxBuffers.
        this.buffers = BuffersFactory.newBuffers(bufferType, appBufferSize, bufferType, appBufferSize, bufferType, this.getMaxBuffers());
        // Header and request buffer sizes are raised to at least the application buffer size and
        // never lowered; a reported 16,000 with a header size of 6,144 makes the header size
        // 16,000, while 20,000 would stay.
        if (this.getRequestHeaderSize() < appBufferSize) {
            this.setRequestHeaderSize(appBufferSize);
        }
        if (this.getRequestBufferSize() < appBufferSize) {
            this.setRequestBufferSize(appBufferSize);
        }
        // The parent starts after the buffers are set, so endpoints created once it runs receive
        // them.
        super.doStart();
        if (toggleFlag) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    @Override
    protected void doStop() throws Exception {
        // The factory stops first, then the buffers are dropped, then the parent stops.
        this.sslContextFactory.stop();
        this.buffers = null;
        super.doStop();
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x68);
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            chars[index] = (char)(chars[index] ^ (index % 5 != 0 ? (index % 5 == 1 ? 'z' : (index % 5 == 2 ? 'm' : (index % 5 == 3 ? 'p' : 'h'))) : 'h'));
            index++;
        }
        return new String(chars).intern();
    }
}
