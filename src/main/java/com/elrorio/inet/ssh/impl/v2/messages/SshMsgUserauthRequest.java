/*
 * Abstract base for user authentication requests, holding username, service and method as bytes
 * with String views decoded through StringTools using strings[0]. Subclasses pass in their method
 * bytes and add their own fields. getName and getParametersString come from the static strings
 * table. accept dispatches every subclass to the one Handler.handle(SshMsgUserauthRequest) method,
 * so handlers tell the kinds apart themselves.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * User authentication request message.
 */
public abstract class SshMsgUserauthRequest extends SshMsg {

    private final byte[] username;
    private final byte[] service;
    private final byte[] method;
    /**
     * Entry 0 is the name given to StringTools.decode, entry 5 is returned by getName, and entries
     * 1 to 4 are pieces of getParametersString.
     */
    private static final String[] strings = new String[]{
            unmask(mask("")), unmask(mask("")), unmask(mask("")), unmask(mask("")), unmask(mask("")),
            unmask(mask(""))
    };

    /**
     * Protected, so only subclasses create requests. Each supplies a fixed METHOD array as the
     * last argument, and all three arrays must be non-null.
     */
    protected SshMsgUserauthRequest(ConnectionContext2 session, byte[] username, byte[] service, byte[] method) {
        super(session);

        Assert.notNull(username);
        this.username = username;
        Assert.notNull(service);
        this.service = service;
        Assert.notNull(method);
        this.method = method;
    }

    public byte[] getUsername() {
        return username;
    }

    public String getUsernameString() {
        return StringTools.decode(username, strings[0]);
    }

    public byte[] getService() {
        return service;
    }

    public String getServiceString() {
        return StringTools.decode(service, strings[0]);
    }

    
    public byte[] getMethod() {
        return method;
    }

    /**
     * Decodes the method bytes each call, so for a subclass it reflects that subclass's METHOD
     * constant.
     */
    public String getMethodString(){
        return StringTools.decode(method, strings[0]);
    }
    
    @Override
    public String getName() {
        return strings[5];
    }

    @Override
    public String getParametersString() {
        // Subclasses call this first and append their own pieces, so changes here alter every
        // request type's output.
        return strings[1]+id+ strings[4]+getUsernameString()+ strings[2]+getServiceString()+ strings[3]+getMethodString();
    }
    
    /**
     * Unchecked cast to Handler. Since subclasses inherit this, a handler for any request kind
     * receives the base type.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);        
    }

    private static char[] mask(String string) {
        char[] values = string.toCharArray();
        if (values.length < 2) {
            values[0] ^= 0x0a;
        }
        return values;
    }

    /**
     * XORs each char with the key at its index modulo 5 from five fixed values and interns the
     * String.
     */
    private static String unmask(char[] values) {
        int i = 0;
        int length = values.length;
        while (i < length) {
            values[i] ^= ((i % 5 == 0) ? 0x08 : (i % 5 == 1) ? 0x73 : (i % 5 == 2) ? 0x07 : (i % 5 == 3) ? 0x3f : 0x0a);
            i++;
        }
        return new String(values).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SshMsgUserauthRequest msg);
    }
}
