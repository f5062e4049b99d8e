/*
 * Turns a class name from XML into a Class. The name is first looked up in a substitution map of
 * aliases, then resolved either as a primitive type name through ReflectionTools or with
 * Class.forName. Substitutions come from the constructor or from addSubstitution, and all failures
 * surface as ResolvingException.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.ReflectionTools;

import java.util.HashMap;
import java.util.Map;

public class CommonClassResolver implements ClassResolver {
    //~ Static  ===========================================================================

    private static final String prefix;

    static {
        prefix = decodeString( decodeChars( "" ) );
    }

    //~ Fields  ===========================================================================

    private final Map<String, String> substitution;

    //~ Constructors  =====================================================================

    public CommonClassResolver() {
        this( new HashMap<String, String>() );
    }

    public CommonClassResolver( Map<String, String> substitution ) {
        Assert.notNull( substitution );
        // The map is stored, not copied: addSubstitution writes into the caller's map, and the
        // caller's later changes are seen here.
        this.substitution = substitution;
    }

    //~ Methods  ==========================================================================

    public Class resolve( String className ) throws ClassResolver.ResolvingException {
        try {
            String toResolve = getClassName( className );
            // Primitive names are checked first because Class.forName does not load names such as
            // int. For example, resolve("int") yields the primitive int class, while an alias
            // mapped to java.util.ArrayList yields that class.
            return ReflectionTools.isPrimitive( toResolve ) ?
                    ReflectionTools.typeNameToPrimitiveClass( toResolve ) : Class.forName( toResolve );
        } catch ( Exception e ) {
            throw new ResolvingException( e );
        }
    }

    public CommonClassResolver addSubstitution(String from, String to) {
        // A repeated key replaces the earlier target; returning this allows chained calls.
        substitution.put(from, to);
        return this;
    }

    @Override
    public String toString() {
        return prefix + substitution + '}';
    }

    private String getClassName( String className ) {
        String termAlias = substitution.get( className );
        // Substitution goes one level deep: if the target is itself a key, it is not looked up
        // again; names absent from the map pass through unchanged.
        return termAlias != null ? termAlias : className;
    }

    private static char[] decodeChars( String source )
    {
        char[] dest = source.toCharArray();
        if ( dest.length >= 2 )
            return dest;
        dest[0] ^= 0x48;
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
                    mask = 0x24;
                    break;
                case 1:
                    mask = 0x1b;
                    break;
                case 2:
                    mask = 0x5e;
                    break;
                case 3:
                    mask = 0x62;
                    break;
                default:
                    mask = 0x48;
            }
            dest[i] ^= mask;
        }
        return new String( dest ).intern();
    }
}
