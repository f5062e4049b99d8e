package com.elrorio.inet.email;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The addresses of a mail header such as To or Cc: separated by commas or
 * semicolons outside quotes, angle brackets and comments.
 */
public class EmailAddressList implements Serializable {

    private final Vector addresses = new Vector();

    public EmailAddressList(String list) {
        // A null list gives an empty list.
        if (list == null) {
            return;
        }
        StringBuffer current = new StringBuffer();
        boolean quoted = false;
        int depth = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '<' || c == '(')) {
                depth++;
            } else if (!quoted && (c == '>' || c == ')') && depth > 0) {
                depth--;
            } else if (!quoted && depth == 0 && (c == ',' || c == ';')) {
                // The separator itself is not kept, because continue skips the append.
                add(current.toString());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        add(current.toString());
    }

    private void add(String address) {
        if (address.trim().length() > 0) {
            addresses.addElement(new EmailAddress(address));
        }
    }

    /** An enumeration of {@link EmailAddress} objects. */
    public Enumeration getEmailAddresses() {
        return addresses.elements();
    }
}
