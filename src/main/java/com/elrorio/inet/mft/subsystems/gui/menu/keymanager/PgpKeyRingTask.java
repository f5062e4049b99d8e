/*
 * Generates a passphrase-protected OpenPGP secret key ring with Bouncy Castle as a BackgroundTask,
 * then hands it to a KeyRingCallback. configure stores the user id, algorithm, key size and
 * passphrase and then starts the task. run builds either an RSA ring (a sign-only master plus an
 * encrypt-only RSA subkey) or a DSA master with an ElGamal subkey on a fixed group. Success
 * delivers the ring through onSecretKeyRing. Cancellation, and closing the error dialog after a
 * failure, both end in onKeyEntry.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;

import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpKeyRingTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Provider name passed to every KeyPairGenerator, PGPKeyPair and PGPKeyRingGenerator call. It
     * is assigned in the static block.
     */
    private static final String provider;
    /**
     * p and g are parsed as hex in the static block, so every ElGamal subkey this class makes
     * shares one group.
     */
    private static final BigInteger p;
    private static final BigInteger g;
    private static final ElGamalParameterSpec elGamalSpec;
    /**
     * Algorithm names. Index 0 is used by createElGamalSubKey, index 1 by the DSA master, and
     * index 2 by RSA generation and by the match in run.
     */
    private static final String[] lookups;

    private final ErrorReporter errorHandler;

    /**
     * Set by configure just before start(). run and the completion callbacks read them, so the
     * task must be configured first.
     */
    private KeyRingCallback callback;
    private String userId;
    private String algorithm;
    private int keySize;
    private char[] passphrase;
    /**
     * Written by the generate methods and read by taskCompleted.
     */
    private PGPSecretKeyRing keyRing;

    public static PgpKeyRingTask create(Component parent) {
        // Pairs a BusyDialog view with an ErrorReporter on the same parent component.
        return new PgpKeyRingTask(new BusyDialog(parent), new ErrorReporter(parent));
    }

    public PgpKeyRingTask(BackgroundTaskView view, ErrorReporter errorHandler) {
        super(view);
        Assert.notNull(errorHandler);

        this.errorHandler = errorHandler;
    }

    /**
     * Ends the failure path. taskError shows the dialog with this as its listener, and closing it
     * hides the dialog and reports through onKeyEntry, the same callback used on cancel.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onKeyEntry(this);
    }

    /**
     * Each object argument is asserted non-null before start(), so a bad argument fails here
     * rather than inside run. The passphrase array reference is stored as given.
     */
    public void configure(KeyRingCallback callback, String userId, String algorithm, int keySize, char[] passphrase) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(userId);
        this.userId = userId;
        Assert.notNull(algorithm);
        this.algorithm = algorithm;
        this.keySize = keySize;
        Assert.notNull(passphrase);
        this.passphrase = passphrase;
        start();
    }

    @Override
    protected void run() throws Exception {
        // A case-insensitive match with lookups[2] selects RSA, and any other string gets the
        // DSA/ElGamal ring. When KeyManagerPanel.flag is not 0, the DSA generation also runs after
        // the RSA branch.
        if (algorithm.equalsIgnoreCase(lookups[2])) {
            generateRsaKeyRing();
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        generateDsaKeyRing();
    }

    @Override
    protected void taskCompleted() {
        callback.onSecretKeyRing(this, userId, keyRing);
    }

    @Override
    protected void taskCancelled() {
        callback.onKeyEntry(this);
    }

    @Override
    protected void taskError(Exception ex) {
        // Records the exception, then shows it with this as listener so that onClose finishes the
        // flow.
        errorHandler.report(ex);
        errorHandler.show(this);
    }

    private void generateRsaKeyRing() throws Exception {
        Date now = new Date();

        KeyPair keypair = generateKeyPair(lookups[2], null, keySize);
        // OpenPGP algorithm 3 is RSA sign-only for the master. The subkey below uses 2 (RSA
        // encrypt-only), and both keys share the creation time now.
        PGPKeyPair keyPair = new PGPKeyPair(3, keypair, now, provider);

        SecureRandom random = new SecureRandom();
        // Certification level 16 is the default certification. Symmetric id 4 (Blowfish) encrypts
        // the secret keys under the passphrase, and true selects SHA-1 checksums. No hashed or
        // unhashed subpackets are added.
        PGPKeyRingGenerator keyRingGenerator = new PGPKeyRingGenerator(16, keyPair, userId, 4, passphrase, true, null, null, random, provider);

        // A second, independent RSA pair of the same size becomes the encryption subkey.
        keypair = generateKeyPair(lookups[2], null, keySize);
        keyRingGenerator.addSubKey(new PGPKeyPair(2, keypair, now, provider));

        keyRing = keyRingGenerator.generateSecretKeyRing();
    }

    private void generateDsaKeyRing() throws Exception {
        Date now = new Date();

        KeyPair keypair = generateKeyPair(lookups[1], null, keySize);
        // 17 is DSA, and keySize sets the DSA key length.
        PGPKeyPair keyPair = new PGPKeyPair(17, keypair, now, provider);

        SecureRandom random = new SecureRandom();
        // 19 is positive certification. The other arguments match the RSA path.
        PGPKeyRingGenerator keyRingGenerator = new PGPKeyRingGenerator(19, keyPair, userId, 4, passphrase, true, null, null, random, provider);

        keyRingGenerator.addSubKey(createElGamalSubKey(now));

        keyRing = keyRingGenerator.generateSecretKeyRing();
    }

    private PGPKeyPair createElGamalSubKey(Date now) throws Exception {
        // Passing key size 0 makes generateKeyPair skip size initialization, so only the fixed p/g
        // group applies. 16 is ElGamal encrypt-only.
        KeyPair keypair = generateKeyPair(lookups[0], elGamalSpec, 0);
        return new PGPKeyPair(16, keypair, now, provider);
    }

    /**
     * Applies spec when non-null, then keySize when non-zero. For example, ElGamal passes (spec,
     * 0) and RSA passes (null, keySize). With neither, the provider's defaults apply.
     */
    private KeyPair generateKeyPair(String keyAlgorithm, AlgorithmParameterSpec spec, int keySize) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm, provider);

        if (spec != null) {
            generator.initialize(spec);
        }

        if (keySize != 0) {
            generator.initialize(keySize);
        }

        return generator.generateKeyPair();
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String s) {
        // Returns the chars. A one-char array also gets its first char XORed with 0x58.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5. For example, index 6 (6 % 5 = 1)
     * uses 115. The result is interned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs at class load, so these values exist before any instance can run. p and g are only
        // combined into elGamalSpec once both are parsed.
        lookups = new String[]{
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars(""))
        };
        provider = xorToString(toXorChars(""));
        g = new BigInteger(xorToString(toXorChars("")), 16);
        p = new BigInteger(xorToString(toXorChars("")), 16);
        elGamalSpec = new ElGamalParameterSpec(p, g);
    }
}
