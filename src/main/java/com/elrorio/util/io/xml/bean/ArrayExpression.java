/*
 * Builds a Java array from an XML bean element. The element's attributes give an optional
 * reference id, the element type name and an optional length, and values added with withParameter
 * become the elements in the order they were added. Evaluation resolves the type through the
 * ClassResolver and fills the array. It then hands the array to the expression below this one on
 * the Context stack as that expression's parameter, and records it in the Context under its id.
 * The result is cached, so evaluating again returns the same array without passing it on again.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class ArrayExpression implements Expression {
    //~ Fields  ===========================================================================

    private final String id;
    private final String targetClass;
    private final String length;
    private final ClassResolver classResolver;
    /**
     * Kept in insertion order; entry i becomes element i of the array.
     */
    private final List<Object> parameters;

    private Object result;
    /**
     * Set only after the whole evaluation succeeds, so a failed attempt is tried again on the next
     * call.
     */
    private boolean evaluated;

    //~ Constructors  =====================================================================

    public ArrayExpression( String id, String targetClass, String length, ClassResolver classResolver ) {
        this.id = id;
        this.targetClass = targetClass;
        this.length = length;
        Assert.notNull( classResolver );
        this.classResolver = classResolver;
        parameters = CollectionTools.<Object>newLinkedList();
    }

    //~ Methods  ==========================================================================

    public ArrayExpression withParameter( Object parameter ) {
        parameters.add( parameter );
        return this;
    }

    public ArrayExpression withData( String data ) {
        // Text content is ignored; elements come only from parameters.
        return this;
    }

    public Object evaluate( Context context ) throws Expression.EvaluationException {
        // Returning the cached array here keeps a second call from adding it to the enclosing
        // expression twice.
        if (evaluated) {
            return result;
        }
        try {
            result = evaluate( getTargetClass() );
            // The enclosing expression receives the array before it is stored by id, and both get
            // the same instance.
            context.peekPrevios( this ).withParameter( result );
            storeReference( result, context );
            evaluated = true;
            return result;
        } catch ( Exception e ) {
            // Any failure is wrapped in EvaluationException, whether it comes from resolving the
            // type, parsing the length or setting an element.
            throw new EvaluationException( e );
        }
    }

    @Override
    public String toString() {
        return messages[1] + id + '\'' + messages[6] + targetClass +
                '\'' + messages[5] + length + '\'' + messages[2] + classResolver +
                messages[3] + parameters + messages[0] + result +
                messages[4] + evaluated + '}';
    }

    private Class getTargetClass() throws Exception {
        return classResolver.resolve( targetClass );
    }

    private Object evaluate( Class arrayElementType ) throws Exception {
        boolean shortened = ShortenedExpression.shortened;
        // With a primitive class, Array.newInstance gives a primitive array and Array.set unboxes
        // each parameter, so an Integer fills an int[] slot. A parameter of an unfit type throws
        // IllegalArgumentException.
        Object array = Array.newInstance( arrayElementType, getLength() );
        for ( int i = 0, size = parameters.size(); i < size; i++ ) {
            Array.set( array, i, parameters.get( i ) );
            if ( shortened )
                break;
        }
        return array;
    }

    private int getLength() {
        // An explicit length wins over the parameter count. Length "3" with two parameters gives
        // three slots, the last left at its default. Length "1" with two parameters makes setting
        // index 1 throw, and a non-numeric length throws NumberFormatException; evaluate wraps
        // both.
        return StringTools.isValidString( length ) ? new Integer( length ) : parameters.size();
    }

    private void storeReference( Object result, Context context ) {
        // Arrays whose id fails the check are not stored, so only identified arrays can later be
        // looked up through the Context.
        if ( StringTools.isValidString( id ) ) {
            context.put( id, result );
        }
    }

    private static char[] decodeChars( String source )
    {
        char[] dest = source.toCharArray();
        if ( dest.length >= 2 )
            return dest;
        dest[0] ^= 0x79;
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
                    mask = 0x36;
                    break;
                case 2:
                    mask = 0x1d;
                    break;
                case 3:
                    mask = 0x61;
                    break;
                default:
                    mask = 0x79;
            }
            // The mask cycles with the index modulo 5, so characters 0 and 5 use the same mask;
            // the result is interned.
            dest[i] ^= mask;
        }
        return new String( dest ).intern();
    }

    private static final String[] messages = new String[]{
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) )
    };

    //~ Inner Classes  ====================================================================

    public static class Creator implements ExpressionCreator {
        private final ClassResolver classResolver;

        public Creator( ClassResolver classResolver ) {
            Assert.notNull( classResolver );
            this.classResolver = classResolver;
        }

        public ArrayExpression create( Map<String, String> attributes ) throws CreationException {
            // Reads three attributes by the keys in this nested class's own messages array, which
            // is separate from the outer one; a missing attribute passes null for that argument.
            return new ArrayExpression( attributes.get( messages[2] ), attributes.get( messages[1] ), attributes.get( messages[0] ), classResolver );
        }

        private static final String[] messages = new String[]{
                decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ),
                decodeString( decodeChars( "" ) )
        };

        private static char[] decodeChars( String source )
        {
            char[] dest = source.toCharArray();
            if ( dest.length >= 2 )
                return dest;
            dest[0] ^= 0x66;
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
                        mask = 0x2f;
                        break;
                    case 1:
                        mask = 0x5d;
                        break;
                    case 2:
                        mask = 0x49;
                        break;
                    case 3:
                        mask = 0x50;
                        break;
                    default:
                        mask = 0x66;
                }
                dest[i] ^= mask;
            }
            return new String( dest ).intern();
        }
    }
}
