/*
 * Carries a domain name and a Group to a Handler: accept passes this message and the management
 * connection straight to the handler's handle method, so the handler decides what to do with them.
 * The two-argument constructor and both setters run Assert.notNull before storing, while the
 * no-argument constructor leaves both fields null until the setters are called.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;

public class StoreGroupMessage implements Message<StoreGroupMessage.Handler> {

    private String domainName;
    private Group group;
    /**
     * Decoded once when the class loads; toString uses index 1 first and index 0 between the
     * domain name and the group.
     */
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

    public StoreGroupMessage(String domainName, Group group) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(group);
        this.group = group;
    }

    public StoreGroupMessage() {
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

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
    }

    public String toString() {
        return strings[1] + domainName + '\'' + strings[0] + group + '}';
    }

    private static char[] toChars(String key) {
        char[] chars = key.toCharArray();
        // A key shorter than two characters gets its first character XORed with 107 before decode
        // runs.
        if(chars.length < 2)
            chars[0] = (char)(chars[0] ^ 107);
        return chars;
    }

    private static String decode(char[] encrypted) {
        char[] temp = encrypted;
        for(int index = 0, size = temp.length; index < size; index++) {
            int key;
            // Keys repeat every five positions, so position 7 gives 7 % 5 = 2 and key 41; decode
            // writes the result back into the array it was given.
            switch (index % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 107;
            }
            temp[index] = (char) (temp[index] ^ key);
        }
        return new String(temp).intern();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(StoreGroupMessage stoGMsg, ManagementConnection conn);
    }
}
