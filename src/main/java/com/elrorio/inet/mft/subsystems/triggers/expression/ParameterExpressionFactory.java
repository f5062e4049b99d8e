package com.elrorio.inet.mft.subsystems.triggers.expression;

/**
 * Builds the expressions that stand between '%' in the parameters of trigger actions.
 */
public final class ParameterExpressionFactory {

    private ParameterExpressionFactory() {
    }

    public static StringExpression expressionForData(String data) {
        return new StringExpression(data);
    }
}
