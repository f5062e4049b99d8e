/*
 * Runs the key-manager menu action. It builds a five-tab dialog, gives each tab its own
 * controller, and moves a Keys object between them. handleAction takes Keys from Registry or,
 * through KeysLoadTask, loads them and then shows the dialog. In both cases saveKeys first pushes
 * the Keys into every sub-controller. Accepting the dialog rebuilds a Keys from the
 * sub-controllers' maps and hands it to KeysSaveTask, and the dialog closes on a successful save
 * or on rejection.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainListener2;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysListener;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysLoadTask;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysSaveTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class KeyManagerController implements MenuActionHandler, KeyRingListener, DomainListener2, KeysListener {

    /**
     * The tabbed dialog that every sub-controller uses as its parent window.
     */
    private final TabbedButtonDialog keyStoreModel;
    private final  KeyManagerController3 keyStoreView;
    private final KeyManagerController2 certificateController;
    private final KeyStoreModel keyStoreController;
    private final KeyRingController keyPairController;
    private final KeyPrinter keyExportController;
    private final KeysLoadTask keysLoadTask;
    private final KeysSaveTask keysSaveTask;

    /**
     * The Keys last taken from Registry or from the load task; saveKeys distributes it.
     */
    private Keys keys;

    /**
     * Tabs are added in this order: KeyManagerPanel4, KeyManagerPanel2, KeyManagerPanel3,
     * KeyManagerPanel, KeyPrintSource. KeyManagerController2 gets the KeyManagerPanel3 instance,
     * and KeyStoreModel gets the KeyManagerPanel2 instance.
     */
    public static KeyManagerController create(Component dialogContext) {
        TabbedButtonDialog keyStoreModel = new TabbedButtonDialog(dialogContext);

        KeyManagerPanel4 pgpKeyPanel = new KeyManagerPanel4();
        keyStoreModel.addTab(pgpKeyPanel);

        KeyManagerPanel2 keyStorePanel = new KeyManagerPanel2();
        keyStoreModel.addTab(keyStorePanel);

        KeyManagerPanel3 hostKeyPanel = new KeyManagerPanel3();
        keyStoreModel.addTab(hostKeyPanel);

        KeyManagerPanel keyRingPanel = new KeyManagerPanel();
        keyStoreModel.addTab(keyRingPanel);

        KeyPrintSource keyExportPanel = new KeyPrintSource();
        keyStoreModel.addTab(keyExportPanel);

        KeyManagerController controller = new KeyManagerController(
                keyStoreModel,
                KeyManagerController3.create(keyStoreModel.getDialog(), pgpKeyPanel),
                KeyManagerController2.create(keyStoreModel.getDialog(), hostKeyPanel),
                KeyStoreModel.create(keyStoreModel.getDialog(), keyStorePanel),
                KeyRingController.create(keyStoreModel.getDialog(), keyRingPanel),
                KeyPrinter.create(keyStoreModel.getDialog(), keyExportPanel),
                KeysLoadTask.create(keyStoreModel.getDialog()),
                KeysSaveTask.create(keyStoreModel.getDialog()));

        return controller;
    }

    public KeyManagerController(TabbedButtonDialog keyStoreModel, KeyManagerController3 pgpKeyView,
                                KeyManagerController2 certificateController, KeyStoreModel keyStoreController,
                                KeyRingController keyPairController, KeyPrinter keyExportController,
                                KeysLoadTask keysLoadTask, KeysSaveTask keysSaveTask) {

        // Every collaborator must be non-null, since the callbacks use them without further
        // checks.
        Assert.notNull(keyStoreModel);
        this.keyStoreModel = keyStoreModel;

        Assert.notNull(pgpKeyView);
        this.keyStoreView = pgpKeyView;

        Assert.notNull(certificateController);
        this.certificateController = certificateController;

        Assert.notNull(keyStoreController);
        this.keyStoreController = keyStoreController;

        Assert.notNull(keyPairController);
        this.keyPairController = keyPairController;

        Assert.notNull(keyExportController);
        this.keyExportController = keyExportController;

        Assert.notNull(keysLoadTask);
        this.keysLoadTask = keysLoadTask;

        Assert.notNull(keysSaveTask);
        this.keysSaveTask = keysSaveTask;
    }

    /**
     * If Registry has Keys, they are pushed to the tabs and the modal dialog is shown, returning
     * when KeyManagerPanel.flag is zero. A null Keys, or a nonzero flag, starts the load task
     * instead, whose onSuccess pushes and shows.
     */
    public void handleAction(MenuEntry action) {
        keys = Registry.getKeys();

        if (keys != null) {
            // Fills every tab before the modal show blocks, so the panels open populated.
            saveKeys();

            keyStoreModel.show(this);
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        keysLoadTask.execute(this);
    }

    // callbacks

    public void onAdd(TabbedButtonDialog source) {
        // If building the Keys throws, nothing is sent to the save task and the dialog stays open.
        try {
            Keys keys = buildKeys();

            keysSaveTask.execute(this, keys);
        } catch (Exception ex) {
        }
    }

    public void onRemove(TabbedButtonDialog source) {
        // Closes without building or saving, so tab edits are not written anywhere by this class.
        keyStoreModel.close();
    }

    public void onSuccess(KeysLoadTask source, Keys keys) {
        // Stores the loaded Keys before saveKeys reads the field.
        this.keys = keys;
        saveKeys();

        keyStoreModel.show(this);
    }

    public void onFailure(KeysLoadTask source) {
    }

    public void onSuccess(KeysSaveTask source, Keys keys) {
        // The dialog closes only after a successful save; on failure it stays open with the user's
        // edits.
        keyStoreModel.close();
    }

    public void onFailure(KeysSaveTask source) {
    }

    // private interface

    private void saveKeys() {
        // Every sub-controller receives the same Keys instance, in the same order as the tabs were
        // wired in create.
        keyStoreView.onKeysLoaded(keys);
        certificateController.loadKeys(keys);
        keyStoreController.load(keys);
        keyPairController.loadKeys(keys);
        keyExportController.printKeys(keys);
    }

    private Keys buildKeys() throws Exception {
        // The argument order must match the Keys constructor: KeyManagerController2's two maps,
        // KeyStoreModel's two maps, the key-pair map, then the key-ring keystore.
        return new Keys(
                certificateController.getCertificateMap(),
                certificateController.getPublicKeyMap(),
                keyStoreController.getCertificateMap(),
                keyStoreController.getPublicKeyMap(),
                keyStoreView.getKeyPairMap(),
                keyPairController.toPgpKeystore()
        );
    }

}
