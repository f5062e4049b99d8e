package com.elrorio.inet.email;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * One e-mail address, as written in a mail header: <code>name@host</code>,
 * <code>Name &lt;name@host&gt;</code>, <code>"Name" &lt;name@host&gt;</code> or
 * <code>name@host (Name)</code>.
 */
public class EmailAddress implements Serializable {

    private static final Pattern VALID =
            Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");

    private String name;
    private String email;

    public EmailAddress(String address) {
        // A null address leaves email empty and name null.
        String text = address == null ? "" : address.trim();
        int open = text.lastIndexOf('<');
        int close = text.lastIndexOf('>');
        if (open != -1 && close > open) {
            email = text.substring(open + 1, close).trim();
            name = unquote(text.substring(0, open).trim());
        } else if (text.endsWith(")") && text.indexOf('(') != -1) {
            open = text.indexOf('(');
            email = text.substring(0, open).trim();
            name = text.substring(open + 1, text.length() - 1).trim();
        } else {
            // A bare address has no name, so name stays null.
            email = text;
        }
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /** The display name, or null if the address has none. */
    public String getName() {
        return name;
    }

    /** The bare address, <code>name@host</code>. */
    public String getEmail() {
        return email;
    }

    /** The part after the '@', in lower case ("" if there is none). */
    public String getDomain() {
        int at = email.lastIndexOf('@');
        return at == -1 ? "" : email.substring(at + 1).toLowerCase();
    }

    public boolean isValid() {
        return VALID.matcher(email).matches();
    }
}
