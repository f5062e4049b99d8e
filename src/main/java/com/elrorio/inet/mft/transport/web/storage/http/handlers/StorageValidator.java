/*
 * Validates storage web messages by overload. The WebMsg version accepts everything, while the
 * working-directory, rename and move versions pass each required field to Util.assertIsValid along
 * with an error key. Rename and move share one key, and the directory path uses the other. Since
 * Java picks an overload by compile-time type, a caller holding only a WebMsg reference reaches
 * the no-op version.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MoveMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;

public class StorageValidator implements Validator {

    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    public void validate(WebMsg message, ResponseResult result) {
        // do nothing by default
    }

    public void validate(CwdMsg msg, ResponseResult result) {
        // The directory path is the only field checked for this message, under its own key.
        Util.assertIsValid(msg.getPath(), result, strings[1]);
    }

    public void validate(RenameMsg msg, ResponseResult result) {
        // Source and target are checked separately with the same key, so a message with both
        // fields invalid passes that key twice.
        Util.assertIsValid(msg.getSource(), result, strings[0]);
        Util.assertIsValid(msg.getTarget(), result, strings[0]);
    }

    public void validate(MoveMsg msg, ResponseResult result) {
        // The move sources and destination reuse the rename key.
        Util.assertIsValid(msg.getSources(), result, strings[0]);
        Util.assertIsValid(msg.getDestination(), result, strings[0]);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        // A one-character input has its first character XORed with 0xd before decoding; longer
        // inputs are untouched.
        if (chars.length < 2) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-byte key
    private static String decodeString(char[] chars) {
        char[] decodingXorChars = chars;
        int iterator = decodingXorChars.length;
        int i = 0;
        // Position i uses the key for i % 5; for example, position 8 gives remainder 3 and key
        // 0x44.
        while (iterator > i) {
            char[] tmp = decodingXorChars;
            int j = i;
            char c = tmp[j];
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x21;
                    break;
                case 1:
                    key = 0x2f;
                    break;
                case 2:
                    key = 0x37;
                    break;
                case 3:
                    key = 0x44;
                    break;
                default:
                    key = 0xd;
                    break;
            }

            tmp[j] = (char) (c ^ key);
            i++;
        }

        return new String(decodingXorChars).intern();
    }
}
