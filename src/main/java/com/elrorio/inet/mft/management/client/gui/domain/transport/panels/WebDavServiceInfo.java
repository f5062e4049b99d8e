/*
 * Describes a WebDAV service for a transport list. Its host and port text come from the shared web
 * service configuration in the Registry, not from the descriptor itself. The descriptor's HTTP and
 * HTTPS allowed flags decide which parts appear, and the configuration's enabled flags decide
 * whether each part shows a real address or port or a placeholder. Every Registry read is wrapped
 * so that a failure gives a single space, or no match in validatePort, instead of an exception.
 * validatePort checks a binding against both configured listeners.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.domain.transport.ServiceInfo;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.NetTools;

class WebDavServiceInfo implements ServiceInfo {

    private final EventContext context;
    private final WebDavServiceDescriptor descriptor;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public WebDavServiceInfo(final EventContext context, WebDavServiceDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return strings[5];
    }

    public String getHost2() {

        try {
            // The descriptor only chooses which protocol parts appear; the addresses come from the
            // shared configuration.
            WebServiceDescriptor webServiceDescriptor = (WebServiceDescriptor) (Registry.get(strings[0]));
            WebConfiguration config = webServiceDescriptor.getConfiguration();
            StringBuffer host = new StringBuffer();
            if (descriptor.getHttpAllowed()) {
                host.append(strings[1]);
                // A disabled HTTP listener shows the placeholder entry instead of its address.
                host.append(config.getHttpEnabled() ? config.getHttpAddress() : strings[4]);
            }

            if (descriptor.getHttpsAllowed()) {
                // The separator is written only when the buffer already holds something, so with
                // HTTPS alone the text starts with the HTTPS prefix.
                host.append(host.length() > 0 ? strings[3] : "");
                host.append(strings[2]);
                host.append(config.getHttpsEnabled() ? config.getHttpsAddress() : strings[4]);
            }
            return host.toString();
        } catch (Throwable t) {
            return " ";
        }

    }

    public String getPath() {

        try {
            WebServiceDescriptor webServiceDescriptor = (WebServiceDescriptor) (Registry.get(strings[0]));
            WebConfiguration config = webServiceDescriptor.getConfiguration();
            StringBuffer port = new StringBuffer();
            if (descriptor.getHttpAllowed()) {
                port.append(strings[1]);
                // Built like getHost2 but with ports; e.g. both protocols allowed, HTTP enabled on
                // 8080 and HTTPS disabled gives HTTP prefix, "8080", separator, HTTPS prefix,
                // placeholder.
                port.append(config.getHttpEnabled() ? Integer.toString(config.getHttpPort()) : strings[4]);
            }

            if (descriptor.getHttpsAllowed()) {
                port.append(port.length() > 0 ? strings[3] : "");
                port.append(strings[2]);
                port.append(config.getHttpsEnabled() ? Integer.toString(config.getHttpsPort()) : strings[4]);
            }
            return port.toString();
        } catch (Throwable t) {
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
        // No name ever matches this service.
        return false;
    }

    public boolean validatePort(String host, int port) {
        try {
            WebServiceDescriptor webServiceDescriptor = (WebServiceDescriptor) (Registry.get(strings[0]));
            WebConfiguration config = webServiceDescriptor.getConfiguration();
            // Matches either configured listener, whether or not the descriptor allows that
            // protocol or the configuration enables it.
            return NetTools.sameBinding(host, port, config.getHttpAddress(), config.getHttpPort()) ||
                    NetTools.sameBinding(host, port, config.getHttpsAddress(), config.getHttpsPort());
        } catch (Throwable t) {
            // A failed lookup or cast counts as no match.
            return false;
        }
    }

    private static char[] toXorChars(String s){
        char[] chars = s.toCharArray();
        if(chars.length < 2){
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String xorDecode(char[] toChar){
        final int key[] = {0x66, 0x16, 0x79, 0x69, 0x7d};
        // Char i is XORed with key[i % 5], so position 5 wraps back to key[0] = 0x66.
        for (int i = 0, n=toChar.length; i < n; i++) {
            final char cToChar = toChar[i];
            toChar[i] = (char)(cToChar ^ key[i % key.length]);
        }
        return new String(toChar).intern();
    }
}
