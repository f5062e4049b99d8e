/*
 * Connects the key manager panel to the dialogs that create, import, export, sign, inspect and
 * delete PGP key rings. loadKeys copies the keystore's secret and public rings into two
 * insertion-ordered maps and registers this object as the panel's handler. Each dialog callback
 * then adds to or removes from one map and hands the whole map back to the panel. The maps stay
 * null until loadKeys has read them, so loadKeys must run before any other call. toPgpKeystore
 * builds a keystore from the current maps, and generateKeyRing rebuilds a public ring from the
 * secret ring chosen in editSecretKeyRing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Keys;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class KeyRingController implements
        KeyManagerActions, KeyRingCallback2, PgpKeyListener, ImportCallbacks, ExportListenerB, KeyImportCallback, PgpSignerListener, KeyInfoListener, KeyEntryCallback2 {

    /**
     * A single password array handed to the create, import and signing dialogs and used to extract
     * private keys in generateKeyRing.
     */
    private static final char[] keyPassword;
    /**
     * Passed as the String argument of extractPrivateKey and as the last argument of the ring
     * generator.
     */
    private static final String keyPassphrase = decode(toChars(""));
    static {
        keyPassword = decode(toChars("")).toCharArray();
    }

    private final KeyManagerPanel model;
    private final KeyImportController2 importView;
    private final KeyManagerPresenter exportView;
    private final KeyRemovalPanel generateView;
    private final PgpSecretKeyExporter signingView;
    private final PublicKeyRingExporter publicKeyView;
    private final PgpSelfSigner keyDetailsView;
    private final KeyInfoDialog subkeyView;
    private final KeyConfirmPrompt ringDeleteView;

    /**
     * Both maps are null before loadKeys. Every change is followed by giving the same map instance
     * back to the panel.
     */
    private Map<String, PGPSecretKeyRing> secretKeyRings;
    private Map<String, PGPPublicKeyRing> publicKeyRings;
    /**
     * Recorded by editSecretKeyRing and read later when onSigningRequested exports the ring or
     * rebuilds its public ring.
     */
    private PGPSecretKeyRing currentSecretRing;

    /**
     * Builds each dialog against the same parent component.
     */
    public static KeyRingController create(Component parent, KeyManagerPanel model) {
        return new KeyRingController(
                model, KeyImportController2.create(parent), KeyManagerPresenter.create(parent),
                new KeyRemovalPanel(parent), PgpSecretKeyExporter.create(parent),
                PublicKeyRingExporter.create(parent),
                PgpSelfSigner.create(parent), new KeyInfoDialog(parent),
                new KeyConfirmPrompt(parent));
    }

    /**
     * Each argument is checked for null before it is stored.
     */
    public KeyRingController(KeyManagerPanel model,
                             KeyImportController2 importView,
                             KeyManagerPresenter exportView,
                             KeyRemovalPanel generateView,
                             PgpSecretKeyExporter signingView,
                             PublicKeyRingExporter publicKeyView,
                             PgpSelfSigner keyDetailsView,
                             KeyInfoDialog subkeyView,
                             KeyConfirmPrompt ringDeleteView) {

        Assert.notNull(model);
        this.model = model;

        Assert.notNull(importView);
        this.importView = importView;

        Assert.notNull(exportView);
        this.exportView = exportView;

        Assert.notNull(generateView);
        this.generateView = generateView;

        Assert.notNull(signingView);
        this.signingView = signingView;

        Assert.notNull(publicKeyView);
        this.publicKeyView = publicKeyView;

        Assert.notNull(keyDetailsView);
        this.keyDetailsView = keyDetailsView;

        Assert.notNull(subkeyView);
        this.subkeyView = subkeyView;

        Assert.notNull(ringDeleteView);
        this.ringDeleteView = ringDeleteView;
    }

    public void loadKeys(Keys keys) {
        // The handler is registered before loading, so the panel routes its actions here even if
        // reading the keystore fails.
        model.setHandler(this);
        model.clearSelection();
        
        try {
            PgpKeystore keystore = keys.getPgpKeys();

            // Each map is a copy, so edits go to the panel and to toPgpKeystore, not back into the
            // keystore object.
            secretKeyRings = new LinkedHashMap<>(keystore.getSecretKeys());
            model.setSecretKeyRings(secretKeyRings);

            publicKeyRings = new LinkedHashMap<>(keystore.getPublicKeys());
            model.setPublicKeyRings(publicKeyRings);
            
        } catch (Exception ignored) {
        }
    }

    public PgpKeystore toPgpKeystore() {
        // Uses the live maps, so it reflects every put and remove made since loadKeys.
        return new PgpKeystore(publicKeyRings, secretKeyRings);
    }

    @Override
    public void onCreate(KeyManagerPanel model) {

        // Hands the dialog every alias already used by either map, together with the shared
        // password.
        importView.start(this, keyPassword, collectKeyNames());
    }

    @Override
    public void onImport(KeyManagerPanel model) {

        exportView.start(this, keyPassword, collectKeyNames());
    }

    @Override
    public void editSecretKeyRing(KeyManagerPanel model, String alias, PGPSecretKeyRing ring) {
        // The ring is stored before the dialog opens, because its callback runs later with no ring
        // argument.
        currentSecretRing = ring;
        generateView.show(this);
    }

    @Override
    public void editPublicKeyRing(KeyManagerPanel model, String alias, PGPPublicKeyRing ring) {

        publicKeyView.start(this, ring);
    }

    @Override
    public void deleteSecretKeyRing(KeyManagerPanel model, String alias, PGPSecretKeyRing ring) {

        // Confirmation calls accept(alias) for a secret ring; the public variant below leads to
        // decline(alias).
        ringDeleteView.confirmAndAccept(this, alias);
    }

    @Override
    public void deletePublicKeyRing(KeyManagerPanel model, String alias, PGPPublicKeyRing ring) {

        ringDeleteView.confirmAndDecline(this, alias);
    }

    @Override
    public void editPublicKey(KeyManagerPanel model, String alias, PGPPublicKey key) {

        // The signing dialog receives all secret rings and the shared password.
        keyDetailsView.sign(this, alias, key, secretKeyRings.values(), keyPassword);
    }

    @Override
    public void deletePublicKey(KeyManagerPanel model, String alias, PGPPublicKey key) {

        // Fills the info dialog with this key and all secret rings before showing it with this
        // controller as listener.
        subkeyView.showKeyInfo(key, secretKeyRings.values());
        subkeyView.show(this);
    }

    @Override
    public void putPublicKeyRing(KeyImportController2 keyImporter, String alias, PGPPublicKeyRing publicKeyRing) {
        // An existing alias is replaced without notice.
        publicKeyRings.put(alias, publicKeyRing);
        model.setPublicKeyRings(publicKeyRings);
    }

    @Override
    public void putSecretKeyRing(KeyImportController2 keyImporter, String alias, PGPSecretKeyRing secretKeyRing) {
        secretKeyRings.put(alias, secretKeyRing);
        model.setSecretKeyRings(secretKeyRings);
    }

    /**
     * Nothing to do when the dialog becomes ready.
     */
    @Override
    public void onImportViewReady(KeyImportController2 keyImporter) {

    }

    @Override
    public void putGeneratedSecretKeyRing(KeyManagerPresenter exporter, String alias,
                                          PGPSecretKeyRing secretKeyRing) {
        secretKeyRings.put(alias, secretKeyRing);
        model.setSecretKeyRings(secretKeyRings);
    }

    @Override
    public void onGenerateViewReady(KeyManagerPresenter exporter) {

    }

    @Override
    public void onSigningRequested(KeyRemovalPanel source) {
        // The choice dialog is closed before the branch, so its selection is read after closing.
        generateView.close();

        // The first option exports the stored secret ring; the other builds and shows its public
        // ring.
        if (generateView.isFirstSelected()) {
            signingView.export(this, currentSecretRing, keyPassword);
        } else {
            publishPublicKeyRing();
        }
    }

    @Override
    public void onSigningCancelled(KeyRemovalPanel source) {

        generateView.close();
    }

    @Override
    public void onKeyPairViewReady(PgpSecretKeyExporter exporter) {

    }

    @Override
    public void onKeyPairViewClosed(PgpSecretKeyExporter exporter) {

    }

    @Override
    public void onSelect(PublicKeyRingExporter exporter) {

    }

    @Override
    public void putImportedPublicKeyRing(PgpSelfSigner keyManager, String alias,
                                         PGPPublicKeyRing publicKeyRing) {

        publicKeyRings.put(alias, publicKeyRing);
        model.setPublicKeyRings(publicKeyRings);
    }

    @Override
    public void onImportReady(PgpSelfSigner keyManager) {

    }

    @Override
    public void onChange(KeyInfoDialog subkeyView) {

        // Acts on the field, not on the parameter of the same name.
        this.subkeyView.dismiss();
    }

    @Override
    public void accept(String alias) {

        // Removing an alias that is not present changes nothing, but the panel is still refreshed.
        secretKeyRings.remove(alias);
        model.setSecretKeyRings(secretKeyRings);
    }

    @Override
    public void decline(String alias) {

        publicKeyRings.remove(alias);
        model.setPublicKeyRings(publicKeyRings);
    }

    @Override
    public void cancel() {

    }

    /**
     * A set, so an alias present in both maps appears once.
     */
    private Collection<String> collectKeyNames() {
        Collection<String> aliases = new HashSet<>();
        aliases.addAll(secretKeyRings.keySet());
        aliases.addAll(publicKeyRings.keySet());
        return aliases;
    }

    private void publishPublicKeyRing() {
        // Any failure while rebuilding the ring is ignored and no dialog opens.
        try {
            PGPPublicKeyRing publicKeyRing = generateKeyRing();

            publicKeyView.start(this, publicKeyRing);

        } catch (Exception ex) {
        }
    }

    @SuppressWarnings("unchecked")
    private PGPPublicKeyRing generateKeyRing() throws Exception {

        // Unlocks the master key with the shared password to form the pair that signs the new
        // ring.
        PGPKeyPair masterKeyPair = new PGPKeyPair(currentSecretRing.getPublicKey(),
                currentSecretRing.getSecretKey().extractPrivateKey(keyPassword, keyPassphrase));

        // Takes only the first user ID; a key with none makes next() throw, and
        // publishPublicKeyRing ignores that.
        String userId = masterKeyPair.getPublicKey().getUserIDs().next().toString();

        // Certifies the user ID at the default certification level and signs with a fresh
        // SecureRandom.
        PGPKeyRingGenerator keyRingGenerator = new PGPKeyRingGenerator(
                PGPSignature.DEFAULT_CERTIFICATION,
                masterKeyPair,
                userId,
                0,
                null,
                true,
                null,
                null,
                new SecureRandom(),
                keyPassphrase);

        // The first key is the master key; the rest are added as subkeys.
        int i = 0;
        Iterator<PGPSecretKey> iterator = currentSecretRing.getSecretKeys();
        while (iterator.hasNext()) {
            PGPSecretKey secretKey = iterator.next();

            // For a ring holding master M and subkeys S1 and S2, M is skipped at i = 0, and S1 and
            // S2 are added at i = 1 and i = 2.
            if (i++ == 0) {
                continue;
            }

            PGPKeyPair subKeyPair =new PGPKeyPair(secretKey.getPublicKey(),
                    secretKey.extractPrivateKey(keyPassword, keyPassphrase));

            keyRingGenerator.addSubKey(subKeyPair);
        }

        // Only the public ring is returned; the generator's secret ring is not kept.
        return keyRingGenerator.generatePublicKeyRing();
    }

    // Decodes an obfuscated string constant.
    private static char[] toChars(String str) {
        char[] cs = str.toCharArray();
        // A one-character input gets an extra XOR on its first character before decode applies its
        // own.
        if (cs.length < 2)
            cs[0] ^= 0x76;
        return cs;
    }

    /**
     * XORs every character in place with a value chosen by its position modulo 5, then interns the
     * result.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 118;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
