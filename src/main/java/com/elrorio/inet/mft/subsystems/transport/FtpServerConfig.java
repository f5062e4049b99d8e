package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ftp.handler.SslSettings;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.util.Assert;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Locale;

/**
 * Adapts an FtpConfiguration descriptor, together with locales and an optional private key and
 * certificate chain, to the SslSettings view. Most getters forward to the descriptor on each call.
 * Locales, key and certificates are fixed at construction. The only non-private constructor takes
 * a package-private ConstructorMarker, so instances can only be created from within this package.
 */
class FtpServerConfig implements SslSettings {

    private final FtpConfiguration configuration;
    private final Locale[] locales;
    private final PrivateKey privateKey;
    private final Certificate[] certificates;

    /**
     * configuration and locales must be non-null. privateKey and certificates are not checked, so
     * they may be null, and then their getters return null.
     */
    private FtpServerConfig(FtpConfiguration configuration, Locale[] locales, PrivateKey privateKey, Certificate[] certificates) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(locales);
        this.locales = locales;
        this.privateKey = privateKey;
        this.certificates = certificates;
    }

    public String getWelcomeMessage() {
        return configuration.getWelcomeMessage();
    }

    /**
     * Returns the same array that was given to the constructor, so a caller that modifies it
     * modifies the locales this object reports.
     */
    public Locale[] getLocales() {
        return locales;
    }

    public long getCommandConnectionTimeout() {
        return configuration.getCommandConnectionTimeout();
    }

    public boolean isBlockPasvAttack() {
        return configuration.getBlockPasvAttack();
    }

    public boolean isBlockBounceAttack() {
        return configuration.getBlockBounceAttack();
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public Certificate[] getCertificates() {
        // Returns the stored array itself, so changes made through the result are seen by later
        // callers.
        return certificates;
    }

    public boolean isShutdownControlSsl() {
        return configuration.getShutdownSsl();
    }

    public boolean isNeedControlClientAuth() {
        return configuration.getShutdownDataSsl();
    }

    public boolean isNeedDataClientAuth() {
        return configuration.getCommandNeedClientAuth();
    }

    public boolean isSecureDataChannel() {
        return configuration.getDataNeedClientAuth();
    }

    public boolean isAllowPlainFallback() {
        return configuration.isForceDataChannelEncryption();
    }

    public String[] getCipherSuites() {
        return configuration.getCipherSuites();
    }

    public String[] getProtocols() {
        return configuration.getEnabledProtocols();
    }

    /**
     * The marker only selects this overload. All argument checks happen in the private constructor
     * it delegates to.
     */
    FtpServerConfig(FtpConfiguration configuration, Locale[] locales, PrivateKey privateKey, Certificate[] certificates,
                    ConstructorMarker marker) {
        this(configuration, locales, privateKey, certificates);
    }
}
