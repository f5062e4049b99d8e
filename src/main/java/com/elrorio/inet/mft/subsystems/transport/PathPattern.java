/*
 * Splits an SCP path argument into a directory path and an optional wildcard matcher for names
 * inside it; a null matcher means the path is used as given, with no filtering.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.Wildcard;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.WildcardMatcherFactory;

public class PathPattern {

    public final String path;
    public final Matcher matcher;

    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public static PathPattern fromPattern( String name ) {
        if ( !Wildcard.isWildcard( name ) ) {
            // An empty plain name falls back to the current directory name, so path is never empty
            // here.
            String path = name.length() > 0 ? name : PathTools.currentDirName();
            return new PathPattern( path, null );
        } else {
            char separator = PathTools.separatorCharacter();
            int separatorPos = name.lastIndexOf( separator );
            if ( separatorPos == -1 ) {
                return new PathPattern( PathTools.currentDirName(), new WildcardMatcherFactory.WildcardMatcher( name ) );
            } else if ( separatorPos == 0 ) {
                return new PathPattern( PathTools.emptyPath(), new WildcardMatcherFactory.WildcardMatcher( name.substring( 1 ) ) );
            } else {
                String dir = name.substring( 0, separatorPos );
                String file = name.substring( separatorPos + 1 );
                return new PathPattern( dir, new WildcardMatcherFactory.WildcardMatcher( file ) );
            }
        }
    }


    public PathPattern( String path, Matcher matcher ) {
        this.path = path;
        this.matcher = matcher;
    }

    @Override
    public String toString() {
        return strings[1] + this.path + '\'' + strings[0] + this.matcher + '}';
    }

    // Decodes an obfuscated string constant with a repeating five-character key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        int index = 0;

        for(char[] result = chars; length > index; ++index) {
            result[index] = (char)(result[index] ^ "\\\u0010\u001e\u0046\u0020".charAt(index % 5));
        }

        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            int first = 0;
            chars[first] = (char)(chars[first] ^ 32);
        }

        return chars;
    }
}
