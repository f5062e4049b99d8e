/*
 * Holds a copy of a Contact's name, email, company, owner and public flag for the web address
 * book, along with a hash computed by MD5 over name, email and owner. valueOf is the only place
 * the hash is set. Finder recomputes the same hash from a Contact, so a contact referred to by its
 * hash can be found again. Matcher instead compares a stored value object with contacts field by
 * field. The labels used by toString are decoded once into a static table when the class
 * initializes.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryPredicate;

@SuppressObfuscation
public class ContactVO {

    private String name;
    private String email;
    private String company;
    private String owner;
    /**
     * Set only by valueOf; the setters below leave it unchanged, so after setName the hash still
     * identifies the contact the object was built from.
     */
    private String hash;
    private boolean isPublic;
    
    public static ContactVO valueOf(Contact contact) {
        ContactVO contactVo = new ContactVO();

        contactVo.name = contact.getName();
        contactVo.email = contact.getEmail();
        contactVo.company = contact.getCompany();
        contactVo.owner = contact.getOwner();
        contactVo.isPublic = contact.isPublic();
        contactVo.hash = generateHash(contact);
        
        return contactVo;
    }
    
    private static String generateHash(Contact contact) {
        // String concatenation turns a null field into the text null, so a contact with name a,
        // email b and no owner hashes the string abnull.
        return new MD5(contact.getName() + contact.getEmail() + contact.getOwner()).getHash();
    }

    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getEmailAddress() {
        return email;
    }
    
    public void setEmailAddress(String email) {
        this.email = email;
    }
    
    public String getCompany() {
        return company;
    }
    
    public void setCompany(String company) {
        this.company = company;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getHash() {
        return hash;
    }

    @Override
    public String toString() {
        // Each value follows a label from the decoded table and is closed by a single quote; the
        // labels are taken in the order 3, 5, 1, 4, 2, 0 and the text ends with a closing brace.
        final StringBuilder sb = new StringBuilder();
        sb.append(strings[3]);
        sb.append(strings[5]).append(name).append('\'');
        sb.append(strings[1]).append(email).append('\'');
        sb.append(strings[4]).append(company).append('\'');
        sb.append(strings[2]).append(owner).append('\'');
        sb.append(strings[0]).append(isPublic).append('\'');
        sb.append('}');
        return sb.toString();
    }
    
    public static final class Matcher extends UnaryPredicate<Contact> {

        private final ContactVO obj;
        
        public Matcher(ContactVO contactVO) {
            Assert.notNull(contactVO);
            
            obj = contactVO;
        }
        
        @Override
        public boolean evaluate(Contact contact) {
            // The stored object's name and email are dereferenced directly, so they must be
            // non-null; owner is compared null-safely, so a value object without an owner matches
            // only contacts that also have none.
            return contact != null &&
                    obj.getName().equals(contact.getName()) &&
                    obj.getEmailAddress().equals(contact.getEmail()) &&
                    (obj.getOwner() != null ? obj.getOwner().equals(contact.getOwner()) : contact.getOwner() == null);
            
        }
    }
    
    public static final class Finder extends UnaryPredicate<Contact> {
        
        private final String hash;
        
        public Finder(String hash) {
            Assert.isValidString(hash);
            
            this.hash = hash;
        }
        
        @Override
        public boolean evaluate(Contact contact) {
            // The hash is recomputed for every contact tested, with the same function valueOf
            // uses, so it matches the contact a value object was built from as long as that
            // contact's name, email and owner are unchanged.
            return hash.equals(generateHash(contact));
        }
    }

    private static final String[] strings = {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))
    };

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ xorKey(i));
        }
        // The array is changed in place before it is wrapped; intern returns the pooled instance,
        // so equal decoded labels share one String.
        return (new String(chars)).intern();
    }

    private static int xorKey(int i) {
        switch (i % 5) {
            case 0:
                return '3';
            case 1:
                return '7';
            case 2:
                return 'Z';
            case 3:
                return 'V';
            default:
                return '"';
        }
    }

    private static char[] toKeyChars(String keyString) {
        char[] keyChars = keyString.toCharArray();
        if (keyChars.length < 2) {
            keyChars[0] ^= 0x22;
        }
        return keyChars;
    }
}
