/*
 * A SAX handler that turns an XML document into objects by keeping a stack of expressions in a
 * Context. Each start tag creates an expression from the element name and attributes and pushes
 * it. Text goes to the expression on top. Each end tag pops the top expression and evaluates it.
 * The handler itself is pushed first as an expression, so values forwarded to it collect in its
 * results list, which can be read through getResults or getResult after parsing.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBeanHandler <T> extends DefaultHandler implements Expression {

    // Instance Data ---------------------------------------------------------

    private final ExpressionFactory expressionFactory;
    /**
     * The stack shared by every expression during one parse, also used for id and idRef storage.
     */
    private final Context context;
    /**
     * Values forwarded to the handler, in the order they arrive.
     */
    private final List<Object> results;

    // Constructor ----------------------------------------------------

    public XMLBeanHandler(ExpressionFactory expressionFactory) {
        super();
        Assert.notNull(expressionFactory);
        this.expressionFactory = expressionFactory;
        this.context = new Context();
        this.results = CollectionTools.newLinkedList();
        // Pushed before any element, so the handler sits beneath every element expression.
        this.context.push(this);
    }

    // Expression Interface --------------------------------------------------

    public Expression withParameter(Object parameter) {
        // Each forwarded value becomes one entry in the results.
        this.results.add(parameter);
        return this;
    }

    public Expression withData(String data) {
        return this;
    }

    /**
     * Pops happen only at end tags, each matching an earlier push, so this returns the handler
     * itself without computing anything.
     */
    public Object evaluate(Context context) throws EvaluationException {
        return this;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) throws SAXException {
        try {
            // The factory picks the expression by qualified element name and receives the
            // attributes as a map. Any failure is wrapped in a SAXException, which stops the
            // parse.
            Expression expression = expressionFactory.create(qualifiedName, SAXTools.attributes2Map(attributes));
            this.context.push(expression);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qualifiedName) throws SAXException {
        try {
            // Evaluation waits for the end tag, so every child element has already been popped and
            // evaluated before its parent is.
            this.context.pop().evaluate(this.context);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        // SAX may split one text run over several calls, and whitespace between elements also
        // arrives here. Each chunk goes separately to the expression on top.
        String data = new String(chars, start, length);
        this.context.peek().withData(data);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Object> getResults() {
        return this.results;
    }

    /**
     * Unchecked cast: a wrong type argument shows up as a ClassCastException where the caller uses
     * the value. An index out of range throws from List.get.
     */
    public <T> T getResult(int index) {
        return (T)this.results.get(index);
    }

    public String toString() {
       // Shows the factory, the context, the results and DefaultHandler's own string between fixed
       // labels.
       return texts[2] + expressionFactory +
                texts[0] + context +
                texts[1] + results +
                texts[3] + super.toString();
   }

    /**
     * Labels for toString, built once when the class is loaded.
     */
    private static final String[] texts = { decodeString(toKeyedChars("")),
                                            decodeString(toKeyedChars("")),
                                            decodeString(toKeyedChars("")),
                                            decodeString(toKeyedChars(""))};

    /**
     * Copies the text to chars. For input shorter than two chars, the first is XORed with the key
     * used at index four.
     */
    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length < 2)
            chars[0] ^= 0x6a;

        return chars;
    }

    /**
     * XORs each char in place with a key selected by index modulo 5, and returns the interned
     * String.
     */
    private static String decodeString(char[] chars) {
        char[] buffer = chars;

        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            char character = buffer[i];
            char key;

            switch (i % 5) {
                case 0: {
                    key = 0x1e;
                    break;
                }
                case 1: {
                    key = 0x3f;
                    break;
                }
                case 2: {
                    key = 0x23;
                    break;
                }
                case 3: {
                    key = 0x45;
                    break;
                }
                default: {
                    key = 0x6a;
                    break;
                }
            }

            buffer[i] = (char) (character ^ key);
        }

        return new String(buffer).intern();
    }

}
