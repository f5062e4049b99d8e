/*
 * Base for filters whose own logic should run at most once per request, even when the same request
 * passes through the filter again. It marks the request with an attribute whose name is the
 * concrete class name plus a fixed suffix. doFilter takes the plain chain path when the marker is
 * present or the subclass skip hook says so. Otherwise it sets the marker and calls
 * doFilterInternal, which must continue the chain itself.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class OncePerRequestFilter implements Filter {

    /**
     * Appended to the class name so that each subclass gets its own marker attribute.
     */
    protected static final String ALREADY_FILTERED_SUFFIX = decodeString(encodeKey(""));

    /**
     * A static flag shared by the filters in this package. When it is false, each filter returns
     * after passing a request down the chain. SecurityFilter.init can change it, and several loops
     * read it.
     */
    public static boolean loopGuard;

    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        HttpServletResponse httpServletResponse = (HttpServletResponse) response;

        // The skip path calls the chain directly and does not set the marker.
        if (isAlreadyFiltered(httpServletRequest) || isSkipFiltering(httpServletRequest)) {
            filterChain.doFilter(request, response);
            // With loopGuard false, doFilter stops here. Otherwise it goes on to mark the request
            // and run doFilterInternal as well.
            if (!loopGuard)
                return;
        }
        // The marker is set before doFilterInternal, so any nested dispatch made inside it already
        // sees the request as filtered.
        setAlreadyFiltered(httpServletRequest);
        doFilterInternal(httpServletRequest, httpServletResponse, filterChain);
    }

    /**
     * For example, for CharacterEncodingFilter the name is that class's fully qualified name
     * followed by the suffix.
     */
    protected String getAlreadyFilteredAttributeName() {
        return getClass().getName() + ALREADY_FILTERED_SUFFIX;
    }

    /**
     * By default the hook never skips. Subclasses override it to bypass their logic per request.
     */
    protected boolean isSkipFiltering(HttpServletRequest request) {
        return false;
    }

    /**
     * Implementations are responsible for calling filterChain.doFilter when the request should
     * continue.
     */
    protected abstract void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException;

    private boolean isAlreadyFiltered(HttpServletRequest request) {
        return request.getAttribute(getAlreadyFilteredAttributeName()) != null;
    }

    private void setAlreadyFiltered(HttpServletRequest request) {
        request.setAttribute(getAlreadyFilteredAttributeName(), Boolean.TRUE);
    }

    // Decodes an obfuscated string constant.
    private static char[] encodeKey(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 3;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
