/*
 * Expression node that tests whether a date variable in the ExpressionContext lies in an inclusive
 * range of millisecond timestamps, yielding a Boolean. toString formats both bounds with
 * SimpleDateFormat and puts them into a constant format. It may also flip
 * AbstractEvent.toggleFlag, depending on ExpressionContext.flowCounter.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryFunction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VariableDateRangeExpression extends UnaryFunction<ExpressionContext, Object> {

	private static final String DATE_FORMAT;

	private String variableName;
	/**
	 * Bounds are epoch milliseconds, as passed to new Date in toString; the no-arg constructor
	 * leaves both at 0 and variableName null.
	 */
	private long startDate;
	private long endDate;
	// XOR-encoded format for toString, decoded when the class loads
	private static final String TO_STRING_FORMAT = decode(prepare(""));

	static {
		DATE_FORMAT = decode(prepare(""));
	}

	public VariableDateRangeExpression(String aVariableName, long aStartDate, long aEndDate) {
		variableName = aVariableName;
		startDate = aStartDate;
		endDate = aEndDate;
	}

	public VariableDateRangeExpression() {
		// does nothing
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String aVariableName) {
		variableName = aVariableName;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long aStartDate) {
		startDate = aStartDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long aEndDate) {
		endDate = aEndDate;
	}

	@Override
	public Object evaluate(ExpressionContext aExpressionContext) {
		// The variable must hold a Long: a value of another type throws ClassCastException. A
		// missing variable yields null, which the unboxing below turns into a
		// NullPointerException.
		Long date = (Long) aExpressionContext.getVariable(variableName);
		// Both ends are inclusive: with start 100 and end 200, the values 100 and 200 give true
		// and 201 gives false.
		return (startDate <= date) && (date <= endDate);
	}

	@Override
	public String toString() {
		int counter = ExpressionContext.flowCounter;
		// A new SimpleDateFormat is built on every call, so concurrent toString calls share no
		// formatter state; it formats in the JVM's default time zone, so the printed bounds depend
		// on that zone.
		DateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		String s = String.format(TO_STRING_FORMAT, formatter.format(new Date(startDate)), formatter.format(new Date(endDate)));
		if (counter != 0) {
			AbstractEvent.toggleFlag = !AbstractEvent.toggleFlag;
		}
		return s;
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x36;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 23;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 54;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
