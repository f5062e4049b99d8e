/*
 * Connects a LocaleView to a caller: selectLocale fills the view with the offered locales and
 * shows it with this presenter as its listener. When the view reports submit or cancel, the
 * presenter hides it and passes the chosen locale, or the cancellation, to the caller's listener.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.Assert;

import java.util.Locale;

/**
 * Lets the user pick one of the given locales in a {@link LocaleView} and tells the listener.
 */
public class LocalePresenter implements LocaleView.Listener {

    private final LocaleView view;
    /**
     * Set on each selectLocale call, so selectLocale must run before the view's callbacks, which
     * report to it.
     */
    private Listener listener;

    public LocalePresenter(LocaleView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void selectLocale(Locale[] locales, Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        view.setLocales(locales);
        view.show(this);
    }

    public void onSubmit(LocaleView view) {
        view.hide();
        listener.onCompleted(this, view.getLocale());
    }

    public void onCancel(LocaleView view) {
        view.hide();
        listener.onCancelled(this);
    }

    public interface Listener {

        void onCompleted(LocalePresenter presenter, Locale locale);

        void onCancelled(LocalePresenter presenter);
    }
}
