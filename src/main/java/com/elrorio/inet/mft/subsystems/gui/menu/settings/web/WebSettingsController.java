/*
 * Runs the web-service settings step. start fetches the service descriptor from the registry,
 * places its per-locale resources in a map keyed by display name, and fills the connection,
 * general and resources panels. Dialog callbacks then update the controller's working state:
 * cipher exclusions, enabled protocols, locale resources and logo bytes. apply checks the form and
 * reports to the host whether the step was applied or skipped. revert builds a new descriptor from
 * the form plus that state and passes it to the config task, whose completed or cancelled callback
 * notifies the host. start has to run first, because it sets settingsHost and serviceDescriptor,
 * which every later path reads.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ElementSelectionDialog;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.SelectionDialogListener;
import com.elrorio.inet.mft.subsystems.gui.SimpleSelectionDialog;
import com.elrorio.inet.mft.subsystems.gui.SubsystemListener;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.operation.FirstOperationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.WebServiceConfigTask;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.gui.background.swing.BusyDialog;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class WebSettingsController implements SettingsStep, SslSettingsListener, WebSettingsListener, SelectionDialogListener, SubsystemListener, LocaleDialogListener, WebSettingsDialogListener, FirstOperationListener {
    private final WebSettingsPanel panel;
    private final WebSettingsPanel2 generalPanel;
    private final WebPropertiesPanel resourcesPanel;
    private final ElementSelectionDialog cipherPanel;
    private final SimpleSelectionDialog protocolPanel;
    private final LocaleDialog localePanel;
    private final WebSettingsDialogs messages;
    private final WebServiceConfigTask operation;

    /**
     * Null until start runs, so apply, cancel and the task callbacks need start to have been
     * called first.
     */
    private SettingsCallback settingsHost;
    private WebServiceDescriptor serviceDescriptor;
    /**
     * Seeded from the configuration in populatePanel and replaced only when the cipher dialog is
     * confirmed. buildConfiguration writes it back.
     */
    private String[] excludedCiphers;
    /**
     * Seeded in populatePanel and replaced when the protocol dialog reports through onOpened.
     * buildConfiguration writes it back.
     */
    private String[] enabledProtocols;
    /**
     * Keys are TaggedProperties display names. The "" entry is the base entry: it is shown first
     * and serves as the defaults for newly added locales.
     */
    private Map<String, TaggedProperties> resourcesByLocale;
    /**
     * Null until a logo file is read without error. While it is null, buildDescriptor reuses the
     * logo of the loaded descriptor.
     */
    private byte[] logoBytes;

    /**
     * Registry key that loadDescriptor uses to look up the WebServiceDescriptor.
     */
    private static final String webServiceKey;

    // user interface modes offered by the general panel
    private static final Integer[] uiModes = {3, 1, 2};

    /**
     * XORs each character with one of five constants, picked by the index modulo 5, and interns
     * the result.
     */
    @SuppressWarnings({"SameParameterValue", "SameReturnValue"})
    private static String decodeString(char[] array) {
        for (int i = 0, l = array.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    array[i] ^= 107;
                    break;
                case 1:
                    array[i] ^= 103;
                    break;
                case 2:
                    array[i] ^= 18;
                    break;
                case 3:
                    array[i] ^= 28;
                    break;
                default:
                    array[i] ^= 35;
            }
        }
        return new String(array).intern();
    }

    @SuppressWarnings("SameReturnValue")
    private static char[] toXorChars(final String str) {
        final char[] array = str.toCharArray();
        if (array.length < 2) {
            array[0] ^= 35;
        }
        return array;
    }

    static {
        webServiceKey =  decodeString(toXorChars(""));
    }

    /**
     * All dialogs share parent as their owner. The config task gets a busy dialog and an error
     * reporter on the same parent.
     */
    public static WebSettingsController create(Component parent, WebSettingsPanel panel, WebSettingsPanel2 generalPanel, WebPropertiesPanel resourcesPanel) {
        return new WebSettingsController(
                panel,
                generalPanel,
                resourcesPanel,
                new ElementSelectionDialog(parent),
                new SimpleSelectionDialog(parent),
                new LocaleDialog(parent),
                new WebSettingsDialogs(parent),
                new WebServiceConfigTask(new BusyDialog(parent), new ErrorReporter(parent))
        );
    }

    /**
     * Checks that every collaborator is non-null and stores it. No panel is touched until start.
     */
    public WebSettingsController(WebSettingsPanel panel, WebSettingsPanel2 generalPanel, WebPropertiesPanel resourcesPanel, ElementSelectionDialog cipherPanel, SimpleSelectionDialog protocolPanel, LocaleDialog localePanel, WebSettingsDialogs messages, WebServiceConfigTask operation) {
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(generalPanel);
        this.generalPanel = generalPanel;
        Assert.notNull(resourcesPanel);
        this.resourcesPanel = resourcesPanel;
        Assert.notNull(cipherPanel);
        this.cipherPanel = cipherPanel;
        Assert.notNull(protocolPanel);
        this.protocolPanel = protocolPanel;
        Assert.notNull(localePanel);
        this.localePanel = localePanel;
        Assert.notNull(messages);
        this.messages = messages;
        Assert.notNull(operation);
        this.operation = operation;
    }

    /**
     * loadDescriptor must come before populateForm, because the populate methods read
     * serviceDescriptor and resourcesByLocale. The step is reported as accepted as soon as the
     * form is filled.
     */
    public void start(SettingsCallback settingsHost) {
        Assert.notNull(settingsHost);
        this.settingsHost = settingsHost;

        loadDescriptor();
        populateForm();
        this.settingsHost.onStepAccepted(this);
    }

    /**
     * The checks run in a fixed order, and the first failure stops the rest. Its message is shown
     * and the host gets onStepSkipped instead of onStepApplied. Example: if HTTP and HTTPS are
     * both enabled with empty addresses, only the HTTP address message appears.
     */
    public void apply() {
        try {
            validatePanel();
            validateSsl();
            validateGeneral();
            this.settingsHost.onStepApplied(this);
        } catch (HttpAddressRequiredException ex) {
            messages.showHttpAddressRequired(this);
            this.settingsHost.onStepSkipped(this);
        } catch (HttpsAddressRequiredException ex) {
            messages.showHttpsAddressRequired(this);
            this.settingsHost.onStepSkipped(this);
        } catch (DefaultDomainRequiredException ex) {
            messages.showDefaultDomainRequired(this);
            this.settingsHost.onStepSkipped(this);
        }
    }

    /**
     * Builds the descriptor from the current form and state, and hands it to the task with this
     * controller as listener. The outcome returns through completed or cancelled.
     */
    public void revert() {
        WebServiceDescriptor updated = buildDescriptor();
        operation.execute(this, updated);
    }

    public void cancel() {
        this.settingsHost.onStepCancelled(this);
    }

    /**
     * Offers the server's full cipher list with the current exclusions preselected. onConfirm or
     * onCancel closes the dialog.
     */
    public void onPrimaryAction() {
        cipherPanel.setElements(Registry.getServerParameters().getSslCiphers());
        cipherPanel.setSelectedElements(excludedCiphers);
        cipherPanel.show(this);
    }

    /**
     * Enables the server's SSL protocols in the dialog and preselects the protocols currently
     * enabled.
     */
    public void onSecondaryAction() {
        protocolPanel.setEnabledElements(Registry.getServerParameters().getSslProtocols());
        protocolPanel.setSelectedElements(enabledProtocols);
        protocolPanel.show(this);
    }

    /**
     * The selection replaces excludedCiphers only here. onCancel leaves the earlier value in
     * place.
     */
    public void onConfirm(ElementSelectionDialog dialog) {
        cipherPanel.close();
        this.excludedCiphers = cipherPanel.getSelectedElements();
    }

    public void onCancel(ElementSelectionDialog dialog) {
        cipherPanel.close();
    }

    /**
     * The protocol dialog reports its accepted selection through this callback, which stores it as
     * enabledProtocols after closing the dialog.
     */
    public void onOpened(SimpleSelectionDialog dialog) {
        protocolPanel.close();
        this.enabledProtocols = protocolPanel.getSelectedElements();
    }

    public void onClosed(SimpleSelectionDialog dialog) {
        protocolPanel.close();
    }

    /**
     * Opens the logo file chooser. The result comes back through loadLogo or
     * onLogoChooserCancelled.
     */
    public void onRemove() {
        messages.chooseLogo(this);
    }

    /**
     * Looks up the properties by the selected display name. A name that is not in the map yields
     * null.
     */
    public void onSelectionChange() {
        String locale = resourcesPanel.getSelectedItem();
        resourcesPanel.setProperties(resourcesByLocale.get(locale));
    }

    /**
     * Offers only locales whose display language is not already a key in the map.
     */
    public void onAdd() {
        localePanel.setLanguages(getAvailableLocales());
        localePanel.show(this);
    }

    /**
     * loadResources does not clear the map. Entries for the descriptor's own locales are replaced
     * with fresh wrappers, which drops their edits, while locales added in this session stay. The
     * view then returns to the "" base entry.
     */
    public void onClear() {
        loadResources();
        resourcesPanel.setItems(getLocaleNames());
        resourcesPanel.setSelectedItem("");
        resourcesPanel.setProperties(resourcesByLocale.get(""));
    }

    /**
     * The new entry is tagged with the language code and named by the locale's display name. Its
     * Properties takes the base "" entry as defaults, so keys it does not set fall back to the
     * base values. If the display name already exists, the old entry is replaced.
     */
    public void onLocaleAdded(LocaleDialog panel) {
        Locale locale = panel.getSelectedLocale();
        TaggedProperties properties = new TaggedProperties(
                locale.getLanguage(),
                locale.getDisplayName(),
                new Properties(resourcesByLocale.get(""))
        );
        resourcesByLocale.put(properties.getDisplayName(), properties);

        resourcesPanel.setItems(getLocaleNames());
        resourcesPanel.setSelectedItem(properties.getDisplayName());
        resourcesPanel.setProperties(properties);
    }

    public void onLocaleCancelled(LocaleDialog panel) {
        localePanel.dispose();
    }

    public void onDismiss() {
    }

    /**
     * setPreview runs before logoBytes is assigned. If reading or previewing throws, logoBytes
     * keeps its earlier value, and the error text is the exception message, or toString when the
     * message is null.
     */
    public void loadLogo(File file) {
        try {
            byte[] content = IOTools.readFile(file);
            resourcesPanel.setPreview(content);

            logoBytes = content;
        } catch (Exception e) {
            messages.showLogoLoadError(
                    this,
                    e.getMessage() != null
                            ? e.getMessage()
                            : e.toString()
            );
        }
    }

    public void onLogoChooserCancelled() {
    }

    /**
     * Config task callbacks: a completed task is reported to the host as onStepReverted, and a
     * cancelled one as onStepCompleted.
     */
    public void completed(WebServiceConfigTask task) {
        this.settingsHost.onStepReverted(this);
    }

    public void cancelled(WebServiceConfigTask task) {
        this.settingsHost.onStepCompleted(this);
    }

    /**
     * Creates a new map on each call, so resources from an earlier start are discarded.
     */
    private void loadDescriptor() {
        this.serviceDescriptor = (WebServiceDescriptor) Registry.get(webServiceKey);
        resourcesByLocale = new HashMap<String, TaggedProperties>();
        loadResources();
    }

    /**
     * Each descriptor resource is wrapped in a new TaggedProperties under its display name. When
     * two resources share a name, the later one wins.
     */
    private void loadResources() {
        for (TaggedProperties properties : serviceDescriptor.getResources()) {
            resourcesByLocale.put(
                    properties.getDisplayName(),
                    new TaggedProperties(properties)
            );
        }
    }

    private void populateForm() {
        populatePanel();
        populateGeneral();
        populateResources();
    }

    /**
     * The address and alias lists are filled before the selection is set, so a stored value that
     * is in the list gets matched. Cipher and protocol state is captured from the same
     * configuration.
     */
    private void populatePanel() {
        panel.setListener(this);

        WebConfiguration configuration = serviceDescriptor.getConfiguration();

        panel.setHttpEnabled(configuration.getHttpEnabled());
        panel.setHttpAddresses(Registry.getServerParameters().getInetAddresses());
        panel.setHttpAddress(configuration.getHttpAddress());
        panel.setHttpPort(configuration.getHttpPort());

        panel.setHttpsEnabled(configuration.getHttpsEnabled());
        panel.setHttpsAddresses(Registry.getServerParameters().getInetAddresses());
        panel.setHttpsAddress(configuration.getHttpsAddress());
        panel.setHttpsPort(configuration.getHttpsPort());

        panel.setKeyAliases(getServerKeyAliases());
        panel.setKeyAlias(configuration.getKeyAlias());
        panel.setClientCertificateRequired(configuration.isClientCertificateRequired());
        panel.setSslRenegotiationAllowed(configuration.isSslRenegotiationAllowed());

        excludedCiphers = configuration.getExcludedCiphers();
        enabledProtocols = configuration.getEnabledSslProtocols();
    }

    /**
     * The panel's enabled flag is the inverse of domainVisible. Example: domainVisible true gives
     * a disabled panel, and buildConfiguration writes !false, which is true again.
     */
    private void populateGeneral() {
        WebConfiguration configuration = serviceDescriptor.getConfiguration();

        generalPanel.setItems(uiModes);
        generalPanel.setSelectedItem(configuration.getUserInterface());
        generalPanel.setHost(configuration.getDefaultDomain());
        generalPanel.setPath(configuration.getServerName());
        generalPanel.setTimeoutMillis(configuration.getHttpSessionTtlMillis());
        generalPanel.setEnabled(!configuration.getDomainVisible());
        generalPanel.setDependent(configuration.getDomainDropdown());
        generalPanel.setSecondOption(configuration.getRedirectHttp());
        generalPanel.setThirdOption(configuration.getLostPasswordEnabled());
    }

    /**
     * Starts on the "" base entry and shows the descriptor's current logo until a new one is
     * loaded.
     */
    private void populateResources() {
        resourcesPanel.setListener(this);
        resourcesPanel.setPreview(serviceDescriptor.getLogo());
        resourcesPanel.setItems(getLocaleNames());
        resourcesPanel.setSelectedItem("");
        resourcesPanel.setProperties(resourcesByLocale.get(""));
    }

    /**
     * Any failure reading the server key pairs gives an empty alias list, so the panel still
     * fills.
     */
    private String[] getServerKeyAliases() {
        try {
            return Registry.getKeys().getServerKeyPairs().getAliases();
        } catch (Exception ignored) {
            return new String[0];
        }
    }

    /**
     * Sorted in natural String order, so the "" base entry comes first.
     */
    private Collection<String> getLocaleNames() {
        LinkedList<String> list = new LinkedList<String>(resourcesByLocale.keySet());
        Collections.sort(list);
        return list;
    }

    /**
     * An address is required only while HTTP is enabled. An empty selected or typed address raises
     * the exception that apply turns into a message.
     */
    private void validatePanel() throws HttpAddressRequiredException {
        if (panel.isHttpEnabled()) {
            String value = panel.getHttpAddress();
            if (value.length() == 0) {
                throw new HttpAddressRequiredException(null);
            }
        }
    }

    /**
     * Same rule as validatePanel, for the HTTPS address.
     */
    private void validateSsl() throws HttpsAddressRequiredException {
        if (panel.isHttpsEnabled()) {
            String address = panel.getHttpsAddress();
            if (address.length() == 0) {
                throw new HttpsAddressRequiredException(null);
            }
        }
    }

    /**
     * A default domain is required only while the general panel is enabled, which means the domain
     * is not visible.
     */
    private void validateGeneral() throws DefaultDomainRequiredException {
        if (generalPanel.isEnabled()) {
            String defaultDomain = generalPanel.getHost();
            if (defaultDomain.length() == 0) {
                throw new DefaultDomainRequiredException(null);
            }
        }
    }

    /**
     * Resources are passed in the HashMap's iteration order, which is not sorted.
     */
    private WebServiceDescriptor buildDescriptor() {
        WebConfiguration configuration = buildConfiguration();
        Collection<TaggedProperties> propertiesList = resourcesByLocale.values();

        return new WebServiceDescriptor(
                configuration,
                propertiesList.toArray(new TaggedProperties[propertiesList.size()]),
                logoBytes != null
                        ? logoBytes
                        : serviceDescriptor.getLogo()
        );
    }

    /**
     * The arguments must keep WebConfiguration's constructor order. thirdOption maps to
     * lostPasswordEnabled and secondOption to redirectHttp, matching populateGeneral, and
     * domainVisible is written as the negated enabled flag.
     */
    private WebConfiguration buildConfiguration() {
        return new WebConfiguration(
                panel.isHttpEnabled(),
                panel.getHttpAddress(),
                panel.getHttpPort(),
                panel.isHttpsEnabled(),
                panel.getHttpsAddress(),
                panel.getHttpsPort(),
                panel.getKeyAlias(),
                excludedCiphers,
                enabledProtocols,
                generalPanel.isThirdOption(),
                generalPanel.isSecondOption(),
                !generalPanel.isEnabled(),
                generalPanel.isDependent(),
                generalPanel.getHost(),
                panel.isClientCertificateRequired(),
                generalPanel.getPath(),
                generalPanel.getSelectedItem(),
                panel.isSslRenegotiationAllowed(),
                generalPanel.getTimeoutMillis()
        );
    }

    /**
     * Compares each locale's display language against the map keys, which are display names. The
     * comparator's TreeSet sorts the result and collapses locales it judges equal.
     */
    private Locale[] getAvailableLocales() {
        List<Locale> availableLocales = CollectionTools.list(Locale.getAvailableLocales());
        Set<Locale> locales = new TreeSet<Locale>(new LocaleComparator());
        for (Locale locale : availableLocales) {
            if (!resourcesByLocale.containsKey(locale.getDisplayLanguage())) {
                locales.add(locale);
            }
        }
        return locales.toArray(new Locale[locales.size()]);
    }
}
