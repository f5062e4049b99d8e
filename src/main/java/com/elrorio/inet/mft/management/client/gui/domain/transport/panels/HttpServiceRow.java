/*
 * A ServiceInfo row for an HttpServiceDescriptor. Its address and port are not held by the
 * descriptor itself. They come from the shared WebConfiguration, which is looked up in Registry
 * under messages[0] on every call. The descriptor's flags only choose which of HTTP and HTTPS are
 * listed. The host and path columns are built part by part, one part per allowed protocol. Any
 * failure during the lookup or formatting gives a single space, or false in validatePort.
 * validateName never matches, so these rows take no part in key-alias checks.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.domain.transport.ServiceInfo;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.NetTools;

class HttpServiceRow implements ServiceInfo {

    private final EventContext eventContext;
    private final HttpServiceDescriptor descriptor;
    /**
     * Entry 0 is the registry key, 1 the separator between parts, 2 and 3 the HTTP and HTTPS
     * labels, 4 the text shown when a protocol is disabled in the web configuration, and 5 the row
     * name.
     */
    private static final String[] messages = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))};

    /**
     * Both the context and the descriptor must be non-null.
     */
    public HttpServiceRow(EventContext context, HttpServiceDescriptor httpServiceDescriptor) {
        super();
        Assert.notNull(context);
        eventContext = context;
        Assert.notNull(httpServiceDescriptor);
        descriptor = httpServiceDescriptor;
    }

    public String getName() {
        return messages[5];
    }

    /**
     * With both protocols allowed, HTTP enabled and HTTPS disabled, the result is messages[2] +
     * HTTP address + messages[1] + messages[3] + messages[4]; with neither allowed, it is an empty
     * string.
     */
    public String getHost2() {
        try {
            WebConfiguration web =
                    ((WebServiceDescriptor) Registry.get(messages[0])).getConfiguration();
            StringBuffer buffer = new StringBuffer();

            if (descriptor.getHttpAllowed()) {
                buffer.append(messages[2]).append(web.getHttpEnabled() ?
                        web.getHttpAddress() : messages[4]);
            }

            if (descriptor.getHttpsAllowed()) {
                // The separator is added only when an HTTP part already exists, so a row with
                // HTTPS alone has no leading separator.
                buffer.append(buffer.length() > 0 ? messages[1] : "");
                buffer.append(messages[3]).append(web.getHttpsEnabled() ?
                        web.getHttpsAddress() : messages[4]);
            }

            return buffer.toString();
        } catch (Throwable t) {
            return " ";
        }
    }

    /**
     * Same layout as getHost2, but with the configured ports written as decimal strings, for
     * example 8443 becomes "8443".
     */
    public String getPath() {
        try {
            WebConfiguration web =
                    ((WebServiceDescriptor) Registry.get(messages[0])).getConfiguration();
            StringBuffer buffer = new StringBuffer();

            if (descriptor.getHttpAllowed()) {
                buffer.append(messages[2]).append(web.getHttpEnabled() ?
                        Integer.toString(web.getHttpPort()) :
                        messages[4]);
            }

            if (descriptor.getHttpsAllowed()) {
                buffer.append(buffer.length() > 0 ? messages[1] : "");
                buffer.append(messages[3]).append(web.getHttpsEnabled() ?
                        Integer.toString(web.getHttpsPort()) :
                        messages[4]);
            }

            return buffer.toString();
        } catch (Throwable t) {
            // As in getHost2, any failure gives a single space.
            return " ";
        }
    }

    public String getDescription() {
        return "";
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean validateName(String name) {
        return false;
    }

    /**
     * Checks the given binding against both the HTTP and the HTTPS address and port of the web
     * configuration, whatever the descriptor's allowed flags or the configuration's enabled flags
     * say; a match on either one gives true.
     */
    public boolean validatePort(String host, int port) {
        try {
            WebConfiguration web =
                    ((WebServiceDescriptor) Registry.get(messages[0])).getConfiguration();

            return NetTools.sameBinding(host,
                    port,
                    web.getHttpAddress(),
                    web.getHttpPort()) ||
                    NetTools.sameBinding(host,
                            port,
                            web.getHttpsAddress(),
                            web.getHttpsPort());
        } catch (Throwable t) {
            // If the configuration cannot be read, no binding is reported.
            return false;
        }
    }

    // Strings are stored masked and unmasked at class load.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x34;
        }

        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index modulo five, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
