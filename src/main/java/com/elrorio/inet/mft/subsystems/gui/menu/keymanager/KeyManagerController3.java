/*
 * Coordinates the key manager screen. It owns the key-pair map shown in the panel and hands each
 * panel action to a dedicated controller or dialog, acting as the callback for all of them.
 * onKeysLoaded must run first, because it registers this controller with the panel and builds
 * keyPairMap. The add, generate, certificate-import and delete callbacks then update that map and
 * reload the whole panel from it. onEdit stores the chosen alias and record for the choice
 * dialog's later onConfirm, which routes to certificate export, public key export or the save
 * wizard. Many of the callbacks do nothing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.subsystems.gui.operation.KeyUsageCheckTask;
import com.elrorio.inet.mft.subsystems.gui.operation.KickUserListener;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.Component;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashSet;

public class KeyManagerController3
    implements KeyManagerListener2, KeyPairListener4,
               KeyPairListener3, KeyNodeHandler, KeyStoreListener,
               KeyPanelListener22, CertificateExportListener, ExportListener,
               KeyPairSelectionListener, KeyImportStatusListener, KickUserListener {

  private final KeyManagerPanel4 keyManagerPanel;
  private final KeyPairController keyPairController;
  private final KeyGenerationController keyPairGenerator;
  private final CertificateRequestExporter certificateRequestExporter;
  private final KeyImportController3 keyImportController;
  private final KeyChoiceDialog keyChoiceDialog;
  private final CertificateExporter certificateExporter;
  private final PublicKeyExporter publicKeyExporter;
  private final KeyPairSaveWizard keyPairSaveWizard;
  private final KeyDialogs keyDialogs;
  private final KeyUsageCheckTask keyUsageCheckTask;

  /**
   * Set only in onKeysLoaded and null before it, so every callback that touches the map requires
   * the keys to have been loaded.
   */
  private KeyPairMap keyPairMap;
  /**
   * alias and keyPairRecord hold the selection from the most recent onEdit and are read only by
   * onConfirm.
   */
  private String alias;
  private KeyPairRecord keyPairRecord;

  /**
   * Every collaborator it creates is built against the same owner component.
   */
  public static KeyManagerController3 create(Component owner, KeyManagerPanel4 keyManagerPanel) {
    return new KeyManagerController3(keyManagerPanel,
                                     KeyPairController.create(owner),
                                     KeyGenerationController.create(owner),
                                     CertificateRequestExporter.create(owner),
                                     KeyImportController3.create(owner),
                                     new KeyChoiceDialog(owner),
                                     CertificateExporter.create(owner),
                                     PublicKeyExporter.create(owner),
                                     KeyPairSaveWizard.create(owner),
                                     new KeyDialogs(owner),
                                     KeyUsageCheckTask.create(owner));
  }

  /**
   * All eleven collaborators are required; a null fails its assertion before the controller can be
   * used.
   */
  public KeyManagerController3(KeyManagerPanel4 keyManagerPanel,
                               KeyPairController keyPairController,
                               KeyGenerationController keyPairGenerator,
                               CertificateRequestExporter certificateRequestExporter,
                               KeyImportController3 keyImportController,
                               KeyChoiceDialog keyChoiceDialog,
                               CertificateExporter certificateExporter,
                               PublicKeyExporter publicKeyExporter,
                               KeyPairSaveWizard keyPairSaveWizard,
                               KeyDialogs keyDialogs,
                               KeyUsageCheckTask keyUsageCheckTask) {
    Assert.notNull(keyManagerPanel);
    this.keyManagerPanel = keyManagerPanel;
    Assert.notNull(keyPairController);
    this.keyPairController = keyPairController;
    Assert.notNull(keyPairGenerator);
    this.keyPairGenerator = keyPairGenerator;
    Assert.notNull(certificateRequestExporter);
    this.certificateRequestExporter = certificateRequestExporter;
    Assert.notNull(keyImportController);
    this.keyImportController = keyImportController;
    Assert.notNull(keyChoiceDialog);
    this.keyChoiceDialog = keyChoiceDialog;
    Assert.notNull(certificateExporter);
    this.certificateExporter = certificateExporter;
    Assert.notNull(publicKeyExporter);
    this.publicKeyExporter = publicKeyExporter;
    Assert.notNull(keyPairSaveWizard);
    this.keyPairSaveWizard = keyPairSaveWizard;
    Assert.notNull(keyDialogs);
    this.keyDialogs = keyDialogs;
    Assert.notNull(keyUsageCheckTask);
    this.keyUsageCheckTask = keyUsageCheckTask;
  }

  /**
   * The controller is registered with the panel before anything can fail. Exceptions are
   * swallowed: if the KeyPairMap constructor throws, keyPairMap keeps its previous value (null on
   * the first call).
   */
  public void onKeysLoaded(Keys keys) {
    keyManagerPanel.setController(this);
    try {
      keyPairMap = new KeyPairMap(keys.getServerKeyPairs());
      keyManagerPanel.loadKeyPairs(keyPairMap);
    } catch (Exception ignored) {
    }
  }

  public KeyPairMap getKeyPairMap() {
    return keyPairMap;
  }

  /**
   * Receives a snapshot of the existing aliases, so later changes to the map do not alter what the
   * controller was given.
   */
  public void onAdd(KeyManagerPanel4 keyManagerPanel) {
    keyPairController.start(this, getAliases());
  }

  public void onGenerate(KeyManagerPanel4 keyManagerPanel) {
    keyPairGenerator.start(this, getAliases());
  }

  /**
   * The alias argument is not used; only the record reaches the exporter.
   */
  public void onCertificateRequest(KeyManagerPanel4 keyManagerPanel,
                                   String alias,
                                   KeyPairRecord keyPairRecord) {
    certificateRequestExporter.start(this, keyPairRecord);
  }

  public void onPublicKeyExport(KeyManagerPanel4 keyManagerPanel,
                                String alias,
                                KeyPairRecord keyPairRecord) {
    keyImportController.onKeyReady(this,
                                   alias,
                                   keyPairRecord.getPublic());
  }

  /**
   * A second onEdit before confirming replaces the stored selection.
   */
  public void onEdit(KeyManagerPanel4 keyManagerPanel,
                     String alias,
                     KeyPairRecord keyPairRecord) {
    this.alias = alias;
    this.keyPairRecord = keyPairRecord;
    keyChoiceDialog.show(this);
  }

  public void onKeyUsageCheck(KeyManagerPanel4 keyManagerPanel,
                              String alias,
                              KeyPairRecord keyPairRecord) {
    // The task reports back through onSuccess or onFailure, which both take the task as their
    // first argument.
    keyUsageCheckTask.execute(this, alias);
  }

  public void onKeyPairAdded(KeyPairController keyPairController,
                               String alias,
                               KeyPairRecord keyPairRecord) {
    // After every change the whole panel is reloaded from the map rather than updated in place.
    keyPairMap.set(alias, keyPairRecord);
    keyManagerPanel.loadKeyPairs(keyPairMap);
  }

  public void onAddCancelled(KeyPairController keyPairController) {
  }

  public void onKeyPairCreated(KeyGenerationController keyPairGenerator2,
                                 String alias,
                                 KeyPairRecord keyPairRecord) {
    keyPairMap.set(alias, keyPairRecord);
    keyManagerPanel.loadKeyPairs(keyPairMap);
  }

  public void onCancelled(KeyGenerationController keyPairGenerator2) {
  }

  public void handleNode(CertificateRequestExporter certificateRequestExporter1) {
  }

  public void onCertificateImported(KeyImportController3 keyImportController1,
                                    String alias,
                                    Certificate[] certificates) {
    // Replaces the certificates on the record already stored under alias, then reloads the panel.
    keyPairMap.get(alias).setCertificates(certificates);
    keyManagerPanel.loadKeyPairs(keyPairMap);
  }

  public void onKeyImported(KeyImportController3 keyImportController1) {
  }

  /**
   * flag is read once, before the dialog closes. With the default option selected, certificate
   * export starts with the first certificate and, if flag is 0, nothing else happens. Otherwise
   * the import option is checked the same way for public key export. Any path that does not stop
   * ends at the save wizard. For example, with a nonzero flag and both options selected, all three
   * are started.
   */
  public void onConfirm(KeyChoiceDialog keyChoiceDialog) {
    int flag = KeyManagerPanel.flag;
    this.keyChoiceDialog.close();
    if (this.keyChoiceDialog.isDefaultOptionSelected()) {
      certificateExporter.start(this, keyPairRecord.getCertificates()[0]);
      if (flag == 0) {
        return;
      }
    }
    if (this.keyChoiceDialog.isImportOptionSelected()) {
      publicKeyExporter.start(this, keyPairRecord.getPublic());
      if (flag == 0) {
        return;
      }
    }
    keyPairSaveWizard.open(this, alias, keyPairRecord);
  }

  public void onCancel(KeyChoiceDialog keyChoiceDialog) {
    this.keyChoiceDialog.close();
  }

  public void onCertificateExported(CertificateExporter certificateExporter1) {
  }

  public void onPublicKeyExported(PublicKeyExporter publicKeyExporter1) {
  }

  public void onSelected(KeyPairSaveWizard keyPairSaveWizard1) {
  }

  /**
   * The entry is removed from the map, then the panel is rebuilt from what remains.
   */
  public void onDeleted(String alias) {
    keyPairMap.remove(alias);
    keyManagerPanel.loadKeyPairs(keyPairMap);
  }

  public void onCancel() {
  }

  public void onRefresh() {
  }

  /**
   * When errors is true, a message is shown first, and a zero KeyManagerPanel.flag ends the
   * handling there. Otherwise, and always when errors is false, confirmAndRun is called for the
   * alias.
   */
  public void onSuccess(KeyUsageCheckTask keyUsageCheckTask, String alias, boolean errors) {
    if (errors) {
      keyDialogs.showMessage(this, alias);
      if (KeyManagerPanel.flag == 0) {
        return;
      }
    }
    keyDialogs.confirmAndRun(this, alias);
  }

  public void onFailure(KeyUsageCheckTask keyUsageCheckTask1) {
  }

  /**
   * Copies the aliases into a new HashSet, which drops duplicates and keeps callers from changing
   * the map's own collection.
   */
  private Collection<String> getAliases() {
    return new HashSet<>(CollectionTools.list(keyPairMap.getAliases()));
  }
}
