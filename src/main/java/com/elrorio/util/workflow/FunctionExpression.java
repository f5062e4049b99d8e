/*
 * Expression node that calls a named function taken from the ExpressionContext. evaluate looks the
 * function up by name and evaluates each parameter expression against the same context in list
 * order. It collects the results into an Object array and passes that array to the function.
 * toString prints the name and the parameters' own text through a constant format.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;

import java.util.LinkedList;
import java.util.List;

@SuppressObfuscation
public class FunctionExpression extends UnaryFunction<ExpressionContext, Object> {

	private String functionName;
	private List<UnaryFunction<ExpressionContext, Object>> parameters;
	// XOR-encoded string constants, decoded when the class loads
	private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

	/**
	 * The list is stored as given, so later changes the caller makes to it alter what evaluate and
	 * toString use.
	 */
	public FunctionExpression(String aName, List<UnaryFunction<ExpressionContext, Object>> aParameters) {
		Assert.notNull(aName);
		functionName = aName;
		Assert.notNull(aParameters);
		parameters = aParameters;
	}

	public FunctionExpression() {
		this("", new LinkedList<UnaryFunction<ExpressionContext, Object>>());
	}

	public String getFunctionName() {
		return functionName;
	}

	/**
	 * Checked with Assert.isValidString, a different check from the constructor's Assert.notNull.
	 */
	public void setFunctionName(String aFunctionName) {
		Assert.isValidString(aFunctionName);
		functionName = aFunctionName;
	}

	public List<UnaryFunction<ExpressionContext, Object>> getParameters() {
		return parameters;
	}

	public void setParameters(List<UnaryFunction<ExpressionContext, Object>> aParameters) {
		Assert.notNull(aParameters);
		parameters = aParameters;
	}

	@Override
	public Object evaluate(ExpressionContext aExpressionContext) {
		// With no function registered under this name, fn is whatever the map returns for a
		// missing key, and the call below is made on it.
		UnaryFunction<Object[], Object> fn = aExpressionContext.getFunction(functionName);
		return fn.evaluate(evaluateParameters(aExpressionContext));
	}

	@Override
	public String toString() {
		return String.format(STRINGS[1], functionName, argumentsToString());
	}

	/**
	 * Puts a constant separator before every parameter's text except the first, so parameters p,
	 * q, r give p, separator, q, separator, r. When ExpressionContext.flowCounter is non-zero on
	 * entry, the loop stops after the first parameter.
	 */
	private String argumentsToString() {
		int counter = ExpressionContext.flowCounter;
		StringBuilder b = new StringBuilder();

		for (int i = 0; (i < parameters.size()); i++) {
			if (i > 0) {
				b.append(STRINGS[0]);
			}

			b.append(parameters.get(i).toString());
			if (counter != 0) {
				break;
			}
		}

		return b.toString();
	}

	/**
	 * Maps each parameter through UnaryFunction.Evaluator bound to the context and appends each
	 * result to a list. The list is then turned into an Object[] in the same order, so argument i
	 * always comes from parameter i.
	 */
	private Object[] evaluateParameters(ExpressionContext aExpressionContext) {
		CollectionAppender appender = CollectionAppender.listAppender();
		Algorithms.forEach(TransformIterator.iterator(parameters, new UnaryFunction.Evaluator(aExpressionContext)), appender);

		return Algorithms.toArray(appender.getCollection(), Object.class);
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x6d;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 59;
					break;
				case 1:
					key = 123;
					break;
				case 2:
					key = 77;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
