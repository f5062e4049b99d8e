/*
 * Shared base for drop-zone web messages. It reads the zone name, account, virtual path, three
 * boolean flags and a branding name from the request context. It also takes the caller's domain
 * from the authentication token. Parameter keys are decoded once into static fields during class
 * initialization, before any instance can read them. The type parameter H ties each subclass to
 * its own handler type: accept(EventHandler) casts and forwards to the abstract typed accept, so
 * subclasses only supply dispatch and validation.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.util.event.EventHandler;

abstract class BaseDropZoneMsg<H extends BaseDropZoneMsg.HandlerBase> extends WebMsg {

    /**
     * Each key comes from its own decode call. The getters below look up request parameters by
     * these values.
     */
    protected static final String PARAM_NAME              = decode(toChars(""));
    protected static final String PARAM_ACCOUNT           = decode(toChars(""));
    protected static final String PARAM_PATH              = decode(toChars(""));
    protected static final String PARAM_CREATE_PATH       = decode(toChars(""));
    protected static final String PARAM_OVERWRITE_FILE    = decode(toChars(""));
    protected static final String PARAM_ASSIGN_THEME      = decode(toChars(""));
    protected static final String PARAM_URL_BRANDING      = decode(toChars(""));

    private static final String parameterPrefix = decode(toChars(""));

    protected BaseDropZoneMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        // Joins the decoded prefix with the zone name. If getDropZoneName returns null, string
        // concatenation inserts the text "null".
        return parameterPrefix + getDropZoneName();
    }

    public String getDomainName() {
        AuthToken authentication = requestContext.getAuthentication();

        // An unauthenticated request yields an empty domain instead of null.
        return authentication != null ? authentication.domain : "";
    }

    public String getDropZoneName() {
        return requestContext.getParameter(PARAM_NAME);
    }

    public String getAccountName() {
        return requestContext.getParameter(PARAM_ACCOUNT);
    }

    public String getVirtualPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public boolean isCreatePath() {
        // Boolean.valueOf(String) is true only for "true" in any letter case. A null or any other
        // value gives false, and the same rule holds for the two flags below.
        return Boolean.valueOf(requestContext.getParameter(PARAM_CREATE_PATH));
    }

    public boolean isOverwriteFile() {
        return Boolean.valueOf(requestContext.getParameter(PARAM_OVERWRITE_FILE));
    }

    public boolean isAssignTheme() {
        return Boolean.valueOf(requestContext.getParameter(PARAM_ASSIGN_THEME));
    }

    public String getUrlBrandingName() {
        return requestContext.getParameter(PARAM_URL_BRANDING);
    }

    @SuppressWarnings(value = "unchecked")
    @Override
    protected void accept(EventHandler handler) {
        // H erases to HandlerBase, so this cast checks only that bound. A handler of another
        // message's type fails with ClassCastException when the subclass's typed accept is
        // entered.
        accept((H) handler);
    }

    protected abstract void accept(H handler);

    protected abstract void validate(Validator validator);

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        // Each character is XORed with the key for its index mod 5, so index 7 uses 101. The
        // result is interned so equal keys share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Common supertype of every message's Handler, and the erased bound of H.
     */
    interface HandlerBase extends EventHandler {}

}
