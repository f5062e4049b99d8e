package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

/**
 * Tells whether the text of the first value does not contain that of the second; written <code>!contains</code>.
 */
@SuppressObfuscation
public class StringNotContainOperator extends BinaryFunction<Object, Object, Object> {

	@Override
	public Object evaluate(Object aOperandA, Object aOperandB) {
		// Null on either side gives true. Otherwise an empty second text always gives false.
		return aOperandA == null || aOperandB == null || !aOperandA.toString().contains(aOperandB.toString());
	}

	@Override
	public boolean equals(Object aObj) {
		// All instances are equal, since the operator has no state.
		return (aObj != null) && (getClass() == aObj.getClass());
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	@Override
	public String toString() {
		return "!contains";
	}
}
