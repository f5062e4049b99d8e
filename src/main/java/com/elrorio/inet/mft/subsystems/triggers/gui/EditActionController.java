/*
 * Runs one editing session of an action. start() stores the caller's listener, property list and
 * resources, resets the dialog's presenters for the trigger key, selects the presenter for the
 * context's action class, fills it with the context's parameters, and shows the dialog. On submit,
 * the selected presenter builds a new ActionContext. If that succeeds, the dialog closes and the
 * listener receives the context; if it fails, the dialog stays open and the error is shown.
 * Expressions chosen in the variable or function picker are wrapped by ReplacerFactory and
 * inserted into the dialog.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.ExpressionInsertListener;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.ExpressionPanelHandler;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerPresenter2;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.util.List;

public class EditActionController implements EditActionDialog.Listener,
                                             EditActionMessageController.Listener, ExpressionPanelHandler, ExpressionInsertListener {

    private final EditActionDialog dialog;
    private final EditActionMessageController messageController;
    private final TriggerPresenter2 eventPropertiesPresenter;
    private final TriggerPresenter functionPresenter;
    /**
     * Assigned by start(). Every dialog callback that completes or cancels reports here, so
     * start() must run first.
     */
    private Listener listener;
    /**
     * Kept only to pass on to the variable picker in onAddVariable; not null-checked.
     */
    private List<String> properties;
    private Resources help;

    public EditActionController(EditActionDialog dialog,
                                EditActionMessageController messageController,
                                TriggerPresenter2 eventPropertiesPresenter,
                                TriggerPresenter functionPresenter) {

        Assert.notNull(dialog);
        this.dialog = dialog;

        Assert.notNull(messageController);
        this.messageController = messageController;

        Assert.notNull(eventPropertiesPresenter);
        this.eventPropertiesPresenter = eventPropertiesPresenter;

        Assert.notNull(functionPresenter);
        this.functionPresenter = functionPresenter;
    }

    public void start(Listener listener, String triggerKey, ActionContext context, List<String> properties, Resources resources) {

        Assert.notNull(listener);
        this.listener = listener;

        this.properties = properties;
        this.help = resources;

        dialog.reset(triggerKey);
        // The presenter returned here is the one getPresenter() gives back on submit, so the
        // parameters set now are what the user edits.
        dialog.selectPresenter(context.getActionClass())
              .setParameters(context.getParametersMap());

        // This call comes last because the dialog is modal (setModal(true) in EditActionDialog).
        // setVisible blocks until hide() disposes it, so all setup must be done first.
        dialog.show(this);
    }

    @Override
    public void onSubmit(EditActionDialog dialog) {
        try {
            ActionPresenter presenter = dialog.getPresenter();
            // getActionContext throws ContextNotAvailableException when the input can't form a
            // context. hide() and the listener call are then skipped, and the dialog stays open
            // for correction.
            ActionContext context = presenter.getActionContext();
            dialog.hide();
            listener.onCompleted(this, context);
        } catch (ActionPresenter.ContextNotAvailableException e) {
            messageController.showInputError(this, e.getMessage());
        }
    }

    @Override
    public void onCancel(EditActionDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    @Override
    public void onAddVariable(EditActionDialog dialog) {
        eventPropertiesPresenter.start(this, properties, help);
    }

    @Override
    public void onAddFunction(EditActionDialog dialog) {
        functionPresenter.start(this);
    }

    /**
     * Nothing further to do, since the dialog is still open after the error box.
     */
    @Override
    public void onInputErrorShown(EditActionMessageController controller) {}

    @Override
    public void onCompleted(TriggerPresenter2 presenter, String expression) {
        // The wrapped expression goes into the text component that had focus just before an add
        // button was focused (see EditActionDialog.addButtonFocusGained).
        dialog.setVariable(ReplacerFactory.wrap(expression));
    }

    @Override
    public void onCancelled(TriggerPresenter2 presenter) {

    }

    @Override
    public void onCompleted(TriggerPresenter presenter, String expression) {
        // The function picker's result is handled the same way as a variable's.
        dialog.setVariable(ReplacerFactory.wrap(expression));
    }

    @Override
    public void onCancelled(TriggerPresenter presenter) {

    }

    /**
     * Receives the outcome of a session: onCompleted with the new context after a valid submit, or
     * onCancelled when the dialog is cancelled or its window is closed.
     */
    public interface Listener {

        void onCompleted(EditActionController controller, ActionContext context);

        void onCancelled(EditActionController controller);
    }
}
