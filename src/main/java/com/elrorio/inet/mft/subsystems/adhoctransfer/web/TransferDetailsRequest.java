/*
 * Web request message that turns HTTP request parameters into an AdHocTransferDetails for a new ad
 * hoc transfer. buildDetails reads files, sender, recipients, subject, message, expiry days,
 * download limit, delete flag and password settings from the request context. It takes server
 * name, port and the secure flag from the underlying request. The two dispatch overrides pass this
 * instance to a visitor or a validator. getParametersString builds the details again on each call.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

public class TransferDetailsRequest extends AbstractAdHocTransferMsg<AdviceVisitor> {

    /**
     * When a parameter is absent, the message falls back to EMPTY, recipients to null, expiry to
     * DEFAULT_EXPIRE_DAYS and max downloads to -1. Files get null as their fallback.
     */
    public AdHocTransferDetails buildDetails() {
        boolean abort = AdviceQuery.abortLoops;
        AdHocTransferDetails vo = new AdHocTransferDetails();
        vo.setFiles(requestContext.getParameters(strings[0], null));
        vo.setSender(requestContext.getParameter(strings[7]));
        vo.setRecipients(splitParameter(strings[2], EMPTY, null));
        vo.setSubject(requestContext.getParameter(strings[10]));
        vo.setMessage(requestContext.getParameter(strings[5], EMPTY));
        vo.setExpireAfterDays(requestContext.getParameterInt(strings[8], DEFAULT_EXPIRE_DAYS));
        vo.setServerName(requestContext.getRequest().getServerName());
        vo.setServerPort(requestContext.getRequest().getServerPort());
        vo.setSecure(requestContext.getRequest().isSecure());
        vo.setMaxDownloads(requestContext.getParameterInt(strings[9], -1));
        vo.setDeleteAfterMaxDownloads(requestContext.getParameterBoolean(strings[1]));
        // EMPTY is the fallback, so a missing password parameter is meant to become a zero-length
        // char array.
        vo.setPassword(requestContext.getParameter(strings[4], EMPTY).toCharArray());
        // Calling equals on the constant strings[6] means a missing (null) parameter gives false
        // instead of a NullPointerException.
        vo.setGenerateRandomPassword(strings[6].equals(requestContext.getParameter(strings[3])));
        if (abort) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return vo;
    }

    @Override
    public String getName() {
        return strings[12];
    }

    @Override
    public String getParametersString() {
        // strings[11] followed by the toString of a freshly built details object.
        return strings[11] + buildDetails();
    }

    @Override
    protected void dispatchToHandler(AdviceVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected void dispatchToView(AdHocTransferValidator view) {
        view.validateTransferDetails(this);
    }

    public TransferDetailsRequest(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * When the parameter is present, its value goes to StringTools.split with the given second
     * argument and false. When it is absent, defValue is returned unchanged, and buildDetails
     * passes null for it.
     */
    private String[] splitParameter(String parameter, String defaultValue, String[] defValue) {
        String value = requestContext.getParameter(parameter);
        if (value != null) {
            return StringTools.split(value, defaultValue, false);
        } else {
            return defValue;
        }
    }

    /**
     * Expiry in days used when the request has no expiry-days parameter.
     */
    private static final int DEFAULT_EXPIRE_DAYS = 5;
    private static final String EMPTY = "";

    /**
     * Indexes 0–5 and 7–10 are parameter names read by buildDetails, 6 is the value that turns on
     * random password generation, 11 is the getParametersString prefix and 12 the name returned by
     * getName.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),};

    /**
     * A string shorter than two characters also has its first character XORed with 109 here,
     * before xorDecode runs.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 109;
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by position modulo 5 (75, 124, 15, 62, 109).
     * For example, index 6 gives 6 % 5 = 1 and so mask 124. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            int mask;
            switch (i % 5) {
                case 0 :
                    mask = 75;
                    break;
                case 1 :
                    mask = 124;
                    break;
                case 2 :
                    mask = 15;
                    break;
                case 3 :
                    mask = 62;
                    break;
                default :
                    mask = 109;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
