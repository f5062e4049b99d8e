/*
 * Unchecked parse failure, an Error so callers need not declare it, that carries a message and a
 * kind code. The formatting constructor builds the message from the line, the column, the
 * offending character or a special marker, and the current token. It runs the character and the
 * token through escape, so control and non-ASCII characters appear as printable sequences. Message
 * fragments come from a static table decoded when the class loads.
 */
package com.elrorio.ftcl;

public class ParseError extends Error {
    static final int KIND_NONE = 0;
    static final int KIND_SPACE = 1;
    static final int KIND_QUOTE = 2;
    static final int KIND_ESCAPE = 3;

    /**
     * Set from the constructors that take a kind; the no-argument constructor leaves it at 0, the
     * value of KIND_NONE.
     */
    int kind;
    private static final String[] strings = {
                decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
                decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
                decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
                decode(toKeyChars(""))
    };

    /**
     * Java matches case labels whatever their order, so the default branch, though written second,
     * runs only for characters that no other case names. '\0' lies below ' ', yet its own case
     * drops it rather than writing a hex escape.
     */
    protected static final String escape(String s)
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
                stringbuffer.append(strings[7]);
                break;

            default:
                char ch;
                if((ch = s.charAt(i)) < ' ' || ch > '~')
                {
                    // For characters outside ' ' to '~', entry 8 is put before the hexadecimal
                    // code and only the last four characters are kept, all after entry 1; for 'é'
                    // the hex part is "e9".
                    String s1 = strings[8] + Integer.toString(ch, 16);
                    stringbuffer.append((new StringBuffer(strings[1])).append(s1.substring(s1.length() - 4, s1.length())).toString());
                    break;
                }
                stringbuffer.append(ch);
                break;

            case 10: // '\n'
                stringbuffer.append(strings[5]);
                break;

            case 8: // '\b'
                stringbuffer.append(strings[2]);
                break;

            case 9: // '\t'
                stringbuffer.append(strings[9]);
                break;

            case 12: // '\f'
                stringbuffer.append(strings[6]);
                break;

            case 34: // '"'
                stringbuffer.append(strings[4]);
                break;

            case 13: // '\r'
                stringbuffer.append(strings[0]);
                break;

            case 92: // '\\'
                stringbuffer.append(strings[3]);
                break;

            case 0: // '\0' is dropped
                break;
            }
            i++;
        } while(true);
        return stringbuffer.toString();
    }

    /**
     * Joins the line, then the column, then either entry 15 when special is true or the escaped
     * character followed by its numeric code (for 'x', "x" then 120), and last the escaped token.
     */
    protected static String formatMessage(boolean special, int pos, int line, int col, String tok, char c)
    {
        return strings[10] + line + strings[14] + col + strings[16] + (special ? strings[15] : (new StringBuffer("")).append(escape(String.valueOf(c))).append("").append(strings[12]).append((int)c).append(strings[11]).toString()) + strings[13] + escape(tok) + "";
    }

    public String getMessage(){
        return super.getMessage();
    }

    public ParseError() {}

    public ParseError(String message, int kind) {
        super(message);
        this.kind = kind;
    }

    /**
     * The message is formatted inside the this() call, because that call must be the first
     * statement; the kind is stored by the delegated constructor.
     */
    public ParseError(boolean special, int pos, int line, int col, String tok, char c, int kind)
    {
        this(formatMessage(special, pos, line, col, tok, c), kind);
    }

    /**
     * Same scheme as in FileTransferAgentTask, here XORing a lone character with 3.
     */
    private static char[] toKeyChars(String s)
    {
       char chars[] = s.toCharArray();
       if(chars.length < 2)
          chars[0] = (char)(chars[0] ^ 3);
       return chars;
    }
    /**
     * Position keys cycle through 36, 14, 46, 49 and 3 by index modulo 5, and the result is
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
             pow = 36;
             break;

          case 1: 
             pow = 14;
             break;

          case 2: 
             pow = 46;
             break;

          case 3: 
             pow = 49;
             break;

          default:
             pow = 3;
             break;
          }
          carray[i] = (char)(c ^ pow);
       }

       return (new String(carray)).intern();
    }

}
