/*
 * Request message for creating a user account, with one getter per form field read from the
 * request context. Text fields default to an empty string or null, numeric quota and limit fields
 * default to -1, and boolean switches come from getParameterBoolean. Some values depend on a
 * companion flag: groups are returned only when the groups switch is set, and the expiration date
 * is parsed only when the expiry switch is set, using a date pattern from the request or the class
 * default. validate and accept pass this typed message to a Validator and a Handler. Every
 * parameter name comes from a static table built when the class loads.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddUserMsg extends BaseUserMsg<Validator<? extends AddUserMsg>> {

    /**
     * Default pattern used by getDateFormatPattern when the request does not name one; it is
     * declared before the table, so it is built first.
     */
    private static final String DATE_FORMAT_PATTERN = decodeString(xorChars(""));

    /**
     * Getters use scattered fixed indexes (for example 23 name, 34 login, 1 expiry switch, 4
     * expiration date), so a new entry must not shift existing positions.
     */
    private static final String[] stringTable = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    public AddUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }
    
    @Override
    public String getName() {
        return stringTable[23];
    }

    public String getTemplateId() {
        // Unlike the login and username, a missing template id gives null, which lets callers tell
        // whether a template was chosen.
        return requestContext.getParameter(stringTable[28], null);
    }

    public boolean isTemplateUpdate() {
        return requestContext.getParameterBoolean(stringTable[25]);
    }

    public String getLogin() {
        return requestContext.getParameter(stringTable[34], "");
    }

    public String getUsername() {
        return requestContext.getParameter(stringTable[19], "");
    }

    public char[] getPassword() {
        // An absent password becomes an empty char array rather than null.
        return requestContext.getParameter(stringTable[14], "").toCharArray();
    }

    public String getEmail() {
        return requestContext.getParameter(stringTable[5], null);
    }

    public String getCompany() {
        return requestContext.getParameter(stringTable[27], null);
    }

    public String getPhoneCode() {
        return requestContext.getParameter(stringTable[33], null);
    }

    public String getPhoneNumber() {
        return requestContext.getParameter(stringTable[9], null);
    }

    public String getPhoneExtension() {
        return requestContext.getParameter(stringTable[13], null);
    }

    public String[] getGroups() {
        // The group list is ignored unless the groups switch at entry 16 is true; in that case an
        // empty array comes back even if group values were sent.
        if (!requestContext.getParameterBoolean(stringTable[16])) {
            return new String[0];
        }
        return requestContext.getParameters(stringTable[17], new String[0]);
    }

    public String getLoginRedirection() {
        // Uses the one-argument overload, so whatever default RequestContext applies for a missing
        // parameter is what the caller receives.
        return requestContext.getParameter(stringTable[7]);
    }

    public boolean isExpiresOnDate() {
        return requestContext.getParameterBoolean(stringTable[1]);
    }

    public String getDateFormatPattern() {
        return requestContext.getParameter(stringTable[15], DATE_FORMAT_PATTERN);
    }

    public Date getExpirationDate() {
        // Reads the same switch as isExpiresOnDate; when it is off, the result is null and no date
        // text is read or parsed.
        if (!requestContext.getParameterBoolean(stringTable[1])) {
            return null;
        }
        String expirationDate = requestContext.getParameter(stringTable[4], "");
        String datePattern = getDateFormatPattern();
        try {
            // A new formatter is built on every call, so no SimpleDateFormat instance, which is
            // not thread-safe, is shared. A date that does not match the pattern, including an
            // absent one that falls back to an empty string, raises ParseException, which is
            // rethrown as an unchecked IllegalArgumentException.
            return new SimpleDateFormat(datePattern).parse(expirationDate);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean isEnabled() {
        return requestContext.getParameterBoolean(stringTable[3]);
    }

    public boolean isSecured() {
        return requestContext.getParameterBoolean(stringTable[26]);
    }

    public boolean isAllowedPasswordChange() {
        return requestContext.getParameterBoolean(stringTable[20]);
    }

    public boolean isEnabledEmailFileTransfer() {
        return requestContext.getParameterBoolean(stringTable[29]);
    }

    public boolean isUsePhoneAuthentication() {
        return requestContext.getParameterBoolean(stringTable[31]);
    }

    public String getRootPath() {
        return requestContext.getParameter(stringTable[30], "");
    }

    public boolean isUploadsQuotaEnabled() {
        return requestContext.getParameterBoolean(stringTable[6]);
    }

    /**
     * Each quota limit is read separately from its enabled switch and defaults to -1 when absent;
     * this class does not combine the two, so callers must check the switch.
     */
    public long getMaxUploadsBytes() {
        return requestContext.getParameterLong(stringTable[11], -1L);
    }

    public long getUploadsResetPeriod() {
        return requestContext.getParameterLong(stringTable[22], -1L);
    }
    
    public boolean isDownloadsQuotaEnabled() {
        return requestContext.getParameterBoolean(stringTable[35]);
    }

    public long getMaxDownloadsBytes() {
        return requestContext.getParameterLong(stringTable[8], -1L);
    }

    public long getDownloadsResetPeriod() {
        return requestContext.getParameterLong(stringTable[2], -1L);
    }

    public boolean isTransfersQuotaEnabled() {
        return requestContext.getParameterBoolean(stringTable[18]);
    }

    public long getMaxTransfersBytes() {
        return requestContext.getParameterLong(stringTable[10], -1L);
    }

    public long getTransfersResetPeriod() {
        return requestContext.getParameterLong(stringTable[21], -1L);
    }

    public boolean isMaxUploadsPerSessionEnabled() {
        return requestContext.getParameterBoolean(stringTable[24]);
    }

    public int getMaxUploadsPerSession() {
        // The per-session counts follow the same rule as the byte quotas: an int read with -1 when
        // the parameter is missing.
        return requestContext.getParameterInt(stringTable[32], -1);
    }

    public boolean isMaxDownloadsPerSessionEnabled() {
        return requestContext.getParameterBoolean(stringTable[0]);
    }

    public int getMaxDownloadsPerSession() {
        return requestContext.getParameterInt(stringTable[12], -1);
    }

    /**
     * Handler extends EventHandler, so the handler passed in needs to implement only this nested
     * interface for the cast to succeed.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    @Override
    protected void validate(Validator<? extends AddUserMsg> validator, ResponseResult responseResult) {
        validator.validate(this, responseResult);
    }

    public interface Handler extends EventHandler {

        void handle(AddUserMsg msg);
    }
    
	/**
	 * Flips the first character with one constant only for arrays shorter than two characters;
	 * others pass through unchanged.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 53;
		}
		return chars;
	}

	// XOR-decodes a string table entry with a five-byte repeating key
	private static String decodeString(char[] chars) {
		// The key for each index comes from i % 5 and is applied in place, so index 6 uses the
		// same key as index 1.
		int len = chars.length;
		for (int i = 0; len > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 54;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 36;
					break;
				case 3:
					key = 111;
					break;
				default:
					key = 53;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return (new String(chars)).intern();
	}
}
