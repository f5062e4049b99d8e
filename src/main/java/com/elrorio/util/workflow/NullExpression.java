/*
 * Expression node that evaluates to null for any context and prints a fixed display text.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;

@SuppressObfuscation
public final class NullExpression extends UnaryFunction<ExpressionContext, Object> {

	// XOR-encoded display text, decoded when the class loads
	private static final String DISPLAY_TEXT = decode(prepare(""));

	/**
	 * The context is never dereferenced, so evaluation works even with a null context.
	 */
	@Override
	public Object evaluate(ExpressionContext aExpressionContext) {
		return null;
	}

	@Override
	public String toString() {
		return DISPLAY_TEXT;
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x2b;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 90;
					break;
				case 1:
					key = 2;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 43;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
