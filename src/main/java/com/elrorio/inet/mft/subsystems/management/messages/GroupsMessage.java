/*
 * Wraps an array of Group objects as a management message and routes it to a typed handler.
 * Receiving code calls accept, which calls back the handler's handle overload for this type, so
 * the handler gets the concrete message without a cast.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class GroupsMessage implements Message<GroupsMessage.Handler> {

    /**
     * Null after the no-argument constructor until setGroups runs; the constructor and the setter
     * both reject null.
     */
    private Group[] groups;
    private static final String TEXT = decode(toChars(""));

    public GroupsMessage(Group[] groups) {
        Assert.notNull(groups);
        this.groups = groups;
    }

    public GroupsMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        Assert.notNull(groups);
        this.groups = groups;
    }

    @Override
    public String toString() {
        // ArrayTools.toString renders the array between the label and the closing brace; a message
        // built with the no-argument constructor passes null here.
        return TEXT + ArrayTools.toString(groups) + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A string shorter than two characters has its first character XORed with 0x57, the
            // same key decode uses at positions 4, 9, 14 and so on.
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Decodes the obfuscated string constants.
    private static String decode(char[] chars) {
        // The key is chosen by position modulo 5; position 7 gives 7 % 5 = 2, so key 71.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends Message.HandlerBase {

        public void handle(GroupsMessage message, ManagementConnection connection);

    }
}
