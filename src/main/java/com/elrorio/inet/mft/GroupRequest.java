/*
 * Final request that looks up a Group by name through a FilterRequestHandler. The handler receives
 * the request and may fill it with setGroup, which rejects null. Unlike the other requests here,
 * accept returns the handler's own boolean result rather than a fixed true. getGroup returns null
 * until a group is set.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public final class GroupRequest implements Request<FilterRequestHandler> {
    
    private final String name;
    private Group group;

    /**
     * The name is stored without any check, so null is accepted here.
     */
    public GroupRequest(String name) {
        this.name = name;
    }

    public boolean accept(FilterRequestHandler handler, EventContext context) throws Request.RequestException {
        // Passes the handler's boolean straight back to the caller.
        return handler.handleFilterRequest(this, context);
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
    }

    @Override
    public String toString() {
        // Format: first label, name, single quote, second label, group, closing brace.
        return decodedStrings[0] + name + '\'' + decodedStrings[1] + group + '}';
    }

    private static final String[] decodedStrings = {
        decodeChars(toCharKey("")),
        decodeChars(toCharKey(""))
    };

    private static char[] toCharKey(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 
                        34;
        }
        return ca;
    }

    private static String decodeChars(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) {
            // The XOR key by index modulo 5 is 34, 18, 30, 59, 34.
            a[i] = (char) (
                    a[i] ^ 
                            ((i % 5) == 0 ? 
                                    34 : 
                        (i % 5) == 1 ? 
                                    18 : 
                        (i % 5) == 2 ? 
                                    30 : 
                        (i % 5) == 3 ? 
                                    59 : 
                                    34));
        }

        return new String(a).intern();
    }
}
