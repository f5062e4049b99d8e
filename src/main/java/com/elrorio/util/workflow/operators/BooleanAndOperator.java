/*
 * Logical AND over arbitrary operands: an operand counts as true only if it is a Boolean holding
 * true, so null or any other object makes the result false. Any two instances of this exact class
 * are equal.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

/**
 * The logical AND of two boolean values; written <code>AND</code>.
 */
@SuppressObfuscation
public class BooleanAndOperator extends BinaryFunction<Object, Object, Object> {

	@Override
	public Object evaluate(Object aOperandA, Object aOperandB) {
		return Boolean.TRUE.equals(aOperandA) && Boolean.TRUE.equals(aOperandB);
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
		return "AND";
	}
}
