package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupUpdatedEvent extends AbstractDomainEvent {

    private final Group group;

    public interface Handler extends EventHandler {
        /**
         * Updating Group
         *
         * @param event Group change event
         */
        void handle(GroupUpdatedEvent event);
    }

    /**
     * Instantiates a new Group updated event.
     *
     * @param context event context
     * @param group   the group
     */
    public GroupUpdatedEvent(EventContext context, Group group) {
        super(context);
        Assert.notNull(group);
        this.group = group;
    }

    /**
     * Gets the group.
     *
     * @return the group
     */
    public Group getGroup() {
        return group;
    }

    public String getGroupName() {
        return group.getName();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static final String helpResource = decodeString(toXorChars(""));

    public static Resources getHelp() {
        return new Resources(helpResource);
    }

    // strings shorter than two characters get an extra XOR on their first character
    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (2 > chars.length) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        int xorIdx = 0;
        for (int i = 0, len = chars.length; len > i; ++i) {
            switch (i % 5) {
                case 0:
                    xorIdx = 126;
                    break;
                case 1:
                    xorIdx = 41;
                    break;
                case 2:
                    xorIdx = 55;
                    break;
                case 3:
                    xorIdx = 95;
                    break;
                default:
                    xorIdx = 76;
            }
            chars[i] = (char) (chars[i] ^ xorIdx);
        }
        return new String(chars).intern();
    }
}
