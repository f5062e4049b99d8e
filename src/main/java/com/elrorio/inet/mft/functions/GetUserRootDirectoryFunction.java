/*
 * Expression function that maps a user name to the real local path of that user's virtual root
 * directory, returned exactly as stored. evaluate posts an AccountRequest3 through the event
 * context and walks the account's resources. It stops at the first resource whose virtual path is
 * the root path, either bare or with a trailing separator. It returns that resource's real path
 * when the resource is a VirtualLocalFileDescriptor. Otherwise it returns the empty string, which
 * is also the result when nothing matches or any step throws.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.Function;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.util.Map;

@SuppressObfuscation
public class GetUserRootDirectoryFunction extends Function {
    /**
     * Channel for account lookups; the constructor asserts it is non-null.
     */
    private final EventContext context;
    private static final String[] strings = {
            /* 0 */ decode(toChars("")),
            /* 1 */ decode(toChars("")),
            /* 2 */ decode(toChars("")),
            /* 3 */ decode(toChars("")),
    };

    public GetUserRootDirectoryFunction(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    private GetUserRootDirectoryFunction() {
        this(new CommonEventContext(""));
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(strings[1],  strings[2]));
    }

    @Override
    public Resources getHelp() {
        return new Resources( strings[3]);
    }

    @Override
    public Object evaluate(Object[] arguments) {
        try {
            // Only arguments[0] is used and extra arguments are ignored; a missing or null first
            // argument throws, and the catch below turns that into the empty string.
            Account acc = context.post(new AccountRequest3(arguments[0].toString())).getAccount();

            String rootPath = PathTools.emptyPath();
            // With the separator appended, the root matches whether it is stored with or without a
            // trailing separator.
            String rootPathWithSep = rootPath + PathTools.separator();

            for (VirtualFileDescriptor res : acc.getResources()) {
                String vis = res.getPath();
                // The first match ends the loop either way, so a local root listed after a
                // non-local one is never reached.
                if(rootPath.equals(vis) || rootPathWithSep.equals(vis)) {
                    if(res instanceof VirtualLocalFileDescriptor) {
                        // Unlike GetUserRootDirectoryExpandedFunction, the path is not passed
                        // through any replacer chain.
                        return ((VirtualLocalFileDescriptor)res).getRealPath();
                    }else
                        return "";

                }
            }
        } catch (Exception ignored) {}
        // Reached when the account has no root resource or when any exception was caught.
        return "";
    }

    @Override
    public String toString() {
        return getName();
    }

    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 126;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with the key picked by its index mod 5, and the interned String
     * is returned.
     */
    private static String decode(char[] strings) {
        final char[] chars = strings;
        for (int length = chars.length, i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
