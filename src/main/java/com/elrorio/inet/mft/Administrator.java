/*
 * Administrator account made of a display name, a username, the password kept only as Base64 of a
 * PasswordHasher digest, and an enabled flag. The constructor and setPassword both hash through
 * createPasswordHash. accepts hashes the candidate the same way and compares the Base64 strings.
 * Identity rests on the username alone, while NameComparator orders by name, then username.
 */
package com.elrorio.inet.mft;

import com.elrorio.PasswordHasher;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;

import java.util.Comparator;

@SuppressObfuscation
public class Administrator {

    private String name;
    private String username;
    private String passwordHash;
    private boolean enabled;

    /**
     * Index 0 is passed to StringTools.encode when hashing; indices 1 to 4 are the text placed
     * before each field in toString.
     */
    private static final String[] labels = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public Administrator(String name, String username, String password, boolean enabled) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(username);
        this.username = username;
        // The plaintext is hashed immediately and never stored.
        passwordHash = createPasswordHash(password);
        this.enabled = enabled;
    }

    public Administrator() {
        // Empty name and username, the hash of an empty password, and disabled.
        this("", "", "", false);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        Assert.notNull(passwordHash);
        this.passwordHash = passwordHash;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPassword(String password) {
        setPasswordHash(createPasswordHash(password));
    }
    
    public boolean accepts(String username, String password) {
        // The username is compared first, so the hash is computed only on a username match; the
        // enabled flag is not consulted here.
        return (this.username.equals(username) && passwordHash.equals(createPasswordHash(password))); 
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means an instance of a subclass never equals a plain Administrator.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Administrator that = (Administrator) o;

        return username.equals(that.username);
    }

    @Override
    public int hashCode() {
        return username.hashCode();
    }

    @Override
    public String toString() {
        // The output includes the stored password hash alongside the name, username and enabled
        // flag.
        return labels[1] + name + '\'' + labels[2] + username + '\'' + labels[4] + passwordHash + '\'' + labels[3] + enabled + '}';
    }

    private String createPasswordHash(String password) {
        return Base64Format.formatData(new PasswordHasher().digest(StringTools.encode(password, labels[0])));
    }

    private static char[] toXorChars(String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 45);
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions (13, 75, 5, 27, 45) and
     * returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final int mod = i % 5;
            final char xorChar;
            switch (mod) {
                case 0: xorChar = 13; break;
                case 1: xorChar = 75; break;
                case 2: xorChar = 5; break;
                case 3: xorChar = 27; break;
                default: xorChar = 45;
            }
            chars[i] = (char) (chars[i] ^ xorChar);
        }
        return new String(chars).intern();
    }

    public static class NameComparator implements Comparator<Administrator> {

        public int compare(Administrator o1, Administrator o2) {
            int res = o1.name.compareTo(o2.name);
            // Equal names fall back to username order, so two entries both named Ann are sorted by
            // their usernames.
            return (res != 0) ? res : o1.username.compareTo(o2.username);
        }
    }
}
