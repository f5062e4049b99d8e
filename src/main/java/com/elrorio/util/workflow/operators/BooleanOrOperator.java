/*
 * Logical OR over arbitrary operands: the result is true when either operand is a Boolean holding
 * true, and null or non-Boolean values count as false. Any two instances of this exact class are
 * equal.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

/**
 * The logical OR of two boolean values; written <code>OR</code>.
 */
@SuppressObfuscation
public class BooleanOrOperator extends BinaryFunction<Object, Object, Object> {

	@Override
	public Object evaluate(Object aOperandA, Object aOperandB) {
		return Boolean.TRUE.equals(aOperandA) || Boolean.TRUE.equals(aOperandB);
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
		return "OR";
	}
}
