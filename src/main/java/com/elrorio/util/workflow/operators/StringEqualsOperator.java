/*
 * Compares the toString text of the two operands for exact, case-sensitive equality. A null on
 * either side gives false, so null == null is false too. The Integer 1 and the string "1" count as
 * equal here.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

/**
 * The equality of the text of two values; written <code>==</code>.
 */
@SuppressObfuscation
public class StringEqualsOperator extends BinaryFunction<Object, Object, Object> {

	@Override
	public Object evaluate(Object aOperandA, Object aOperandB) {
		return aOperandA != null && aOperandB != null && aOperandA.toString().equals(aOperandB.toString());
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
		return "==";
	}
}
