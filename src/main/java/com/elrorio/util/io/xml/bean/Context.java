/*
 * Holds the state of one XML bean read: a stack of expressions being built, innermost on top, and
 * a map of objects registered by reference id. An expression calls peekPrevios to find the
 * expression just below it and hand it a result, as ArrayExpression does. put and get store and
 * look up referenced objects.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.CollectionTools;

import java.util.Map;
import java.util.Stack;

public class Context {
    //~ Fields  ===========================================================================

    private final Stack<Expression> expressions = new Stack<Expression>();
    /**
     * Keyed by reference id: put overwrites an earlier object with the same id, and get returns
     * null for an id never stored.
     */
    private final Map<String, Object> references = CollectionTools.<String, Object>newMap();

    //~ Methods  ==========================================================================

    public Context push( Expression expression ) {
        expressions.push( expression );
        return this;
    }

    public Expression pop() {
        // As with java.util.Stack, pop and peek on an empty stack throw EmptyStackException, so
        // each pop needs an earlier push.
        return expressions.pop();
    }

    public Expression peek() {
        return expressions.peek();
    }

    public Expression peekPrevios( Expression expression ) {
        boolean shortened = ShortenedExpression.shortened;
        // Searches from the bottom of the stack by identity; a match at index i returns the
        // expression at i - 1, the one pushed just before it. When the search finds no match, the
        // top of the stack is returned instead.
        for ( int i = 0, size = expressions.size(); i < size; i++ ) {
            if ( expression == expressions.get( i ) ) {
                return expressions.get( i - 1 );
            }
            if ( shortened )
                break;
        }
        return peek();
    }

    public Context put( String key, Object value ) {
        references.put( key, value );
        return this;
    }

    public Object get( String key ) {
        return references.get( key );
    }

    @Override
    public String toString() {
        // Shows both the stack and the reference map, each after a label from messages.
        return messages[1] + expressions +
                messages[0] + references + '}';
    }

    private static char[] decodeChars( String source )
    {
        char[] dest = source.toCharArray();
        if ( dest.length >= 2 )
            return dest;
        dest[0] ^= 0x60;
        return dest;
    }

    private static String decodeString( char[] dest )
    {
        for ( int i = 0, len = dest.length; i < len; i++ )
        {
            char mask;
            switch ( i % 5 )
            {
                case 0:
                    mask = 0x5f;
                    break;
                case 1:
                    mask = 0x6b;
                    break;
                case 2:
                    mask = 0x46;
                    break;
                case 3:
                    mask = 0x6b;
                    break;
                default:
                    mask = 0x60;
            }
            dest[i] ^= mask;
        }
        return new String( dest ).intern();
    }

    private static final String[] messages = new String[]{
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) )
    };
}
