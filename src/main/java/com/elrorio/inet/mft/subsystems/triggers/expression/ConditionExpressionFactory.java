/*
 * Parses a trigger condition by recursive descent over one string, with position as the cursor
 * into text. readOperation works in three levels, OR, then AND, then comparisons over operands,
 * and each level joins its parts left to right into BinaryExpression nodes. readOperand reads
 * parentheses, %variables%, %function(...)% calls, quoted text, booleans and whole numbers, going
 * back to level 0 inside parentheses and parameters. expressionForData uses a fresh parser on each
 * call and rejects any text left after the expression; each syntax error is an
 * IllegalArgumentException giving the position and the whole text.
 */
package com.elrorio.inet.mft.subsystems.triggers.expression;

import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.FunctionExpression;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOrEqualOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberLessOrEqualOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.operators.StringNotContainOperator;
import com.elrorio.util.workflow.operators.StringNotEqualOperator;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the condition of a trigger from its text, as the binary expressions, variables and operators of
 * util.workflow write themselves: <code>(left operator right)</code>, <code>%variable%</code>,
 * <code>%function(parameter, ...)%</code>, numbers, <code>true</code>/<code>false</code> and quoted text.
 * OR binds weaker than AND, AND weaker than the comparisons.
 */
public final class ConditionExpressionFactory {

    /**
     * Indexed by readOperation's level: level 0 reads OR, level 1 reads AND, and level 2, past the
     * end of this array, reads the comparisons.
     */
    private static final String[] LOGICAL_OPERATORS = {"OR", "AND"};
    // longer symbols first, so that a prefix doesn't match before them
    private static final String[] COMPARISON_OPERATORS = {"!contains", "!matches", "contains", "matches",
            "==", "!=", "<>", ">=", "<=", "=", ">", "<"};

    private final String text;
    /**
     * Index of the next unread character; each read method advances it past what it consumed.
     */
    private int position;

    private ConditionExpressionFactory(String text) {
        this.text = text;
    }

    public static UnaryFunction<ExpressionContext, Object> expressionForData(String conditionText) {
        ConditionExpressionFactory parser = new ConditionExpressionFactory(conditionText);
        UnaryFunction<ExpressionContext, Object> expression = parser.readOperation(0);
        parser.skipSpaces();
        // Example: in %a% %b% the parse stops after %a% because no operator follows, and the
        // leftover %b% raises this error.
        if (parser.position < parser.text.length()) {
            throw parser.error("unexpected text");
        }
        return expression;
    }

    private UnaryFunction<ExpressionContext, Object> readOperation(int level) {
        // Example: %a% = 1 OR %b% = 2 AND %c% = 3 parses as OR(=(%a%, 1), AND(=(%b%, 2), =(%c%,
        // 3))), since each side of OR is read at the AND level and each side of AND at the
        // comparison level.
        UnaryFunction<ExpressionContext, Object> left = level < LOGICAL_OPERATORS.length ? readOperation(level + 1) : readOperand();
        while (true) {
            String operator = level < LOGICAL_OPERATORS.length ? readWord(LOGICAL_OPERATORS[level]) : readComparison();
            if (operator == null) {
                return left;
            }
            UnaryFunction<ExpressionContext, Object> right = level < LOGICAL_OPERATORS.length ? readOperation(level + 1) : readOperand();
            // Builds left-nested nodes, so %a% AND %b% AND %c% becomes AND(AND(%a%, %b%), %c%).
            left = new BinaryExpression(left, operatorFor(operator), right);
        }
    }

