/*
 * Expression function that turns a user name into the name of that account's group. evaluate posts
 * an AccountRequest3 for its first argument through the injected event context, takes the account
 * from the reply and returns its group name. A null group name, a missing argument or any
 * exception during the lookup gives the empty string. The name, template map and help resource
 * come from a static string table built at class load.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.util.Map;

@SuppressObfuscation
public class GetUserGroupFunction extends Function {

    /**
     * Target of the account requests; the constructor asserts it is non-null, and it is fixed for
     * the object's life.
     */
    private final EventContext context;
    private static final String[] strings = {
            /* 0 */ decode(toChars("")),
            /* 1 */ decode(toChars("")),
            /* 2 */ decode(toChars("")),
            /* 3 */ decode(toChars("")),
    };


    public GetUserGroupFunction(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Private fallback constructor that passes a CommonEventContext made from an empty string to
     * the checked constructor.
     */
    private GetUserGroupFunction() {
        this(new CommonEventContext(""));
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(strings[2],  strings[3]));
    }

    @Override
    public Resources getHelp() {
        return new Resources( strings[0]);
    }

    @Override
    public Object evaluate(Object[] arguments) {
        try {
            // Any exception in this chain is caught below, so callers only ever receive a string.
            // Examples are an empty argument array, a null first argument, or a failure inside
            // post.
            String groupName = context.post(new AccountRequest3(arguments[0].toString())).getAccount().getGroupName();
            // A null group name becomes the empty string, so an account without a group looks the
            // same as a failed lookup.
            return groupName!=null? groupName : "";
        } catch (Exception ignored) {}
        return "";
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Only single-character input is touched, XORed with the constant decode uses as its fifth
     * key.
     */
    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 57;
        }
        return chars;
    }

    /**
     * XORs char i with the key for i mod 5, changing the array in place, and interns the resulting
     * String.
     */
    private static String decode(char[] strings) {
        final char[] chars = strings;
        for (int length = chars.length, i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
