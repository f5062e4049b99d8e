/*
 * Carries a non-null LogRecord to LogRecordRequestHandler.handleLogRecordRequest. accept always
 * returns true, and onNotHandled throws RequestNotHandledException when nothing handled the
 * request. toString frames the record with a constant prefix, decoded once at class load, and a
 * closing brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class LogRecordRequest
    implements Request<LogRecordRequestHandler>
{
    private final LogRecord record;

    public LogRecordRequest(LogRecord record)
    {
        Assert.notNull(record);
        this.record = record;
    }

    public boolean accept(LogRecordRequestHandler requestHandler,
                          EventContext eventContext)
        throws RequestException
    {
        requestHandler.handleLogRecordRequest(this, eventContext);
        return true;
    }

    public void onNotHandled()
        throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public LogRecord getRecord()
    {
        return record;
    }

    @Override
    public String toString()
    {
        return strings + record + '}';
    }

    /**
     * Initialised once when the class loads; toKeyChars runs before decodeString, so its extra XOR
     * is applied first.
     */
    private static final String strings = decodeString(toKeyChars(""));

    // Single-character literals get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] = (char)(ac[0] ^ 110);
        return ac;
    }

    // Decodes an encoded literal with a five-byte repeating XOR key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        // Each char is XORed in place with a key picked by its index mod 5; for index 6, 6 % 5 = 1
        // selects key 2.
        for(int j = 0; i > j; j++) {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int l;
            switch(j % 5) {
            // Taken only for indices where j % 5 is 4.
            default:
                l = 110;
                break;

            case 0: // '\0'
                l = 99;
                break;

            case 1: // '\001'
                l = 2;
                break;

            case 2: // '\002'
                l = 37;
                break;

            case 3: // '\003'
                l = 115;
                break;
            }
            ac2[k] = (char)(c ^ l);
        }

        // The decoded string is interned, so equal results share one instance.
        return (new String(ac1)).intern();
    }
}
