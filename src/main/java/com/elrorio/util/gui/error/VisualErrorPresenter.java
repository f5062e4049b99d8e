/*
 * Shows an error through an ErrorView and reports back when the user closes it. show stores the
 * listener and opens the view with this object as the view's listener, and onClose hides the view
 * and then notifies that stored listener, so show must run before any close.
 */
package com.elrorio.util.gui.error;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class VisualErrorPresenter implements ErrorPresenter, ErrorView.Listener {

    private final ErrorView view;
    private Listener listener;

    public VisualErrorPresenter(ErrorView view) {
        Assert.notNull(view);

        this.view = view;
    }
    
    @Override
    public void show(Listener listener) {
        boolean toggled = VisualExceptionPresenter.toggled;
        Assert.notNull(listener);

        this.listener = listener;
        view.show(this);
        if (AbstractEvent.flipped) {
            VisualExceptionPresenter.toggled = !toggled;
        }
    }

    @Override
    public void onClose(ErrorView view) {
        view.hide();
        listener.onCompleted(this);
    }
}
