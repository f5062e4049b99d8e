/*
 * Groups an account, its groups and its virtual file system into one holder, and the constructor
 * rejects null for each. Callers read the fields directly, since they are public and final.
 * toString joins them with entries from a static label table built when the class loads.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

import java.util.Collection;

public class AccountVfsBinding {

    public final Account account;
    public final Collection<Group> groups;
    public final VirtualFileSystem fileSystem;

    public AccountVfsBinding(Account account, Collection<Group> groups, VirtualFileSystem fileSystem) {
        Assert.notNull(account);
        this.account = account;
        // The collection is stored by reference, so later changes to the caller's collection show
        // through this binding.
        Assert.notNull(groups);
        this.groups = groups;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
    }

    public String toString() {
        // The labels are used out of array order: the third entry comes first, then the first and
        // the second, each placed before the field it introduces.
        return labels[2] + account + labels[0] + groups + labels[1] + fileSystem + '}';
    }

    private static final String[] labels = new String[]{
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string literal.
    private static String decodeXor(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
