/*
 * Mediates between an HTTP configuration view and an HttpConfiguration descriptor. It keeps
 * working copies of the logo bytes and upload forms beside the widget values. The constructor
 * takes the HttpConfiguration from the given array, or falls back to the server default from the
 * Registry, and onStart then stores the view and copies every setting into it. Logo, language and
 * form edits go out to the file selector, locale presenter and forms presenter, and their results
 * come back through the onCompleted callbacks. getConfiguration builds a fresh descriptor from the
 * view and the working fields, applyChanges keeps that descriptor as the new baseline, and
 * discardChanges reloads the view from the baseline; onStart must run before any method that
 * touches the view.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormsPresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.filechooser.FileSelector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

public class HttpConfigurationPresenter
        implements HttpConfigurationView.Listener, FileSelector.Listener, LocalePresenter.Listener, FormsPresenter.Listener {
    
    /**
     * Registry key for the collection of selectable locales, computed once at class load by
     * decode(prepare(...)).
     */
    private static final String localesKey = decode(prepare(""));

    private final FileSelector logoFileSelector;
    private final LocalePresenter localePresenter;
    private final FormsPresenter formsPresenter;
    /**
     * Server-wide settings, used as the fallback when no HttpConfiguration is passed in and as the
     * source for resetting languages.
     */
    private final HttpConfiguration defaultConfiguration;

    /**
     * Every locale the user may pick from; getFreeLocales filters it against the languages already
     * in the view.
     */
    private final Collection<Locale> locales;

    private HttpConfigurationView view;
    /**
     * Baseline that initView loads into the view; only the constructor and applyChanges replace
     * it.
     */
    private HttpConfiguration configuration;
    /**
     * Working logo bytes; null is sent on as an empty string by getConfiguration.
     */
    private byte[] logo;
    /**
     * Working upload forms, loaded by initView and replaced when the forms presenter completes.
     */
    private Form[] uploadForms;

    public HttpConfigurationPresenter(FileSelector logoFileSelector, LocalePresenter localePresenter, FormsPresenter formsPresenter,
                                      EventContext eventContext, Configuration[] configurations) {
        Assert.notNull(logoFileSelector);
        this.logoFileSelector = logoFileSelector;

        Assert.notNull(localePresenter);
        this.localePresenter = localePresenter;

        Assert.notNull(formsPresenter);
        this.formsPresenter = formsPresenter;

        // Must be assigned before findConfiguration runs, because that method falls back to this
        // field.
        defaultConfiguration = (HttpConfiguration) Registry.getServerParameters().findConfiguration(HttpConfiguration.class);

        this.configuration = findConfiguration(configurations);

        // Unchecked cast: the Registry value must hold Locale elements, because getFreeLocales
        // sorts them with LanguageComparator.
        this.locales = (Collection) Registry.get(localesKey);
    }

    public void onStart(HttpConfigurationView view) {
        this.view = view;
        initView();
    }

    public void onChangeLogo(HttpConfigurationView view) {
        logoFileSelector.selectFile(this);
    }

    public void onAddLanguage(HttpConfigurationView view) {
        // Only locales whose language code is not already a tag in the view's list are offered;
        // the pick arrives in onCompleted(LocalePresenter, Locale).
        localePresenter.selectLocale(getFreeLocales(view.getLanguages()), this);
    }

    public void onResetLanguages(HttpConfigurationView view) {
        // Replaces the whole list with the server defaults, so languages the user added are
        // dropped.
        view.setLanguages(defaultConfiguration.getLanguages());
    }

    public void onShowForms() {
        formsPresenter.showForms(uploadForms, this);
    }

    /**
     * Reads the view's current values, so nothing becomes the baseline until applyChanges; the
     * logo is Base64-encoded, so 3 bytes become 4 characters.
     */
    public HttpConfiguration getConfiguration() {
        return new HttpConfiguration(
                view.getLanguages(),
                logo != null ? Base64Format.formatData(logo) : "",
                view.getAutoLogoutTimeout(),
                view.getConnectionTimeout(),
                view.getRedirectionUrl(),
                view.getShowButtonsShortcuts(),
                view.getShowTransferType(),
                view.getShowLoginInfo(),
                view.getShowAccountLink(),
                view.getShowSearch(),
                view.getDocumentViewerEnabled(),
                view.getEmailFileTransferEnabled(),
                uploadForms
        );
    }

    public void discardChanges() {
        initView();
    }

    public void applyChanges() {
        configuration = getConfiguration();
    }

    public void onCompleted(FileSelector fileSelector, File file) {
        
        try {
            // The file is read before anything is assigned, so a failed read leaves both the view
            // and the logo field as they were and shows the error instead of throwing.
            byte[] data = loadData(file);
            view.setLogo(data);
            logo = data;

        } catch (Exception e) {
            view.showLoadLogoError(e);
        }
    }

    public void onCancelled(FileSelector fileSelector) {
    }

    public void onCompleted(LocalePresenter localePresenter, Locale locale) {
        // The new language copies the properties of the baseline's first language, so the baseline
        // must contain at least one language; it is tagged with the locale's language code and
        // display name and lives only in the view until getConfiguration.
        TaggedProperties properties = configuration.getLanguages()[0];
        TaggedProperties language = new TaggedProperties(locale.getLanguage(), locale.getDisplayName(), properties);
        view.addLanguage(language);
    }

    public void onCancelled(LocalePresenter localePresenter) {
    }

    private HttpConfiguration findConfiguration(Configuration[] configurations) {
        // Takes the HttpConfiguration from the array; a null result means the default is used.
        HttpConfiguration configuration = (HttpConfiguration) Algorithms.find(configurations, new Instance(HttpConfiguration.class));
        if(configuration == null) {
            configuration = defaultConfiguration;
        }
        return configuration;
    }

    private void initView() {
        // Resetting the logo and forms here as well as the widgets means discardChanges also drops
        // unsaved logo and form edits.
        logo = configuration.getLogoBytes();
        uploadForms = configuration.getUploadForms();
        view.setLanguages(configuration.getLanguages());
        view.setLogo(configuration.getLogoBytes());
        view.setAutologoutTimeout(configuration.getAutoLogoutTimeout());
        view.setRedirectionUrl(configuration.getRedirectionUrl());
        view.setConnectionTimeout(configuration.getConnectionTimeout());
        view.setShowButtonsShortcuts(configuration.getShowButtonsShortcuts());
        view.setShowTransferType(configuration.getShowTransferType());
        view.setShowLoginInfo(configuration.getShowLoginInfo());
        view.setShowAccountLink(configuration.getShowAccountLink());
        view.setShowSearch(configuration.getShowSearch());
        view.setDocumentViewerEnabled(configuration.getDocumentViewerEnabled());
        view.setEmailFileTransferEnabled(configuration.getEmailFileTransferEnabled());
    }

    /**
     * Reads the whole file into memory; the stream is closed in finally even when copying fails,
     * and the IOException then reaches onCompleted.
     */
    private byte[] loadData(File file) throws IOException {
        FileInputStream is = new FileInputStream(file);
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            IOTools.copy(is, os);
            return os.toByteArray();

        } finally {
            IOTools.close(is);

        }
    }

    private Locale[] getFreeLocales(TaggedProperties[] taggedProperties) {
        // A TreeSet ordered by display language both sorts and removes duplicates: en_US and en_GB
        // both compare as the same language, so only the first one added is kept.
        Collection<Locale> filtered = new TreeSet<Locale>(new LanguageComparator());
        filtered.addAll(Algorithms.copyIf(locales, new NameNotExists(taggedProperties)));
        return filtered.toArray(new Locale[filtered.size()]);
    }

    public void onCompleted(FormsPresenter formsPresenter, Form[] forms) {
        // Stored only in the working field; it reaches the descriptor on the next
        // getConfiguration.
        uploadForms = forms;
    }

    public void onCancelled(FormsPresenter formsPresenter) {
    }

    // Reverses the XOR masking applied to embedded string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five masks chosen by its index modulo 5, so index 2 and
     * index 7 share a mask; the result is interned.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 119;
                    break;
                default:
                    mask = 38;
                    break;
            }
            chars[i] = (char) (c ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * True for a locale whose language code matches no tag in the list; with existing tags "en"
     * and "de", a French locale passes and an en_US locale is rejected.
     */
    private static class NameNotExists extends UnaryPredicate<Locale> {

        private final TaggedProperties[] taggedProperties;

        private NameNotExists(TaggedProperties[] taggedProperties) {
            this.taggedProperties = taggedProperties;
        }

        @Override
        public boolean evaluate(final Locale locale) {
            return Algorithms.find(taggedProperties, new SameTag(locale.getLanguage())) == null;
        }
    }

    /**
     * Exact, case-sensitive match of the tag against a language code; a null tag gives false
     * rather than an exception.
     */
    private static class SameTag extends UnaryPredicate<TaggedProperties> {

        private final String name;

        private SameTag(String name) {
            this.name = name;
        }

        public boolean evaluate(TaggedProperties properties) {
            return name.equals(properties.getTag());
        }
    }

    /**
     * Orders locales by their language name as shown in the default locale, using case-sensitive
     * String comparison.
     */
    private static class LanguageComparator implements Comparator<Locale> {

        public int compare(Locale locale1, Locale locale2) {
            return locale1.getDisplayLanguage().compareTo(locale2.getDisplayLanguage());
        }
    }
}
