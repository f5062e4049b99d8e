/*
 * Binary operator that returns null for any pair of operands and prints a fixed display text.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;

@SuppressObfuscation
public final class NullOperator extends BinaryFunction<Object, Object, Object> {

	// XOR-encoded display text, decoded when the class loads
	private static final String DISPLAY_TEXT = decode(prepare(""));

	@Override
	public Object evaluate(Object aOperandA, Object aOperandB) {
		return null;
	}

	/**
	 * The class has no fields, so any two NullOperator instances compare equal, while null and
	 * objects of other classes compare unequal.
	 */
	@Override
	public boolean equals(Object aObj) {
		if (this == aObj) {
			return true;
		}

		if ((aObj == null) || (getClass() != aObj.getClass())) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return DISPLAY_TEXT;
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x3b;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 22;
					break;
				case 1:
					key = 25;
					break;
				case 2:
					key = 118;
					break;
				case 3:
					key = 43;
					break;
				default:
					key = 59;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
