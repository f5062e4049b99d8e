/*
 * Collects the submitted field values for one named upload form and turns them into a map of view
 * attributes. setValue joins each field's values into one string stored under the field name.
 * asAttributes hands the object to a fresh Formatter, which reads the stored entries and the form
 * name to build the attribute map.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FileUploadData {

    private final String form;
    private final Map<String, String> data;
    private static final String VALUES_DELIM = "";

    public FileUploadData(String form) {
        // The form name is checked by Assert.isValidString before it is stored, so every instance
        // carries a form name that passed that check.
        Assert.isValidString(form);
        this.form = form;
        data = CollectionTools.newMap();
    }

    public String getForm() {
        return form;
    }

    public Set<String> getNames() {
        return data.keySet();
    }

    public String getValue(String name) {
        return data.get(name);
    }

    public void setValue(String name, String... values) {
        // Multi-valued request parameters are joined with VALUES_DELIM into one string. Setting
        // the same name again replaces the earlier value rather than appending to it.
        data.put(name, StringTools.combine(VALUES_DELIM, values));
    }

    public Map<String, Object> asAttributes() {
        return new Formatter().format(this);
    }

    public class Formatter {

        private static final String[] templates = { decodeString(prepareChars("")), decodeString(prepareChars("")) };

        public Map<String, Object> format(FileUploadData fileUploadData) {
            // The result starts as a copy of the raw entries, so each field appears under its
            // plain name and again under the formatted name added in the loop below.
            Map<String, Object> result = new HashMap<String, Object>(fileUploadData.data);
            String form = fileUploadData.getForm();
            result.put(templates[1], form);
            for (String key : fileUploadData.getNames()) {
                // The template is formatted with the form name as its first argument and the field
                // name as its second, giving a key per field that is specific to this form.
                result.put(String.format(templates[0], form, key), fileUploadData.getValue(key));
            }
            return result;
        }

        /**
         * Only a string shorter than two characters is changed here: its first character gets one
         * extra XOR before decodeString runs over the array.
         */
        private static char[] prepareChars(String strings) {
            char[] chars = strings.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= (char) 6;
            }
            return chars;
        }

        /**
         * Each character is XORed in place with one of five keys chosen by its index modulo 5, and
         * the result is interned. The array passed in is modified, which is fine because
         * prepareChars always supplies a fresh copy.
         */
        private static String decodeString(char[] chars) {
            for (int i = 0, j = chars.length; i < j; i++) {
                switch (i % 5) {

                    case 0:
                        chars[i] ^= 20;
                        break;

                    case 1:
                        chars[i] ^= 32;
                        break;

                    case 2:
                        chars[i] ^= 108;
                        break;

                    case 3:
                        chars[i] ^= 85;
                        break;

                    default:
                        chars[i] ^= 6;
                }
            }
            return new String(chars).intern();
        }
    }
}
