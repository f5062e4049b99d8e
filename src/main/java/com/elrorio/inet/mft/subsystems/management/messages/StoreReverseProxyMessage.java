/*
 * Delivers a domain name and a ResourceDescriptor to a management Handler: calling accept invokes
 * the handler's handle with this message and the ManagementConnection. The two-argument
 * constructor and the setters call Assert.notNull on each value before storing it. The no-argument
 * constructor leaves domainName and proxy null until they are set.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class StoreReverseProxyMessage implements Message<StoreReverseProxyMessage.Handler> {

    private String domainName;
    /**
     * Typed as a general ResourceDescriptor; nothing in this class checks which kind of resource
     * it describes.
     */
    private ResourceDescriptor proxy;
    /**
     * Decoded when the class loads; toString uses index 0 as the opening text and index 1 between
     * the domain name and the proxy.
     */
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

    public StoreReverseProxyMessage(String domainName, ResourceDescriptor proxy) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(proxy);
        this.proxy = proxy;
    }

    public StoreReverseProxyMessage() {
    }

    public void accept(Handler handler, ManagementConnection conn) {
        handler.handle(this, conn);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public ResourceDescriptor getProxy() {
        return proxy;
    }

    public void setProxy(ResourceDescriptor proxy) {
        Assert.notNull(proxy);
        this.proxy = proxy;
    }

    public String toString() {
        return strings[0] + domainName + '\'' + strings[1] + proxy + '}';
    }

    private static char[] toChars(String key) {
        char[] chars = key.toCharArray();
        // A key of fewer than two characters has its first character XORed with 4, on top of the
        // key 21 that decode applies at position 0.
        if(chars.length < 2)
            chars[0] = (char)(chars[0] ^ 4);
        return chars;
    }

    private static String decode(char[] encrypted) {
        char[] temp = encrypted;
        for(int index = 0, size = temp.length; index < size; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 4;
            }
            temp[index] = (char) (temp[index] ^ key);
        }
        return new String(temp).intern();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(StoreReverseProxyMessage stoRPMsg, ManagementConnection conn);
    }
}
