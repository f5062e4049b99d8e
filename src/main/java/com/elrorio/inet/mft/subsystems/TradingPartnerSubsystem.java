/*
 * Drives trading-partner management for one domain by linking the partner list panel, two entry
 * forms, a file chooser, message dialogs and three background tasks. The constructor registers
 * itself as the panel's listener, then loads the domain's partners into the panel and stores their
 * sorted names in Registry under a key built from the domain name. Form callbacks validate the
 * input and build a TradingPartner from the form fields. They then either close the form and hand
 * the partner to the store task, or pass it to the test task. Store and remove completion
 * callbacks update both the panel and the Registry name array, keeping the two in step.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.TradingPartnerServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.filechooser.swing.FileSelectionDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TradingPartnerSubsystem implements PartnerOperationListener, GeneralFormListener, PartnerEventListener, ConfigurationListener, PartnerRemoveListener, MessageReporterListener, PartnerAddListener {

    private final static String[] protocols = TradingPartner.PROTOCOLS;
    private final static Map<String, Integer> defaultPorts = TradingPartner.DEFAULT_PORTS;
    private final static Map<String, Boolean> keyUsage = TradingPartner.KEY_USAGE;
    private final static Map<String, Boolean> ftpPostLoginCommandUsage = TradingPartner.FTP_POST_LOGIN_COMMAND_USAGE;

    private final String domainName;
    private final TradingPartnersPanel partnerModel;
    private final ControlPanel generalForm;
    private final ConnectionDialog connectionForm;
    private final FileSelectionDialog fileSelectionDialog;
    private final MessageDialogs messageReporter;
    private final PartnerStoreTask addTask;
    private final PartnerRemoveTask removeTask;
    private final TestPartnerTask importTask;

    /**
     * Used with String.format and the domain name to build the Registry key for this domain's
     * partner-name array.
     */
    private static final String registryKeyPattern = xorDecode(toXorChars(""));

    public TradingPartnerSubsystem(DomainDescriptor descriptor, TradingPartnersPanel partnerModel,
                                   ControlPanel generalForm, ConnectionDialog connectionForm, FileSelectionDialog fileSelectionDialog,
                                   MessageDialogs messageReporter, PartnerStoreTask addTask, PartnerRemoveTask removeTask, TestPartnerTask importTask) {
        domainName = descriptor.getName();
        Assert.notNull(partnerModel);
        this.partnerModel = partnerModel;
        Assert.notNull(generalForm);
        this.generalForm = generalForm;
        Assert.notNull(connectionForm);
        this.connectionForm = connectionForm;
        Assert.notNull(fileSelectionDialog);
        this.fileSelectionDialog = fileSelectionDialog;
        Assert.notNull(messageReporter);
        this.messageReporter = messageReporter;
        Assert.notNull(addTask);
        this.addTask = addTask;
        Assert.notNull(removeTask);
        this.removeTask = removeTask;
        Assert.notNull(importTask);
        this.importTask = importTask;
        // Registration happens before loadPartners, so the panel already reports to this object
        // when it first receives partners.
        this.partnerModel.setListener(this);
        loadPartners(descriptor);
    }

    /**
     * Builds every collaborator on Registry.getFrame(); each task gets its own BusyDialog plus its
     * own error or action dialog.
     */
    public TradingPartnerSubsystem(DomainDescriptor descriptor) {
        this(descriptor, new TradingPartnersPanel(descriptor.getName()),
             new ControlPanel(Registry.getFrame()), new ConnectionDialog(Registry.getFrame()),
             new FileSelectionDialog(Registry.getFrame()), new MessageDialogs(Registry.getFrame()),
             new PartnerStoreTask(new BusyDialog(Registry.getFrame()),
                     new ErrorReporter(Registry.getFrame())),
             new PartnerRemoveTask(new BusyDialog(Registry.getFrame()),
                     new ErrorReporter(Registry.getFrame())),
             new TestPartnerTask(new BusyDialog(Registry.getFrame()),
                     new ActionDialog(Registry.getFrame())));
    }

    /**
     * Passes the selected partner straight to the test task; this handler makes no license check.
     */
    public void onUnassign(TradingPartnersPanel source, TradingPartner selectedPartner) {
        importTask.startTest(this, selectedPartner);
    }

    public void onEdit(TradingPartnersPanel source) {
        // checkLicense shows its message and then throws, and the catch swallows that, so an
        // unlicensed server never opens the form.
        try {
            checkLicense();
            clearGeneralForm();
            generalForm.show(this);
        } catch( Exception ignored ) {
        }
    }

    public void onAssign(TradingPartnersPanel source, TradingPartner selectedPartner) {
        try {
            checkLicense();
            // Prefills the connection form from the selected partner before it is shown.
            fillConnectionForm(selectedPartner);
            connectionForm.show(this);
        } catch( Exception ignored ) {
        }
    }

    public void onRename(TradingPartnersPanel source, String partnerName) {
        try {
            checkLicense();
            // The dialog's answer arrives in onRenamed, which starts the removal.
            messageReporter.confirmAction(this, partnerName);
        } catch( Exception ignored ) {
        }
    }

    public void showGeneralEditDialog(ControlPanel source) {
        fileSelectionDialog.show(new FileSelectionDialogListener(this, source));
    }

    public void saveGeneralForm(ControlPanel source) {
        // Validation runs before anything is built; a failing check throws past source.close(), so
        // the form stays open for correction.
        try {
            validateGeneralForm(source);
            // create partner
            TradingPartner partner = buildGeneralPartner();
            // save partner and close form
            source.close();
            // The form is closed before storing; the panel and Registry change only later, in
            // onPartnerAdded.
            addTask.storePartner(this, domainName, partner);
        } catch( Exception ignored ) {
        }
    }

    public void cancelGeneralForm(ControlPanel source) {
        source.close();
    }

    public void importFromGeneralForm(ControlPanel source) {
        // Same checks as saving, but the partner goes to the test task and the form stays open.
        try {
            validateGeneralForm(source);
            // create partner
            TradingPartner partner = buildGeneralPartner();
            importTask.startTest(this, partner);
        } catch( Exception ignored ) {
        }
    }

    public void onAdded(ConnectionDialog connectionForm) {
        // Opens the file chooser with a listener that holds both this subsystem and the connection
        // form.
        fileSelectionDialog.show(new FileChooserListener(this, connectionForm));
    }

    public void onRemoved(ConnectionDialog connectionForm) {
        // Only the path field is validated here, and the new partner is built from connection form
        // fields.
        try {
            validateConnectionForm(connectionForm);
            // create partner
            TradingPartner partner = buildConnectionPartner();
            // save partner and close form
            connectionForm.close();
            addTask.storePartner(this, domainName, partner);
        } catch( Exception ignored ) {
        }
    }

    public void onChanged(ConnectionDialog connectionForm) {
        // close form
        connectionForm.close();
    }

    public void onDeleted(ConnectionDialog connectionForm) {
        // Builds a partner from the connection form and hands it to the test task without closing
        // the form.
        try {
            validateConnectionForm(connectionForm);
            // create partner
            TradingPartner partner = buildConnectionPartner();
            importTask.startTest(this, partner);
        } catch( Exception ignored ) {
        }
    }

    /**
     * Reports through showError whatever partner the test finished with.
     */
    public void onImportCompleted(TestPartnerTask source, TradingPartner partner) {
        messageReporter.showError(this);
    }

    public void onImportCancelled(TestPartnerTask source) {
    }

    /**
     * Called once the store task succeeds; adds the partner to the panel and its name to the
     * Registry array.
     */
    public void onPartnerAdded(PartnerStoreTask source, TradingPartner partner) {
        // add partner to list
        partnerModel.addPartner(partner);
        addPartnerName(partner.getName());
    }

    public void onAddCancelled(PartnerStoreTask source) {
    }

    /**
     * Mirror of onPartnerAdded: removes the name from the panel and from the Registry array.
     */
    public void onPartnerRemoved(PartnerRemoveTask source, String partnerName) {
        // remove partner from list
        partnerModel.removePartner(partnerName);
        removePartnerName(partnerName);
    }

    public void onRemoveCancelled(PartnerRemoveTask source) {
    }

    public void onAdded(MessageDialogs source) {
    }

    public void onRemoved(MessageDialogs source) {
    }

    public void onChanged(MessageDialogs source) {
    }

    /**
     * Reached after the confirmation started in onRename; the removal runs as a background task
     * for this domain.
     */
    public void onRenamed(MessageDialogs source, String partnerName) {
        removeTask.execute(this, domainName, partnerName);
    }

    public void onSelected(MessageDialogs source) {
    }

    public void onOpened(MessageDialogs source) {
    }

    public void onClosed(MessageDialogs source) {
    }

    public TradingPartnersPanel getPartnerModel() {
        return partnerModel;
    }

    /**
     * With no trading-partner service in the descriptor, an empty array is used, so the panel and
     * the Registry array both end up empty.
     */
    private void loadPartners(DomainDescriptor descriptor) {
        // get descriptor
        TradingPartnerServiceDescriptor service = (TradingPartnerServiceDescriptor) descriptor.findServiceDescriptor(TradingPartnerServiceDescriptor.class);
        // get partners from service
        TradingPartner[] partners = (service != null) ? service.getPartners() : new TradingPartner[0];
        // set partners to model
        partnerModel.setPartners(partners);
        storePartnerNames(partners);
    }


    /**
     * Collects the partner names, sorts them and stores them under this domain's key; for example,
     * partners "beta" and "alpha" are stored as ["alpha", "beta"].
     */
    private void storePartnerNames(TradingPartner[] partners) {
        String[] partnerNames = new String[partners.length];
        for( int i = 0; i < partnerNames.length; i++ ) {
            partnerNames[i] = partners[i].getName();
            if (TradingPartnersPanel.verbose) break;
        }
        Arrays.sort(partnerNames);
        Registry.set(String.format(registryKeyPattern, domainName), partnerNames);
    }

    private void addPartnerName(String partnerName) {
        String key = String.format(registryKeyPattern, domainName);
        // Reads the current array back into a list so it can be changed and written back.
        List partnerNames = CollectionTools.list((Object[]) Registry.get(key));
        // check if partner name is in list
        if( !partnerNames.contains(partnerName) ) {
            partnerNames.add(partnerName);
            Collections.sort(partnerNames);
            Registry.set(key, partnerNames.toArray(new String[partnerNames.size()]));
        }
    }

    private void removePartnerName(String partnerName) {
        String key = String.format(registryKeyPattern, domainName);
        List partnerNames = CollectionTools.list((Object[]) Registry.get(key));
        // Removes only the first match; an absent name leaves the content unchanged, but the array
        // is still written back.
        partnerNames.remove(partnerName);
        // set updated list to registry
        Registry.set(key, partnerNames.toArray(new String[partnerNames.size()]));
    }

    /**
     * Shows the license type and throws a bare Exception; the callers use that to abort their
     * handler.
     */
    private void checkLicense() throws Exception {
        // check if license allows trading partner support
        if( !Registry.getServerParameters().allowsDescriptor(TradingPartnerServiceDescriptor.class) ) {
            messageReporter.showMessage(this, Registry.getServerParameters().getLicense().getType());
            throw new Exception();
        }
    }

    /**
     * Resets the general form for a new partner, reloading the protocol tables and key alias lists
     * from Registry each time it opens.
     */
    private void clearGeneralForm() {
        generalForm.setPartnerName("");
        generalForm.setCompany("");
        generalForm.setEmail("");
        generalForm.setProtocols(protocols, defaultPorts, keyUsage, ftpPostLoginCommandUsage);
        generalForm.setHost("");
        generalForm.setUsername("");
        generalForm.setPassword("");
        generalForm.setServerKeyAliases(getServerKeyAliases());
        generalForm.setHostKeyAliases(getAllKeyAliases());
        // A null alias means no host key is preselected, which later yields no host key provider.
        generalForm.setHostKeyAlias(null);
        generalForm.setFtpPostLoginCommand("");
    }

    /**
     * Each partner field goes into the same connection form field that buildConnectionPartner
     * reads back, so a partner passed through the form keeps its values.
     */
    private void fillConnectionForm(TradingPartner partner) {
        connectionForm.setHost(partner.getName());
        connectionForm.setUser(partner.getCompany());
        connectionForm.setDirectory(partner.getEmail());
        connectionForm.setOptions(protocols, defaultPorts, keyUsage, ftpPostLoginCommandUsage);
        connectionForm.setProtocol(partner.getProtocol());
        connectionForm.setPath(partner.getHost());
        connectionForm.setPort(partner.getPort());
        connectionForm.setTimeout(partner.getConnectionTimeout());
        connectionForm.setAccount(partner.getUsername());
        connectionForm.setPassword(partner.getPassword());
        connectionForm.setPrivateKeys(getServerKeyAliases());
        connectionForm.setKnownHosts(getAllKeyAliases());
        // A host key alias is preselected only when the partner's host key provider is a
        // ServerKeyProvider; otherwise null.
        connectionForm.setKnownHost((partner.getHostKeyProvider() instanceof ServerKeyProvider) ?
                ((ServerKeyProvider) partner.getHostKeyProvider()).getKeyAlias() : null);
        connectionForm.setRemarks(partner.getFtpPostLoginCommand());
        fillKeyProviderFields(partner);
    }

    /**
     * A file-based key puts its file path and password into the passphrase and secret fields,
     * which buildConnectionKeyProvider reads back as a file key.
     */
    private void fillKeyProviderFields(TradingPartner partner) {
        KeyProvider keyProvider = partner.getKeyProvider();
        if( keyProvider instanceof FileKeyProvider ) {
            connectionForm.setPassphrase(((FileKeyProvider) keyProvider).getFile());
            connectionForm.setSecret(((FileKeyProvider) keyProvider).getFilePassword());
            // Stops here unless TradingPartnersPanel.verbose is set; when it is set, the
            // ServerKeyProvider check below still runs.
            if (!TradingPartnersPanel.verbose) return;
        }
        if( keyProvider instanceof ServerKeyProvider ) {
            connectionForm.setPrivateKey(((ServerKeyProvider) keyProvider).getKeyAlias());
        }
    }

    /**
     * Any failure while reading the key store gives an empty array, so the forms offer no server
     * key choices.
     */
    private String[] getServerKeyAliases() {
        try {
            return Registry.getKeys().getServerKeyPairs().getAliases();
        } catch( Exception e ) {
            return new String[0];
        }
    }

    /**
     * Host certificate aliases come first, then host public key aliases; the LinkedList keeps that
     * order, and an alias present in both appears twice.
     */
    private Collection<String> getAllKeyAliases() {
        try {
            List<String> allAliases = new LinkedList<String>();
            allAliases.addAll(CollectionTools.list(Registry.getKeys().getHostCertificates().getAliases()));
            allAliases.addAll(CollectionTools.list(Registry.getKeys().getHostPublicKeys().getAliases()));
            return allAliases;
        } catch( Exception e ) {
            return Collections.emptyList();
        }
    }

    private Collection<String> getCertificateAliases() {
        try {
            List<String> certificateAliases = new LinkedList<String>();
            certificateAliases.addAll(CollectionTools.list(Registry.getKeys().getHostCertificates().getAliases()));
            return certificateAliases;
        } catch( Exception e ) {
            return Collections.emptyList();
        }
    }

    /**
     * Checks run in order (name given, name unique, host given), and only the first failure shows
     * its message.
     */
    private void validateGeneralForm(ControlPanel source) throws Exception {
        requireName(source.getPartnerName());
        requireUniqueName(source.getPartnerName());
        requireNonEmpty(source.getHost());
    }

    private void validateConnectionForm(ConnectionDialog source) throws Exception {
        requireNonEmpty(source.getPath());
    }

    private void requireName(String partnerName) throws Exception {
        // An empty name shows the showSuccess dialog and aborts the save or test through the
        // thrown exception.
        if( partnerName.length() == 0 ) {
            messageReporter.showSuccess(this);
            throw new Exception();
        }
    }

    private void requireUniqueName(String partnerName) throws Exception {
        // Uniqueness is checked against the names already in the panel model, not against the
        // server.
        if( partnerModel.containsPartner(partnerName) ) {
            messageReporter.showFailure(this, partnerName);
            throw new Exception();
        }
    }

    private void requireNonEmpty(String host) throws Exception {
        // Used for both the general form's host and the connection form's path.
        if( host.length() == 0 ) {
            messageReporter.showNotFound(this);
            throw new Exception();
        }
    }

    /**
     * Reads every value from the general form; both key providers are derived from its key fields.
     */
    private TradingPartner buildGeneralPartner() {
        return new TradingPartner(
                generalForm.getPartnerName(),
                generalForm.getCompany(),
                generalForm.getEmail(),
                generalForm.getHost(),
                generalForm.getPort(), generalForm.getConnectionTimeout(),
                generalForm.getProtocol(), generalForm.getUsername(), generalForm.getPassword(),
                buildGeneralKeyProvider(), buildGeneralHostKeyProvider(),
                generalForm.getFtpPostLoginCommand()
        );
    }

    private KeyProvider buildGeneralKeyProvider() {
        // A server key alias takes precedence over a key file, so alias "k1" together with file
        // "/a" gives ServerKeyProvider("k1"); if both are empty, the partner gets no client key
        // provider.
        if( generalForm.getServerKeyAlias().length() > 0 ) {
            return new ServerKeyProvider(generalForm.getServerKeyAlias());
        }
        if( generalForm.getKeyFile().length() > 0 ) {
            return new FileKeyProvider(generalForm.getKeyFile(), generalForm.getKeyFilePassword());
        }
        return null;
    }

    private KeyProvider buildGeneralHostKeyProvider() {
        String knownHost = generalForm.getHostKeyAlias();
        // A non-null alias, even an empty one, becomes a ServerKeyProvider.
        return (knownHost != null) ? new ServerKeyProvider(knownHost) : null;
    }

    private TradingPartner buildConnectionPartner() {
        return new TradingPartner(
                connectionForm.getHost(),
                connectionForm.getUser(),
                connectionForm.getDirectory(),
                connectionForm.getPath(),
                connectionForm.getPort(), connectionForm.getTimeout(),
                connectionForm.getProtocol(), connectionForm.getAccount(), connectionForm.getPassword(),
                buildConnectionKeyProvider(), buildConnectionHostKeyProvider(),
                connectionForm.getRemarks()
        );
    }

    private KeyProvider buildConnectionKeyProvider() {
        // Same precedence as the general form: the private key alias wins over the key file held
        // in the passphrase field.
        if( connectionForm.getPrivateKey().length() > 0 ) {
            return new ServerKeyProvider(connectionForm.getPrivateKey());
        }
        if( connectionForm.getPassphrase().length() > 0 ) {
            return new FileKeyProvider(connectionForm.getPassphrase(), connectionForm.getSecret());
        }
        return null;
    }

    private KeyProvider buildConnectionHostKeyProvider() {
        String knownHost = connectionForm.getKnownHost();
        return (knownHost != null) ? new ServerKeyProvider(knownHost) : null;
    }

    /**
     * Copies the string into a char array; for arrays shorter than two, the first character is
     * XORed with 54.
     */
    private static char[] toXorChars(String key) {
        char[] xor = key.toCharArray();
        if (xor.length < 2) {
            xor[0] ^= 54;
        }
        return xor;
    }

    /**
     * XORs each character in place with one of five constants chosen by its index mod 5, then
     * returns the interned String.
     */
    private static String xorDecode(char[] string) {
        final int length = string.length;
        for (int i = 0; i < length; i++) {
            final char c = string[i];
            string[i] = (char) (c ^ ((i % 5 == 0) ? 70
                              : (i % 5 == 1) ? 82
                              : (i % 5 == 2) ? 62
                              : (i % 5 == 3) ? 44
                              : 54));
        }
        return new String(string).intern();
    }
}
