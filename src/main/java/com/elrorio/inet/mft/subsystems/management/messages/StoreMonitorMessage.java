/*
 * Packages a domain name with a DirectoryMonitor for a management Handler, which receives both the
 * message and the ManagementConnection when accept is called. Values pass through Assert.notNull
 * in the two-argument constructor and in each setter. An instance from the no-argument constructor
 * holds null fields until both setters have run, so its getters may return null before then.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreMonitorMessage implements Message<StoreMonitorMessage.Handler> {

    private String domainName;
    private DirectoryMonitor monitor;
    /**
     * Filled at class load by decoding two keys; toString places index 1 before the domain name
     * and index 0 before the monitor.
     */
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

    public StoreMonitorMessage(String domainName, DirectoryMonitor monitor) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public StoreMonitorMessage() {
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

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public void setMonitor(DirectoryMonitor monitor) {
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public String toString() {
        return strings[1] + domainName + '\'' + strings[0] + monitor + '}';
    }

    private static char[] toChars(String key) {
        char[] chars = key.toCharArray();
        // Keys shorter than two characters have their first character XORed with 106, which is
        // also the key decode uses at positions 4, 9, 14 and so on.
        if(chars.length < 2)
            chars[0] = (char)(chars[0] ^ 106);
        return chars;
    }

    private static String decode(char[] encrypted) {
        char[] temp = encrypted;
        for(int index = 0, size = temp.length; index < size; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 106;
            }
            temp[index] = (char) (temp[index] ^ key);
        }
        // intern returns the pooled String instance for equal text, so repeated decodes of the
        // same text yield one shared object.
        return new String(temp).intern();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(StoreMonitorMessage stoMMsg, ManagementConnection conn);
    }
}
