/*
 * Request that a DirectoryMonitorsRequestHandler receives through handle and can fill by calling
 * setMonitors with a non-null array; getMonitors returns null until that happens. Its accept
 * declares no checked exception, returns true once the handler returns, and onNotHandled throws
 * RequestNotHandledException carrying the request.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DirectoryMonitorsRequest implements Request<DirectoryMonitorsRequestHandler> {

    /**
     * Null until setMonitors runs; the setter rejects null, so once set it stays non-null. The
     * array reference is stored as given, not copied.
     */
    private DirectoryMonitor[] monitors;

    public boolean accept(DirectoryMonitorsRequestHandler handler, EventContext context) {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    @Override
    public String toString() {
        // The label, then the array as rendered by ArrayTools.toString, then a closing brace.
        return label + ArrayTools.toString(monitors) + '}';
    }

    private static final String label = decodeChars(toCharKey(""));

    private static char[] toCharKey(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 
                        26;
        }
        return ca;
    }

    private static String decodeChars(char[] a) {
        // XORs each char in place with one of five key values chosen by index modulo 5, e.g. index
        // 7 gives 7 % 5 = 2 and uses 121; the result is interned.
        for (int i = 0, l = a.length; i < l; i++) {
            a[i] = (char) (
                    a[i] ^ 
                            ((i % 5) == 0 ? 
                                    20 : 
                        (i % 5) == 1 ? 
                                    117 : 
                        (i % 5) == 2 ? 
                                    121 : 
                        (i % 5) == 3 ? 
                                    7 : 
                                    26));
        }

        return new String(a).intern();
    }
}
