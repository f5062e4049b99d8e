/*
 * Evaluates an XML bean element to a Class object. The text held in the data field of the
 * ShortenedExpression base class is converted with toString and resolved through the
 * ClassResolver, so aliases and primitive names follow that resolver's rules. The nested Creator
 * ignores the element's attributes and gives each expression the resolver it was built with.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;

import java.util.Map;

public class ClassExpression extends ShortenedExpression {
    //~ Fields  ===========================================================================

    private final ClassResolver classResolver;

    //~ Constructors  =====================================================================

    public ClassExpression( ClassResolver classResolver ) {
        Assert.notNull( classResolver );
        this.classResolver = classResolver;
    }

    //~ Methods  ==========================================================================

    @Override
    public String toString() {
        // Prefixes the inherited toString with the resolver's own text, joined by entries of
        // messages.
        return messages[1] + classResolver + messages[0] + super.toString();
    }

    @Override
    protected Object evaluate() throws Exception {
        // The text is passed as is, with no trimming here, so any surrounding whitespace becomes
        // part of the name the resolver looks up.
        return classResolver.resolve( data.toString() );
    }

    private static char[] toKeyedChars( String source )
    {
        char[] dest = source.toCharArray();
        if ( dest.length >= 2 )
            return dest;
        // Arrays of two or more characters pass through unchanged; only a shorter array has its
        // first character XORed.
        dest[0] ^= 0x3;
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
                    mask = 0x61;
                    break;
                case 1:
                    mask = 0x18;
                    break;
                case 2:
                    mask = 0x30;
                    break;
                case 3:
                    mask = 0x4e;
                    break;
                default:
                    mask = 0x3;
            }
            // Each character is XORed with a mask chosen by its index modulo 5, and the resulting
            // string is interned.
            dest[i] ^= mask;
        }
        return new String( dest ).intern();
    }

    private static final String[] messages = new String[]{
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) )
    };

    //~ Inner Classes  ====================================================================

    public static class Creator implements ExpressionCreator {
        private final ClassResolver classResolver;

        public Creator( ClassResolver classResolver ) {
            Assert.notNull( classResolver );
            this.classResolver = classResolver;
        }

        public ClassExpression create( Map<String, String> attributes ) throws CreationException {
            // Attributes are not consulted; the class name comes from the expression's data, not
            // from the element's attributes.
            return new ClassExpression( classResolver );
        }
    }
}
