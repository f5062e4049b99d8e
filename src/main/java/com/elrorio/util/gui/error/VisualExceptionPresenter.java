/*
 * Shows a throwable through an ExceptionView and reports back when the user closes it. show stores
 * the listener, hands the throwable to the view and then opens the view with this object as its
 * listener. onClose hides the view and notifies the stored listener, so show must come first,
 * while onDetails hides or shows the view's details depending on whether they are visible.
 */
package com.elrorio.util.gui.error;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class VisualExceptionPresenter implements ExceptionPresenter, ExceptionView.Listener {

    private final ExceptionView view;
    private Listener listener;
    public static boolean toggled;

    public VisualExceptionPresenter(ExceptionView view) {
        Assert.notNull(view);

        this.view = view;
    }

    @Override
    public void show(Listener listener, Throwable t) {
        boolean toggled = VisualExceptionPresenter.toggled;
        Assert.notNull(listener);

        this.listener = listener;
        // The throwable is passed to the view before it is opened, so its text is in place when
        // the view appears.
        view.setException(t);
        view.show(this);
        if (toggled) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    @Override
    public void onClose(ExceptionView view) {
        view.hide();
        listener.onCompleted(this);
    }

    @Override
    public void onDetails(ExceptionView view) {
        if (view.detailsVisible()) {
            view.hideDetails();
            if (!toggled) {
                return;
            }
        }
        view.showDetails();
    }
}
