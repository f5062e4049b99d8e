package com.elrorio.inet.mft.subsystems.triggers.expression;

import com.elrorio.inet.mft.subsystems.triggers.params.ParseParameterOperation;
import com.elrorio.util.workflow.ExpressionContext;

/**
 * Evaluates the text of a trigger action's parameter: its %expressions% are replaced by their values.
 */
public final class ActionParameterFactory {

    private ActionParameterFactory() {
    }

    public static String parameterFor(String data, ExpressionContext context) throws Exception {
        // A null value stays null; any other value becomes its String.valueOf text.
        Object value = ParseParameterOperation.forData(data).run().evaluate(context);
        return value == null ? null : String.valueOf(value);
    }
}
