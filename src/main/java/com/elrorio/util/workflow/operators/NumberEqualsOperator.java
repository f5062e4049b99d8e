package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

import java.math.BigDecimal;

/**
 * The numeric equality of two values; written <code>=</code>.
 */
@SuppressObfuscation
public class NumberEqualsOperator extends BinaryFunction<Object, Object, Object> {

	@Override
	public Object evaluate(Object aOperandA, Object aOperandB) {
		Integer c = compare(aOperandA, aOperandB);
		// A missing operand gives false rather than an error.
		return c != null && c == 0;
	}

	/**
	 * @return the order of the two values as numbers, <code>null</code> if either is missing.
	 * @throws NumberFormatException if a value isn't a number.
	 */
	static Integer compare(Object aOperandA, Object aOperandB) {
		if (aOperandA == null || aOperandB == null) {
			return null;
		}
		// Values are compared through their text as BigDecimal, ignoring scale, so "1.0" equals 1
		// and Integer 2 equals Long 2.
		return new BigDecimal(aOperandA.toString()).compareTo(new BigDecimal(aOperandB.toString()));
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
		return "=";
	}
}
