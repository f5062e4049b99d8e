/*
 * Shared base for theme request messages: it reads the theme name from a request parameter, the
 * domain from the authentication token and an uploaded logo from multipart requests. Subclasses
 * supply the message name, dispatch to their handler and implement validate to call the matching
 * Validator overload.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

import javax.servlet.http.HttpServletRequest;

abstract class BaseThemeMsg extends WebMsg {

    protected static final String NAME_PARAM;

    protected static final String LOGO_PARAM;

    private static final String parametersPrefix = decodeString (toXorChars (""));

    static {
        NAME_PARAM = decodeString (toXorChars (""));
        LOGO_PARAM = decodeString (toXorChars (""));
    }

    protected BaseThemeMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        return parametersPrefix + getThemeName();
    }

    public String getThemeName() {
        return requestContext.getParameter(NAME_PARAM);
    }

    public String getDomainName() {
        AuthToken auth = requestContext.getAuthentication();
        // Unauthenticated requests yield null instead of failing.
        return auth != null ? auth.domain : null;
    }

    public MultipartFile getLogoFile() {
        HttpServletRequest request = requestContext.getRequest();
        // Only multipart requests carry files; any other request type yields null for the logo.
        return request instanceof MultipartHttpServletRequest ?
                ((MultipartHttpServletRequest) request).getFile(LOGO_PARAM) : null;
    }

    /**
     * Implementations call validator.validate(this, ...) so the concrete subclass type selects the
     * overload.
     */
    protected abstract void validate(Validator validator);

	// Restores the XOR-masked string constants.
	private static char[] toXorChars (String s) {
		char[] chars = s.toCharArray ();
		if (chars.length < 2)
			chars [0] ^= 0x64;
		return chars;
	}

	/**
	 * Position i % 5 chooses the XOR key; index 3 uses 22 and index 4 uses 100.
	 */
	private static String decodeString (char[] chars) {
		for (int i = 0, l = chars.length; i < l; ++i) {
			switch (i % 5) {
			case 0:
				chars [i] ^= 17;
				break;
			case 1:
				chars [i] ^= 34;
				break;
			case 2:
				chars [i] ^= 80;
				break;
			case 3:
				chars [i] ^= 22;
				break;
			default:
				chars [i] ^= 100;
				break;
			}
		}
		return new String (chars).intern ();
	}
}
