/*
 * Generates a key pair on a background thread and pairs it with a self-signed X.509 v3
 * certificate. configureAndStart stores the algorithm, key size, validity period and six
 * distinguished-name fields, clears the previous result and starts the task. run generates the
 * pair through a fixed provider, builds the certificate and stores both in a KeyPairRecord.
 * Success reports that record to the listener. A cancel, or closing the error reporter after a
 * failure, reports onGenerationCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.Component;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class KeyPairGenerationTask extends BackgroundTask implements DetailedErrorDialog.Listener {


    public static KeyPairGenerationTask create(Component parent) {
        return new KeyPairGenerationTask(new BusyDialog(parent), new ErrorReporter(parent));
    }


    /**
     * Provider name for KeyPairGenerator, and the two signature algorithm names that
     * createCertificate chooses between.
     */
    private static final String provider = fromXorChars(toXorChars(""));
    private static final String matchedSignatureAlgorithm = fromXorChars(toXorChars(""));
    private static final String defaultSignatureAlgorithm = fromXorChars(toXorChars(""));


    private final ErrorReporter errorReporter;

    /**
     * All fields below are set by configureAndStart and read by run on the background thread.
     */
    private KeyPairListener resultListener;
    private String algorithm;
    private int keySize;
    private long validityMillis;
    private String commonName;
    private String organizationalUnit;
    private String organization;
    private String locality;
    private String state;
    private String country;
    private KeyPairRecord keyPairRecord;


    public KeyPairGenerationTask(BackgroundTaskView view, ErrorReporter errorReporter) {
        super(view);
        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }


    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        resultListener.onGenerationCancelled(this);
    }


    /**
     * Every string is checked for null. keySize and validityMillis are stored unchecked, so an
     * unsupported key size fails later in generator.initialize and surfaces through taskError.
     */
    public void configureAndStart(KeyPairListener resultListener, String algorithm, int keySize, long validityMillis, String commonName, String organizationalUnit, String organization, String locality, String state, String country) {
        Assert.notNull(resultListener);
        this.resultListener = resultListener;

        Assert.notNull(algorithm);
        this.algorithm = algorithm;

        this.keySize = keySize;
        this.validityMillis = validityMillis;

        Assert.notNull(commonName);
        this.commonName = commonName;

        Assert.notNull(organizationalUnit);
        this.organizationalUnit = organizationalUnit;

        Assert.notNull(organization);
        this.organization = organization;

        Assert.notNull(locality);
        this.locality = locality;

        Assert.notNull(state);
        this.state = state;

        Assert.notNull(country);
        this.country = country;

        // Clears the earlier result so a failed run does not leave an old record in place.
        keyPairRecord = null;
        start();
    }


    @Override
    protected void run() throws Exception {
        KeyPair keyPair = generateKeyPair();
        Certificate certificate = createCertificate(keyPair);

        keyPairRecord = new KeyPairRecord(keyPair, certificate);
    }


    @Override
    protected void taskCompleted() {
        resultListener.onKeyPairGenerated(this, keyPairRecord);
    }


    @Override
    protected void taskCancelled() {
        resultListener.onGenerationCancelled(this);
    }


    @Override
    protected void taskError(Exception error) {
        // The error reporter is shown with this task as its listener, so its onClose later reports
        // a cancel.
        errorReporter.setError(error);
        errorReporter.show(this);
    }


    /**
     * Throws if the provider or the algorithm is unavailable. A fresh SecureRandom is used for
     * each generation.
     */
    private KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider);
        generator.initialize(keySize, new SecureRandom());
        return generator.generateKeyPair();
    }

    /**
     * Public key algorithm name that selects matchedSignatureAlgorithm when compared ignoring
     * case; any other name gets defaultSignatureAlgorithm.
     */
    private static final String matchedKeyAlgorithm;

    private Certificate createCertificate(KeyPair keyPair) throws Exception {
        // Maps each name attribute to its value. The vector below fixes the order CN, OU, O, L,
        // ST, C in which the attributes appear in the name.
        Hashtable table = new Hashtable();
        table.put(X509Principal.CN, commonName);
        table.put(X509Name.OU, organizationalUnit);
        table.put(X509Principal.O, organization);
        table.put(X509Principal.L, locality);
        table.put(X509Principal.ST, state);
        table.put(X509Principal.C, country);

        Vector dnNames = new Vector(CollectionTools.list(new DERObjectIdentifier[]{X509Principal.CN, X509Name.OU, X509Principal.O, X509Principal.L, X509Principal.ST, X509Principal.C}));

        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // The serial number is a non-negative random value of up to 32 bits, from 0 to 4294967295.
        generator.setSerialNumber(new BigInteger(32, new Random()));
        // Issuer and subject are the same name, which makes the certificate self-signed.
        generator.setIssuerDN(new X509Principal(dnNames, table));
        generator.setSubjectDN(new X509Principal(dnNames, table));
        generator.setNotBefore(new Date());
        // Validity ends validityMillis after the current time; for example, one year is
        // 31536000000 milliseconds.
        generator.setNotAfter(new Date(System.currentTimeMillis() + validityMillis));
        generator.setPublicKey(keyPair.getPublic());

        String algorithm = keyPair.getPublic().getAlgorithm();
        generator.setSignatureAlgorithm(algorithm.equalsIgnoreCase(matchedKeyAlgorithm) ? matchedSignatureAlgorithm : defaultSignatureAlgorithm);
        // Signs with the private key of the same pair whose public key the certificate carries.
        return generator.generate(keyPair.getPrivate());
    }


    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2B;
        }
        return chars;
    }

    // Decodes an obfuscated string in place.
    private static String fromXorChars(char[] chars) {
        int i = 0;
        for (int ul = chars.length; i < ul; i++) {
            chars[i] ^= (i % 5 == 0 ? 0x5 : (i % 5 == 1 ? 0x37 : (i % 5 == 2 ? 0x31 : (i % 5 == 3 ? 0x22 : (i % 5 == 4 ? 0x2B : 0x0)))));
        }
        return new String(chars).intern();
    }


    static {
        matchedKeyAlgorithm = fromXorChars(toXorChars(""));
    }
}
