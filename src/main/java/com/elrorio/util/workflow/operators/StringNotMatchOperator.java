package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

import java.util.regex.Pattern;

/**
 * Tells whether the text of the first value does not match the regular expression of the second; written <code>!matches</code>.
 */
@SuppressObfuscation
public class StringNotMatchOperator extends BinaryFunction<Object, Object, Object> {

	@Override
	public Object evaluate(Object aOperandA, Object aOperandB) {
		// Null gives true. The second operand is the pattern, must match the whole text, and may
		// throw PatternSyntaxException.
		return aOperandA == null || aOperandB == null || !Pattern.matches(aOperandB.toString(), aOperandA.toString());
	}

	@Override
	public boolean equals(Object aObj) {
		return (aObj != null) && (getClass() == aObj.getClass());
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	@Override
	public String toString() {
		return "!matches";
	}
}
