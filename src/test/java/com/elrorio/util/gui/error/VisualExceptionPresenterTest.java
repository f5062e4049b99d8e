/*
 * Checks how the exception presenter works with its view, through a stub that logs every call. The
 * exception is set before the view is shown, each details request toggles the details from their
 * current state, and closing hides the view before the listener is told the presenter completed.
 */
package com.elrorio.util.gui.error;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class VisualExceptionPresenterTest {

    @Test
    void showsTheExceptionTogglesDetailsAndCompletesOnClose() {
        final List<String> log = new ArrayList<String>();
        ExceptionView view = new ExceptionView() {
            private boolean details;

            public void show(Listener listener) {
                log.add("show");
            }

            public void hide() {
                log.add("hide");
            }

            public void setException(Throwable t) {
                log.add(t.getMessage());
            }

            public boolean detailsVisible() {
                return details;
            }

            public void showDetails() {
                details = true;
                log.add("details");
            }

            public void hideDetails() {
                details = false;
                log.add("no details");
            }
        };
        VisualExceptionPresenter presenter = new VisualExceptionPresenter(view);
        presenter.show(new ExceptionPresenter.Listener() {
            public void onCompleted(ExceptionPresenter p) {
                log.add("completed");
            }
        }, new RuntimeException("boom"));
        // Details start hidden, so the first call shows them and the second hides them again.
        presenter.onDetails(view);
        presenter.onDetails(view);
        presenter.onClose(view);
        assertEquals("[boom, show, details, no details, hide, completed]", log.toString());
    }
}
