/*
 * Contract between the HTTP configuration screen and its presenter. The view exposes a getter and
 * setter pair for each setting, plus operations on the logo and the language list, and reports
 * user actions through the nested Listener. The presenter calls the setters to load a
 * configuration and the getters to assemble one.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.TaggedProperties;

public interface HttpConfigurationView {

    /**
     * Implemented by the presenter; onStart hands over the view and must come before the other
     * callbacks, which work on that view.
     */
    interface Listener {

        void onStart(HttpConfigurationView view);

        void onChangeLogo(HttpConfigurationView view);

        void onAddLanguage(HttpConfigurationView view);

        void onResetLanguages(HttpConfigurationView view);

        void onShowForms();

        /**
         * Builds a configuration from what the screen currently shows, without making it the
         * baseline.
         */
        Configuration getConfiguration();

        void discardChanges();

        void applyChanges();
    }

    TaggedProperties[] getLanguages();

    void setLanguages(TaggedProperties[] taggedProperties);

    void addLanguage(TaggedProperties language);

    void setLogo(byte[] logo);

    /**
     * Shown when reading a chosen logo file fails.
     */
    void showLoadLogoError(Exception e);

    AutoLogoutTimeout getAutoLogoutTimeout();

    void setAutologoutTimeout(AutoLogoutTimeout autoLogoutTimeout);

    boolean getShowButtonsShortcuts();

    void setShowButtonsShortcuts(boolean value);

    String getRedirectionUrl();

    void setRedirectionUrl(String redirectionUrl);

    boolean getShowLoginInfo();

    void setShowLoginInfo(boolean value);
    
    boolean getShowAccountLink();

    void setShowAccountLink(boolean value);

    long getConnectionTimeout();

    void setConnectionTimeout(long connectionTimeout);

    boolean getShowTransferType();

    void setShowTransferType(boolean value);

    boolean getDocumentViewerEnabled();

    void setDocumentViewerEnabled(boolean value);

    boolean getShowSearch();

    void setShowSearch(boolean value);

    boolean getEmailFileTransferEnabled();

    void setEmailFileTransferEnabled(boolean value);
}
