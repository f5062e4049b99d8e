/*
 * Holds the named variables and named functions that expression nodes look up while evaluating.
 * VariableDateRangeExpression reads a variable, and FunctionExpression fetches a function by name
 * and applies it to its evaluated arguments. Setters, add and clear return this so calls can be
 * chained.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Map;

@SuppressObfuscation
public class ExpressionContext {

	private final Map<String, Object> variables;
	private final Map<String, UnaryFunction<Object[], Object>> functions;
	public static int flowCounter;
	// XOR-encoded string constants, decoded when the class loads
	private static final String[] STRINGS = {decode(prepare("")),
			decode(prepare(""))};

	public ExpressionContext() {
		variables = CollectionTools.newMap();
		functions = CollectionTools.newMap();
	}

	/**
	 * Copies every entry of both of aContext's maps into this context; a name present in both ends
	 * up with aContext's entry. Later changes to aContext are not reflected here.
	 */
	public ExpressionContext add(ExpressionContext aContext) {
		variables.putAll(aContext.variables);
		functions.putAll(aContext.functions);
		return this;
	}

	public ExpressionContext setVariable(String aVariableName, Object aValue) {
		variables.put(aVariableName, aValue);
		return this;
	}

	public Object getVariable(String aVariableName) {
		return variables.get(aVariableName);
	}

	public Object removeVariable(String aVariableName) {
		return variables.remove(aVariableName);
	}

	public ExpressionContext setFunction(String aFunctionName, UnaryFunction<Object[], Object> aFunction) {
		functions.put(aFunctionName, aFunction);
		return this;
	}

	/**
	 * FunctionExpression calls the returned function directly, so a name must be registered here
	 * before an expression that uses it is evaluated.
	 */
	public UnaryFunction<Object[], Object> getFunction(String aFunctionName) {
		return functions.get(aFunctionName);
	}

	public UnaryFunction<Object[], Object> removeFunction(String aFunctionName) {
		return functions.remove(aFunctionName);
	}

	public ExpressionContext clear() {
		variables.clear();
		functions.clear();
		return this;
	}

	/**
	 * Returns the live variables map rather than a copy, so writes through it change this context;
	 * functions are not included.
	 */
	public Map<String, Object> asMap() {
		return variables;
	}

	@Override
	public String toString() {
		return STRINGS[0] + variables + STRINGS[1] + functions + '}';
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0xa;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 125;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 10;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
