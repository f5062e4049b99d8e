/*
 * Turns a text value into a single evaluable expression. An ExpressionReader splits the text into
 * constant, variable and function pieces until it returns null. The pieces are then wrapped in a
 * ConcatExpression that joins their results in order, and text with no pieces evaluates to a
 * string with no characters.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.List;

public class ExpressionParser {

    public static UnaryFunction<ExpressionContext, Object> parse(String value) {
        List<UnaryFunction<ExpressionContext, Object>> parts = CollectionTools.newLinkedList();
        ExpressionReader expressionReader = new ExpressionReader(value);
        UnaryFunction<ExpressionContext, Object> expression;
        while (null != (expression = expressionReader.read())) {
            parts.add(expression);
        }
        return new ConcatExpression(parts);
    }
}
