/*
 * Guards a set of application paths with a short-lived signed cookie that is issued at a
 * configured entry point. init reads the HMAC key, the entry-point URI, its parameter name and an
 * optional list of protected paths, and isSkipFiltering lets every other request through
 * untouched. A request to the entry point that carries the parameter gets a DocumentToken, stored
 * as a request attribute, and a cookie holding an expiry, an MD5 logical name and an HMAC-SHA256
 * signature over both. A later request to a protected path passes only if that cookie verifies and
 * has not expired; otherwise it receives 403.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.filter.OncePerRequestFilter;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter extends OncePerRequestFilter {

    public static final String DOCUMENT_TOKEN_KEY = decodeString(encodeKey(""));
    private static final String COOKIE_NAME = decodeString(encodeKey(""));
    private static final int COOKIE_EXPIRES_SEC = 60;

    /**
     * HMAC secret from init. Signing and verifying both use it, so changing it invalidates every
     * cookie already issued.
     */
    private String key;
    private String entryPoint;
    private String entryPointParameter;
    /**
     * Exact paths compared in isSkipFiltering, kept in a synchronized set so lookups from request
     * threads share one lock.
     */
    private Set<String> protects;
    private static final String[] strings = new String[]{
            decodeString(encodeKey("")),
            decodeString(encodeKey("")),
            decodeString(encodeKey("")),
            decodeString(encodeKey("")),
            decodeString(encodeKey("")),
            decodeString(encodeKey("")),
            decodeString(encodeKey(""))
    };

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        boolean breakOnFirst = GetDocumentViewerMessage.breakOnFirst;
        // Key, entry point and entry-point parameter are required and must pass
        // Assert.isValidString. The protected-path list is optional and leaves the set empty when
        // absent, so only the entry point is then filtered.
        this.key = filterConfig.getInitParameter(strings[6]);
        Assert.isValidString(this.key);
        this.entryPoint = filterConfig.getInitParameter(strings[3]);
        Assert.isValidString(this.entryPoint);
        this.entryPointParameter = filterConfig.getInitParameter(strings[5]);
        Assert.isValidString(this.entryPointParameter);
        this.protects = Collections.synchronizedSet(new HashSet<>());
        String initParameter = filterConfig.getInitParameter(strings[4]);
        if (initParameter != null) {
            // StringTokenizer splits on whitespace (space, tab, newline, carriage return, form
            // feed), and duplicate paths collapse in the set.
            StringTokenizer stringTokenizer = new StringTokenizer(initParameter);
            do {
                if (!stringTokenizer.hasMoreTokens()) {
                    break;
                }
                String nextToken = stringTokenizer.nextToken();
                this.protects.add(nextToken);
            } while (!breakOnFirst);
        }
        if (AbstractEvent.flipped) {
            GetDocumentViewerMessage.breakOnFirst = !breakOnFirst;
        }
    }

    @Override
    public void destroy() {
        // Fields are nulled and the set is dropped, so the filter cannot serve requests again
        // until init runs.
        this.key = null;
        this.entryPoint = null;
        this.entryPointParameter = null;
        this.protects.clear();
        this.protects = null;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest httpServletRequest) {
        // Filtering runs only for an exact protected path or for the entry point. Protected paths
        // are matched against the path within the application, while isEntryPoint compares the raw
        // request URI, so the two settings are matched against different request values.
        return !this.protects.contains(new UrlPathHelper(httpServletRequest).getPathWithinApplication()) && !isEntryPoint(httpServletRequest);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain) throws IOException, ServletException {
        // Every filtered response first gets an expiring cookie of the same name, which withdraws
        // any earlier grant. On the entry point the fresh signed cookie is added after it, and on
        // other paths the check below still reads the cookie the request arrived with.
        clearCookie(httpServletResponse);
        if (isEntryPoint(httpServletRequest)) {
            DocumentToken documentToken = getDocumentToken(new RequestContext(httpServletRequest));
            httpServletRequest.setAttribute(DOCUMENT_TOKEN_KEY, documentToken);
            setCookie(documentToken, httpServletResponse);
            // When GetDocumentViewerMessage.breakOnFirst is set, the entry point also falls
            // through to the cookie check, which reads the request's cookies rather than the one
            // just issued.
            if (!GetDocumentViewerMessage.breakOnFirst) {
                filterChain.doFilter(httpServletRequest, httpServletResponse);
                return;
            }
        }
        if (isAuthenticated(httpServletRequest)) {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
        } else {
            // The chain is not continued on refusal.
            httpServletResponse.sendError(403);
        }
    }

    private boolean isEntryPoint(HttpServletRequest httpServletRequest) {
        // getRequestURI excludes the query string, so the configured entry point must equal the
        // path exactly, and the parameter must also be present and pass StringTools.isValidString.
        return this.entryPoint.equals(httpServletRequest.getRequestURI()) && StringTools.isValidString(httpServletRequest.getParameter(this.entryPointParameter));
    }

    // The cookie holds "expiry, logical name, signature"; it is valid while the signature matches and it has not expired.
    private boolean isAuthenticated(HttpServletRequest httpServletRequest) {
        // A missing cookie yields the default value, and any payload that does not split into
        // exactly three parts is rejected.
        String[] split = StringTools.split(decodeBase64(WebTools.getCookieValue(COOKIE_NAME, httpServletRequest, "")), "", false);
        if (split.length != 3) {
            return false;
        }
        try {
            long longValue = Long.parseLong(split[0]);
            String str = split[1];
            // The signature is recomputed from the cookie's own expiry and name with the server
            // key, so an edited expiry or name no longer matches.
            byte[] expected = generateSignature(longValue, str).getBytes(StandardCharsets.UTF_8);
            // MessageDigest.isEqual compares the arrays in time that does not depend on where they
            // differ. Expiry is strict: a cookie set at 1,000,000 ms expires at 1,060,000, so a
            // check at 1,059,999 passes and one at 1,060,000 fails.
            return MessageDigest.isEqual(split[2].getBytes(StandardCharsets.UTF_8), expected) && System.currentTimeMillis() < longValue;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private DocumentToken getDocumentToken(RequestContext requestContext) {
        String parameter = requestContext.getParameter(this.entryPointParameter);
        // The logical name binds the requested document to the authenticated user, so the same
        // parameter gives a different name for each username.
        return new DocumentToken(parameter, getDocumentLogicalName(parameter, requestContext.getAuthentication().username));
    }

    private String getDocumentLogicalName(String str, String str2) {
        // MD5 over the formatted user and parameter values, and getHash supplies the string stored
        // in the token and the cookie.
        return new MD5(String.format(strings[2], str2, str)).getHash();
    }

    private String generateSignature(long j, String str) {
        try {
            // A new Mac is created on each call, keyed from the UTF-8 bytes of the configured key.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(this.key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The signed text uses the same template as the cookie payload with the signature slot
            // left empty, so setCookie and isAuthenticated sign identical input for the same
            // expiry and name.
            byte[] digest = mac.doFinal(String.format(strings[0], Long.valueOf(j), str, "").getBytes(StandardCharsets.UTF_8));
            return toHex(digest);
        } catch (GeneralSecurityException e) {
            // Algorithm or key errors surface as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF undoes the sign extension of negative bytes: 0xAF (-81) gives high
            // nibble 0xA and low nibble 0xF, written as "af". A 32-byte HMAC-SHA256 result becomes
            // 64 lowercase hex characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private void setCookie(DocumentToken documentToken, HttpServletResponse httpServletResponse) {
        // The expiry is now plus 60,000 ms, matching the 60-second max age set below, so the
        // browser's expiry and the signed expiry agree.
        long currentTimeMillis = System.currentTimeMillis() + 60000;
        String logicalName = documentToken.getLogicalName();
        String generateSignature = generateSignature(currentTimeMillis, logicalName);
        Cookie cookie = new Cookie(COOKIE_NAME, encodeBase64(String.format(strings[0], Long.valueOf(currentTimeMillis), logicalName, generateSignature)));
        cookie.setMaxAge(60);
        httpServletResponse.addCookie(cookie);
    }

    private void clearCookie(HttpServletResponse httpServletResponse) {
        Cookie cookie = new Cookie(COOKIE_NAME, null);
        cookie.setMaxAge(0);
        httpServletResponse.addCookie(cookie);
    }

    private String encodeBase64(String str) {
        // getBytes() uses the platform default charset, as does decodeBase64, so issuing and
        // checking depend on the same charset. Matches of strings[1] are removed from the encoded
        // text as a regex.
        return new String(new Base64().encode(str.getBytes())).replaceAll(strings[1], "");
    }

    private String decodeBase64(String str) {
        return new String(new Base64().decode(str.toCharArray()));
    }

    private static char[] encodeKey(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length < 2) {
            charArray[0] = (char) (charArray[0] ^ 'C');
        }
        return charArray;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] cArr) {
        int length = cArr.length;
        int i = 0;
        while (length > i) {
            cArr[i] = (char) (cArr[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'C' : 'w' : 'y' : '2' : '\b'));
            i++;
            length = length;
        }
        return new String(cArr).intern();
    }
}
