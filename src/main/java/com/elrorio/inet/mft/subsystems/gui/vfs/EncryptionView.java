/*
 * Runs a dialog for choosing how files are keyed: either the file-key option or a server key named
 * by an alias. start stores the listener and fills the alias list with the registry's PGP public
 * aliases followed by its secret aliases. It then passes itself to the provider hint's accept, so
 * a matching handle overload can preset the dialog, and shows the dialog. When the dialog calls
 * back, the view disposes it and gives the KeyProviderListener either a provider built from the
 * current choice or a cancel. start must run before any callback, because it is what sets the
 * listener.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EncryptionView implements ItemActionListener, FileKeyProvider.Handler, ServerKeyProvider.Handler {

    private final OptionsDialog view;

    private KeyProviderListener listener;

    public static EncryptionView create(Component owner) {
        return new EncryptionView(new OptionsDialog(owner));
    }

    public EncryptionView(OptionsDialog view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void start(KeyProviderListener listener, KeyProvider keyProvider) {
        Assert.notNull(listener);
        this.listener = listener;
        // The items are set before the hint is applied, because the server-key handler selects one
        // of them.
        loadAliases();
        acceptKeyProvider(keyProvider);
        view.show(this);
    }

    public void onItemAdded(OptionsDialog encryptionPanel) {
        // createKeyProvider reads the dialog's selections after the dialog has been disposed.
        view.dispose();
        KeyProvider keyProvider = createKeyProvider();
        listener.onAccept(this, keyProvider);
    }

    public void onItemChanged(OptionsDialog encryptionPanel) {
        view.dispose();
        listener.onCancel(this);
    }

    public void handle(ServerKeyProvider serverKeyProvider) throws Exception {
        view.setSelectedItem(serverKeyProvider.getKeyAlias());
        view.setSecondSelected(true);
    }

    public void handle(FileKeyProvider fileKeyProvider) throws Exception {
        view.setEnabledSelected(true);
    }

    private void loadAliases() {
        try {
            List<String> aliases = new LinkedList<String>();
            String[] publicAliases = Registry.getKeys().getPgpKeys().getPublicAliases();
            String[] secretAliases = Registry.getKeys().getPgpKeys().getSecretAliases();
            aliases.addAll(Arrays.asList(publicAliases));
            aliases.addAll(Arrays.asList(secretAliases));
            view.setItems(aliases);
        } catch (Exception ignored) {
            view.setItems(Collections.<String>emptyList());
        }
    }

    private KeyProvider createKeyProvider() {
        // If the enabled option is selected, the file-key provider is returned; otherwise the
        // currently selected alias names the server key.
        return view.isEnabledSelected() ? new PgpFileKeyProvider() : new ServerKeyProvider(view.getSelectedItem());
    }

    private void acceptKeyProvider(KeyProvider keyProviderHint) {
        try {
            keyProviderHint.accept(this);
        } catch (Exception ignored) {
            view.setEnabledSelected(true);
        }
    }
}
