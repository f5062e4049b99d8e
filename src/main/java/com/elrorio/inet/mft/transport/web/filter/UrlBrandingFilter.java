/*
 * Resolves a branding theme from the request URL and exposes it, with a logo URL built from it, to
 * the rest of the request. ThemeRequestMatcher supplies a theme id and a theme name from the
 * request. If the id matches the theme already held on the request or in the session, that theme
 * is reused; otherwise it is looked up through appContext, first the domain and then the theme
 * within it. A found theme is put on the request before the chain runs and copied into the session
 * afterwards for authenticated, non-forwarded requests. An unknown theme clears stored branding
 * and answers 404 without calling the chain. init must run first, since appContext is unset until
 * then.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.DomainRequest3;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemeRequest;
import com.elrorio.inet.mft.subsystems.ThemeRequestMatcher;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UrlBrandingFilter extends OncePerRequestFilter {

    private static final String WEB_THEME_ATTRIBUTE;
    private static final String LOGO_URL_ATTRIBUTE;
    private EventContext appContext;
    private static final String missingContextMessage = decodeString(encodeKey(""));

    public UrlBrandingFilter() {
    }

    /**
     * The request attribute wins over the session copy, so a theme set during this request
     * overrides one kept from earlier; no session is created here.
     */
    public static WebTheme getTheme(HttpServletRequest request) {
        WebTheme theme = (WebTheme) request.getAttribute(WEB_THEME_ATTRIBUTE);
        if (theme == null) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                theme = (WebTheme) session.getAttribute(WEB_THEME_ATTRIBUTE);
            }
        }
        return theme;
    }

    /**
     * Startup fails with ServletException when WebTools finds no WebApplicationContext, leaving
     * appContext unset.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        ServletContext servletContext = filterConfig.getServletContext();
        WebApplicationContext wac = WebTools.getWebAppContext(servletContext);
        if (wac == null) {
            throw new ServletException(missingContextMessage);
        }
        appContext = wac.getApplicationContext();
    }

    public void destroy() {
        appContext = null;
    }

    protected boolean isSkipFiltering(HttpServletRequest httpServletRequest) {
        // Forwarded requests are never skipped, even where the superclass would skip them; other
        // requests follow the superclass rule.
        return !WebTools.isForwardRequest(httpServletRequest) && super.isSkipFiltering(httpServletRequest);
    }

    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        WebTheme requested = resolveTheme(request);
        if (requested != null) {
            storeBranding(requested, request, false);
            filterChain.doFilter(request, response);
            // The session copy is written only after the chain returns, and only for an
            // authenticated request that is not a forward.
            if (isStoreBrandingInSession(request)) {
                storeBranding(requested, request, true);
            }
        } else {
            // Both the request and session copies are nulled before the 404 is sent.
            clearUrlBranding(request);
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private boolean isStoreBrandingInSession(HttpServletRequest request) {
        return WebTools.isAuthenticated(request) && !WebTools.isForwardRequest(request);
    }

    private WebTheme resolveTheme(HttpServletRequest request) {
        WebTheme currentTheme = getTheme(request);

        ThemeRequestMatcher matcher = new ThemeRequestMatcher();
        String requestedTheme = matcher.getThemeId(request);
        // The current theme's name is compared with the matcher's theme id; a match skips the
        // lookup entirely.
        if (isSameTheme(currentTheme, requestedTheme)) {
            return currentTheme;
        }

        // The matcher's getThemeName result serves as the domain name. Branding is cleared whether
        // or not the lookup succeeds, so a failed lookup leaves no stale theme behind.
        WebTheme requestedWebTheme = findThemeNamed(matcher.getThemeName(request), requestedTheme);
        clearUrlBranding(request);
        return requestedWebTheme;
    }

    private boolean isSameTheme(WebTheme theme, String requestedTheme) {
        return theme != null && theme.getName().equals(requestedTheme);
    }

    private void storeBranding(WebTheme theme, HttpServletRequest request, boolean log) {
        String logoUrl = getLogoUrl(theme, request);
        // Session writes need an existing session and are skipped without one; null values remove
        // the attributes, which is how clearUrlBranding empties both scopes.
        if (log) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                session.setAttribute(WEB_THEME_ATTRIBUTE, theme);
                session.setAttribute(LOGO_URL_ATTRIBUTE, logoUrl);
            }
        } else {
            request.setAttribute(WEB_THEME_ATTRIBUTE, theme);
            request.setAttribute(LOGO_URL_ATTRIBUTE, logoUrl);
        }
    }

    private void clearUrlBranding(HttpServletRequest request) {
        storeBranding(null, request, false);
        storeBranding(null, request, true);
    }

    private String getLogoUrl(WebTheme theme, HttpServletRequest request) {
        // The URL combines the getThemeName value for this request with the theme's name; no theme
        // gives a null URL.
        return theme == null ? null : ThemeRequestMatcher.buildUrl(new ThemeRequestMatcher().getThemeName(request), theme.getName());
    }

    private WebTheme findThemeNamed(String domainName, String themeName) {
        // A missing domain or theme name gives null, which doFilterInternal turns into a 404.
        if (domainName == null || themeName == null) {
            return null;
        }
        try {
            return appContext.post(new DomainRequest3(domainName)).getDomain().post(new WebThemeRequest(themeName)).getTheme();
        } catch (Request.RequestException ignored) {
            return null;
        }
    }

    private static char[] encodeKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length < 2) {
            // For one-character input that character is XORed with 'V' before decoding; longer
            // input passes through as a new char array.
            chars[0] ^= 'V';
        }
        return chars;
    }

    // XORs each character with a key that cycles over five positions
    private static String decodeString(char[] key) {
        for (int i = 0, length = key.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 0x53;
                    break;
                case 1:
                    key[i] ^= 0x4a;
                    break;
                case 2:
                    key[i] ^= 0x29;
                    break;
                case 3:
                    key[i] ^= 0x12;
                    break;
                default:
                    key[i] ^= 0x56;
                    break;
            }
        }
        // The array is changed in place, e.g. index 6 uses 6 % 5 = 1 and so 0x4a, and the result
        // is interned.
        return new String(key).intern();
    }

    static {
        // Both attribute names are built once at class load, after missingContextMessage, which is
        // initialised earlier in textual order.
        WEB_THEME_ATTRIBUTE = decodeString(encodeKey(""));
        LOGO_URL_ATTRIBUTE = decodeString(encodeKey(""));
    }
}
