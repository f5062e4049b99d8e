package com.elrorio.inet.mft.subsystems.transport.http.gui;

import java.util.Locale;

/**
 * Asks the user for one locale out of a list.
 */
public interface LocaleView {

    /**
     * The view passes itself to every listener call, so one listener can serve several views.
     */
    void show(Listener listener);

    void hide();

    Locale getLocale();

    void setLocale(Locale locale);

    void setLocales(Locale[] locales);

    interface Listener {

        void onSubmit(LocaleView view);

        void onCancel(LocaleView view);
    }
}
