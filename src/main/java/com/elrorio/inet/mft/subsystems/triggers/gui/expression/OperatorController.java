package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.List;

/**
 * Lets the user pick an operator for a condition expression, with help on each operator.
 */
public class OperatorController implements OperatorDialog.Listener, OperatorHelpDialog.Listener {

    public static OperatorController defaultController(Component parent) {
        OperatorDialog dialog = new OperatorDialog(parent);
        return new OperatorController(dialog, new OperatorHelpDialog(dialog.asJDialog()));
    }

    private final OperatorDialog dialog;
    private final OperatorHelpDialog helpDialog;
    private Listener listener;

    public OperatorController(OperatorDialog dialog, OperatorHelpDialog helpDialog) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(helpDialog);
        this.helpDialog = helpDialog;
    }

    public void start(Listener listener, List<String> operators) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setOperators(operators);
        dialog.show(this);
    }

    public void onHelp(OperatorDialog dialog, String operator) {
        helpDialog.showHelp(this, operator);
    }

    public void onSubmit(OperatorDialog dialog, String operator) {
        dialog.hide();
        listener.onCompleted(this, operator);
    }

    public void onCancel(OperatorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    public void onClose(OperatorHelpDialog dialog) {
        dialog.hide();
    }

    public void onNoHelpShown(OperatorHelpDialog dialog) {
    }

    public interface Listener {

        void onCompleted(OperatorController controller, String operator);

        void onCancelled(OperatorController controller);
    }
}
