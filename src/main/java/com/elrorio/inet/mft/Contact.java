/*
 * Holds a contact's name, email, company and owner, where a null owner marks the contact as
 * public, which isPublic reads and setPublic writes. The four-argument constructor checks name and
 * email with Assert.notNull, while their setters use Assert.isValidString instead. Equality and
 * hashing use name, email and owner but not company. The two-argument constructor delegates with
 * null company and owner, producing a public contact.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class Contact {

    private String name;
    private String email;
    private String company;
    /**
     * Null means public; see isPublic and setPublic.
     */
    private String owner;
    private static final String[] strings;

    @SuppressWarnings({"UnusedDeclaration", "UnnecessaryThis"})
    public Contact(String name, String email, String company, String owner) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(email);
        this.email = email;
        this.company = company;
        this.owner = owner;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Contact(String name, String email) {
        // Passing a null owner makes the new contact public.
        this(name, email, null, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public Contact() {
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getName() {
        return name;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setName(String name) {
        // Uses Assert.isValidString here, while the constructor uses Assert.notNull for the same
        // field.
        Assert.isValidString(name);
        this.name = name;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getEmail() {
        return email;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setEmail(String email) {
        Assert.isValidString(email);
        this.email = email;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getCompany() {
        return company;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setCompany(String company) {
        this.company = company;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getOwner() {
        return owner;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setOwner(String owner) {
        this.owner = owner;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isPublic() {
        return owner==null;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setPublic() {
        owner = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this==o) {
            return true;
        }
        if (o==null || getClass()!=o.getClass()) {
            return false;
        }

        Contact contact = (Contact)o;

        // company is left out, so contacts differing only in company are equal; owner is compared
        // null-safely because null is its public marker, while name and email are dereferenced and
        // must be set.
        return name.equals(contact.name) &&
                email.equals(contact.email) &&
                (owner!=null ? owner.equals(contact.owner) : contact.owner==null);
    }

    @Override
    public int hashCode() {
        // Mirrors equals over name, email and owner, with a null owner contributing 0.
        int result = name.hashCode();
        result = 31*result + email.hashCode();
        result = 31*result + (owner!=null ? owner.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // An unset company or owner prints as null inside the quotes.
        return strings[0] + name + '\'' +
                strings[3] + email + '\'' +
                strings[2] + company + '\'' +
                strings[1] + owner + '\'' +
                '}';
    }

    static {
        // Filled once at class initialization through toKeyedChars and then decodeString.
        strings = new String[]{
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars(""))
        };
    }

    /**
     * Only for arrays shorter than two chars is the first char XORed with the key decodeString
     * uses at positions 4, 9 and so on.
     */
    private static char[] toKeyedChars(String str) {
        char[] data = str.toCharArray();
        int size = data.length;
        if (size<2) {
            int key = 0x79;
            data[0] ^= key;
        }
        return data;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] data) {
        for (int i=0, length = data.length; i < length; ++i) {
            int key;
            switch (i%5) {
                case 0:
                    key = 0x6e;
                    break;
                case 1:
                    key = 0x7a;
                    break;
                case 2:
                    key = 0x2;
                    break;
                case 3:
                    key = 0x1d;
                    break;
                default:
                    key = 0x79;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return (new String(data)).intern();
    }

}