    private UnaryFunction<ExpressionContext, Object> readOperand() {
        skipSpaces();
        if (position >= text.length()) {
            throw error("operand expected");
        }
        char c = text.charAt(position);
        if (c == '(') {
            position++;
            UnaryFunction<ExpressionContext, Object> expression = readOperation(0);
            expect(')');
            return expression;
        }
        if (c == '%') {
            position++;
            int start = position;
            // The name ends at the closing percent sign, or at an opening parenthesis, which marks
            // a function call.
            while (position < text.length() && text.charAt(position) != '%' && text.charAt(position) != '(') {
                position++;
            }
            String name = text.substring(start, position).trim();
            if (name.length() == 0) {
                throw error("name expected");
            }
            if (position < text.length() && text.charAt(position) == '(') {
                position++;
                List<UnaryFunction<ExpressionContext, Object>> parameters = new ArrayList<UnaryFunction<ExpressionContext, Object>>();
                skipSpaces();
                if (position < text.length() && text.charAt(position) == ')') {
                    position++;
                } else {
                    do {
                        parameters.add(readOperation(0));
                        skipSpaces();
                    } while (position < text.length() && text.charAt(position++) == ',');
                    if (text.charAt(position - 1) != ')') {
                        throw error("')' expected");
                    }
                }
                expect('%');
                return new FunctionExpression(name, parameters);
            }
            expect('%');
            return new VariableExpression(name);
        }
        if (c == '"' || c == '\'') {
            StringBuilder value = new StringBuilder();
            position++;
            while (position < text.length() && text.charAt(position) != c) {
                // A backslash takes the next character literally, so the quote character itself
                // can appear inside the text as backslash and quote.
                if (text.charAt(position) == '\\' && position + 1 < text.length()) {
                    position++;
                }
                value.append(text.charAt(position++));
            }
            expect(c);
            return new ConstantExpression(value.toString());
        }
        int start = position;
        // A bare word ends at whitespace or at any of ( ) , %, so a number needs a space before a
        // symbol operator: 1 < 2 reads 1, but 1<2 is read as one word and fails as an operand.
        while (position < text.length() && !Character.isWhitespace(text.charAt(position))
                && "(),%".indexOf(text.charAt(position)) < 0) {
            position++;
        }
        String word = text.substring(start, position);
        // true and false match in any letter case.
        if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
            return new ConstantExpression(Boolean.valueOf(word));
        }
        try {
            // Only whole numbers within long range, with an optional sign, are accepted; 1.5, an
            // empty word or a number out of range fails here.
            return new ConstantExpression(Long.valueOf(word));
        } catch (NumberFormatException e) {
            // Rewinds to the word's start so the error message points at the bad operand.
            position = start;
            throw error("operand expected");
        }
    }

    private String readComparison() {
        // Takes the first operator in list order that matches; for example, at <= 5 the operator
        // <= is tried before <, so no = is left behind to fail as an operand.
        for (String operator : COMPARISON_OPERATORS) {
            String found = readWord(operator);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the given operator if the text goes on with it; a word operator must end there.
     */
    private String readWord(String operator) {
        skipSpaces();
        if (!text.startsWith(operator, position)) {
            return null;
        }
        int end = position + operator.length();
        // An operator ending in a letter must not run into a letter or digit, so ORDER or
        // containsX is not split; symbol operators need no such boundary.
        if (Character.isLetter(operator.charAt(operator.length() - 1)) && end < text.length()
                && Character.isLetterOrDigit(text.charAt(end))) {
            return null;
        }
        position = end;
        return operator;
    }

    private static BinaryFunction<Object, Object, Object> operatorFor(String operator) {
        // == and != map to the string operators, while =, <> and the orderings map to the number
        // operators.
        if (operator.equals("OR")) return new BooleanOrOperator();
        if (operator.equals("AND")) return new BooleanAndOperator();
        if (operator.equals("!contains")) return new StringNotContainOperator();
        if (operator.equals("!matches")) return new StringNotMatchOperator();
        if (operator.equals("contains")) return new StringContainsOperator();
        if (operator.equals("matches")) return new StringMatchesOperator();
        if (operator.equals("==")) return new StringEqualsOperator();
        if (operator.equals("!=")) return new StringNotEqualOperator();
        if (operator.equals("<>")) return new NumberNotEqualOperator();
        if (operator.equals(">=")) return new NumberGreaterOrEqualOperator();
        if (operator.equals("<=")) return new NumberLessOrEqualOperator();
        if (operator.equals("=")) return new NumberEqualsOperator();
        if (operator.equals(">")) return new NumberGreaterOperator();
        // Only < reaches here, since readComparison returns no other operator.
        return new NumberLessOperator();
    }

    private void expect(char c) {
        skipSpaces();
        if (position >= text.length() || text.charAt(position) != c) {
            throw error("'" + c + "' expected");
        }
        position++;
    }

    private void skipSpaces() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
    }

    /**
     * Only builds the exception; callers throw it, and position tells where parsing stopped.
     */
    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + position + ": " + text);
    }
}
