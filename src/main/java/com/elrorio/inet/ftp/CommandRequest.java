/*
 * Models a command request identified by a non-null key within a non-null Credentials2 session,
 * sent through the Request mechanism to an FtpRequestHandler. The response field is public and
 * mutable, so any code holding the request can set it after construction. toString joins session,
 * key and response with string constants that are decoded once when the class loads.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.handler.Credentials2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class CommandRequest implements Request<FtpRequestHandler> {

    public final Credentials2 session;
    public final String key;
    /**
     * The constructor leaves this null, and toString prints it unchanged, so an unset response
     * shows as null.
     */
    public TransferTask response;

    public CommandRequest(Credentials2 session, String key) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(key);
        this.key = key;
    }

    /**
     * Hands itself and the context directly to the handler and reports success every time, so a
     * DataConnectionException thrown by handle reaches the caller unchanged.
     */
    public boolean accept(FtpRequestHandler handler, EventContext context) throws DataConnectionException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        // An unhandled request always ends as a RequestException that carries this request.
        throw new RequestException(this);
    }

    @Override
    public String toString() {
        // super.toString() is Object's class-name-and-hash form, so two requests with equal fields
        // still print differently.
        return strings[1] + this.session + strings[3] + this.key + '\'' + strings[2] + this.response + strings[0] + super.toString();
    }

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String in) {
        char[] array = in.toCharArray();
        // Only a one-character input is altered, by XORing its single character with a fixed mask;
        // longer strings are returned unchanged.
        if (array.length < 2) {
            array[0] ^= (char)0x40;
        }
        return array;
    }

    // Decodes the XOR-masked string constants.
    private static String decodeString(char[] in) {
        final int len = in.length;
        for (int ix = 0;len > ix;++ix) {
            // The key repeats every five characters and is picked by index modulo 5; for example,
            // index 7 gives 7 % 5 = 2 and uses 81. The array is changed in place before it is
            // turned into an interned String.
            in[ix] = (char)(in[ix] ^ (ix % 5 == 0?57:
                                      ix % 5 == 1?12:
                                      ix % 5 == 2?81:
                                      ix % 5 == 3?2:64));
        }
        return (new String(in)).intern();
    }
}
