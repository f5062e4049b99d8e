/*
 * Wraps a keystore file upload as a KeystoreEvent. The uploaded part is taken from the servlet
 * request only when that request is multipart. accept hands the event to a FileUploadHandler, and
 * process sends it to validateKeystoreImport together with the ResponseResult to fill.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;

public class KeyStoreFileUploadRequest extends KeystoreEvent<KeystoreFormValidator<KeyStoreFileUploadRequest>> implements KeyFormEvent {

    /**
     * names[0] is the part name looked up by getUploadedFile and names[1] is the event name; both
     * are decoded once at class load.
     */
    private static final String[] names = { decodeString(decryptChars("")), decodeString(decryptChars("")) };

    public KeyStoreFileUploadRequest(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return names[1];
    }

    @Override
    public String getParametersString() {
        return "";
    }

    public String getValue() {
        return requestContext.getParameter("", "");
    }

    public MultipartFile getUploadedFile() {
        MultipartFile mf = null;
        HttpServletRequest req = requestContext.getRequest();
        // When the request is not a MultipartHttpServletRequest, mf stays null and is returned as
        // is, so callers need a null check; a multipart request returns whatever getFile yields
        // for names[0].
        if (req instanceof MultipartHttpServletRequest)
            mf = ((MultipartHttpServletRequest) req).getFile(names[0]);
        return mf;
    }

    /**
     * Only a FileUploadHandler is accepted; any other type makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((FileUploadHandler) eventHandler).handle(this);
    }

    @Override
    protected void process(KeystoreFormValidator<KeyStoreFileUploadRequest> validator, ResponseResult result) {
        validator.validateKeystoreImport(this, result);
    }

    private static char[] decryptChars(String string) {
        char[] chars = string.toCharArray();
        // A one-char input gets 109 here and 88 in decodeString, a combined mask of 53.
        if (chars.length < 2)
            chars[0] ^= 109;
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating XOR key.
    private static String decodeString(char[] string) {
        char[] array = string;
        char[] chars;
        int length = array.length;
        for (int i = 0; length > i; ++i) {
            chars = array;
            int part1 = i;
            char c = chars[part1];
            int key;
            // Index 3 gives key 47, and index 5 wraps to 5 % 5 = 0, which gives key 88 again.
            switch (i % 5) {
                case 0: {
                    key = 88;
                    break;
                }
                case 1: {
                    key = 55;
                    break;
                }
                case 2: {
                    key = 17;
                    break;
                }
                case 3: {
                    key = 47;
                    break;
                }
                default: {
                    key = 109;
                }
            }
            chars[part1] = (char)(c ^ key);
        }
        // The input array is rewritten in place before being copied into the interned result.
        return new String(array).intern();
    }
}
