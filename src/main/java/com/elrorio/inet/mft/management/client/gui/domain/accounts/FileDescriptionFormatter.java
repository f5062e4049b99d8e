/*
 * Turns a virtual file descriptor into one line of text for AccountDetailsDialog. describe calls
 * the descriptor's accept with this formatter, and describe relies on that calling
 * visitLocalDescriptor or handle. Each of those stores text in the description field, which
 * describe then returns. Both format the same resource key with the path, a second value and the
 * formatted permissions. A local descriptor supplies its real path as the second value, and a
 * remote one supplies its name.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.LocalFileDescriptorHandler;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

class FileDescriptionFormatter implements LocalFileDescriptorHandler, VirtualRemoteFileDescriptor.Handler {
    /**
     * Holds the result of the last visit. If accept calls neither handler, describe returns the
     * previous value, or null on first use.
     */
    private String description;
    final AccountDetailsDialog owner;
    private static final String strings = fromXorChars(toXorChars(""));

    private FileDescriptionFormatter(AccountDetailsDialog owner) {
        this.owner = owner;
    }
    
    public String describe(VirtualFileDescriptor descriptor) {
        try {
            descriptor.accept(this);
        } catch (Exception e) {
            // A checked exception from accept is rethrown unchecked, so callers of describe need
            // no throws clause.
            throw new RuntimeException(e);
        }
        return description;
    }
    
    public void visitLocalDescriptor(VirtualLocalFileDescriptor descriptor) {
        // An empty path is shown as PathTools.separator(), so a root entry with path "" reads as
        // the separator instead of blank.
        description = owner.resources.getString(strings,
                (descriptor.getPath().length() > 0) ? descriptor.getPath() : PathTools.separator(),
                descriptor.getRealPath(),
                AccountDetailsDialog.defaultHelper.format(descriptor.getAccessPermissions()));
    }

    public void handle(VirtualRemoteFileDescriptor descriptor) {
        description = owner.resources.getString(strings,
                (descriptor.getPath().length() > 0) ? descriptor.getPath() : PathTools.separator(),
                descriptor.getName(),
                AccountDetailsDialog.defaultHelper.format(descriptor.getAccessPermissions()));
    }

    // Decoding helpers for the obfuscated string constants.
    private static char[] toXorChars(String str) {
        // For a single-character input, that character is XORed with 92 here before fromXorChars
        // runs.
        char [] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 92;
        }
        return chars;
    }

    private static String fromXorChars(char [] chars) {
        // Index mod 5 selects among five keys; index 0 uses 121, so 'A' (65) becomes 65^121 = 56.
        // The result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
                    i % 5 == 0 ? 121 :
                    i % 5 == 1 ? 124 :
                    i % 5 == 2 ? 116 :
                    i % 5 == 3 ? 78 : 92
            ));
        }
        return new String(chars).intern();
    }

    // Accessor constructor used by the enclosing dialog.
    FileDescriptionFormatter(AccountDetailsDialog owner, Object x1) {
        this(owner);
    }
}
