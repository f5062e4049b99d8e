/*
 * Fails a tag update when StringTools.isValidString rejects the message's path. It then sets a
 * fixed text key with a false flag on the response result. The tag text itself is not checked.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.StringTools;

class TagTextValidator implements Validator<TagUpdateMsg> {

    private static final String textKey = decodeString(decodeChars(
            ""));

    @Override
    public void validate(TagUpdateMsg msg, ResponseResult result) {
        if (!StringTools.isValidString(msg.getPath())) {
            // Only failure is ever recorded; a valid path leaves the result as it was.
            result.setText(textKey, false);
        }
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x63;
        }
        return c;
    }

    private static String decodeString(char[] s) {
        // Each character is XORed in place with a key chosen by its position mod 5.
        for (int i = 0, n = s.length; i < n; i++) {
            char k;
            switch (i % 5) {
                case 0: k = 'k'; break;
                case 1: k = 'F'; break;
                case 2: k = '}'; break;
                case 3: k = 0x7f; break;
                default: k = 0x63;
            }
            s[i] ^= k;
        }

        return new String(s).intern();
    }

}
