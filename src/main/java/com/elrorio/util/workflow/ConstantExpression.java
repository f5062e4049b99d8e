/*
 * Expression node that evaluates to one fixed object, whatever context it is given, and prints
 * that object's text.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;

@SuppressObfuscation
public class ConstantExpression extends UnaryFunction<ExpressionContext, Object> {

	private Object value;
	// XOR-encoded text shown for a null value, decoded when the class loads
	private static final String NULL_TEXT = decode(prepare(""));

	public ConstantExpression(Object aValue) {
		setValue(aValue);
	}

	public ConstantExpression() {
		this(new Object());
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The value goes through Assert.notNull before it is stored; both constructors route through
	 * this setter, and the no-arg one passes a fresh Object.
	 */
	public void setValue(Object aValue) {
		Assert.notNull(aValue);
		value = aValue;
	}

	/**
	 * Returns the same instance on every call, so if the value is mutable, changes made to it are
	 * seen by later evaluations.
	 */
	@Override
	public Object evaluate(ExpressionContext aExpressionContext) {
		return value;
	}

	@Override
	public String toString() {
		if (value instanceof String) {
			return "" + value + "";
		}

		return (value != null) ? value.toString() : NULL_TEXT;
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x33;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 31;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 51;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
