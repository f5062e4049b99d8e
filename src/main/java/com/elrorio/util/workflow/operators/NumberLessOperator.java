/*
 * Compares the two operands as decimal numbers parsed from their text through
 * NumberEqualsOperator.compare. A null on either side gives false, and non-numeric text throws.
 * For example, "2.50" < "2.5" is false, because BigDecimal comparison ignores scale.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

/**
 * Tells whether the first number is less than the second; written <code>&lt;</code>.
 */
@SuppressObfuscation
public class NumberLessOperator extends BinaryFunction<Object, Object, Object> {

	@Override
	public Object evaluate(Object aOperandA, Object aOperandB) {
		Integer c = NumberEqualsOperator.compare(aOperandA, aOperandB);
		return c != null && c < 0;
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
		return "<";
	}
}
