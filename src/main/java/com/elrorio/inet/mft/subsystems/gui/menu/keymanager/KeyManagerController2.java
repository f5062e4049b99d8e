/*
 * Coordinates the key manager: it holds the certificate and public key maps built from Keys,
 * pushes them into the KeyManagerPanel3 view, and answers the view's callbacks by starting the
 * matching dialog, exporter or confirmation. Callbacks from those dialogs then change a map and
 * reload the matching list in the view. loadKeys has to run before any other callback, because it
 * registers this object as the view's listener and creates both maps, which later methods use
 * without null checks. onCertificateAdded stores the chosen certificate record that onConfirm
 * reads afterwards.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Keys;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.Component;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashSet;

public class KeyManagerController2 implements KeyManagerListener, KeyEntryListener3, KeyPairListener3,
        KeyPairSelectionListener, KeyEntryListener2, CertificateExportListener, ExportListener, KeyManagerListener4 {

    private final KeyManagerPanel3 owner;
    private final KeyImportController publicKeyDialog;
    private final KeyGenerationController keyPairDialog;
    private final KeyPairSaveWizard certificateDialog;
    private final KeyOptionDialog selectionPanel;
    private final CertificateExporter keyViewer;
    private final PublicKeyExporter keyExporter;
    private final ConfirmDialogs keyRemover;
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private CertificateRecord selectedCertificate;

    /**
     * Builds every collaborator around the same parent component, so all dialogs are created
     * relative to it.
     */
    public static KeyManagerController2 create( Component parent, KeyManagerPanel3 owner ) {
        return new KeyManagerController2(owner, KeyImportController.create(parent), KeyGenerationController.create(parent),
                KeyPairSaveWizard.create(parent), new KeyOptionDialog(parent),
                CertificateExporter.create(parent), PublicKeyExporter.create(parent), new ConfirmDialogs(parent));
    }

    public KeyManagerController2( KeyManagerPanel3 owner, KeyImportController publicKeyDialog, KeyGenerationController keyPairDialog,
                                 KeyPairSaveWizard certificateDialog, KeyOptionDialog selectionPanel, CertificateExporter keyViewer,
                                 PublicKeyExporter keyExporter, ConfirmDialogs keyRemover ) {
        Assert.notNull(owner);
        this.owner = owner;

        Assert.notNull(publicKeyDialog);
        this.publicKeyDialog = publicKeyDialog;

        Assert.notNull(keyPairDialog);
        this.keyPairDialog = keyPairDialog;

        Assert.notNull(certificateDialog);
        this.certificateDialog = certificateDialog;

        Assert.notNull(selectionPanel);
        this.selectionPanel = selectionPanel;

        Assert.notNull(keyViewer);
        this.keyViewer = keyViewer;

        Assert.notNull(keyExporter);
        this.keyExporter = keyExporter;

        Assert.notNull(keyRemover);
        this.keyRemover = keyRemover;
    }

    public void loadKeys( Keys keys ) {
        // The listener is registered and the selection cleared before the lists are reloaded.
        owner.setListener(this);
        owner.clearSelection();

        // Exceptions from reading Keys or filling the view are discarded, so a failure part way
        // leaves whichever maps were already assigned in place.
        try {
            certificateMap = new CertificateMap(keys.getClientCertificates());
            owner.loadCertificates(certificateMap);
            publicKeyMap = new PublicKeyMap(keys.getClientPublicKeys());
            owner.loadPublicKeys(publicKeyMap);
        } catch (Exception ignore) {

        }
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public void onOpen( KeyManagerPanel3 owner ) {
        // The import dialog receives every alias already used in either map.
        publicKeyDialog.start(this, collectAliases());
    }

    public void onClose( KeyManagerPanel3 owner ) {
        // The key generation dialog gets the same merged alias set as the import dialog.
        keyPairDialog.start(this, collectAliases());
    }

    public void onCertificateAdded( KeyManagerPanel3 owner, String alias, CertificateRecord record ) {
        // Kept in a field because onConfirm needs this record after the option dialog reports the
        // user's choice.
        this.selectedCertificate = record;
        selectionPanel.show(this);
    }

    public void onPublicKeyAdded( KeyManagerPanel3 owner, String alias, PublicKeyRecord record ) {
        // Only the key inside the record is handed to the public key exporter.
        keyExporter.start(this, record.getKey());
    }

    public void onCertificateRemoved( KeyManagerPanel3 owner, String alias, CertificateRecord record ) {
        keyRemover.confirmDelete(this, alias);
    }

    public void onPublicKeyRemoved( KeyManagerPanel3 owner, String alias, PublicKeyRecord record ) {
        keyRemover.confirmRename(this, alias);
    }

    public void addPublicKey( KeyImportController owner, String alias, PublicKey key ) {
        // Stores a new record under the alias, then reloads the whole public key list in the view
        // from the map.
        publicKeyMap.set(alias, new PublicKeyRecord(key));
        this.owner.loadPublicKeys(publicKeyMap);
    }

    public void addCertificate( KeyImportController owner, String alias, Certificate certificate ) {
        // Same pattern as addPublicKey: update the certificate map, then reload the full
        // certificate list.
        certificateMap.set(alias, new CertificateRecord(certificate));
        this.owner.loadCertificates(certificateMap);
    }

    /**
     * No action here; addPublicKey and addCertificate already refresh the view themselves.
     */
    public void refresh( KeyImportController owner ) {

    }

    public void onKeyPairCreated( KeyGenerationController owner, String alias, KeyPairRecord record ) {
        // Only the first certificate of the generated record is listed; getCertificates() must
        // return at least one entry or this index throws.
        certificateMap.set(alias, new CertificateRecord(record.getCertificates()[0]));
        this.owner.loadCertificates(certificateMap);
        // The save wizard opens only after the list shows the new alias, and it gets the full
        // record, not just the certificate.
        certificateDialog.open(this, alias, record);
    }

    public void onCancelled( KeyGenerationController owner ) {

    }

    public void onConfirm( KeyOptionDialog owner ) {
        // The dialog is closed first; its selection is still read through isFirstSelected
        // afterwards.
        selectionPanel.close();

        // With the first option, the stored certificate goes to keyViewer, and whether keyExporter
        // then also gets its public key depends on KeyManagerPanel.flag; otherwise only the public
        // key is exported.
        if (selectionPanel.isFirstSelected()) {
            keyViewer.start(this, selectedCertificate.getCertificate());

            if (KeyManagerPanel.flag == 0)
                return;
        }

        keyExporter.start(this, selectedCertificate.getPublicKey());
    }

    public void onCancel( KeyOptionDialog owner ) {
        selectionPanel.close();
    }

    public void deleteCertificate( String alias ) {
        // Removes the alias and reloads the certificate list so the tree matches the map.
        certificateMap.remove(alias);
        owner.loadCertificates(certificateMap);
    }

    public void deletePublicKey( String alias ) {
        publicKeyMap.remove(alias);
        owner.loadPublicKeys(publicKeyMap);
    }

    public void onReset() {

    }

    public void onCertificateExported( CertificateExporter owner ) {

    }

    public void onPublicKeyExported( PublicKeyExporter owner ) {

    }

    public void onSelected( KeyPairSaveWizard owner ) {

    }

    /**
     * A set merges aliases from both maps, so an alias present in both appears once; HashSet gives
     * no fixed order.
     */
    private Collection<String> collectAliases() {
        Collection<String> aliases = new HashSet<String>();
        aliases.addAll(CollectionTools.list(certificateMap.getAliases()));
        aliases.addAll(CollectionTools.list(publicKeyMap.getAliases()));

        return aliases;
    }
}
