/*
 * Resolves which drop zone a servlet request addresses, before later filters and servlets handle
 * it. init takes the application's event context from the web application context. For each
 * request, getDropZoneId takes an id from a request parameter or from the path. resolveDropZone
 * posts a DropZoneRequest with that id through the event context and stores the returned zone and
 * a DropZoneInfo on the request through DropZoneRequests. A resolved request whose URI ends with
 * the logo suffix is forwarded to a themed logo URL; other resolved requests go on down the chain,
 * and a failed resolution gets a 404. init must succeed before any filtering, because
 * resolveDropZone reads appContext.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.DropZoneRequest;
import com.elrorio.inet.mft.subsystems.ThemeRequestMatcher;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneRequests;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.filter.OncePerRequestFilter;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressObfuscation
public class DropZoneFilter extends OncePerRequestFilter {

    /**
     * Name of the request parameter that getDropZoneId reads first; a valid value there takes
     * precedence over the path.
     */
    private static final String DROPZONE_REQUEST_PARAM;
    /**
     * Suffix that isLogoRequest checks against the request URI.
     */
    private static final String LOGO_URL_SUFFIX;

    /**
     * Event context set in init and cleared in destroy; resolveDropZone uses it to post
     * DropZoneRequest lookups.
     */
    private EventContext appContext;

    /**
     * Message for the ServletException that init throws when the servlet context has no web
     * application context.
     */
    private static final String initError = asString(toCharBuffer(""));

    static {
        LOGO_URL_SUFFIX = asString(toCharBuffer(""));
        DROPZONE_REQUEST_PARAM = asString(toCharBuffer(""));
    }

    /**
     * Failing here with a ServletException means the filter is never put into service with a null
     * appContext.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        WebApplicationContext webAppContext = WebTools.getWebAppContext(filterConfig.getServletContext());
        if (webAppContext == null) {
            throw new ServletException(initError);
        }
        this.appContext = webAppContext.getApplicationContext();
    }

    @Override
    public void destroy() {
        this.appContext = null;
    }

    /**
     * Returns true when a drop zone is already attached to the request, so resolution is not
     * repeated for that request, or when the base class asks to skip it.
     */
    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        return DropZoneRequests.getDropZone(request) != null || super.isSkipFiltering(request);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        boolean enabled = FormsRequest.enabled;
        // A RequestException from the lookup makes resolveDropZone return false, and the request
        // falls through to the 404 at the end.
        if (resolveDropZone(request)) {
            // Reads back the DropZoneInfo that resolveDropZone has just stored on the request.
            DropZoneInfo dropZoneInfo = DropZoneRequests.getFormBean(request);
            String logoUrl = dropZoneInfo.getLogoUrl();
            // The forward happens only when the fourth DropZoneInfo value is non-null and the URI
            // ends with the logo suffix; a null value sends even logo-suffixed URIs down the
            // chain.
            if (logoUrl != null && isLogoRequest(request)) {
                // ThemeRequestMatcher builds the forward target from the zone's domain value and
                // that fourth value.
                RequestDispatcher dispatcher = request.getRequestDispatcher(ThemeRequestMatcher.buildUrl(dropZoneInfo.getDomain(), logoUrl));
                dispatcher.forward(request, response);
                if (enabled) {
                    chain.doFilter(request, response);
                }
            } else {
                chain.doFilter(request, response);
            }
            if (!enabled) {
                return;
            }
        }
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    /**
     * Compares only the end of the request URI that UrlPathHelper reports.
     */
    private boolean isLogoRequest(HttpServletRequest request) {
        return new UrlPathHelper(request).getRequestUri().endsWith(LOGO_URL_SUFFIX);
    }

    /**
     * Returns true only after the zone and its info are stored on the request. The DropZoneInfo
     * fields are filled from the reply by position: path becomes the domain, username becomes the
     * zone name and description fills the logo URL slot. A RequestException yields false; any
     * other exception propagates to the container.
     */
    private boolean resolveDropZone(HttpServletRequest request) {
        try {
            String dropZoneId = getDropZoneId(request);
            DropZoneRequest uiRequest = appContext.post(new DropZoneRequest(dropZoneId));
            DropZone dropZone = uiRequest.getDropZone();
            DropZoneRequests.setDropZone(new DropZoneInfo(dropZoneId, uiRequest.getPath(), uiRequest.getUsername(), uiRequest.getDescription()), dropZone, request);
            return true;
        } catch (Request.RequestException e) {
            return false;
        }
    }

    /**
     * A valid value of the request parameter is returned unchanged. Otherwise the id comes from
     * the path within the servlet mapping. The prefix test there drops the first character when it
     * matches, and the loop cuts the path back at the last separator it finds.
     */
    private String getDropZoneId(HttpServletRequest request) {
        boolean enabled = FormsRequest.enabled;
        String zoneId = request.getParameter(DROPZONE_REQUEST_PARAM);
        if (StringTools.isValidString(zoneId)) {
            return zoneId;
        }
        UrlPathHelper pathHelper = new UrlPathHelper(request);
        String servletPath = pathHelper.getPathWithinServletMapping();
        if (servletPath.startsWith("")) {
            servletPath = servletPath.substring(1);
        }
        int separatorIndex;
        while ((separatorIndex = servletPath.lastIndexOf("")) != -1) {
            servletPath = servletPath.substring(0, separatorIndex);
            if (enabled) {
                break;
            }
        }
        return servletPath;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // Second step of decoding an obfuscated string constant: XOR with a repeating five-value key.
    private static String asString(char[] buffer) {
        char[] staticStringBuilder = buffer;
        int staticStringInt5 = staticStringBuilder.length;
        for (int staticStringIndex = 0; staticStringInt5 > staticStringIndex; ++staticStringIndex) {
            switch (staticStringIndex % 5) {
                case 0:
                    staticStringBuilder[staticStringIndex] = (char) (staticStringBuilder[staticStringIndex] ^ 27);
                    break;
                case 1:
                    staticStringBuilder[staticStringIndex] = (char) (staticStringBuilder[staticStringIndex] ^ 119);
                    break;
                case 2:
                    staticStringBuilder[staticStringIndex] = (char) (staticStringBuilder[staticStringIndex] ^ 80);
                    break;
                case 3:
                    staticStringBuilder[staticStringIndex] = (char) (staticStringBuilder[staticStringIndex] ^ 72);
                    break;
                default:
                    staticStringBuilder[staticStringIndex] = (char) (staticStringBuilder[staticStringIndex] ^ 84);
                    break;
            }
        }
        // Interning means equal decoded constants share one String instance.
        return new String(staticStringBuilder).intern();
    }
}
