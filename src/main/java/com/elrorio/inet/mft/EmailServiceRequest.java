/*
 * Carries an EmailServiceConfiguration and a Properties object, both required non-null, to an
 * EmailServiceRequestHandler through handleConfigurationUpdate. accept returns true once the
 * handler call returns and lets a RequestException from it propagate, while onNotHandled throws
 * RequestNotHandledException. Both fields are final and hold the references passed in.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Properties;

public class EmailServiceRequest implements Request<EmailServiceRequestHandler> {
    
    private final EmailServiceConfiguration configuration;
    /**
     * Held by reference, so changes the caller or handler makes to this Properties object are seen
     * through getProperties.
     */
    private final Properties properties;

    public EmailServiceRequest(EmailServiceConfiguration configuration, Properties properties) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public boolean accept(EmailServiceRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handleConfigurationUpdate(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        // Uses the second decoded label before the configuration and the first before the
        // properties, the reverse of their array order.
        return decodedStrings[1] + configuration + decodedStrings[0] + properties + '}';
    }

    /**
     * Built once during class initialization; each entry passes through toCharKey and then
     * decodeChars.
     */
    private static final String[] decodedStrings = {
        decodeChars(toCharKey("")),
        decodeChars(toCharKey(""))
    };

    private static char[] toCharKey(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 
                        59;
        }
        return ca;
    }

    private static String decodeChars(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) {
            // The XOR key cycles over 101, 48, 18, 126 and 59 by index modulo 5; the decoded
            // String is interned, so repeated values share one instance.
            a[i] = (char) (
                    a[i] ^ 
                            ((i % 5) == 0 ? 
                                    101 : 
                        (i % 5) == 1 ? 
                                    48 : 
                        (i % 5) == 2 ? 
                                    18 : 
                        (i % 5) == 3 ? 
                                    126 : 
                                    59));
        }

        return new String(a).intern();
    }
}
