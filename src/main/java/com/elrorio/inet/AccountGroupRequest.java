/*
 * An event request that carries a name, display name, path and recursion flag to a RequestFilter,
 * which can attach the resolved account and its groups. accept hands the request to the filter's
 * processRequest, and onNotHandled raises RequestNotHandledException when no filter takes it. The
 * account and groups stay null until setAccountAndGroups is called, so getAccount and getGroups
 * return null before a filter has answered.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class AccountGroupRequest implements Request<RequestFilter> {

    private final String name;

    private final String displayName;

    private final String path;

    private final boolean recursive;

    private Account account;

    private Collection<Group> groups;

    private static final String strings[] = {
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    /**
     * All three strings go through Assert.notNull before each field is set.
     */
    public AccountGroupRequest(String name, String displayName, String path, boolean recursive) {
        Assert.notNull(name);
        this.name = name;

        Assert.notNull(displayName);
        this.displayName = displayName;

        Assert.notNull(path);
        this.path = path;

        this.recursive = recursive;
    }

    /**
     * Defaults recursive to true.
     */
    public AccountGroupRequest(String name, String displayName, String path) {
        this(name, displayName, path, true);
    }

    /**
     * The boolean result comes straight from the filter's processRequest.
     */
    public boolean accept(RequestFilter filter, EventContext context)
            throws RequestException {
        return filter.processRequest(this, context);
    }

    public void onNotHandled()
            throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPath() {
        return path;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public Account getAccount() {
        return account;
    }

    public Collection<Group> getGroups() {
        return groups;
    }

    /**
     * Each argument goes through Assert.notNull just before it is stored, account first, so the
     * check on groups runs after the account is already set.
     */
    public void setAccountAndGroups(Account account, Collection<Group> groups) {
        Assert.notNull(account);
        this.account = account;

        Assert.notNull(groups);
        this.groups = groups;
    }

    @Override
    public String toString() {
        // Builds debug text from the constant pieces in strings and the fields; account and groups
        // print as null before setAccountAndGroups.
        return strings[4] + name + '\'' +
                strings[5] + strings[0] + path + '\'' +
                strings[1] + recursive +
                strings[3] + account +
                strings[2] + groups + '}';
    }

    private static char[] xorChars(String iv) {
        char[] chars = iv.toCharArray();
        if (chars.length < 2) chars[0] ^= '7';
        return chars;
    }

    private static String xorString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 56; break;
                case 1: mask = 115; break;
                case 2: mask = 5; break;
                case 3: mask = 23; break;
                default: mask = 55; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
