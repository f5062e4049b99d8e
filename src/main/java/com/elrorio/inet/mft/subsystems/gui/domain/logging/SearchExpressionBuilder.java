/*
 * Turns the filter panel's rule settings into one boolean expression evaluated against an
 * ExpressionContext. The constructor reads the panel once and builds one expression per enabled
 * rule: date range, string rules A to G, port rules A and B, size and age. Disabled rules stay
 * null. build then ANDs the non-null expressions in a fixed order and returns a constant true when
 * no rule is enabled. A second build call on the same instance wraps the first result and ANDs
 * every rule in again.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.VariableDateRangeExpression;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;

public class SearchExpressionBuilder {
	
	/**
	 * Returned when no rule is enabled, so the search accepts every context.
	 */
	private static final UnaryFunction<ExpressionContext,Object> ALWAYS_TRUE = new ConstantExpression(true);

	/**
	 * The panel is read only in the constructor. Changes made to it afterwards do not affect this
	 * builder.
	 */
	private FilterEditPanel settings;

	private UnaryFunction<ExpressionContext, Object> dateRange;
	private UnaryFunction<ExpressionContext, Object> stringRuleAFilter;
	private UnaryFunction<ExpressionContext, Object> portRuleAFilter;
	private UnaryFunction<ExpressionContext, Object> stringRuleBFilter;
	private UnaryFunction<ExpressionContext, Object> portRuleBFilter;
	private UnaryFunction<ExpressionContext, Object> stringRuleCFilter;
	private UnaryFunction<ExpressionContext, Object> stringRuleDFilter;
	private UnaryFunction<ExpressionContext, Object> stringRuleEFilter;
	private UnaryFunction<ExpressionContext, Object> stringRuleFFilter;
	private UnaryFunction<ExpressionContext, Object> stringRuleGFilter;
	private UnaryFunction<ExpressionContext, Object> sizeRuleFilter;
	private UnaryFunction<ExpressionContext, Object> ageRuleFilter;
	/**
	 * Running AND of the rule expressions. It stays null until andWith receives its first non-null
	 * operand.
	 */
	private UnaryFunction<ExpressionContext, Object> combinedFilter;
	
	private static final String[] STRINGS = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
	
	public SearchExpressionBuilder(FilterEditPanel settings) {
		Assert.notNull(settings);
		this.settings = settings;
		buildDateRange();
		buildStringRuleAFilter();
		buildPortRuleAFilter();
		buildStringRuleBFilter();
		buildPortRuleBFilter();
		buildStringRuleCFilter();
		buildStringRuleDFilter();
		buildStringRuleEFilter();
		buildStringRuleFFilter();
		buildStringRuleGFilter();
		buildSizeRuleFilter();
		buildAgeRuleFilter();
	}
	
	/**
	 * The result nests to the left. With only string rule A, size and age enabled, it is ((stringA
	 * AND size) AND age).
	 */
	public UnaryFunction<ExpressionContext, Object> build() {
		andWith(dateRange);
		andWith(stringRuleAFilter);
		andWith(portRuleAFilter);
		andWith(stringRuleBFilter);
		andWith(portRuleBFilter);
		andWith(stringRuleCFilter);
		andWith(stringRuleDFilter);
		andWith(stringRuleEFilter);
		andWith(stringRuleFFilter);
		andWith(stringRuleGFilter);
		andWith(sizeRuleFilter);
		andWith(ageRuleFilter);
		return combinedFilter != null ? combinedFilter : ALWAYS_TRUE;
	}
	
	private void buildDateRange() {
		// Start and end dates are read only when the range is enabled. They are passed as
		// millisecond values from getTime.
		dateRange = settings.isDateRangeEnabled() ? 
				new VariableDateRangeExpression(STRINGS[11], settings.getStartDate().getTime(), settings.getEndDate().getTime()) : null; 
	}
	
	/**
	 * String rules A to G all have the same shape: a named variable, the operator from the panel,
	 * and the panel's value as a constant. They differ only in variable key and getters.
	 */
	private void buildStringRuleAFilter() {
		stringRuleAFilter = settings.isStringRuleAEnabled() ? new BinaryExpression(
				new VariableExpression(STRINGS[5]),
				settings.getStringRuleAOperator(),
				new ConstantExpression(settings.getStringRuleAValue())) : null;
	}

	private void buildPortRuleAFilter() {
		// Port values are wrapped as Integer constants, and size and age values as Long constants,
		// so those rules compare against numbers.
		portRuleAFilter = settings.isPortRuleAEnabled() ? new BinaryExpression(
				new VariableExpression(STRINGS[0]),
				settings.getPortRuleAOperator(),
				new ConstantExpression(Integer.valueOf(settings.getPortRuleAValue()))) : null;
	}

	private void buildStringRuleBFilter() {
		stringRuleBFilter = settings.isStringRuleBEnabled() ? new BinaryExpression(
				new VariableExpression(STRINGS[4]),
				settings.getStringRuleBOperator(),
				new ConstantExpression(settings.getStringRuleBValue())) : null;
	}

	private void buildPortRuleBFilter() {
		portRuleBFilter = settings.isPortRuleBEnabled() ? new BinaryExpression(
				new VariableExpression(STRINGS[2]),
				settings.getPortRuleBOperator(),
				new ConstantExpression(Integer.valueOf(settings.getPortRuleBValue()))) : null;
	}

	private void buildStringRuleCFilter() {
		stringRuleCFilter = settings.isStringRuleCEnabled() ? new BinaryExpression(
				new VariableExpression(STRINGS[10]),
				settings.getStringRuleCOperator(),
				new ConstantExpression(settings.getStringRuleCValue())) : null;
	}

	private void buildStringRuleDFilter() {
		stringRuleDFilter = settings.isStringRuleDEnabled() ? new BinaryExpression(
				new VariableExpression(STRINGS[7]),
				settings.getStringRuleDOperator(),
				new ConstantExpression(settings.getStringRuleDValue())) : null;
	}

	private void buildStringRuleEFilter() {
		stringRuleEFilter = settings.isStringRuleEEnabled() ? new BinaryExpression(
				new VariableExpression(STRINGS[3]),
				settings.getStringRuleEOperator(),
				new ConstantExpression(settings.getStringRuleEValue())) : null;
	}

	private void buildStringRuleFFilter() {
		stringRuleFFilter = settings.isStringRuleFEnabled() ? new BinaryExpression(
				new VariableExpression(STRINGS[1]),
				settings.getStringRuleFOperator(),
				new ConstantExpression(settings.getStringRuleFValue())) : null;
	}

	private void buildStringRuleGFilter() {
		stringRuleGFilter = settings.isStringRuleGEnabled() ? new BinaryExpression(
				new VariableExpression(STRINGS[8]),
				settings.getStringRuleGOperator(),
				new ConstantExpression(settings.getStringRuleGValue())) : null;
	}
	
	private void buildSizeRuleFilter() {
		sizeRuleFilter = settings.isSizeRuleEnabled() ? new BinaryExpression(
				new VariableExpression(STRINGS[9]),
				settings.getSizeRuleOperator(),
				new ConstantExpression(Long.valueOf(settings.getSizeRuleValue()))) : null;
	}

	private void buildAgeRuleFilter() {
		ageRuleFilter = settings.isAgeRuleEnabled() ? new BinaryExpression(
				new VariableExpression(STRINGS[6]),
				settings.getAgeRuleOperator(),
				new ConstantExpression(Long.valueOf(settings.getAgeRuleValue()))) : null;
	}
	
	/**
	 * Null operands are skipped. The first non-null operand becomes the combined filter on its
	 * own, and each later one is joined to it with BooleanAndOperator.
	 */
	private void andWith(UnaryFunction<ExpressionContext, Object> operand2) {
		if(operand2 != null) {
			combinedFilter = combinedFilter != null ? 
					new BinaryExpression(combinedFilter, new BooleanAndOperator(), operand2) : operand2;
		}
	}
	
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length < 2) chars[0] ^= 0x004D;
		return chars;
	}
	
	private static String xorDecode(char[] str) {
		int key;
		for (int i = 0, len = str.length; i < len; i++) {
			switch(i % 5) {
				case  0: key = 0x0025; break; 
				case  1: key = 0x006B; break; 
				case  2: key = 0x0027; break; 
				case  3: key = 0x007B; break; 
				default: key = 0x004D; break;
			}
			str[i] = (char) (str[i] ^ key);
		}
		return new String(str).intern();
	}
	
}
