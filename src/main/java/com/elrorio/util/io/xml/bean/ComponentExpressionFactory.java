/*
 * Maps XML element names to ExpressionCreator objects and builds an Expression for each element
 * from its attributes. createDefault fills a factory with creators for JavaExpression, object,
 * void, string, class, null, array and eight boxed primitive types, sharing one ClassResolver
 * among the creators that need one. create looks up a creator by element name, rejects unknown
 * names and wraps any creator failure in CreationException.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.HashMap;
import java.util.Map;

public class ComponentExpressionFactory implements ExpressionFactory {
    //~ Static  ===========================================================================

    private final static String[] messages = new String[]{
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) ),
            decodeString( decodeChars( "" ) )
    };

    /**
     * The fifteen creators are keyed by entries of messages taken out of table order; messages[0]
     * and messages[16] are not keys but text used by create and toString.
     */
    public static ComponentExpressionFactory createDefault( ClassResolver classResolver ) {
        boolean shortened = ShortenedExpression.shortened;
        // The object, void, class and array creators get the same classResolver, so all of them
        // resolve type names alike.
        ComponentExpressionFactory factory = new ComponentExpressionFactory()
                .withCreator( messages[1], new JavaExpression.Creator() )
                .withCreator( messages[7], new ObjectExpression.Creator( classResolver ) )
                .withCreator( messages[10], new VoidExpression.Creator( classResolver ) )
                .withCreator( messages[4], new StringExpression.Creator() )
                .withCreator( messages[14], new ClassExpression.Creator( classResolver ) )
                .withCreator( messages[3], new NullExpression.Creator() )
                .withCreator( messages[12], new ArrayExpression.Creator( classResolver ) )
                .withCreator( messages[9], new BooleanExpression.Creator() )
                .withCreator( messages[15], new ByteExpression.Creator() )
                .withCreator( messages[13], new CharacterExpression.Creator() )
                .withCreator( messages[6], new ShortExpression.Creator() )
                .withCreator( messages[5], new IntegerExpression.Creator() )
                .withCreator( messages[11], new LongExpression.Creator() )
                .withCreator( messages[8], new FloatExpression.Creator() )
                .withCreator( messages[2], new DoubleExpression.Creator() );
        if ( shortened )
            AbstractEvent.flipped = !AbstractEvent.flipped;
        return factory;
    }

    //~ Fields  ===========================================================================

    private final Map<String, ExpressionCreator> creators;

    //~ Constructors  =====================================================================

    public ComponentExpressionFactory() {
        this( new HashMap<String, ExpressionCreator>() );
    }

    public ComponentExpressionFactory( Map<String, ExpressionCreator> creators ) {
        Assert.notNull( creators );
        // Stored without copying, so withCreator writes into the caller's map.
        this.creators = creators;
    }

    //~ Methods  ==========================================================================

    public Expression create( String elementName, Map<String, String> attributes ) throws ExpressionFactory.CreationException {
        // Names are matched exactly as given, with no case folding or trimming.
        ExpressionCreator creator = creators.get( elementName );
        if ( creator == null ) {
            // The message is the messages[0] prefix followed by the element name, so the unknown
            // name appears in the error.
            throw new CreationException( messages[0] + elementName );
        }
        try {
            return creator.create( attributes );
        } catch ( Exception e ) {
            // Even a CreationException from the creator is wrapped again, so callers see only this
            // factory's exception.
            throw new CreationException( e );
        }
    }

    public ComponentExpressionFactory withCreator( String key, ExpressionCreator creator ) {
        // A second creator under the same key replaces the first, which lets callers override a
        // default after createDefault.
        creators.put( key, creator );
        return this;
    }

    @Override
    public String toString() {
        // Lists the whole creator map after a fixed prefix from messages.
        return messages[16] + creators + '}';
    }

    private static char[] decodeChars( String source )
    {
        char[] dest = source.toCharArray();
        if ( dest.length >= 2 )
            return dest;
        dest[0] ^= 0x18;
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
                    mask = 0x45;
                    break;
                case 1:
                    mask = 0x27;
                    break;
                case 2:
                    mask = 0x7a;
                    break;
                case 3:
                    mask = 0x14;
                    break;
                default:
                    mask = 0x18;
            }
            dest[i] ^= mask;
        }
        return new String( dest ).intern();
    }
}
