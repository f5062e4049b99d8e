/*
 * Checked exception for input that matched none of the expected token sequences. When built with
 * tokens, paths and names, getMessage assembles a report. It shows the text of the tokens from
 * tokens.next onward, at most as many as the longest expected path holds, then the line and column
 * of tokens.next, then each expected path spelled out through tokenNames. The other constructors
 * carry a plain message, which getMessage returns unchanged. Fragments come from a static table
 * decoded when the class loads.
 */
package com.elrorio.ftcl;

public class TokenException extends Exception {

    protected boolean hasTokens;
    /**
     * Only its next link is read: the report starts there and prints that token's position.
     */
    public Token2 tokens;
    // tokenPaths - each array is a sequence of expected token kinds;
    //              to get the name of a token, look it up in tokenNames
    //              with i[0], i[1] ... i[n]
    public int[][] tokenPaths;
    public String[] tokenNames;

    /**
     * Read from the system property named by entry 0, with "\n" as the fallback. The static table
     * is ready by then, because class initialisation finishes before any instance is built.
     */
    protected String lineSeparator = System.getProperty(strings[0], "\n");
    private static final String[] strings = {
                decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
        decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
        decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
        decode(toKeyChars(""))
    };

    public TokenException(Token2 tokens, int[][] tokenPaths, String[] tokenNames) {
        super("");

        hasTokens = true;
        this.tokens = tokens;
        this.tokenPaths = tokenPaths;
        this.tokenNames = tokenNames;
    }

    /**
     * With hasTokens false, getMessage returns the superclass message, which is null here because
     * none is given.
     */
    public TokenException() {
        hasTokens = false;
    }

    public TokenException(String msg) {
        super(msg);

        hasTokens = false;
    }

    public String getMessage() {
        if (!hasTokens) {
            return super.getMessage();
        }

        String s2 = "";
        // ii ends as the length of the longest path and limits how many encountered tokens are
        // shown; for the paths {3, 5} and {7} it is 2.
        int ii = 0;
        for (int i = 0; i < tokenPaths.length; i++) {
            if (ii < tokenPaths[i].length) 
                ii = tokenPaths[i].length;

            for (int i2 = 0; i2 < tokenPaths[i].length; i2++)
                s2 = s2 + tokenNames[tokenPaths[i][i2]] + " ";
            // Kind 0 is treated as the end marker, here and in the token loop below; a path that
            // ends in any other kind gets entry 17 appended.
            if (tokenPaths[i][tokenPaths[i].length - 1] != 0)
                s2 = s2 + strings[17];
            
            s2 = s2 + lineSeparator + strings[13];
        }

        String s3 = strings[11];
        // Stopping at a kind-0 token prints tokenNames[0] and ends the loop, so the walk never
        // follows the chain past it.
        Token2 t2 = tokens.next;
        for(int i3 = 0; i3 < ii; i3++) {
        	
            if (i3 != 0)
                s3 = s3 + " ";
            if (t2.kind == 0) {
                s3 = s3 + tokenNames[0];
                break;
            }
            s3 = s3 + escape(t2.image);
           
            t2 = t2.next;
        }
        s3 = s3 + strings[12] + tokens.next.beginLine + strings[16] + tokens.next.beginColumn;
        
        s3 = s3 + "" + lineSeparator;
        
        // The heading is entry 15 when exactly one path is expected and entry 14 otherwise.
        if (tokenPaths.length == 1) {
            s3 = s3 + strings[15] + lineSeparator + strings[13];
        } else {
            s3 = s3 + strings[14] + lineSeparator + strings[13];
        }
        
        return s3 + s2;
    }

    /**
     * Same mapping as ParseError.escape but with different table entries. The default branch again
     * runs only for characters no case names, and as an instance method this one can be
     * overridden.
     */
    protected String escape(String s)
    {
        int i = 0;
        StringBuffer stringbuffer = new StringBuffer();
        do
        {
            if(i >= s.length())
                break;
            switch(s.charAt(i))
            {
            case 39: // '\''
                stringbuffer.append(strings[3]);
                break;

            default:
                char ch;
                if((ch = s.charAt(i)) < ' ' || ch > '~')
                {
                    String s1 = (new StringBuffer(strings[9])).append(Integer.toString(ch, 16)).toString();
                    stringbuffer.append((new StringBuffer(strings[2])).append(s1.substring(s1.length() - 4, s1.length())).toString());
                    break;
                }
                stringbuffer.append(ch);
                break;

            case 10: // '\n'
                stringbuffer.append(strings[1]);
                break;

            case 8: // '\b'
                stringbuffer.append(strings[5]);
                break;

            case 9: // '\t'
                stringbuffer.append(strings[7]);
                break;

            case 12: // '\f'
                stringbuffer.append(strings[10]);
                break;

            case 34: // '"'
                stringbuffer.append(strings[6]);
                break;

            case 13: // '\r'
                stringbuffer.append(strings[8]);
                break;

            case 92: // '\\'
                stringbuffer.append(strings[4]);
                break;

            case 0: // '\0' is dropped
                break;
            }
            i++;
        } while(true);
        return stringbuffer.toString();
    }

    /**
     * A lone character is XORed with 0x1c; longer input passes through unchanged.
     */
    private static char[] toKeyChars(String s)
    {
       char chars[] = s.toCharArray();
       if(chars.length < 2)
          chars[0] = (char)(chars[0] ^ 0x1c);
       return chars;
    }
    /**
     * Position keys cycle through '1', '0', 28, 23 and 28 by index modulo 5, and the result is
     * interned.
     */
    private static String decode(char carray[])
    {
       for(int i = 0; i < carray.length; i++)
       {
          char c = carray[i];
          int pow;
          switch(i % 5)
          {
          case 0: 
             pow = '1';
             break;

          case 1: 
             pow = '0';
             break;

          case 2: 
             pow = 28;
             break;

          case 3: 
             pow = 23;
             break;

          default:
             pow = 28;
             break;
          }
          carray[i] = (char)(c ^ pow);
       }

       return (new String(carray)).intern();
    }
}
