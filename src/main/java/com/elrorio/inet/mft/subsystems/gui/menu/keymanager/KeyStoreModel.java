/*
 * Backs the KeyManagerPanel2 tab, keeping a certificate map and a public-key map built from the
 * host entries of a Keys. load registers this object with the panel and fills both maps. The
 * panel's events then come back here: adding starts an import with the aliases already in use, and
 * a certificate action opens a KeyOptionDialog whose confirmation exports the certificate or its
 * public key. Remove actions go through ConfirmationDialogs. Imports and removals change a map and
 * reload the panel, and KeyManagerController reads both maps back when saving.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Keys;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.Component;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashSet;

public class KeyStoreModel implements KeyStoreListener2, KeyEntryListener3, KeyEntryListener2, CertificateExportListener, ExportListener, KeyEventCallback {

    private final KeyManagerPanel2 keyStoreListener;
    private final KeyImportController certificateListener;
    private final KeyOptionDialog keyEntryView;
    private final CertificateExporter certificateView;
    private final PublicKeyExporter publicKeyView;
    private final ConfirmationDialogs aliasView;
    /**
     * Null until load runs, and replaced on each load; the panel's actions assume load has already
     * happened.
     */
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    /**
     * Set by onAddCertificate just before the option dialog opens; read in onConfirm.
     */
    private CertificateRecord selectedCertificate;

    public static KeyStoreModel create(Component dialogContext, KeyManagerPanel2 keyStoreListener) {
        return new KeyStoreModel(
                keyStoreListener,
                KeyImportController.create(dialogContext),
                new KeyOptionDialog(dialogContext),
                CertificateExporter.create(dialogContext),
                PublicKeyExporter.create(dialogContext),
                new ConfirmationDialogs(dialogContext));
    }

    public KeyStoreModel(
            KeyManagerPanel2 keyStoreListener,
            KeyImportController certificateListener,
            KeyOptionDialog keyEntryView,
            CertificateExporter certificateView,
            PublicKeyExporter publicKeyView,
            ConfirmationDialogs aliasView) {

        Assert.notNull(keyStoreListener);
        this.keyStoreListener = keyStoreListener;

        Assert.notNull(certificateListener);
        this.certificateListener = certificateListener;

        Assert.notNull(keyEntryView);
        this.keyEntryView = keyEntryView;

        Assert.notNull(certificateView);
        this.certificateView = certificateView;

        Assert.notNull(publicKeyView);
        this.publicKeyView = publicKeyView;

        Assert.notNull(aliasView);
        this.aliasView = aliasView;
    }

    public void load(Keys keys) {
        // Registers this object as the panel's controller and clears any stale selection before
        // new data arrives.
        keyStoreListener.setController(this);
        keyStoreListener.clearSelection();

        // If either map constructor throws, the exception is caught. Fields not yet reassigned
        // keep their previous values, so a failure in the PublicKeyMap constructor leaves a new
        // certificate map beside the old public-key map.
        try {
            certificateMap = new CertificateMap(keys.getHostCertificates());
            keyStoreListener.loadCertificates(certificateMap);

            publicKeyMap = new PublicKeyMap(keys.getHostPublicKeys());
            keyStoreListener.loadPublicKeys(publicKeyMap);
        } catch (Exception ex) {
        }
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public void onAddKey(KeyManagerPanel2 source) {
        // Passes the union of the aliases in use, so the importer can see which names are already
        // taken.
        certificateListener.start(this, collectAliases());
    }

    public void onAddCertificate(KeyManagerPanel2 source, String alias, CertificateRecord certificateRecord) {
        selectedCertificate = certificateRecord;
        keyEntryView.show(this);
    }

    public void onAddPublicKey(KeyManagerPanel2 source, String alias, PublicKeyRecord publicKeyRecord) {
        publicKeyView.start(this, publicKeyRecord.getKey());
    }

    public void onRemoveCertificate(KeyManagerPanel2 source, String alias, CertificateRecord certificateRecord) {
        aliasView.confirmDelete(this, alias);
    }

    public void onRemovePublicKey(KeyManagerPanel2 source, String alias, PublicKeyRecord publicKeyRecord) {
        aliasView.confirmOverwrite(this, alias);
    }

    public void addPublicKey(KeyImportController source, String alias, PublicKey publicKey) {
        // After each change the panel is reloaded from the whole map, so the view matches the map.
        publicKeyMap.set(alias, new PublicKeyRecord(publicKey));
        keyStoreListener.loadPublicKeys(publicKeyMap);
    }

    public void addCertificate(KeyImportController source, String alias, Certificate certificate) {
        certificateMap.set(alias, new CertificateRecord(certificate));
        keyStoreListener.loadCertificates(certificateMap);
    }

    public void refresh(KeyImportController source) {}

    public void onConfirm(KeyOptionDialog source) {
        // The option dialog is closed before an exporter starts, so the two dialogs never overlap.
        keyEntryView.close();

        // When the first option is chosen, the certificate is exported and the method returns if
        // KeyManagerPanel.flag is zero. Otherwise the public key of the same record is exported.
        if (keyEntryView.isFirstSelected()) {
            certificateView.start(this, selectedCertificate.getCertificate());
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        publicKeyView.start(this, selectedCertificate.getPublicKey());
    }

    public void onCancel(KeyOptionDialog source) {
        keyEntryView.close();
    }

    /**
     * Removes the alias from the certificate map only, then refreshes the certificate list.
     */
    public void onAdd(String alias) {
        certificateMap.remove(alias);
        keyStoreListener.loadCertificates(certificateMap);
    }

    /**
     * Removes the alias from the public-key map only, then refreshes the public-key list.
     */
    public void onRemove(String alias) {
        publicKeyMap.remove(alias);
        keyStoreListener.loadPublicKeys(publicKeyMap);
    }

    public void onClear() {}

    public void onCertificateExported(CertificateExporter source) {}

    public void onPublicKeyExported(PublicKeyExporter source) {}

    private Collection<String> collectAliases() {
        // The HashSet merges duplicates, so an alias present in both maps appears once. Both maps
        // must be non-null, which requires load to have run.
        Collection<String> aliases = new HashSet<String>();
        aliases.addAll(CollectionTools.list(certificateMap.getAliases()));
        aliases.addAll(CollectionTools.list(publicKeyMap.getAliases()));
        return aliases;
    }

}
