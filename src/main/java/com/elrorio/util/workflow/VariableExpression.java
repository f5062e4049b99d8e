/*
 * Looks up a named variable in the ExpressionContext each time it is evaluated, and prints itself
 * as the name between percent signs.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;

/**
 * The value of a variable of the {@link ExpressionContext}; written <code>%name%</code>.
 */
@SuppressObfuscation
public class VariableExpression extends UnaryFunction<ExpressionContext, Object> {

	private String variableName;

	public VariableExpression(String aVariableName) {
		variableName = aVariableName;
	}

	/**
	 * Leaves the name null until setVariableName is called, so evaluating before that passes null
	 * to getVariable.
	 */
	public VariableExpression() {
		// does nothing
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String aVariableName) {
		variableName = aVariableName;
	}

	@Override
	public Object evaluate(ExpressionContext aExpressionContext) {
		return aExpressionContext.getVariable(variableName);
	}

	@Override
	public String toString() {
		return "%" + variableName + "%";
	}
}
