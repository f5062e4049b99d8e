/*
 * Works out the paths of one servlet request, using values stored under known request attributes
 * ahead of the request's own getters. The request URI is taken first and its ';' suffix is
 * removed. The context path is then stripped to get the path within the application, and the
 * servlet path is stripped from that to get the path within the servlet mapping.
 * lookupPathForRequest returns the mapping-relative path, or the whole application path when that
 * is empty.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;

public class UrlPathHelper {

    private HttpServletRequest request;

    public UrlPathHelper(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;
    }

    public String getRequestUri() {
        // When set, the attribute under attributeNames[0] overrides getRequestURI.
        String uri = (String) request.getAttribute(attributeNames[0]);
        if (uri == null) {
            uri = request.getRequestURI();
        }
        return cleanUpUri(uri);
    }

    /**
     * Unlike getRequestUri, the fallback from getRequestURI is returned without cleanUpUri, so it
     * may still carry a ';' part.
     */
    public String getOriginatingRequestUri() {
        String uri = (String) this.request.getAttribute(attributeNames[4]);
        if (uri == null) {
            return this.request.getRequestURI();
        }
        return cleanUpUri(uri);
    }

    public String getServletPath() {
        String servletPath = (String) this.request.getAttribute(attributeNames[3]);
        if (servletPath == null) {
            servletPath = this.request.getServletPath();
        }
        return servletPath;
    }

    public String getContextPath() {
        String contextPath = (String) this.request.getAttribute(attributeNames[2]);
        if (contextPath == null) {
            contextPath = this.request.getContextPath();
        }
        if ("".equals(contextPath)) {
            contextPath = "";
        }
        return contextPath;
    }

    public String getPathInfo() {
        String pathInfo = (String) this.request.getAttribute(attributeNames[1]);
        if (pathInfo == null) {
            pathInfo = this.request.getPathInfo();
        }
        return pathInfo;
    }

    public String getPathWithinServletMapping() {
        String pathWithinApp = getPathWithinApplication();
        String servletPath = getServletPath();
        // With the application path "/files/list" and the servlet path "/files", the result is
        // "/list"; when the servlet path is not a prefix, the servlet path itself is returned.
        if (pathWithinApp.startsWith(servletPath))
            return pathWithinApp.substring(servletPath.length());
        return servletPath;
    }

    public String getPathWithinApplication() {
        String contextPath = getContextPath();
        String requestUri = getRequestUri();
        // The prefix test ignores case, but the cut is made by length, so "/App/x" with the
        // context "/app" gives "/x".
        if (requestUri.toLowerCase().startsWith(contextPath.toLowerCase())) {
            requestUri = requestUri.substring(contextPath.length());
        }
        return requestUri;
    }

    public String lookupPathForRequest() {
        String pathWithinApp = getPathWithinServletMapping();
        // The result is empty when the application path equals the servlet path; for example,
        // "/files" with the servlet "/files" falls back to "/files".
        if ("".equals(pathWithinApp)) {
            pathWithinApp = getPathWithinApplication();
        }
        return pathWithinApp;
    }

    private String cleanUpUri(String uri) {
        // Cuts at the first ';', so "/a/b;x=1" becomes "/a/b"; a URI without ';' is returned
        // unchanged.
        int jsessionIndex = uri.indexOf(';');
        if (jsessionIndex != -1) {
            uri = uri.substring(0, jsessionIndex);
        }
        return uri;
    }

    /**
     * Indices in use: 0 for the request URI, 1 for path info, 2 for the context path, 3 for the
     * servlet path and 4 for the originating URI.
     */
    private static final String[] attributeNames = {

            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),

            xorDecode(toXorChars(""))

    };

    private static char[] toXorChars(String str) {

        char[] result = str.toCharArray();
        if (result.length < 2) {

            result[0] ^= 0x61;

        }

        return result;

    }



    // decodes the XOR-obfuscated string constants
    private static String xorDecode(char[] chars) {

        int length;

        // Each char is XORed with the key picked by its index mod 5, so index 3 uses 27 and index
        // 8 uses 27 again.
        for (int v = 0, limit = chars.length; v < (length = limit); v++) {

            char c = chars[v];

            switch (v % 5) {

                case 0:

                    c ^= 101;

                    break;

                case 1:

                    c ^= 1;

                    break;

                case 2:

                    c ^= 89;

                    break;

                case 3:

                    c ^= 27;

                    break;

                default:

                    c ^= 97;

            }

            chars[v] = c;

        }

        return new String(chars).intern();

    }

}
