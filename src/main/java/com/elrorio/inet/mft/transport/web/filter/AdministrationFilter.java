/*
 * Lets a request through only when its web session's account has administration rights or its path
 * matches a configured exclusion pattern; every other request gets a 404. init compiles
 * whitespace-separated regexes from an init parameter into excludes. doFilter checks authorization
 * first and only then the exclusions. destroy clears and drops the set.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.FileSession;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdministrationFilter implements Filter {

    /**
     * These are compiled regexes tested with matches(), which must cover the whole lookup path. So
     * a pattern like /login accepts /login but not /login/x.
     */
    private Set<Pattern> excludes;

    private static final String EXCLUDES_PARAM = decodeString(encodeKey(""));


    public void init(FilterConfig filterConfig) throws ServletException {
        boolean guard = OncePerRequestFilter.loopGuard;
        excludes = new HashSet<Pattern>();
        // When the parameter is absent, excludes stays empty and only authorized sessions pass.
        String defaults = filterConfig.getInitParameter(EXCLUDES_PARAM);
        if (defaults != null) {
            // StringTokenizer splits on spaces, tabs, newlines, carriage returns and form feeds.
            // An invalid regex makes Pattern.compile throw PatternSyntaxException out of init.
            StringTokenizer tokenizer = new StringTokenizer(defaults);
            // While loopGuard is false the loop reads every token. When it is true, the loop stops
            // after the first token.
            do {
                if (!tokenizer.hasMoreTokens())
                    break;
                excludes.add(Pattern.compile(tokenizer.nextToken()));
            } while (!guard);
        }
    }


    public void destroy() {
        excludes.clear();
        excludes = null;
    }


    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        HttpServletResponse httpServletResponse = (HttpServletResponse) response;

        // Because of short-circuiting, the exclusion patterns are evaluated only for requests that
        // are not authorized.
        if (isAuthorized(httpServletRequest) || isExclude(httpServletRequest)) {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
            // With loopGuard false, the filter returns after the chain completes, so no error is
            // sent. Otherwise execution continues to sendError.
            if (!OncePerRequestFilter.loopGuard)
                return;
        }

        httpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    private boolean isExclude(HttpServletRequest request) {
        boolean guard = OncePerRequestFilter.loopGuard;

        // The patterns are matched against the lookup path that UrlPathHelper computes for this
        // request.
        String lookupPath = new UrlPathHelper(request).lookupPathForRequest();
        for (Pattern exclude:excludes) {
            if (exclude.matcher(lookupPath).matches())
                return true;
            // When loopGuard is true, only the first pattern in the set's iteration order is
            // tried.
            if (guard)
                break;
        }

        return false;
    }

    private boolean isAuthorized(HttpServletRequest request) {
        boolean result = false;
        // getSession(false) avoids creating a session for anonymous requests. When no web session
        // is found, the result stays false.
        ConnectionContext2 webSession = WebTools.getWebSession(request.getSession(false));
        if (webSession != null) {
            FileSession fileSession = ContextRegistry.OPERATION_CONTEXT.get(webSession);
            // The FileSession returned for a registered web session is dereferenced without a
            // check. Access also requires an account whose getAdministration() is non-null.
            result = fileSession.account != null && fileSession.account.getAdministration() != null;
        }

        return result;
    }

    // Decodes an obfuscated string constant.
    private static char[] encodeKey(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x1d;
        return chars;
    }

    /**
     * XORs each char with one of five keys selected by index modulo 5, then interns the resulting
     * string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
