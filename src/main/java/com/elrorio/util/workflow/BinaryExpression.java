/*
 * Evaluates one node of an expression tree: the left and right subexpressions are each evaluated
 * against the same context, and the operator is applied to the two results. The parts can be
 * replaced through the setters. The no-argument constructor fills them with NullExpression and
 * NullOperator instances.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;

/**
 * An operator applied to the values of two expressions; written <code>(left operator right)</code>.
 */
@SuppressObfuscation
public class BinaryExpression extends UnaryFunction<ExpressionContext, Object> {

	private UnaryFunction<ExpressionContext, Object> leftExpression;
	private BinaryFunction<Object, Object, Object> operator;
	private UnaryFunction<ExpressionContext, Object> rightExpression;

	public BinaryExpression(UnaryFunction<ExpressionContext, Object> aLeftExpression,
			BinaryFunction<Object, Object, Object> aOperator, UnaryFunction<ExpressionContext, Object> aRightExpression) {
		leftExpression = aLeftExpression;
		operator = aOperator;
		rightExpression = aRightExpression;
	}

	public BinaryExpression() {
		this(new NullExpression(), new NullOperator(), new NullExpression());
	}

	public UnaryFunction<ExpressionContext, Object> getLeftExpression() {
		return leftExpression;
	}

	public void setLeftExpression(UnaryFunction<ExpressionContext, Object> aLeftExpression) {
		leftExpression = aLeftExpression;
	}

	public BinaryFunction<Object, Object, Object> getOperator() {
		return operator;
	}

	public void setOperator(BinaryFunction<Object, Object, Object> aOperator) {
		operator = aOperator;
	}

	public UnaryFunction<ExpressionContext, Object> getRightExpression() {
		return rightExpression;
	}

	public void setRightExpression(UnaryFunction<ExpressionContext, Object> aRightExpression) {
		rightExpression = aRightExpression;
	}

	@Override
	public Object evaluate(ExpressionContext aExpressionContext) {
		// The left side is evaluated before the right, and both are evaluated even when the
		// operator does not need the second value, as with AND given a false first operand.
		return operator.evaluate(leftExpression.evaluate(aExpressionContext), rightExpression.evaluate(aExpressionContext));
	}

	@Override
	public String toString() {
		// Example: the left part VariableExpression("x"), a NumberGreaterOperator and the right
		// part VariableExpression("y") print as "(%x% > %y%)".
		return "(" + leftExpression + " " + operator + " " + rightExpression + ")";
	}
}
