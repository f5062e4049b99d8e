/*
 * Drives the dialog that defines one virtual file entry and turns the user's input into a
 * VirtualFileDescriptor. open resets the working state: all permissions granted, a fresh file key
 * provider and an empty DLP rule list. It then configures the main view according to the server
 * license and shows it. While the view is open, its buttons open sub-dialogs, and their callbacks
 * replace the shared working state: permissions, key provider, DLP entries, path or inserted
 * variable text. On OK, the input is validated against the existing descriptors and then used to
 * build a local or a remote descriptor, which goes to the DescriptorListener; cancel reports
 * onCancelled instead.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableContext;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableListener;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

public class VirtualFileDescriptorEditor
        implements VfsItemDialogListener,
        PermissionsDialogListener,
        KeyProviderListener,
        DlpRulesListener,
        VariableListener,
        FileSelectionCallback {

    /**
     * Shares the ReplacerFactory.pathParts array itself and hands it to the variable dialog as its
     * list of choices.
     */
    private static final String[] licenseTypes = ReplacerFactory.pathParts;
    /**
     * When the server license type contains this marker, applyConfiguration turns off both DLP and
     * sharing in the view.
     */
    private static final String licenseMarker = xorDecode(toXorChars(""));

    private final VfsItemDialog view;
    private final PermissionsDialog permissionsView;
    private final EncryptionView encryptionView;
    private final DlpRulesController dlpView;
    private final VariableContext variableView;
    private final DialogHelper messageView;

    private DescriptorListener listener;

    private String path;
    private List<VirtualFileDescriptor> descriptors;

    private String[] extensions;
    private AccessPermissions permissions;
    private KeyProvider keyProvider;
    private List<DataLossPrevention.Entry> dlpEntries;

    /**
     * Every sub-dialog is parented to the main view's JDialog, so each one opens on top of the
     * editor window.
     */
    public static VirtualFileDescriptorEditor create(Component parent) {
        VfsItemDialog view = new VfsItemDialog(parent);
        return new VirtualFileDescriptorEditor(
                view,
                new PermissionsDialog(view.getDialog()),
                EncryptionView.create(view.getDialog()),
                DlpRulesController.create(view.getDialog()),
                VariableContext.create(view.getDialog()),
                new DialogHelper(view.getDialog())
        );
    }

    public VirtualFileDescriptorEditor(
            VfsItemDialog view,
            PermissionsDialog permissionsView,
            EncryptionView encryptionView,
            DlpRulesController dlpView,
            VariableContext variableView,
            DialogHelper messageView) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(permissionsView);
        this.permissionsView = permissionsView;
        Assert.notNull(encryptionView);
        this.encryptionView = encryptionView;
        Assert.notNull(dlpView);
        this.dlpView = dlpView;
        Assert.notNull(variableView);
        this.variableView = variableView;
        Assert.notNull(messageView);
        this.messageView = messageView;
    }

    /**
     * Each call replaces the listener, target descriptor list, path and extensions, and discards
     * any permissions, key provider and DLP rules from an earlier session. Each argument is
     * checked with Assert.notNull.
     */
    public void open(
            DescriptorListener listener,
            String path,
            List<VirtualFileDescriptor> descriptors,
            String[] extensions) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
        Assert.notNull(path);
        this.path = path;
        Assert.notNull(extensions);
        this.extensions = extensions;

        // The state must be reset before applyConfiguration and show, because the sub-dialogs
        // opened from the view read these fields.
        initPermissions();
        initKeyProvider();
        initDlpEntries();
        applyConfiguration();

        view.show(this);
    }

    public void onPermissions(VfsItemDialog vfsItemDialog) {
        // Copies the current permissions into the dialog first, so it reopens with the last saved
        // choices instead of stale checkbox state.
        loadPermissionsView();
        permissionsView.show(this);
    }

    public void onBrowse(VfsItemDialog vfsItemDialog) {
        messageView.chooseDirectory(this);
    }

    public void onFileChosen(String selected) {
        view.setPath(selected);
    }

    public void onCancel() {
    }

    public void onDone() {
    }

    public void onVariables(VfsItemDialog vfsItemDialog) {
        variableView.open(this, licenseTypes);
    }

    public void onVariableSelected(VariableContext variableContext, String variableName) {
        // ReplacerFactory.wrap turns the chosen variable name into placeholder text, which is
        // inserted into the view.
        String text = ReplacerFactory.wrap(variableName);
        view.insertText(text);
    }

    public void onVariableClosed(VariableContext variableContext) {
    }

    public void onDlpRules(VfsItemDialog vfsItemDialog) {
        // The DLP controller receives the current list, and onSaved replaces the field with
        // whatever list it returns.
        dlpView.open(this, path, dlpEntries);
    }

    public void onSaved(DlpRulesController dlpRulesController, List<DataLossPrevention.Entry> entries) {
        this.dlpEntries = entries;
    }

    public void onCancelled(DlpRulesController dlpRulesController) {
    }

    public void onEncryption(VfsItemDialog vfsItemDialog) {
        // Starts the encryption view with the current key provider; onAccept then replaces it.
        encryptionView.start(this, keyProvider);
    }

    public void onAccept(EncryptionView encryptionView, KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    public void onCancel(EncryptionView encryptionView) {
    }

    public void onCancel(VfsItemDialog vfsItemDialog) {
        view.close();
        // The view is closed before the listener is told, so the listener never sees it still
        // open.
        listener.onCancelled(this);
    }

    public void onPermissionsSaved(PermissionsDialog permissionsDialog) {
        permissionsView.close();
        // Reads the options after closing; the checkbox state is still held by the components, so
        // closing first loses nothing.
        readPermissions();
    }

    public void onPermissionsCancelled(PermissionsDialog permissionsDialog) {
        permissionsView.close();
    }

    public void onOk(VfsItemDialog vfsItemDialog) {
        try {
            // Validation runs before close, so if it throws, the dialog stays open for correction
            // and no descriptor is built.
            validate();
            view.close();
            VirtualFileDescriptor descriptor = createDescriptor();
            listener.onDescriptorCreated(this, descriptor);
        } catch (VfsLoadException e) {
            messageView.showEmptyError(this);
        } catch (VfsSaveException e) {
            messageView.showNotFoundError(this);
        } catch (VfsStateException e) {
            messageView.showWriteError(this);
        }
    }

    private void initPermissions() {
        // All ten permissions start granted, matching permissionsView.selectAll in
        // applyConfiguration.
        permissions = new AccessPermissions(
                true, true, true, true, true, true,
                true, true, true, true
        );
    }

    private void initKeyProvider() {
        keyProvider = new FileKeyProvider();
    }

    private void initDlpEntries() {
        dlpEntries = new LinkedList<DataLossPrevention.Entry>();
    }

    private void applyConfiguration() {
        ServerLicense license = Registry.getServerParameters().getLicense();
        boolean dlpEnabled = !license.getType().contains(licenseMarker);
        // Computed by the same test as dlpEnabled, so DLP and sharing are always enabled or
        // disabled together.
        boolean sharingEnabled = !license.getType().contains(licenseMarker);

        // The view is reset before the extensions and flags are applied, so those settings are not
        // overwritten by the defaults.
        view.resetToDefaults();
        view.setItems(extensions);
        view.setDlpEnabled(dlpEnabled);
        view.setSharingEnabled(sharingEnabled);
        permissionsView.selectAll();
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String xorDecode(char[] chars) {
        // The key cycles by index modulo 5. For example, index 4 is XORed with 0x5a and index 6
        // with 0x7d.
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 0x76 : (i % 5) == 1 ? 0x7d : (i % 5) == 2 ? 0x12 : (i % 5) == 3 ? 0x33 : 0x5a));
        return new String(chars).intern();
    }

    private void loadPermissionsView() {
        // The pairing of options to permission getters here and the argument order in
        // readPermissions together decide which option maps to which permission, so they must be
        // changed together.
        permissionsView.setCopyOption(permissions.isDirectoriesListingAllowed());
        permissionsView.setDownloadOption(permissions.isDirectoryDeletionAllowed());
        permissionsView.setUploadOption(permissions.isDirectoryMakingAllowed());
        permissionsView.setListOption(permissions.isFileAppendingAllowed());
        permissionsView.setDeleteOption(permissions.isFileDeletionAllowed());
        permissionsView.setReadOption(permissions.isFileDownloadingAllowed());
        permissionsView.setRenameOption(permissions.isFileListingAllowed());
        permissionsView.setMoveOption(permissions.isFileRenamingAllowed());
        permissionsView.setWriteOption(permissions.isFileUploadingAllowed());
        permissionsView.setSendOption(permissions.isSubdirectoriesBrowsingAllowed());
    }

    private void validate() throws VfsLoadException, VfsSaveException, VfsStateException {
        // Checks run in this order and stop at the first failure, so a bad name is reported even
        // when the path is also empty.
        validateName();
        validateLocalPath();
        validateSelectedItem();
    }

    private void validateName() throws VfsLoadException {
        String name = view.getName();
        // An empty name fails at once. Otherwise the raw name is compared with the existing
        // descriptors' paths, and a match counts as a duplicate.
        if (name.length() == 0 || hasDescriptorWithPath(name))
            throw new VfsLoadException(null);
    }

    private boolean hasDescriptorWithPath(String name) {
        // With a zero flag every descriptor is compared and an empty list yields false. A nonzero
        // flag stops after the first descriptor.
        int flags = FileDescriptorPanel.skipFlag;
        for (VirtualFileDescriptor descriptor : descriptors) {
            if (descriptor.getPath().equals(name))
                return true;
            if (flags != 0)
                break;
        }
        return false;
    }

    private void validateSelectedItem() throws VfsStateException {
        // Only applies when the select radio is chosen; a null selection then fails.
        if (view.isSelectRadio() && view.getSelectedItem() == null)
            throw new VfsStateException(null);
    }

    private void validateLocalPath() throws VfsSaveException {
        // The trim means a path of only spaces, for example "   ", counts as empty when the path
        // radio is chosen.
        if (view.isPathRadio() && view.getPath().trim().length() == 0)
            throw new VfsSaveException(null);
    }

    private VirtualFileDescriptor createDescriptor() {
        // The path radio yields a local descriptor and any other choice yields a remote one.
        return view.isPathRadio() ? createLocalDescriptor() : createRemoteDescriptor();
    }

    private void readPermissions() {
        permissions = new AccessPermissions(
                permissionsView.isReadOption(),
                permissionsView.isWriteOption(),
                permissionsView.isDeleteOption(),
                permissionsView.isListOption(),
                permissionsView.isRenameOption(),
                permissionsView.isMoveOption(),
                permissionsView.isCopyOption(),
                permissionsView.isUploadOption(),
                permissionsView.isDownloadOption(),
                permissionsView.isSendOption()
        );
    }

    private VirtualFileDescriptor createLocalDescriptor() {
        // Only the local descriptor carries the local path, the subfolder flag, PGP encryption
        // built from the current key provider, and DLP rules built from the current entry list.
        return new VirtualLocalFileDescriptor(
                resolvePath(view.getName()),
                permissions,
                view.isHidden(),
                view.isReadOnly(),
                view.isOverwrite(),
                view.getPath(),
                view.isIncludeSubfolders(),
                new PgpEncryption(
                        keyProvider,
                        view.isEncryption()
                ),
                new DataLossPrevention(
                        dlpEntries,
                        view.isDlp()
                )
        );
    }

    private VirtualFileDescriptor createRemoteDescriptor() {
        // The remote descriptor takes a fixed false where the local one takes isOverwrite, and it
        // is bound to the selected item instead of a local path.
        return new VirtualRemoteFileDescriptor(
                resolvePath(view.getName()),
                permissions,
                view.isHidden(),
                view.isReadOnly(),
                false,
                view.getSelectedItem()
        );
    }

    private String resolvePath(String name) {
        // Resolves the entered name against PathTools.emptyPath() to form the descriptor's path.
        return PathTools.resolvePath(PathTools.emptyPath(), name);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed here with 0x5a before xorDecode applies its index-0 key
        // of 0x76.
        if (chars.length < 2)
            chars[0] ^= 0x5a;
        return chars;
    }
}
