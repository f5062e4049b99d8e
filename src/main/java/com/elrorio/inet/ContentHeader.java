package com.elrorio.inet;

import java.nio.charset.StandardCharsets;

/**
 * A cookie that a Set-Cookie response header sets: its name, its value and the domain it was set for
 * (null when the header names none).
 */
public class ContentHeader {

    private String fieldName;
    private String fieldValue;
    private String encoding;

    /** Reads the cookie from a header ("Set-Cookie: name=value; Domain=...; ..."). */
    public void parse(byte[] header) {
        String text = new String(header, StandardCharsets.ISO_8859_1).trim();
        int colon = text.indexOf(':');
        // With no colon, indexOf returns -1 and the whole text is read as name=value.
        String[] parts = text.substring(colon + 1).split(";");
        // Limit 2 keeps later = signs, e.g. a=b=c gives the value b=c.
        String[] pair = parts[0].split("=", 2);
        fieldName = pair[0].trim();
        fieldValue = pair.length > 1 ? pair[1].trim() : "";
        for (int i = 1; i < parts.length; i++) {
            String[] attribute = parts[i].split("=", 2);
            if (attribute.length > 1 && attribute[0].trim().equalsIgnoreCase("domain")) {
                // A later Domain attribute overrides an earlier one.
                encoding = attribute[1].trim();
            }
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    /** The domain the cookie was set for, or null. */
    public String getEncoding() {
        return encoding;
    }
}
