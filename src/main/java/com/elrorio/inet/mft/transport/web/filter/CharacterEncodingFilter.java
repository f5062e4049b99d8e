/*
 * Applies a configured character encoding once per request, but only when an encoding is given and
 * the force flag is true. init reads both values from filter init parameters. doFilterInternal
 * sets the request encoding only if the client did not declare one, always sets the response
 * encoding, and then continues the chain.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CharacterEncodingFilter extends OncePerRequestFilter {

    private static final String ENCODING_PARAM;

    private static final String FORCE_ENCODING_PARAM = decodeString(encodeKey(""));

    static {
        ENCODING_PARAM = decodeString(encodeKey(""));
    }

    private String encoding;
    private boolean forceEncoding;


    public void init(FilterConfig filterConfig) throws ServletException {
        encoding = filterConfig.getInitParameter(ENCODING_PARAM);
        // Boolean.valueOf is true only for "true" in any case. For example, "TRUE" gives true,
        // while "yes" or a missing parameter gives false.
        forceEncoding = Boolean.valueOf(filterConfig.getInitParameter(FORCE_ENCODING_PARAM));
    }


    public void destroy() {
        encoding = null;
        forceEncoding = false;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        return encoding == null || !forceEncoding;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        // A client-declared request encoding is kept. The response encoding is overridden
        // unconditionally.
        if (request.getCharacterEncoding() == null)
            request.setCharacterEncoding(encoding);
        response.setCharacterEncoding(encoding);

        filterChain.doFilter(request, response);
    }

    // Decodes an obfuscated string constant.
    private static char[] encodeKey(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x6e;
        return chars;
    }

    /**
     * Each char is XORed with the key picked by its index modulo 5, and the decoded string is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
