/*
 * sign stores its arguments in fields and opens a SecretKeyRingDialog with this object as its
 * KeyEntryListener; the dialog then calls back either onEntrySelected or onEntryChanged. On a
 * selection, the ring's secret key signs a certification of the key's first user ID. The certified
 * key goes to the PgpSignerListener as a new ring under the stored alias. Failures are shown in a
 * KeyErrorDialog and leave the selection dialog open for another try.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.Collection;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;

/**
 * Certifies a public key with a secret key ring that the user picks.
 */
public class PgpSelfSigner implements KeyEntryListener {

    /**
     * Bouncy Castle JCA provider name, used both for the signature generator and for private key
     * extraction; lookups fail unless that provider is registered.
     */
    private static final String PROVIDER = "BC";

    private final SecretKeyRingDialog dialog;
    private final KeyErrorDialog errorDialog;

    /**
     * State of the latest sign call, read when the dialog calls back; a second sign call
     * overwrites all four fields.
     */
    private PgpSignerListener listener;
    private String alias;
    private PGPPublicKey key;
    private char[] password;

    public static PgpSelfSigner create(Component parent) {
        SecretKeyRingDialog dialog = new SecretKeyRingDialog(parent);
        return new PgpSelfSigner(dialog, new KeyErrorDialog(dialog.getDialog()));
    }

    public PgpSelfSigner(SecretKeyRingDialog dialog, KeyErrorDialog errorDialog) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    public void sign(PgpSignerListener listener, String alias, PGPPublicKey key,
                     Collection<PGPSecretKeyRing> secretKeyRings, char[] password) {
        Assert.notNull(listener);
        this.listener = listener;
        this.alias = alias;
        this.key = key;
        this.password = password;
        dialog.setKeyUserId(key);
        dialog.setRings(secretKeyRings);
        dialog.open(this);
    }

    public void onEntrySelected(SecretKeyRingDialog source) {
        PGPSecretKeyRing ring = dialog.getSelectedRing();
        // With no ring selected the method returns and the dialog stays open.
        if (ring == null) {
            return;
        }
        try {
            PGPSecretKey secretKey = ring.getSecretKey();
            // The signature algorithm follows the secret key's public key algorithm, while the
            // hash is fixed at SHA-1.
            PGPSignatureGenerator generator = new PGPSignatureGenerator(
                    secretKey.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA1, PROVIDER);
            // A wrong password makes extractPrivateKey throw, which lands in the catch below.
            generator.initSign(PGPSignature.DEFAULT_CERTIFICATION, secretKey.extractPrivateKey(password, PROVIDER));
            // Only the first user ID is certified; a key with no user IDs throws here and the
            // error is reported.
            String userId = (String) key.getUserIDs().next();
            PGPPublicKey certified = PGPPublicKey.addCertification(key, userId,
                    generator.generateCertification(userId, key));
            // The dialog closes only after the certification has succeeded, so any error leaves it
            // open.
            dialog.close();
            // The new ring is parsed from the certified key's own encoding.
            listener.putImportedPublicKeyRing(this, alias, new PGPPublicKeyRing(certified.getEncoded()));
        } catch (Exception e) {
            errorDialog.showError(e);
        }
    }

    /**
     * Exit without a selection: closes the dialog and reports onImportReady, passing no ring.
     */
    public void onEntryChanged(SecretKeyRingDialog source) {
        dialog.close();
        listener.onImportReady(this);
    }
}
