package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.Component;
import java.util.List;
import java.util.Map;

/**
 * Evaluates a condition expression on values that the user enters for the event's properties.
 */
public class ExpressionTestController implements ExpressionTestDialog.Listener {

    public static ExpressionTestController defaultController(Component parent) {
        return new ExpressionTestController(new ExpressionTestDialog(parent));
    }

    private final ExpressionTestDialog dialog;
    private UnaryFunction<ExpressionContext, Object> expression;
    private List<Function> functions;

    public ExpressionTestController(ExpressionTestDialog dialog) {
        Assert.notNull(dialog);
        this.dialog = dialog;
    }

    public void start(String expressionText, UnaryFunction<ExpressionContext, Object> expression,
                      List<ObjectProperty> properties, List<Function> functions) {
        this.expression = expression;
        this.functions = functions;
        dialog.setExpression(expressionText);
        dialog.setProperties(properties);
        dialog.show(this);
    }

    public void onSubmit(ExpressionTestDialog dialog) {
        ExpressionContext context = new ExpressionContext();
        for (Function function : functions) {
            context.setFunction(function.getName(), function);
        }
        for (Map.Entry<String, Object> value : dialog.getValues().entrySet()) {
            context.setVariable(value.getKey(), value.getValue());
        }
        if (Boolean.TRUE.equals(expression.evaluate(context))) {
            dialog.showTestTrue();
        } else {
            dialog.showTestFalse();
        }
    }

    public void onCancel(ExpressionTestDialog dialog) {
        dialog.hide();
    }
}
