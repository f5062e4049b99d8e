/*
 * Coordinates the new-action dialog with the presenters that pick event properties and functions,
 * and reports the finished ActionContext to its own Listener. start resets and shows the dialog.
 * On submit it asks the selected presenter for a context, and if that fails the message controller
 * shows the error while the dialog stays open. Picks from either presenter are wrapped by
 * ReplacerFactory and inserted into the dialog, while their cancellations and the error-shown
 * callback change nothing.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.ExpressionInsertListener;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerPresenter2;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.ExpressionPanelHandler;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.util.List;

public class NewActionController implements NewActionDialog.Listener, NewActionMessageController.Listener, ExpressionPanelHandler, ExpressionInsertListener {

    private final NewActionDialog dialog;
    private final NewActionMessageController messageController;
    private final TriggerPresenter2 eventPropertiesPresenter;
    private final TriggerPresenter functionPresenter;
    private Listener listener;
    private List<String> properties;
    private Resources help;

    public NewActionController(NewActionDialog dialog, NewActionMessageController messageController, TriggerPresenter2 eventPropertiesPresenter, TriggerPresenter functionPresenter) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(messageController);
        this.messageController = messageController;
        Assert.notNull(eventPropertiesPresenter);
        this.eventPropertiesPresenter = eventPropertiesPresenter;
        Assert.notNull(functionPresenter);
        this.functionPresenter = functionPresenter;
    }

    /**
     * properties and help are kept as given, without null checks, and handed to the event
     * properties presenter each time a variable is added.
     */
    public void start(Listener listener, String preselected, List<String> properties, Resources help) {
        Assert.notNull(listener);
        this.listener = listener;
        this.properties = properties;
        this.help = help;
        dialog.reset(preselected);
        dialog.show(this);
    }

    /**
     * The context is read before the dialog is hidden, so a ContextNotAvailableException leaves
     * the dialog on screen for correction and the listener hears nothing. The dialog used here is
     * the parameter, which shadows the field.
     */
    public void onSubmit(NewActionDialog dialog) {
        try {
            ActionContext actionContext = dialog.getSelectedPresenter().getActionContext();
            dialog.hide();
            listener.onCompleted(this, actionContext);
        } catch (ActionPresenter.ContextNotAvailableException e) {
            messageController.showInputError(this, e.getMessage());
        }
    }

    public void onCancel(NewActionDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    public void onAddVariable(NewActionDialog dialog) {
        eventPropertiesPresenter.start(this, properties, help);
    }

    public void onAddFunction(NewActionDialog dialog) {
        functionPresenter.start(this);
    }

    /**
     * Help comes from whichever action presenter is currently selected, not from the help
     * resources passed to start.
     */
    public void onHelp(NewActionDialog dialog) {
        dialog.getSelectedPresenter().showHelp();
    }

    public void onInputErrorShown(NewActionMessageController controller) {
        // do nothing
    }

    /**
     * Variable and function picks both end up as wrapped text inserted into the dialog through
     * setVariable.
     */
    public void onCompleted(TriggerPresenter2 presenter, String variable) {
        dialog.setVariable(ReplacerFactory.wrap(variable));
    }

    public void onCancelled(TriggerPresenter2 presenter) {
        // do nothing
    }

    public void onCompleted(TriggerPresenter presenter, String function) {
        dialog.setVariable(ReplacerFactory.wrap(function));
    }

    public void onCancelled(TriggerPresenter presenter) {
        // do nothing
    }

    public interface Listener {

        void onCompleted(NewActionController controller, ActionContext actionContext);
        void onCancelled(NewActionController controller);
    }
}
