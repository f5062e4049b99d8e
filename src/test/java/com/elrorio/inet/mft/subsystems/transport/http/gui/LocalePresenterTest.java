/*
 * Drives LocalePresenter through a view and a listener that only record what they receive. The
 * test fires the view's submit and cancel callbacks itself. It checks that the offered locales
 * reach the view, that submit hides the view and reports the chosen locale, and that cancel is
 * reported as such.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocalePresenterTest {

    /**
     * Stores what the presenter pushes into the view and keeps the listener passed to show, so the
     * test can later fire submit and cancel as a user would.
     */
    static class FakeView implements LocaleView {
        Listener listener;
        Locale[] locales;
        Locale locale;
        boolean visible;
        public void show(Listener listener) { this.listener = listener; visible = true; }
        public void hide() { visible = false; }
        public Locale getLocale() { return locale; }
        public void setLocale(Locale locale) { this.locale = locale; }
        public void setLocales(Locale[] locales) { this.locales = locales; }
    }

    static class Recorder implements LocalePresenter.Listener {
        final List<Object> log = new ArrayList<Object>();
        public void onCompleted(LocalePresenter presenter, Locale locale) { log.add(locale); }
        public void onCancelled(LocalePresenter presenter) { log.add("cancelled"); }
    }

    @Test
    void offersTheLocalesAndAnswersThePickedOneOrTheCancel() {
        FakeView view = new FakeView();
        LocalePresenter presenter = new LocalePresenter(view);
        Recorder recorder = new Recorder();
        Locale[] free = {Locale.GERMAN, Locale.FRENCH};

        // selectLocale passes the offered locales to the view and shows it. The chosen locale is
        // read back from the view only when submit arrives, which is why it is set just before.
        presenter.selectLocale(free, recorder);
        assertArrayEquals(free, view.locales);
        view.locale = Locale.FRENCH;
        // On submit the presenter takes getLocale from the view, hides the view and calls
        // onCompleted with that locale.
        view.listener.onSubmit(view);
        assertEquals(false, view.visible);

        // The same presenter handles a second round, which ends with cancel and reaches the
        // listener as onCancelled after the earlier locale.
        presenter.selectLocale(free, recorder);
        view.listener.onCancel(view);

        assertEquals(List.of(Locale.FRENCH, "cancelled"), recorder.log);
    }
}
